package com.almero.app.datamanager.obex.contact;

import static org.junit.Assert.assertEquals;

import com.almero.app.datamanager.obex.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

	@Test
	public void contactReadsBackAsWritten() {
		Util.DestroyContactManageHelper();
		ContactManager manager = new ContactManager(RuntimeEnvironment.getApplication());
		String block = "BEGIN:contact\r\nACCOUNT:Phone;com.almero.phone\r\nNAME:Kim\r\n"
				+ "PHONE;1:0;2;010-1234-5678\r\nPHONE;2:0;1;02-555-0101\r\nEMAIL;1:0;kim@example.com;1\r\n"
				+ "NOTES:met at the fair\r\nPHOTO:AQIDBA==\r\nGROUP:3,5\r\nEND:contact\r\n";

		String id = manager.add(block, null);

		assertEquals(id, manager.getAllList());
		// The phone gives new data ids; the rest comes back as the PC wrote it.
		assertEquals(block, manager.get(id).replaceAll("(PHONE|EMAIL);(\\d):\\d+;", "$1;$2:0;"));
	}
}
