/*
 * Converts between arrays of Contact objects and vCard text, in both directions. toVcard builds
 * one Vcard per Contact and maps each typed phone, email, address, organization, IM, nickname,
 * event and website onto a fixed property key. Entries that find no free key, or have no key at
 * all, become label:value lines gathered into a single NOTE, and VcardComposer joins the cards
 * into text. parseContacts runs VcardParser, reads the same keys back into typed arrays on a new
 * Contact, and leaves out any card whose reading throws. importFile reads a file into a string and
 * hands it to parseContacts. Both directions use the same type number for each key, for example 2
 * for TEL;CELL;VOICE.
 */
package com.netease.ca.transaction;

import com.netease.ca.contact.model.AddressEntry;
import com.netease.ca.contact.model.WebsiteEntry;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ExtendedEntry;
import com.netease.ca.contact.model.LabeledValue;
import com.netease.ca.contact.model.OrgEntry;
import com.netease.ca.contact.model.PhoneValue;
import com.netease.ca.contact.model.TypedValue;
import com.netease.ca.contact.model.ValueLabel;
import com.netease.ca.log.LogFile;
import com.netease.ca.log.Logger;
import com.netease.ca.vcard.Vcard;
import com.netease.ca.vcard.VcardComposer;
import com.netease.ca.vcard.VcardGroup;
import com.netease.ca.vcard.VcardParser;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * A VCardCodec handles conversion between Vcard and Contact.
 */
public final class VCardCodec {
	/**
	 * Convert Contact array to a vcard string.
	 */
	public static String toVcard(Contact[] contacts) {
		// Returns null rather than an empty string for a null or zero-length array, so callers
		// must check for null.
		if (contacts == null || contacts.length <= 0)
			return null;

		// Holds one Vcard per contact, in array order, until they are composed at the end.
		List vcards = new ArrayList();
		// entries whose placement is decided after each section's loop
		Vector tmpContainer = new Vector();
		// The queue and this flag are shared by the phone, email and website sections. The flag
		// turns false once a section writes an entry of a kind that has its own key. Each of those
		// sections resets both at its end, so every section, and every later contact, starts with
		// an empty queue and a true flag.
		boolean tmpContainerFlag = true;
		for (int i = 0; i < contacts.length; i++) {
			Contact contact = contacts[i];
			Vcard vcard = new Vcard();
			// The bookkeeping fields come first. parseContacts reads X-CLIENT-ID and
			// X-CLIENT-VERSION back with Long.parseLong and Integer.parseInt.
			vcard.addProperty("X-OP", contact.action);
			vcard.addProperty("UID", contact.serverId);
			vcard.addProperty("X-CLIENT-ID", Long
					.toString(contact.id));
			vcard.addProperty("X-CLIENT-VERSION", Integer
					.toString(contact.version));

			// The name parts are always joined with four semicolons, even when a part is null, so
			// FN has five slots. For example, family A and given B with the rest null gives
			// A;B;;;.
			String name = "";
			if (contact.familyName != null)
				name += contact.familyName;
			// FN: last;first;middle;prefix;suffix
			name += ";";
			if (contact.givenName != null)
				name += contact.givenName;
			name += ";";
			if (contact.middleName != null)
				name += contact.middleName;
			name += ";";
			if (contact.namePrefix != null)
				name += contact.namePrefix;
			name += ";";
			if (contact.nameSuffix != null)
				name += contact.nameSuffix;
			vcard.addProperty("FN", name);

			// Everything without a vCard property of its own is appended here as one label:value
			// line ending in a newline. At the end the whole buffer becomes the NOTE property.
			StringBuilder unknownInfo = new StringBuilder(1000);

			if (contact.notes != null) {
				// Existing notes are written first, ahead of any overflow lines, with CRLF line
				// endings changed to LF.
				for (int j = 0; j < contact.notes.length; ++j) {
					unknownInfo.append(contact.notes[j].replace("\r\n", "\n"))
							.append("\n");
				}
			}
			if (contact.phones != null) {
				for (ValueLabel t : contact.phones) {
					// Most phone kinds own one property: the first entry claims it, and later
					// entries of the same kind go to the note under a fixed label. Kinds 0 and 7
					// are queued for later, and unlisted kinds are dropped.
					switch (t.type) {
					case 0: {
						tmpContainer.add(t);
						break;
					}
					case 1: {
						// Home voice works differently from most keys. A further number goes to
						// the note only once the stored value already contains
						// Vcard.valueSeparator; otherwise addProperty is called again with the
						// same key. parseContacts splits this key, and TEL;WORK;VOICE, on that
						// separator.
						if (vcard.getProperty("TEL;HOME;VOICE") != null && vcard.getProperty("TEL;HOME;VOICE").indexOf(Vcard.valueSeparator) != -1)
							unknownInfo.append("住宅电话").append(":").append(t.value).append("\n");
						else
							vcard.addProperty("TEL;HOME;VOICE", t.value);
						tmpContainerFlag = false;
						break;
					}
					case 2: {
						if (vcard.getProperty("TEL;CELL;VOICE") != null)
							unknownInfo.append("移动电话").append(":").append(t.value)
							.append("\n");
						else
							vcard.addProperty("TEL;CELL;VOICE", t.value);
						tmpContainerFlag = false;
						break;
					}
					case 3: {
						// Uses the same separator rule as the home voice key above.
						if (vcard.getProperty("TEL;WORK;VOICE") != null && vcard.getProperty("TEL;WORK;VOICE").indexOf(Vcard.valueSeparator) != -1)
							unknownInfo.append("单位电话").append(":").append(t.value)
							.append("\n");
						else
							vcard.addProperty("TEL;WORK;VOICE", t.value);
						tmpContainerFlag = false;
						break;
					}
					case 4: {
						if (vcard.getProperty("TEL;WORK;FAX") != null) {
							unknownInfo.append("单位传真").append(":").append(t.value)
							.append("\n");
						} else {
							vcard.addProperty("TEL;WORK;FAX", t.value);
						}
						tmpContainerFlag = false;
						break;
					}
					case 5: {
						if (vcard.getProperty("TEL;HOME;FAX") != null) {
							unknownInfo.append("住宅传真").append(":").append(t.value)
							.append("\n");
						} else {
							vcard.addProperty("TEL;HOME;FAX", t.value);
						}
						tmpContainerFlag = false;
						break;
					}
					case 6: {
						if (vcard.getProperty("TEL;PAGER") != null) {
							unknownInfo.append("寻呼机")
							.append(":").append(t.value).append("\n");
						} else {
							vcard.addProperty("TEL;PAGER", t.value);
						}
						tmpContainerFlag = false;
						break;
					}
					case 7: {
						tmpContainer.add(t);
						break;
					}
					case 8: {
						// Kinds with no property, such as this one, go to the note even when they
						// are the first of their kind. They leave the flag unchanged, so they
						// never block the promotion of a queued phone.
						unknownInfo.append("回拨号码").append(":")
						.append(t.value).append("\n");
						break;
					}
					case 9: {
						if (vcard.getProperty("TEL;CAR;VOICE") != null)
							unknownInfo.append("车载电话").append(":").append(t.value)
							.append("\n");
						else
							vcard.addProperty("TEL;CAR;VOICE", t.value);
						tmpContainerFlag = false;
						break;
					}
					case 10: {
						if (vcard.getProperty("X-MS-TEL;TYPE=COMPANY") != null)
							unknownInfo.append("公司总机").append(":").append(t.value)
							.append("\n");
						else
							vcard.addProperty("X-MS-TEL;TYPE=COMPANY",
									t.value);
						tmpContainerFlag = false;
						break;
					}
					case 11: {
						unknownInfo.append("ISDN").append(":").append(t.value)
								.append("\n");
						break;
					}
					case 12: {
						unknownInfo.append("总机").append(":").append(t.value)
								.append("\n");
						break;
					}
					case 13: {
						unknownInfo.append("其他传真").append(":")
								.append(t.value).append("\n");
						break;
					}
					case 14: {
						if (vcard.getProperty("X-MS-TEL;TYPE=RADIO") != null)
							unknownInfo.append("无线装置").append(":").append(t.value)
							.append("\n");
						else
							vcard.addProperty("X-MS-TEL;TYPE=RADIO", t.value);
						tmpContainerFlag = false;
						break;
					}
					case 15: {
						unknownInfo.append("电报").append(":").append(t.value)
								.append("\n");
						break;
					}
					case 16: {
						unknownInfo.append("TTY TTD").append(":").append(t.value)
								.append("\n");
						break;
					}
					case 17: {
						unknownInfo.append("单位手机").append(":").append(t.value)
								.append("\n");
						break;
					}
					case 18: {
						unknownInfo.append("单位寻呼机").append(":").append(t.value)
								.append("\n");
						break;
					}
					case 19: {
						if (vcard.getProperty("X-MS-TEL;TYPE=ASSISTANT") != null)
							unknownInfo.append("助理电话").append(":").append(t.value)
							.append("\n");
						else
							vcard.addProperty("X-MS-TEL;TYPE=ASSISTANT",
									t.value);
						tmpContainerFlag = false;
						break;
					}
					case 20: {
						unknownInfo.append("彩信").append(":").append(t.value)
								.append("\n");
						break;
					}
					default:
						break;
					}
				}

				// A queued phone is promoted only when no phone of a keyed kind was written, and
				// then only the first in queue order. For example, phones [type 0 "123", type 7
				// "456"] give TEL;CELL;VOICE 123 and a note line for 456. The cell key is always
				// free here, because kind 2 clears the flag.
				if (tmpContainerFlag == true && tmpContainer.size() > 0) {
					ValueLabel t = (ValueLabel) tmpContainer.get(0);
					vcard.addProperty("TEL;CELL;VOICE", t.value);
					tmpContainer.remove(t);
				}

				// remaining queued phones go to the note
				for (int i_r = 0; i_r < tmpContainer.size(); i_r++) {
					ValueLabel t = (ValueLabel) tmpContainer.get(i_r);

					// A queued type 0 uses its own label when one is set, and a default label
					// otherwise; type 7 always uses a fixed label.
					switch (t.type) {
					case 0: {
						unknownInfo.append(
								t.label != null ? t.label : "其他电话")
								.append(":").append(t.value).append("\n");
						break;
					}
					case 7: {
						unknownInfo.append("其他电话")
								.append(":").append(t.value).append("\n");
						break;
					}
					default:
						break;
					}
				}
				// Resets the queue and flag so the email section starts clean, since it reuses the
				// same Vector.
				tmpContainerFlag = true;
				tmpContainer.clear();
			}

			if (contact.emails != null) {
				for (TypedValue t : contact.emails) {
					// Kinds 1 to 3 each own one email key, and later duplicates go to the note.
					// Kinds 0 and 4 are queued, and other kinds are dropped.
					switch (t.type) {
					case 0: {
						tmpContainer.add(t);
						break;
					}
					case 1: {
						if (vcard.getProperty("EMAIL;HOME;INTERNET") != null)
							unknownInfo.append("住宅邮箱").append(":")
							.append(t.value).append("\n");
						else
							vcard.addProperty("EMAIL;HOME;INTERNET", t.value);
						tmpContainerFlag = false;
						break;
					}
					case 2: {
						if (vcard.getProperty("EMAIL;WORK;INTERNET") != null)
							unknownInfo.append("单位邮箱")
									.append(":").append(t.value).append("\n");
						else
							vcard.addProperty("EMAIL;WORK;INTERNET",
									t.value);
						tmpContainerFlag = false;
						break;

					}
					case 3: {
						if (vcard.getProperty("EMAIL;OTHER;INTERNET") != null)
							unknownInfo.append("其他邮箱")
									.append(":").append(t.value).append("\n");
						else
							vcard.addProperty("EMAIL;OTHER;INTERNET",
									t.value);
						tmpContainerFlag = false;
						break;
					}
					case 4: {
						tmpContainer.add(t);
						break;
					}
					default:
						break;
					}
				}
				// When no home, work or other email was written, the first queued email becomes
				// EMAIL;OTHER;INTERNET. That key is always free here, because kind 3 clears the
				// flag.
				if (tmpContainerFlag == true && tmpContainer.size() > 0) {
					TypedValue t = (TypedValue) tmpContainer.get(0);
					vcard.addProperty("EMAIL;OTHER;INTERNET", t.value);
					tmpContainer.remove(t);
				}
				// remaining queued emails go to the note
				for (int i_r = 0; i_r < tmpContainer.size(); i_r++) {
					TypedValue t = (TypedValue) tmpContainer.get(i_r);

					switch (t.type) {
					case 0: {
						unknownInfo.append(
								t.label != null ? t.label : "邮箱")
								.append(":").append(t.value).append("\n");
						break;
					}
					case 4: {
						unknownInfo.append("手机邮箱")
								.append(":").append(t.value).append("\n");
						break;
					}
					default:
						break;
					}
				}
				tmpContainerFlag = true;
				tmpContainer.clear();
			}

			if (contact.postals != null) {
				for (AddressEntry t : contact.postals) {
					// Builds the seven ADR slots in the order P.O. box, extended, street, city,
					// region, postcode, country. A null field becomes empty text, so the value
					// always has six semicolons.
					String adr = "";
					if (t.poBox != null)
						adr += t.poBox;
					adr += ";";
					if (t.neighborhood != null)
						adr += t.neighborhood;
					adr += ";";
					if (t.street != null)
						adr += t.street;
					adr += ";";
					if (t.city != null)
						adr += t.city;
					adr += ";";
					if (t.region != null)
						adr += t.region;
					adr += ";";
					if (t.postcode != null)
						adr += t.postcode;
					adr += ";";
					if (t.country != null)
						adr += t.country;

					// Type 0 always goes to the note, under its own label or a default. Types 1 to
					// 3 claim ADR;HOME, ADR;WORK or ADR;OTHER once, and later ones go to the note.
					// Other types are dropped. Addresses do not use the shared queue.
					switch (t.type) {
					case 0: {
						unknownInfo.append(t.label != null ? t.label
								: "地址").append(":")
						.append(adr).append("\n");
						break;
					}
					case 1: {
						if (vcard.getProperty("ADR;HOME") != null)
							unknownInfo.append("住宅地址")
									.append(":").append(adr).append("\n");
						else
							vcard.addProperty("ADR;HOME", adr);
						break;
					}
					case 2: {
						if (vcard.getProperty("ADR;WORK") != null)
							unknownInfo.append("单位地址")
									.append(":").append(adr).append("\n");
						else
							vcard.addProperty("ADR;WORK", adr);
						break;
					}
					case 3: {
						if (vcard.getProperty("ADR;OTHER") != null)
							unknownInfo.append("其他地址")
									.append(":").append(adr).append("\n");
						else
							vcard.addProperty("ADR;OTHER", adr);
						break;
					}
					default:
						break;
					}
				}
			}

			if (contact.organizations != null) {
				for (OrgEntry org : contact.organizations) {
					// acc has the form company;department. Its length is greater than 1 only when
					// at least one part is non-empty, because the separator alone has length 1.
					String acc = "";
					if (org.company != null)
						acc += org.company;
					acc += ";";
					if (org.department != null)
						acc += org.department;
					// Only type 1 can fill TITLE and ORG, and the first one to arrive claims each
					// key. Types 2 and 0 always go to the note, with type 0 under its own label
					// when one is set. Other types are dropped.
					switch (org.type) {
					case 1: {
						if (org.title != null) {
							if (vcard.getProperty("TITLE") != null)
								unknownInfo.append("单位职位")
										.append(":").append(org.title)
										.append("\n");
							else
								vcard.addProperty("TITLE",
										org.title);
						}
						if (acc.length() > 1) {
							if (vcard.getProperty("ORG") != null)
								unknownInfo.append("单位组织")
										.append(":").append(acc).append("\n");
							else
								vcard.addProperty("ORG", acc);
						}
						break;
					}
					case 2: {
						if (org.title != null) {
							unknownInfo.append("其他职位")
									.append(":").append(org.title).append("\n");
						}
						if (acc.length() > 1) {
							unknownInfo.append("其他组织")
									.append(":").append(acc).append("\n");
						}
						break;
					}
					case 0: {
						if (org.title != null) {
							unknownInfo.append(
									org.label != null ? org.label : "职位")
									.append(":").append(org.title).append("\n");
						}
						if (acc.length() > 1) {
							unknownInfo.append(
									org.label != null ? org.label : "组织")
									.append(":").append(acc).append("\n");
						}
						break;
					}
					default:
						break;
					}
				}
			}

			if (contact.ims != null) {
				// All IM entries are packed into one key=value list joined by &. For example,
				// flags 4 with value 123 and flags 1 with value x give qq=123&msn=x.
				String imAddresses = "";
				for (int i_r = 0; i_r < contact.ims.length; ++i_r) {
					// The separator goes before each listed entry after the first one written;
					// flags not listed below (-1 to 8 are) add nothing, not even the separator.
					if (imAddresses.length() > 0 && contact.ims[i_r].flags >= -1 && contact.ims[i_r].flags <= 8) {
						imAddresses += "&";
					}

					ExtendedEntry t = contact.ims[i_r];
					switch (t.flags) {
					case 0: {
						imAddresses += "aim=" + t.value;
						break;
					}
					case 4: {
						imAddresses += "qq=" + t.value;
						break;
					}
					case 6: {
						imAddresses += "icq=" + t.value;
						break;
					}
					case 1: {
						imAddresses += "msn=" + t.value;
						break;
					}
					case 2: {
						imAddresses += "yahoo=" + t.value;
						break;
					}
					case 3: {
						imAddresses += "skype=" + t.value;
						break;
					}
					case 7: {
						imAddresses += "jabber=" + t.value;
						break;
					}
					case 5: {
						imAddresses += "googletalk=" + t.value;
						break;
					}
					case 8: {
						imAddresses += "netmeeting=" + t.value;
						break;
					}
					// Type -1 keeps its own key from note. Other flags not listed add nothing.
					case -1: {
						// The key comes from note, so a null note is written as the text null.
						imAddresses += t.note + "=" + t.value;
						break;
					}
					}
				}
				// This is written whenever ims is non-null, so an empty array, or one holding only
				// unlisted flags, gives an empty value.
				vcard.addProperty("X-MS-IMADDRESS", imAddresses);
			}

			if (contact.nicknames != null) {
				// Only the first nickname gets NICKNAME, and each later one goes to the note.
				// parseContacts reads back at most one nickname.
				for (PhoneValue t : contact.nicknames) {
					if (vcard.getProperty("NICKNAME") != null)
						unknownInfo.append("NICKNAME").append(":").append(t.value)
						.append("\n");
					else
						vcard.addProperty("NICKNAME", t.value);
				}
			}

			if (contact.events != null) {
				for (LabeledValue et : contact.events) {
					String bday = null;
					try {
						// A value that starts with "-" or contains no "-" is read as epoch
						// milliseconds. Otherwise its first ten characters are taken as the
						// yyyy-MM-dd part, and a fixed midnight time is appended.
						if (et.value.startsWith("-")
								|| et.value.indexOf('-') == -1) {
							// 数字串生日
							Date d = new Date(Long.parseLong(et.value));
							// SimpleDateFormat uses the JVM default time zone, and the trailing Z
							// is literal text, so the result is the local calendar day of that
							// instant.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd'T'00:00:00.000'Z'");
							bday = sdf.format(d);
						} else {
							bday = et.value.substring(0, 10) + "T00:00:00.000Z";
						}
					} catch (Exception e) {
						// A non-numeric millisecond value, or a dashed value shorter than ten
						// characters, throws and ends up here. bday then stays null, and the
						// switch below still runs with that null.
						e.printStackTrace();
						Logger.warn("VCardManager", "event process err = "
								+ e.getMessage());
					}
					// Type 1 claims X-ANNIVERSARY once, and later ones go to the note. Every type
					// 3 calls addProperty for BDAY without a duplicate check. Other types are
					// dropped.
					switch (et.type) {
					case 1: {
						if (vcard.getProperty("X-ANNIVERSARY") != null)
							unknownInfo.append("纪念日")
									.append(":").append(bday).append("\n");
						else
							vcard.addProperty("X-ANNIVERSARY", bday);

						break;
					}
					case 3: {
						vcard.addProperty("BDAY", bday);
						break;
					}
					default:
						break;
					}
				}
			}
			if (contact.websites != null) {
				for (WebsiteEntry t : contact.websites) {
					// Type 1 goes straight to URL with no duplicate check and clears the flag.
					// Types 0 and 7 are queued. Types 2 to 6 go to the note, so home (4) and work
					// (5) websites are never written as URL;HOME or URL;WORK, the keys that
					// parseContacts reads.
					switch (t.type) {
					case 4: {
						unknownInfo.append("住宅网址")
								.append(":").append(t.value).append("\n");
						break;
					}
					case 5: {
						unknownInfo.append("单位网址")
								.append(":").append(t.value).append("\n");
						break;
					}
					case 1: {
						vcard.addProperty("URL", t.value);
						tmpContainerFlag = false;
						break;
					}
					case 0: {
						tmpContainer.add(t);
						break;
					}
					case 7: {
						tmpContainer.add(t);
						break;
					}
					case 3: {
						unknownInfo.append("简介网址")
								.append(":").append(t.value).append("\n");
						break;
					}
					case 2: {
						unknownInfo.append("博客网址")
								.append(":").append(t.value).append("\n");
						break;
					}
					case 6: {
						unknownInfo.append("FTP网址")
								.append(":").append(t.value).append("\n");
						break;
					}
					default:
						break;
					}
				}
				// When no type 1 website was written, the first queued one becomes URL.
				if (tmpContainerFlag == true && tmpContainer.size() > 0) {
					WebsiteEntry t = (WebsiteEntry) tmpContainer.get(0);
					vcard.addProperty("URL", t.value);
					tmpContainer.remove(t);
				}
				// remaining queued urls go to the note
				for (int i_r = 0; i_r < tmpContainer.size(); i_r++) {
					WebsiteEntry t = (WebsiteEntry) tmpContainer.get(i_r);

					switch (t.type) {
					case 0: {
						unknownInfo.append(
								t.label != null ? t.label : "网址")
								.append(":").append(t.value).append("\n");
						break;
					}
					case 7: {
						unknownInfo.append("其他网址")
								.append(":").append(t.value).append("\n");
						break;
					}
					default:
						break;
					}
				}
				// Leaves the flag true and the queue empty, ready for the next contact.
				tmpContainerFlag = true;
				tmpContainer.clear();
			}

			// Every appended line ends in a newline, so deleting from the last newline to the end
			// removes only that final one before NOTE is set.
			if (unknownInfo.length() > 0) {
				unknownInfo.delete(unknownInfo.lastIndexOf("\n"), unknownInfo
						.length());
				vcard.addProperty("NOTE", unknownInfo.toString());
			}

			vcards.add(vcard);
		}

		// VcardComposer turns the collected cards into the text that is returned.
		String result = VcardComposer.compose(vcards);

		return result;
	}

	/**
	 * Parse vcard string.
	 */
	public static Vector parseContacts(String vCardString) {
		// parser
		if (vCardString == null)
			return null;
		// Null input returns null. A parse with no cards, or any exception outside a single card,
		// also returns null, so callers see null rather than an empty Vector in all three cases.
		try {
			VcardGroup vcardGroup = VcardParser.parse(vCardString);

			List vcardResult = new ArrayList();
			vcardResult.addAll(vcardGroup.getCards());
			if (vcardResult.size() > 0) {
				// The Vector is sized to the card count, but cards whose reading throws are left
				// out, so the result can be shorter, or even empty.
				Vector recordList = new Vector(vcardResult.size());
				for (int i = 0; i < vcardResult.size(); ++i) {
					// A card that cannot be read is left out, and the others are kept.
					try {
					// contact
					Contact contact = new Contact();
					Vcard vcard = (Vcard) vcardResult.get(i);
					// A missing key leaves the Contact field at its default. A non-numeric
					// X-CLIENT-ID or X-CLIENT-VERSION throws NumberFormatException, and this card
					// is dropped.
					if (vcard.getProperty("X-OP") != null) {
						contact.action = vcard.getProperty("X-OP");
					}
					if (vcard.getProperty("UID") != null) {
						contact.serverId = vcard.getProperty("UID");
					}
					if (vcard.getProperty("X-CLIENT-ID") != null) {
						contact.id = Long.parseLong(vcard
								.getProperty("X-CLIENT-ID"));
					}
					if (vcard.getProperty("X-CLIENT-VERSION") != null) {
						contact.version = Integer.parseInt(vcard
								.getProperty("X-CLIENT-VERSION"));
					}
					if (vcard.getProperty("FN") != null) {
						String fn = vcard.getProperty("FN");
						// split drops trailing empty strings, so A;B;;; yields two parts and
						// leaves middle name, prefix and suffix null rather than empty. A leading
						// empty slot gives an empty family name.
						String strs[] = fn.split(";");
						int pos = 0;
						// translate fn
						// FN: last;first;middle;prefix;suffix
						contact.displayName = "";
						// displayName is the family name followed directly by the given name, with
						// no separator, so A;B gives AB.
						if (strs.length > pos) {
							contact.familyName = strs[pos++];
							contact.displayName += contact.familyName;
						}
						if (strs.length > pos) {
							contact.givenName = strs[pos++];
							contact.displayName += contact.givenName;
						}
						if (strs.length > pos) {
							contact.middleName = strs[pos++];
						}
						if (strs.length > pos) {
							contact.namePrefix = strs[pos++];
						}
						if (strs.length > pos) {
							contact.nameSuffix = strs[pos++];
						}
					}
					// One Vector is reused for each field group and cleared after its array is
					// copied out. An array stays null when the card has none of that group's keys.
					Vector v = new Vector();
					// telephone
					if (vcard.getProperty("TEL;CELL;VOICE") != null) {
						// Phones are added in a fixed key order (cell, work, home, car, pager,
						// radio, work fax, home fax, assistant, company), not in the order toVcard
						// received them.
						ValueLabel t = new ValueLabel();
						t.value = vcard
								.getProperty("TEL;CELL;VOICE");
						t.type = 2;
						v.add(t);
					}
					// W: type=work;type=voice
					if (vcard.getProperty("TEL;WORK;VOICE") != null) {
						String value = vcard
								.getProperty("TEL;WORK;VOICE");
						// Only the work and home voice values are split on Vcard.valueSeparator,
						// giving one entry per part. String.split treats the separator as a
						// regular expression.
						if (value.indexOf(Vcard.valueSeparator) != -1) {
							String[] strs = value.split(Vcard.valueSeparator);
							for(String str : strs){
								ValueLabel t = new ValueLabel();
								t.value = str;
								t.type = 3;
								v.add(t);
							}
						}
						else {
							ValueLabel t = new ValueLabel();
							t.value = value;
							t.type = 3;
							v.add(t);
						}
					}
					// H: type=home;type=voice
					if (vcard.getProperty("TEL;HOME;VOICE") != null) {
						String value = vcard
								.getProperty("TEL;HOME;VOICE");
						if (value.indexOf(Vcard.valueSeparator) != -1) {
							String[] strs = value.split(Vcard.valueSeparator);
							for(String str : strs){
								ValueLabel t = new ValueLabel();
								t.value = str;
								t.type = 1;
								v.add(t);
							}
						}
						else{
							ValueLabel t = new ValueLabel();
							t.value = value;
							t.type = 1;
							v.add(t);
						}
					}
					// C: type=car
					if (vcard.getProperty("TEL;CAR;VOICE") != null) {
						ValueLabel t = new ValueLabel();
						t.value = vcard.getProperty("TEL;CAR;VOICE");
						t.type = 9;
						v.add(t);
					}
					// pager: type=pager
					if (vcard.getProperty("TEL;PAGER") != null) {
						ValueLabel t = new ValueLabel();
						t.value = vcard.getProperty("TEL;PAGER");
						t.type = 6;
						v.add(t);
					}
					// radio: type=radio -> special
					if (vcard.getProperty("X-MS-TEL;TYPE=RADIO") != null) {
						ValueLabel t = new ValueLabel();
						t.value = vcard.getProperty("X-MS-TEL;TYPE=RADIO");
						t.type = 14;
						v.add(t);
					}
					// FAX telephone
					// W: type=work;type=fax
					if (vcard.getProperty("TEL;WORK;FAX") != null) {
						ValueLabel t = new ValueLabel();
						t.value = vcard
								.getProperty("TEL;WORK;FAX");
						t.type = 4;
						v.add(t);
					}
					// H: type=home;type=fax
					if (vcard.getProperty("TEL;HOME;FAX") != null) {
						ValueLabel t = new ValueLabel();
						t.value = vcard
								.getProperty("TEL;HOME;FAX");
						t.type = 5;
						v.add(t);
					}
					// assistant: type=assistant
					if (vcard.getProperty("X-MS-TEL;TYPE=ASSISTANT") != null) {
						ValueLabel t = new ValueLabel();
						t.value = vcard.getProperty("X-MS-TEL;TYPE=ASSISTANT");
						t.type = 19;
						v.add(t);
					}
					// company: type=company
					if (vcard.getProperty("X-MS-TEL;TYPE=COMPANY") != null) {
						ValueLabel t = new ValueLabel();
						t.value = vcard.getProperty("X-MS-TEL;TYPE=COMPANY");
						t.type = 10;
						v.add(t);
					}
					if (v.size() > 0) {
						contact.phones = new ValueLabel[v.size()];
						v.copyInto(contact.phones);
					}

					v.clear();

					// emails:
					// WORK: type=work
					if (vcard.getProperty("EMAIL;WORK;INTERNET") != null) {
						// Emails are added in the order work, home, other. An entry that toVcard
						// queued and promoted comes back here as type 3.
						TypedValue t = new TypedValue();
						t.value = vcard.getProperty("EMAIL;WORK;INTERNET");
						t.type = 2;
						v.add(t);
					}
					// HOME: type=home
					if (vcard.getProperty("EMAIL;HOME;INTERNET") != null) {
						TypedValue t = new TypedValue();
						t.value = vcard.getProperty("EMAIL;HOME;INTERNET");
						t.type = 1;
						v.add(t);
					}
					// OTHER: type=other
					if (vcard.getProperty("EMAIL;OTHER;INTERNET") != null) {
						TypedValue t = new TypedValue();
						t.value = vcard.getProperty("EMAIL;OTHER;INTERNET");
						t.type = 3;
						v.add(t);
					}

					if (v.size() > 0) {
						contact.emails = new TypedValue[v.size()];
						v.copyInto(contact.emails);
					}
					v.clear();

					// addresses:
					// W: type=work
					if (vcard.getProperty("ADR;WORK") != null) {
						// adr
						// P.O. Box;Extended Address;Street Address;Locality;Region;Postal
						// Code;Country Name
						String fn = vcard.getProperty("ADR;WORK");
						// As with FN, missing trailing slots stay null. For example, ;;S gives a
						// P.O. box, extended and street part, with the first two empty.
						String strs[] = fn.split(";");
						int pos = 0;
						AddressEntry t = new AddressEntry();
						if (strs.length > pos) {
							t.poBox = strs[pos++];
						}
						if (strs.length > pos) {
							t.neighborhood = strs[pos++];
						}
						if (strs.length > pos) {
							t.street = strs[pos++];
						}
						if (strs.length > pos) {
							t.city = strs[pos++];
						}
						if (strs.length > pos) {
							t.region = strs[pos++];
						}
						if (strs.length > pos) {
							t.postcode = strs[pos++];
						}
						if (strs.length > pos) {
							t.country = strs[pos++];
						}
						t.type = 2;
						v.add(t);
					}
					// H: type=home
					if (vcard.getProperty("ADR;HOME") != null) {
						// adr
						// P.O. Box;Extended Address;Street Address;Locality;Region;Postal
						// Code;Country Name
						String fn = vcard.getProperty("ADR;HOME");
						// Uses the same slot parsing as ADR;WORK, tagged as type 1.
						String strs[] = fn.split(";");
						int pos = 0;
						AddressEntry t = new AddressEntry();
						if (strs.length > pos) {
							t.poBox = strs[pos++];
						}
						if (strs.length > pos) {
							t.neighborhood = strs[pos++];
						}
						if (strs.length > pos) {
							t.street = strs[pos++];
						}
						if (strs.length > pos) {
							t.city = strs[pos++];
						}
						if (strs.length > pos) {
							t.region = strs[pos++];
						}
						if (strs.length > pos) {
							t.postcode = strs[pos++];
						}
						if (strs.length > pos) {
							t.country = strs[pos++];
						}
						t.type = 1;
						v.add(t);

					}
					// O: type=other
					if (vcard.getProperty("ADR;OTHER") != null) {
						// adr
						// P.O. Box;Extended Address;Street Address;Locality;Region;Postal
						// Code;Country Name
						String fn = vcard.getProperty("ADR;OTHER");
						String strs[] = fn.split(";");
						int pos = 0;
						AddressEntry t = new AddressEntry();
						if (strs.length > pos) {
							t.poBox = strs[pos++];
						}
						if (strs.length > pos) {
							t.neighborhood = strs[pos++];
						}
						if (strs.length > pos) {
							t.street = strs[pos++];
						}
						if (strs.length > pos) {
							t.city = strs[pos++];
						}
						if (strs.length > pos) {
							t.region = strs[pos++];
						}
						if (strs.length > pos) {
							t.postcode = strs[pos++];
						}
						if (strs.length > pos) {
							t.country = strs[pos++];
						}
						t.type = 3;
						v.add(t);
					}
					if (v.size() > 0) {
						contact.postals = new AddressEntry[v.size()];
						v.copyInto(contact.postals);
					}
					v.clear();
					// title & org
					OrgEntry org = new OrgEntry();
					// At most one organization comes back, always type 1, built from TITLE and
					// ORG. It is added only when at least one of the checked fields is non-null.
					org.title = vcard.getProperty("TITLE");
					String orgString = vcard.getProperty("ORG");
					if (orgString != null) {
						// ORG has the form company;department, so X; gives company X and leaves
						// department null.
						String strs[] = orgString.split(";");
						int pos = 0;
						if (strs.length > pos) {
							org.company = strs[pos++];
						}
						if (strs.length > pos) {
							org.department = strs[pos++];
						}
					}
					org.type = 1;
					if (org.title != null || org.company != null
							|| org.department != null || org.extra != null)
						v.add(org);
					if (v.size() > 0) {
						contact.organizations = new OrgEntry[v.size()];
						v.copyInto(contact.organizations);
					}
					v.clear();
					// ims
					String ims = vcard.getProperty("X-MS-IMADDRESS");
					if (ims != null) {
						// Keys are matched by prefix, so the order matters only where one key
						// starts another. A part without '=' makes indexOf return -1, which throws
						// in the substring call for the -1 case, and the catch below then leaves
						// this card out.
						for (String str : ims.split("&")) {
							ExtendedEntry t = new ExtendedEntry();
							// The checks run in this order, so a part such as qqx=1 is read as
							// flags 4 with value 1.
							if (str.startsWith("qq")) {
								t.flags = 4;
							} else if (str.startsWith("msn")) {
								t.flags = 1;
							} else if (str.startsWith("icq")) {
								t.flags = 6;
							} else if (str.startsWith("skype")) {
								t.flags = 3;
							} else if (str.startsWith("jabber")) {
								t.flags = 7;
							} else if (str.startsWith("googletalk")) {
								t.flags = 5;
							} else if (str.startsWith("yahoo")) {
								t.flags = 2;
							} else if (str.startsWith("aim")) {
								t.flags = 0;
							} else if (str.startsWith("netmeeting")) {
								t.flags = 8;
							} else {
								t.flags = -1;
								t.note = str.substring(0, str.indexOf('='));
							}
							// The value is everything after the first '='. For a known prefix with
							// no '=', indexOf gives -1 and the whole part becomes the value.
							t.value = str.substring(str.indexOf('=') + 1);
							v.add(t);
						}
					}
					if (v.size() > 0) {
						contact.ims = new ExtendedEntry[v.size()];
						v.copyInto(contact.ims);
					}
					v.clear();
					// nickname
					if (vcard.getProperty("NICKNAME") != null) {
						// At most one nickname is read, and it is always type 1.
						PhoneValue t = new PhoneValue();
						t.value = vcard.getProperty("NICKNAME");
						t.type = 1;
						v.add(t);
					}
					if (v.size() > 0) {
						contact.nicknames = new PhoneValue[v.size()];
						v.copyInto(contact.nicknames);
					}
					v.clear();
					// events
					if (vcard.getProperty("BDAY") != null) {
						LabeledValue t = new LabeledValue();
						// BDAY is kept as written, not turned back into epoch milliseconds.
						t.value = vcard.getProperty("BDAY");
						t.type = 3;
						v.add(t);
					}

					if (vcard.getProperty("X-ANNIVERSARY") != null) {
						String value = vcard.getProperty("X-ANNIVERSARY");
						// X-ANNIVERSARY is split on Vcard.valueSeparator into several type 1
						// events, in the same way as the work and home phone keys.
						if (value.indexOf(Vcard.valueSeparator) != -1) {
							String[] strs = value.split(Vcard.valueSeparator);
							for(String str : strs){
								LabeledValue t = new LabeledValue();
								t.value = str;
								t.type = 1;
								v.add(t);
							}
						}
						else{
							LabeledValue t = new LabeledValue();
							t.value = value;
							t.type = 1;
							v.add(t);
						}
					}
					if (v.size() > 0) {
						contact.events = new LabeledValue[v.size()];
						v.copyInto(contact.events);
					}
					v.clear();
					// urls
					if (vcard.getProperty("URL") != null) {
						// URL becomes type 1, URL;WORK type 5 and URL;HOME type 4.
						WebsiteEntry t = new WebsiteEntry();
						t.value = vcard.getProperty("URL");
						t.type = 1;
						v.add(t);
					}

					if (vcard.getProperty("URL;WORK") != null) {
						WebsiteEntry t = new WebsiteEntry();
						t.value = vcard.getProperty("URL;WORK");
						t.type = 5;
						v.add(t);
					}
					if (vcard.getProperty("URL;HOME") != null) {
						WebsiteEntry t = new WebsiteEntry();
						t.value = vcard.getProperty("URL;HOME");
						t.type = 4;
						v.add(t);
					}
					if (v.size() > 0) {
						contact.websites = new WebsiteEntry[v.size()];
						v.copyInto(contact.websites);
					}
					v.clear();
					// notes
					if (vcard.getProperty("NOTE") != null) {
						// Turns the %3A and %0A sequences back into a colon and a newline. The
						// whole NOTE, overflow lines included, comes back as a single note.
						v.add(vcard.getProperty("NOTE").replace("%3A", ":").replace("%0A", "\n"));
					}
					if (v.size() > 0) {
						contact.notes = new String[v.size()];
						v.copyInto(contact.notes);
					}

					recordList.add(contact);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.warn("VCardManager", "card parse err = " + e.getMessage());
					}
				}
				// This is returned even when every card failed, so an empty Vector means cards
				// were found but none could be read.
				return recordList;
			} else
				return null;
		} catch (Exception e) {
			// Any exception outside the per-card handling, such as one from VcardParser.parse, is
			// printed, and the method returns null.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads the file at path into a String and returns what parseContacts gives for it. Returns
	 * null if opening, reading or parsing throws.
	 */
	public static Vector importFile(String path){
		try{
			LogFile f = new LogFile(path,(byte)0);
			InputStream input = f.openStream();
			byte[] data = new byte[input.available()];
			// The buffer is sized from available() and filled by one read call. Any bytes that
			// call leaves unfilled stay zero.
			input.read(data);
			input.close();
			// A String built without a charset is decoded with the platform default charset.
			String vCardString = new String(data);
			Logger.info("vcfImp_v2", "vcfImp begin");
			return VCardCodec.parseContacts(vCardString);
		}
		catch(Exception e){
			e.printStackTrace();
			Logger.error("vcfImp_v2", e.getMessage());
			return null;
		}
	}
}
