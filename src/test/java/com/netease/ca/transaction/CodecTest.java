package com.netease.ca.transaction;

import static org.junit.Assert.assertEquals;

import com.netease.ca.account.Contacts;
import com.netease.ca.contact.model.Contact;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void contactsSurviveVcardAndCsvRoundTrips() throws Exception {
		Contact[] contacts = { Contacts.full(), Contacts.named("Tom", "555") };
		contacts[0].name = "uid-1";
		contacts[0].action = "Add";
		contacts[0].id = 1;
		contacts[1].id = 2;

		Vector parsed = VCardCodec.parseContacts(VCardCodec.toVcard(contacts));
		assertEquals(2, parsed.size());
		// cards are keyed by client id, in no set order
		Contact first = (Contact) parsed.get(((Contact) parsed.get(0)).id == 1 ? 0 : 1);
		Contact second = (Contact) parsed.get(((Contact) parsed.get(0)).id == 1 ? 1 : 0);
		assertEquals("uid-1", first.name);
		assertEquals("Add", first.action);
		assertEquals("张三", first.displayName);
		assertEquals("13800000000", first.phones[0].value);
		assertEquals("zhang@163.com", first.emails[0].value);
		assertEquals("网络公司", first.organizations[0].company);
		assertEquals("555", second.phones[0].value);

		File csv = new File(folder.getRoot(), "backup.csv");
		ContactCsv.exportContacts(contacts, csv.getPath());
		Contact[] imported = ContactCsv.importContacts(csv.getPath());
		assertEquals(2, imported.length);
		assertEquals("13800000000", imported[0].phones[0].value);
		assertEquals("zhang@163.com", imported[0].emails[0].value);
		assertEquals("网络公司", imported[0].organizations[0].company);
		assertEquals("555", imported[1].phones[0].value);
	}
}
