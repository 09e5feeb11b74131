/*
 * Exercises contacts, groups, speed dials, USIM data and SMS sending through one name-based
 * exchange. A PUT to type or type/0 adds and a PUT to type/id replaces; a null body deletes, and a
 * GET of the bare type lists the ids joined by commas. The outcome of an add is read back through
 * a GET of result. Phone data ids are taken from returned contact text and used later to refer to
 * those phones. Two tests change shared state, the static SkyUSimContactsImpl.loaded and a system
 * property, and reset it in finally.
 */
package com.almero.app.datamanager.obex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;

import com.almero.app.datamanager.PcSide.Reply;
import com.almero.app.datamanager.HostLauncher;
import com.almero.app.datamanager.PlainSession;
import com.almero.providers.skyusimcontacts.impl.SkyUSimContactsImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The contacts side of OBEX sync, driven as the PC drives it. */
public class ContactsSyncTest extends PlainSession {
	/**
	 * Reply code of an accepted PUT; a rejected add answers 0xD0 instead.
	 */
	private static final int OK = 0xA0;
	private static final String ACCOUNT = "ACCOUNT:Phone;com.almero.phone";

	/**
	 * Wraps the lines as one typed block with CRLF endings, in UTF-8. For example, block("group",
	 * "NAME:Work") gives BEGIN:group, NAME:Work and END:group, each ending in CRLF.
	 */
	private static byte[] block(String type, String... lines) {
		return ("BEGIN:" + type + "\r\n" + String.join("\r\n", lines) + "\r\nEND:" + type + "\r\n").getBytes(StandardCharsets.UTF_8);
	}

	private String get(String name) throws Exception {
		return pc.get(name, SYNC).text();
	}

	/** PUTs and answers the add's reply, read back through result. */
	private String add(String name, byte[] body) throws Exception {
		// After the PUT, result holds the stored id, or the speed-dial slot, or 1 for an SMS.
		assertEquals(OK, pc.put(name, SYNC, body));
		return get("result");
	}

	/** The data ids of a contact's phones, in order. */
	private static String[] phoneIds(String contact) {
		// A phone line reads PHONE;index:dataId;type;number, so PHONE;1:42;2;010-1234-5678 yields
		// 42; only a one-digit index matches.
		Matcher m = Pattern.compile("PHONE;\\d:(\\d+);").matcher(contact);
		StringBuilder ids = new StringBuilder();
		while (m.find()) {
			ids.append(m.group(1)).append(',');
		}
		// split drops the trailing empty piece, so 42,43, gives two ids. A contact with no phones
		// yields a single empty string, not an empty array.
		return ids.toString().split(",");
	}

	@Test
	public void contactListGetAddUpdateDelete() throws Exception {
		pc.connect();
		// New phones and emails are sent with data id 0; the real ids are read back later with
		// phoneIds.
		String kim = add("contact", block("contact", ACCOUNT, "NAME:Kim", "PHONE;1:0;2;010-1234-5678", "PHONE;2:0;1;02-555-0101",
				"EMAIL;1:0;kim@example.com;1", "PHOTO:AQIDBA=="));
		String lee = add("contact/0", block("contact", ACCOUNT, "NAME:Lee", "PHONE;1:0;2;010-9999-0000"));
		assertEquals(kim + "," + lee, get("contact"));
		String got = get("contact/" + kim);
		assertTrue(got, got.contains("NAME:Kim\r\n") && got.contains("EMAIL;1:") && got.contains("PHOTO:AQIDBA==\r\n"));
		String[] phones = phoneIds(got);
		assertEquals(2, phones.length);

		// The first phone is kept by its data id and renumbered, the second dropped, the email replaced.
		assertEquals(kim, add("contact/" + kim, block("contact", ACCOUNT, "NAME:Kim Min", "PHONE;1:" + phones[0] + ";2;010-1234-0000",
				"EMAIL;1:0;min@example.com;2", "PHOTO:AQIDBA==")));
		got = get("contact/" + kim);
		// The kept phone keeps its data id at index 1 and is followed straight by the email. The
		// new email's id is unknown, so only its tail is matched below.
		assertTrue(got, got.contains("NAME:Kim Min\r\nPHONE;1:" + phones[0] + ";2;010-1234-0000\r\nEMAIL;1:"));
		assertTrue(got, got.contains(";min@example.com;2\r\n") && got.contains("PHOTO:AQIDBA==\r\n"));
		assertFalse(got, got.contains("PHONE;2") || got.contains("kim@example.com"));

		assertEquals(OK, pc.put("contact/" + lee, SYNC, null));
		assertEquals(kim, get("contact"));
	}

	@Test
	public void groupsAndMemberships() throws Exception {
		pc.connect();
		String friends = add("group", block("group", ACCOUNT, "NAME:Friends"));
		String work = add("group/0", block("group", ACCOUNT, "NAME:Work"));
		assertEquals(friends + "," + work, get("group"));
		// The replacement has no ACCOUNT line, yet the GET still shows the account, plus
		// EDITABLE:1, which was never sent.
		assertEquals(work, add("group/" + work, block("group", "NAME:Office")));
		assertEquals(new String(block("group", ACCOUNT, "NAME:Office", "EDITABLE:1")), get("group/" + work));

		String kim = add("contact", block("contact", ACCOUNT, "NAME:Kim", "GROUP:" + friends + "," + work));
		assertTrue(get("contact/" + kim).contains("GROUP:" + friends + "," + work + "\r\n"));
		// Deleting a group takes it out of its members' memberships.
		assertEquals(OK, pc.put("group/" + friends, SYNC, null));
		assertEquals(work, get("group"));
		// Only the deleted group's id leaves the membership, so Kim stays in Work.
		assertTrue(get("contact/" + kim).contains("GROUP:" + work + "\r\n"));
	}

	@Test
	public void speedDialsFollowTheirPhones() throws Exception {
		pc.connect();
		String kim = add("contact", block("contact", ACCOUNT, "NAME:Kim", "PHONE;1:0;2;010-1234-5678", "PHONE;2:0;1;02-555-0101"));
		String lee = add("contact", block("contact", ACCOUNT, "NAME:Lee", "PHONE;1:0;2;010-9999-0000"));
		String[] kimPhones = phoneIds(get("contact/" + kim));
		String leePhone = phoneIds(get("contact/" + lee))[0];

		// Here the name's number is the slot, and result answers the slot.
		assertEquals("2", add("speeddial/2", block("speeddial", "PHONEID:" + kimPhones[0])));
		assertEquals("3", add("speeddial/3", block("speeddial", "PHONEID:" + kimPhones[1])));
		assertEquals("5", add("speeddial/5", block("speeddial", "PHONEID:" + leePhone)));
		// Reusing slot 2 points it at Kim's second phone; slot 3 already holds that phone, and
		// both slots stay listed.
		assertEquals("2", add("speeddial/2", block("speeddial", "PHONEID:" + kimPhones[1])));
		assertEquals("2,3,5", get("speeddial"));
		// The GET adds the number of the phone the slot points at.
		assertEquals(new String(block("speeddial", "PHONEID:" + kimPhones[1], "PHONENUMBER:02-555-0101")), get("speeddial/2"));

		assertEquals(OK, pc.put("speeddial/3", SYNC, null));
		// A speed dial whose contact is gone is purged by the list.
		assertEquals(OK, pc.put("contact/" + lee, SYNC, null));
		assertEquals("2", get("speeddial"));
		// Dropping a phone from its contact drops its speed dials.
		add("contact/" + kim, block("contact", ACCOUNT, "NAME:Kim", "PHONE;1:" + kimPhones[0] + ";2;010-1234-5678"));
		assertEquals("", get("speeddial"));
	}

	@Test
	public void usimInfoWhenLoadedAndNot() throws Exception {
		pc.connect();
		assertEquals(new String(block("usim", "USIM:1", "MAXCOUNT:250", "MAXGRPCOUNT:10", "MAX_NAME_LENGTH:14", "MAX_EMAIL_LENGTH:40",
				"MAX_GROUP_NAME_LENGTH:14", "MAX_NUMBER_LENGTH:20", "MAX_ADD_NUMBER_LENGTH:20")), get("usim"));
		// loaded is static and shared across tests, so finally sets it back even when the check
		// fails.
		SkyUSimContactsImpl.loaded = false;
		try {
			assertEquals(new String(block("usim", "USIM:0", "MAXCOUNT:0", "MAXGRPCOUNT:0", "MAX_NAME_LENGTH:0", "MAX_EMAIL_LENGTH:0",
					"MAX_GROUP_NAME_LENGTH:0", "MAX_NUMBER_LENGTH:0", "MAX_ADD_NUMBER_LENGTH:0")), get("usim"));
		} finally {
			SkyUSimContactsImpl.loaded = true;
		}
	}

	@Test
	public void usimContactsAndGroups() throws Exception {
		pc.connect();
		String family = add("usimgroup", block("usimgroup", "NAME:Family"));
		String club = add("usimgroup/0", block("usimgroup", "NAME:Club"));
		// A group 0 heads the list before any add here and is still there after the delete.
		assertEquals("0," + family + "," + club, get("usimgroup"));
		assertEquals(club, add("usimgroup/" + club, block("usimgroup", "NAME:Golf")));
		assertEquals(new String(block("usimgroup", "NAME:Golf")), get("usimgroup/" + club));
		assertEquals(OK, pc.put("usimgroup/" + family, SYNC, null));
		assertEquals("0," + club, get("usimgroup"));

		// USIM phone lines carry only an index and a number, with no data id.
		String park = add("usimcontact", block("usimcontact", "NAME:Park", "PHONE;1:0101112222", "PHONE;2:021234567",
				"EMAIL:park@example.com", "GROUP:" + club));
		String choi = add("usimcontact/0", block("usimcontact", "NAME:Choi", "PHONE;1:0103334444"));
		assertEquals(park + "," + choi, get("usimcontact"));
		assertEquals(choi, add("usimcontact/" + choi, block("usimcontact", "NAME:Choi Y", "PHONE;1:0105556666", "GROUP:" + club)));
		assertEquals(new String(block("usimcontact", "NAME:Choi Y", "PHONE;1:0105556666", "GROUP:" + club)), get("usimcontact/" + choi));
		assertEquals(new String(block("usimcontact", "NAME:Park", "PHONE;1:0101112222", "PHONE;2:021234567", "EMAIL:park@example.com",
				"GROUP:" + club)), get("usimcontact/" + park));
		assertEquals(OK, pc.put("usimcontact/" + park, SYNC, null));
		assertEquals(choi, get("usimcontact"));
	}

	@Test
	public void smsSendReachesThePlatform() throws Exception {
		byte[] sms = block("sms", "SEND:010-1111-2222", "RECV;1:010-3333-4444", "RECV;2:02-555-0101", "BODY:See you at 7");
		pc.connect();
		assertEquals("1", add("sms", sms));
		HostLauncher.pump();
		// There is one message per RECV line, each number with its dashes stripped; the SEND
		// number is not used here.
		assertEquals(List.of("01033334444:See you at 7", "025550101:See you at 7"), messages(2));

		// Where the sender is editable, it goes along too; the setting is read at the session's start.
		endSession();
		SystemProperties.set("persist.almero.sms_sender_editable", "true");
		try {
			startSession();
			pc.connect();
			assertEquals("1", add("sms", sms));
			// The sender reaches the started service as the from extra, with its dashes stripped
			// like the receivers.
			assertEquals("01011112222", lastStarted().getStringExtra("from"));
		} finally {
			SystemProperties.set("persist.almero.sms_sender_editable", "");
		}
	}

	private static Intent lastStarted() {
		// Takes the last service the application started; with none started, get throws
		// IndexOutOfBoundsException.
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		Intent intent = started.get(started.size() - 1);
		assertEquals("com.almero.app.datamanager.SEND_SMS", intent.getAction());
		return intent;
	}

	@Test
	public void harmlessMistakes() throws Exception {
		pc.connect();
		String kim = add("contact", block("contact", ACCOUNT, "NAME:Kim"));
		// A GET of an unknown id answers an empty body.
		Reply unknown = pc.get("contact/999", SYNC);
		assertEquals(OK, unknown.code());
		assertEquals("", unknown.text());
		// An add without an account fails, and result tells so.
		assertEquals(0xD0, pc.put("contact", SYNC, block("contact", "ACCOUNT:", "NAME:Nobody")));
		// After a failed add, result reads ERR instead of an id.
		assertEquals("ERR", get("result"));
		// A name of three segments succeeds and does nothing.
		assertEquals(OK, pc.put("contact/" + kim + "/x", SYNC, block("contact", ACCOUNT, "NAME:Other")));
		// The list still holds only Kim, so the three-segment PUT added nothing.
		assertEquals(kim, get("contact"));
	}
}
