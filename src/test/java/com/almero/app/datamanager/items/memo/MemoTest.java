package com.almero.app.datamanager.items.memo;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.SystemProperties;

import com.almero.app.datamanager.PcSide;
import com.almero.app.datamanager.PlainSession;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

public class MemoTest extends PlainSession {

	/** An EF45 memo: id, 2012-10-01 10:00, the text, colour 0xFF0000, not locked, folder "1". */
	private static byte[] memo(int id, String text) {
		return bytes(id, 2012, (byte) 10, (byte) 1, (byte) 10, (byte) 0, text.length(), text, new byte[] { 0, (byte) 0xFF, 0, 0, 0 }, 1, "1");
	}

	private static byte[] folder(String id, String name, int property) {
		return bytes(id.length(), id, name.length(), name, property);
	}

	/** Notes as the notes app keeps them, in the default folder. */
	private static void seedNotes(String... texts) {
		ContentValues[] notes = new ContentValues[texts.length];
		for (int i = 0; i < texts.length; i++) {
			notes[i] = new ContentValues();
			notes[i].put("note", texts[i]);
			notes[i].put("folder_index", 1);
			notes[i].put("modified", 1000L * (texts.length - i));
		}
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.bulkInsert(Uri.parse("content://com.almero.app.NotePad/notes"), notes);
	}

	/** The memo version is read when the protocol manager and the memo singletons are built. */
	private static void useMemoVersion(String version) throws ReflectiveOperationException {
		SystemProperties.set("persist.almero.memo_version", version);
		for (String name : new String[] { "protocol.PlainProtocolManager._manager", "items.memo.MemoInfo._memoInfo",
				"items.memo.MemoField._memoField", "items.memo.MemoShelf._memoShelf" }) {
			int dot = name.lastIndexOf('.');
			Field field = Class.forName("com.almero.app.datamanager." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void defaultMemoVersion() throws ReflectiveOperationException {
		useMemoVersion("");
	}

	@Test
	public void memosAreWrittenReadListedAndDeleted() throws Exception {
		String a = "a".repeat(1500);
		// a delete as the first memo requests
		seedNotes("x");
		assertEquals("00010000000100010001", hex(ask(0x0a, 0x20)));
		assertEquals("000100000001", hex(ask(0x0a, 0x24, bytes(1, 1))));
		assertEquals("0001000000000000", hex(ask(0x0a, 0x20)));
		assertEquals("000100002710", hex(ask(0x0a, 0x40)));
		assertEquals(8, ask(0x0a, 0x21)[4]);
		// set item: id 0 inserts, an id updates; set block: several at once
		assertEquals("000100000002", hex(ask(0x0a, 0x23, bytes(1, memo(0, "hello")))));
		assertEquals("000100000002", hex(ask(0x0a, 0x23, bytes(1, memo(2, a)))));
		assertEquals("0002" + "0000000300000004", hex(ask(0x0a, 0x31, bytes(2, memo(0, "b".repeat(1500)), memo(0, "c".repeat(1500))))));
		assertEquals("00010000" + hex(memo(2, a)), hex(ask(0x0a, 0x22, bytes(1, 2))));
		assertEquals("00000006", hex(ask(0x0a, 0x22, bytes(1, 99))));

		// range and block: two memos fill a reply, the ACK brings the third
		assertEquals(2, PcSide.u16(ask(0x0a, 0x2A, bytes(1, 0, 10)), 0));
		assertEquals("11", flags());
		assertEquals(1, PcSide.u16(ack(1, 1, 0x0a, 0x2A), 0));
		assertEquals("00", flags());
		assertEquals(2, PcSide.u16(ask(0x0a, 0x30, bytes(0)), 0));

		assertEquals("000100000003", hex(ask(0x0a, 0x24, bytes(1, 3))));
		// memory info: 2038 ids fill a reply
		String[] notes = new String[2040];
		Arrays.fill(notes, "n");
		seedNotes(notes);
		assertEquals("0001000007fa07f6", hex(Arrays.copyOf(ask(0x0a, 0x20), 8)));
		assertEquals("11", flags());
		assertEquals("0001000007fa0004", hex(Arrays.copyOf(ack(1, 1, 0x0a, 0x20), 8)));
		assertEquals("00", flags());
		// a memo longer than a reply, the newest, is listed in parts that each tell more follows
		ask(0x0a, 0x23, bytes(1, 0, 2013, (byte) 1, (byte) 1, (byte) 0, (byte) 0, 5000, "d".repeat(5000), new byte[5], 1, "1"));
		assertEquals(1, PcSide.u16(ask(0x0a, 0x30, bytes(0)), 0));
		assertEquals("11", flags());
	}

	@Test
	public void memoFoldersAreWrittenReadListedAndDeleted() throws Exception {
		assertEquals("0001000000630028", hex(ask(0x24, 0x40)));
		assertEquals(5, ask(0x24, 0x21)[4]);
		assertEquals("00010000000132", hex(ask(0x24, 0x23, bytes(1, folder("0", "Work", 0)))));
		assertEquals("0002" + "00000001320000000133", hex(ask(0x24, 0x31, bytes(2, folder("2", "Home", 0), folder("0", "Trip", 0)))));
		assertEquals("00010000" + hex(folder("2", "Home", 0)), hex(ask(0x24, 0x22, bytes(1, 1, "2"))));
		assertEquals("00010000000300030001310001320001" + "33", hex(ask(0x24, 0x20)));
		assertEquals("0003" + "0000" + hex(folder("1", "Default folder", 1)) + "0000" + hex(folder("2", "Home", 0)) + "0000" + hex(folder("3", "Trip", 0)),
				hex(ask(0x24, 0x30)));
		assertEquals("00010000000133", hex(ask(0x24, 0x24, bytes(1, 1, "3"))));
	}

	@Test
	public void startVersionCountsAndListsMemosInParts() throws Exception {
		useMemoVersion("1");
		seedNotes("b".repeat(5000), "s");
		assertEquals("000000000002", hex(ask(0x0a, 0x20)));
		assertEquals(4, ask(0x0a, 0x21)[4]);
		// A memo longer than a reply comes in parts, and the ACKs echo the reply's flags.
		for (int listing = 0; listing < 2; listing++) {
			byte[] part = ask(0x0a, 0x2A, bytes(1, 0, 10));
			assertEquals("10", flags());
			assertEquals("1388" + "0fed", hex(Arrays.copyOfRange(part, 12, 16)));
			part = ack(1, 0, 0x0a, 0x2A);
			assertEquals("11", flags());
			assertEquals("1388" + "039b", hex(Arrays.copyOfRange(part, 12, 16)));
			part = ack(1, 1, 0x0a, 0x2A);
			assertEquals("00", flags());
			assertEquals("0001" + "0000" + "0002", hex(Arrays.copyOf(part, 6)));
		}
		// Two-byte text is cut by bytes, so the second part goes on within a character.
		seedNotes("\uAC00".repeat(2500), "t", "u");
		ask(0x0a, 0x2A, bytes(1, 0, 10));
		assertEquals("1388" + "039b" + "a1b0a1", hex(Arrays.copyOfRange(ack(1, 0, 0x0a, 0x2A), 12, 19)));
	}
}
