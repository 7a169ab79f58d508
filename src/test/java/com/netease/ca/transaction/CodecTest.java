package com.netease.ca.transaction;

import static org.junit.Assert.assertEquals;

import com.netease.ca.account.Contacts;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ExtendedEntry;

import java.io.File;
import java.nio.file.Files;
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
		contacts[0].serverId = "uid-1";
		contacts[0].action = "Add";
		contacts[0].id = 1;
		contacts[1].id = 2;
		// an IM of a protocol the codec does not list, before one it does
		contacts[1].ims = new ExtendedEntry[] { new ExtendedEntry(), new ExtendedEntry() };
		contacts[1].ims[0].flags = 9;
		contacts[1].ims[0].value = "x";
		contacts[1].ims[1].flags = 4;
		contacts[1].ims[1].value = "123";

		Vector parsed = VCardCodec.parseContacts(VCardCodec.toVcard(contacts));
		assertEquals(2, parsed.size());
		// cards are keyed by client id, in no set order
		Contact first = (Contact) parsed.get(((Contact) parsed.get(0)).id == 1 ? 0 : 1);
		Contact second = (Contact) parsed.get(((Contact) parsed.get(0)).id == 1 ? 1 : 0);
		assertEquals("uid-1", first.serverId);
		assertEquals("Add", first.action);
		assertEquals("张三", first.displayName);
		assertEquals("13800000000", first.phones[0].value);
		assertEquals("zhang@163.com", first.emails[0].value);
		assertEquals("网络公司", first.organizations[0].company);
		assertEquals("555", second.phones[0].value);
		// The IM with flags 9 is dropped, so the listed one comes back at index 0.
		assertEquals("123", second.ims[0].value);

		// a card that cannot be read is left out, the others are kept
		Vector kept = VCardCodec.parseContacts("BEGIN:VCARD\r\nUID:a\r\nX-CLIENT-ID:x\r\nFN:;A;;;\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nUID:b\r\nFN:;B;;;\r\nEND:VCARD\r\n");
		// The first card differs from the second only by its X-CLIENT-ID, which is not a number.
		// That difference alone is what drops it.
		assertEquals(1, kept.size());
		assertEquals("B", ((Contact) kept.get(0)).displayName);

		// with a contact that has a name only
		Contact nameOnly = new Contact();
		// This contact has no phone, email or organization, and its row must still import.
		nameOnly.displayName = nameOnly.givenName = "Ann";
		File csv = new File(folder.getRoot(), "backup.csv");
		// Import keeps the export's order, so index 0, 1 and 2 match the contacts passed in.
		ContactCsv.exportContacts(new Contact[] { contacts[0], contacts[1], nameOnly }, csv.getPath());
		Contact[] imported = ContactCsv.importContacts(csv.getPath());
		assertEquals(3, imported.length);
		assertEquals("13800000000", imported[0].phones[0].value);
		assertEquals("zhang@163.com", imported[0].emails[0].value);
		assertEquals("网络公司", imported[0].organizations[0].company);
		assertEquals("555", imported[1].phones[0].value);
		assertEquals("Ann", imported[2].givenName);

		// as other programs write it: unquoted, no comma after the last field, lines ending in CR
		String text = new String(Files.readAllBytes(csv.toPath()), "GBK").replace("\"", "").replace(",\r\n", "\r");
		Files.write(csv.toPath(), text.getBytes("GBK"));
		imported = ContactCsv.importContacts(csv.getPath());
		assertEquals(3, imported.length);
		assertEquals("13800000000", imported[0].phones[0].value);
		assertEquals("555", imported[1].phones[0].value);
		assertEquals("Ann", imported[2].givenName);
	}
}
