/*
 * Converts contacts to and from a 55-column CSV file whose header row is COLUMN_NAMES. Export
 * gathers each contact's phones, e-mails, addresses, organizations, websites, notes, events,
 * relations and IMs into one shared HashMap keyed by column-like names. writeContact then drains
 * that map one value per key per row, so a contact with several values of one kind spans several
 * rows. Import reads the header, then turns each data row into one Contact through small add
 * helpers that skip blank cells and gather entries in a reused Vector. Both directions pass the
 * gbk charset name and print caught exceptions instead of rethrowing them.
 */
package com.netease.ca.transaction;

import com.netease.ca.contact.model.AddressEntry;
import com.netease.ca.contact.model.WebsiteEntry;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ExtendedEntry;
import com.netease.ca.contact.model.OrgEntry;
import com.netease.ca.contact.model.StructuredEntry;
import com.netease.ca.contact.model.LabeledValue;
import com.netease.ca.contact.model.TypedValue;
import com.netease.ca.contact.model.ValueLabel;
import com.netease.ca.vcard.CsvWriter;
import com.netease.ca.vcard.CsvReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public final class ContactCsv {

	/**
	 * Fields are written by position, so this order must match the order of writeField calls in
	 * writeContact exactly. Import looks cells up by these names, so renaming one also changes
	 * which cell importContacts reads.
	 */
	private static final String[] COLUMN_NAMES = { "Notes", "Birthday", "Business Phone",
		"Business Phone 2", "Business Fax", "Home Fax", "Home Phone", "Home Phone 2", "Mobile Phone", "Car Phone", "Pager",
		"E-mail Address", "E-mail 2 Address", "E-mail 3 Address", "Business City", "Business Country", "Business Postal Code",
		"Business State", "Business Street", "Office Location", "Home City", "Home Country", "Home Postal Code", "Home State",
		"Home Street", "Other City", "Other Country", "Other Postal Code", "Other State", "Other Street", "Web Page",
		"Department", "Company", "First Name", "Middle Name", "Suffix", "Last Name", "Title", "Job Title", "Categories",
		"Spouse", "Manager's Name", "Assistant's Name", "Anniversary", "Children",
        "Assistant's Phone",
        "Radio Phone",
        "Company Main Phone",
        "Other phone",
        "IM1",
        "IM2",
        "IM3",
        "Account",
        "version",
        "server id"};

	// Takes the next value stored under the name, or "" when none is left.
	private static Object takeValue( HashMap table, String name )
	{
		// A key holds either one bare value or a Vector of two or more values, as putValue builds
		// them.
		Object obj = table.get(name);

		if(obj == null)
			return "";

		if(obj instanceof Vector)
		{
			Vector vec = (Vector)obj;

			// Example: "Home Phone" holding [a, b, c] returns a and leaves [b, c]. The next call
			// returns b, and the size check below replaces the Vector with bare c. A third call
			// returns c and removes the key.
			obj = vec.remove(0);

			// Collapsing to a bare value keeps the rule that a Vector never holds fewer than two
			// items, so the next call goes through the remove branch.
			if(vec.size() == 1)
			{
				table.put(name, vec.elementAt(0));
			}

			return obj;
		}
		else
		{
			// Removing the key is what shrinks table.size(), which ends the do-while loop in
			// writeContact.
			table.remove(name);

			return obj;
		}
	}

	/**
	 * Fills table with every non-blank value of the contact, under the key writeContact takes it
	 * from. Repeated keys accumulate in array order through putValue, so that order decides which
	 * output row each value lands in.
	 */
	private static void collectFields( HashMap table, Contact c )
	{
		String field;

        if(c.phones != null && c.phones.length > 0)
        {
        	for(int i = 0; i < c.phones.length; i ++)
		    {
            	ValueLabel lab = c.phones[i];

            	// Phone types map to column names. Any type not listed here goes to "Other phone",
            	// which importContacts reads back with type 7.
            	if(lab.type == 3)
            		field = "Business Phone";
            	else
            	if(lab.type == 4)
            		field = "Business Fax";
            	else
            	if(lab.type == 5)
            		field = "Home Fax";
            	else
            	if(lab.type == 1)
            		field = "Home Phone";
            	else
            	if(lab.type == 2)
            		field = "Mobile Phone";
            	else
            	if(lab.type == 9)
            		field = "Car Phone";
            	else
            	if(lab.type == 6)
            		field = "Pager";
            	else
            	if(lab.type == 19)
            		field = "Assistant's Phone";
            	else
            	if(lab.type == 14)
            		field = "Radio Phone";
            	else
            	if(lab.type == 10)
            		field = "Company Main Phone";
            	else
            		field = "Other phone";

            	// Blank values are skipped so they never create keys, and so never add rows.
            	if(!isBlank(lab.value))
            		putValue(table, field, lab.value);
			}
        }

        if(c.emails != null && c.emails.length > 0)
        {
        	for(int i = 0; i < c.emails.length; i ++)
		    {
            	TypedValue tv = c.emails[i];

            	// Type 2 fills the first e-mail column and type 1 the second. Every other type
            	// shares the third column, one value per row.
            	if(tv.type == 2)
            		field = "E-mail Address";
            	else
            	if(tv.type == 1)
            		field = "E-mail 2 Address";
            	else
            		field = "E-mail 3 Address";

            	if(!isBlank(tv.value))
            		putValue(table, field, tv.value);
			}
        }

        if(c.postals != null && c.postals.length > 0)
        {
        	for(int i = 0; i < c.postals.length; i ++)
        	{
        		AddressEntry ae = c.postals[i];

        		// The whole AddressEntry is stored under a key that is not itself a column name.
        		// writeContact splits it into five cells.
        		if(ae.type == 2)
            		field = "Business address";
            	else
            	if(ae.type == 1)
            		field = "Home address";
            	else
            		field = "Other address";

        		// Only the five parts that writeContact writes are tested. An address with text
        		// only in other parts, such as poBox, is left out.
        		if(!isBlank(ae.city) || !isBlank(ae.country) || !isBlank(ae.postcode) || !isBlank(ae.region) || !isBlank(ae.street))
        		{
        			putValue(table, field, ae);
        		}
        	}
        }

        if(c.organizations != null && c.organizations.length > 0)
        {
        	for(int i = 0; i < c.organizations.length; i ++)
        	{
        		OrgEntry oe = c.organizations[i];

        		// The OrgEntry is kept whole so its five parts can be spread over columns 20, 32,
        		// 33, 38 and 39 of the same row.
        		if(!isBlank(oe.officeLocation) || !isBlank(oe.department) || !isBlank(oe.company) || !isBlank(oe.title) || !isBlank(oe.jobDescription))
        		{
        			putValue(table, "Organization", oe);
        		}
        	}
        }

        if(c.websites != null && c.websites.length > 0)
        {
        	for(int i = 0; i < c.websites.length; i ++)
        	{
        		WebsiteEntry ae = c.websites[i];

        		if(!isBlank(ae.value))
        			putValue(table, "Web Page", ae.value);
        	}
        }

        if(c.notes != null && c.notes.length > 0)
        {
        	for(int i = 0; i < c.notes.length; i ++)
        	{
        		if(!isBlank(c.notes[i]))
        			putValue(table, "Notes", c.notes[i].replace("\r\n", "\n"));
        	}
        }

        if(c.events != null && c.events.length > 0)
        {
        	for(int i = 0; i < c.events.length; i ++)
        	{
        		LabeledValue se = c.events[i];

        		field = null;

        		// Events whose type is neither 3 nor 1 leave field null and are dropped.
        		if(se.type == 3)
        			field = "Birthday";
        		else
        		if(se.type == 1)
        			field = "Anniversary";

        		if(field != null)
        		{
        			if(!isBlank(se.value))
            			putValue(table, field, se.value);
        		}
        	}
        }

        if(c.relations != null && c.relations.length > 0)
        {
        	for(int i = 0; i < c.relations.length; i ++)
        	{
        		StructuredEntry se = c.relations[i];

        		field = null;

        		// Relations with types other than 14, 7, 1 and 3 are dropped.
        		if(se.type == 14)
        			field = "Spouse";
        		else
        			if(se.type == 7)
        				field = "Manager's Name";
        			else
        				if(se.type == 1)
        					field = "Assistant's Name";
        				else
        					if(se.type == 3)
        						field = "Children";

        		if(field != null)
        		{
        			if(!isBlank(se.value))
            			putValue(table, field, se.value);
        		}
        	}
        }

        if(c.ims != null && c.ims.length > 0)
        {
        	for(int i = 0; i < c.ims.length; i ++)
			{
				ExtendedEntry ee = c.ims[i];

				field = null;

				// The tests are not chained with else. Since flags holds one value, at most one of
				// them matches. Entries with flags -1 need the note "protocol_sina" to be written
				// to IM3.
				if(ee.flags == 4)
					field = "IM1";

				if(ee.flags == 1)
					field = "IM2";

				if(ee.flags == -1 && "protocol_sina".equals(ee.note))
					field = "IM3";

				if(field != null)
				{
					if(!isBlank(ee.value))
						putValue(table, field, ee.value);
				}
			}
        }
	}

	// Writes one row per round until every collected value has been taken.
	private static void writeContact( HashMap table, Contact c, CsvWriter w ) throws IOException
	{
		// Each round writes one CSV row and takes at most one value per key, so a contact with
		// three home phones gives three rows that repeat the name, version and server id. A
		// contact with nothing collected still writes one row, with its name.
		do
		{
//1
			String notes = (String)takeValue(table, "Notes");
			w.writeField(notes);
//2
			String birth = (String)takeValue(table, "Birthday");
			w.writeField(birth);
//3
			String bpn1 = (String)takeValue(table, "Business Phone");

			// The first business phone goes here. The second take below fills the Business Phone 2
			// column. With business phones p1, p2 and p3, row one gets p1 and p2, and row two gets
			// p3 and "".
			w.writeField(bpn1);

//4
			String bpn2 = (String)takeValue(table, "Business Phone");
			w.writeField(bpn2);
//5
			w.writeField((String)takeValue(table, "Business Fax"));
//6
			w.writeField((String)takeValue(table, "Home Fax"));
//7
			w.writeField((String)takeValue(table, "Home Phone"));
//8
			w.writeField((String)takeValue(table, "Home Phone 2"));
//9
			w.writeField((String)takeValue(table, "Mobile Phone"));
//10
			w.writeField((String)takeValue(table, "Car Phone"));
//11
			w.writeField((String)takeValue(table, "Pager"));
//12
			w.writeField((String)takeValue(table, "E-mail Address"));
//13
			w.writeField((String)takeValue(table, "E-mail 2 Address"));
//14
			w.writeField((String)takeValue(table, "E-mail 3 Address"));
//15,16,17,18,19
{
			// takeValue returns "" when the key is absent, so a String here means no address is
			// left. Five empty cells keep the later columns in place.
			Object obj = takeValue(table, "Business address");

			if(obj instanceof String)
			{
				w.writeField("");
				w.writeField("");
				w.writeField("");
				w.writeField("");
				w.writeField("");
			}
			else
			{
				AddressEntry ae = (AddressEntry)obj;

				// The order city, country, postcode, region, street follows the header's Business
				// City, Country, Postal Code, State, Street.
				if(!isBlank(ae.city))
					w.writeField(ae.city);
				else
					w.writeField("");

				if(!isBlank(ae.country))
					w.writeField(ae.country);
				else
					w.writeField("");

				if(!isBlank(ae.postcode))
					w.writeField(ae.postcode);
				else
					w.writeField("");

				if(!isBlank(ae.region))
					w.writeField(ae.region);
				else
					w.writeField("");

				if(!isBlank(ae.street))
					w.writeField(ae.street);
				else
					w.writeField("");
			}
}
//20
			OrgEntry orgEntry = null;
{
			// orgEntry is kept for the department, company, title and job-title cells later in
			// this row. Each row therefore shows at most one organization, with all of its parts
			// together.
			Object obj = takeValue(table, "Organization");

			if(obj instanceof String)
			{
				w.writeField("");
			}
			else
			{
				orgEntry = (OrgEntry)obj;

				if(!isBlank(orgEntry.officeLocation))
					w.writeField(orgEntry.officeLocation);
				else
					w.writeField("");
			}
}
//21,22,23,24,25
{
			// Same five-cell layout as the business address, for the Home columns.
			Object obj = takeValue(table, "Home address");

			if(obj instanceof String)
			{
				w.writeField("");
				w.writeField("");
				w.writeField("");
				w.writeField("");
				w.writeField("");
			}
			else
			{
				AddressEntry ae = (AddressEntry)obj;

				if(!isBlank(ae.city))
					w.writeField(ae.city);
				else
					w.writeField("");

				if(!isBlank(ae.country))
					w.writeField(ae.country);
				else
					w.writeField("");

				if(!isBlank(ae.postcode))
					w.writeField(ae.postcode);
				else
					w.writeField("");

				if(!isBlank(ae.region))
					w.writeField(ae.region);
				else
					w.writeField("");

				if(!isBlank(ae.street))
					w.writeField(ae.street);
				else
					w.writeField("");
			}
}
//26,27,28,29,30
{
			// Same five-cell layout, for the Other columns.
			Object obj = takeValue(table, "Other address");

			if(obj instanceof String)
			{
				w.writeField("");
				w.writeField("");
				w.writeField("");
				w.writeField("");
				w.writeField("");
			}
			else
			{
				AddressEntry ae = (AddressEntry)obj;

				if(!isBlank(ae.city))
					w.writeField(ae.city);
				else
					w.writeField("");

				if(!isBlank(ae.country))
					w.writeField(ae.country);
				else
					w.writeField("");

				if(!isBlank(ae.postcode))
					w.writeField(ae.postcode);
				else
					w.writeField("");

				if(!isBlank(ae.region))
					w.writeField(ae.region);
				else
					w.writeField("");

				if(!isBlank(ae.street))
					w.writeField(ae.street);
				else
					w.writeField("");
			}
}
//31
			w.writeField((String)takeValue(table, "Web Page"));
//32,33
			if(orgEntry != null)
			{
				// Written only from the organization taken in this round. A row without one gets
				// two empty cells.
				if(!isBlank(orgEntry.department))
					w.writeField(orgEntry.department);
				else
					w.writeField("");

				if(!isBlank(orgEntry.company))
					w.writeField(orgEntry.company);
				else
					w.writeField("");
			}
			else
			{
				w.writeField("");
				w.writeField("");
			}
//34
			if(!isBlank(c.givenName))
				w.writeField(c.givenName);
			else
				w.writeField("");
//35
			if(!isBlank(c.middleName))
				w.writeField(c.middleName);
			else
				w.writeField("");
//36
			if(!isBlank(c.nameSuffix))
				w.writeField(c.nameSuffix);
			else
				w.writeField("");
//37
			if(!isBlank(c.familyName))
				w.writeField(c.familyName);
			else
				w.writeField("");
//38,39
			if(orgEntry != null)
			{
				// Title column takes orgEntry.title and Job Title takes jobDescription.
				// importContacts reads them back the same way.
				if(!isBlank(orgEntry.title))
					w.writeField(orgEntry.title);
				else
					w.writeField("");

				if(!isBlank(orgEntry.jobDescription))
					w.writeField(orgEntry.jobDescription);
				else
					w.writeField("");
			}
			else
			{
				w.writeField("");
				w.writeField("");
			}
//40
			w.writeField("");
//41
			w.writeField((String)takeValue(table, "Spouse"));
//42
			w.writeField((String)takeValue(table, "Manager's Name"));
//43
			w.writeField((String)takeValue(table, "Assistant's Name"));
//44
			w.writeField((String)takeValue(table, "Anniversary"));
//45
			w.writeField((String)takeValue(table, "Children"));
//46 Assistant's Phone
			w.writeField((String)takeValue(table, "Assistant's Phone"));
//47 Radio Phone
			w.writeField((String)takeValue(table, "Radio Phone"));
//48 Company Main Phone
			w.writeField((String)takeValue(table, "Company Main Phone"));
//49 Other phone
			w.writeField((String)takeValue(table, "Other phone"));
//50-52 IM
			w.writeField((String)takeValue(table, "IM1"));
			// IM columns are filled only from entries that collectFields matched to IM1, IM2 or
			// IM3.
			w.writeField((String)takeValue(table, "IM2"));
			w.writeField((String)takeValue(table, "IM3"));
//53
			w.writeField("");
//54
			w.writeField(String.valueOf(c.version));
//55
			if(!isBlank(c.serverId))
				w.writeField(c.serverId);
			else
				w.writeField("");

			// The map is checked after the row is written. This is why a contact with nothing
			// collected still gets one row.
			w.newLine();
		} while(table.size() > 0);
	}

	/**
	 * The first value for a name is stored bare. A second turns it into a two-item Vector, and
	 * later ones are appended. Duplicate values are kept, and each fills its own row.
	 */
	private static void putValue( HashMap table, String name, Object value )
	{
		Object obj = table.get(name);

		if(obj == null)
		{
			table.put(name, value);
		}
		else if(obj instanceof Vector)
		{
			((Vector)obj).add(value);
		}
		else
		{
			// Vectors are only created here, with two items. This matches the collapse rule in
			// takeValue.
			Vector vec = new Vector();
			vec.add(obj);
			vec.add(value);

			table.put(name, vec);
		}
	}

	/**
	 * Adds an entry only when street, city, state, postal code or country has non-space text. The
	 * null operands never make the test pass.
	 */
	private static void addAddress(Vector v, int type, String street, String city, String state, String post, String country )
	{
		if(!isBlank(null) || !isBlank(street) || !isBlank(null) || !isBlank(null) || !isBlank(city) || !isBlank(state) || !isBlank(post)
				|| !isBlank(country))
		{
			AddressEntry ret = new AddressEntry();

			// Parts not read from the CSV are set to null, and the type comes from the caller: 2
			// business, 1 home, 3 other.
			ret.value = null;
			ret.type = type;
			ret.label = null;
			ret.street = street;
			ret.poBox = null;
			ret.neighborhood = null;
			ret.city = city;
			ret.region = state;
			ret.postcode = post;
			ret.country = country;

			v.add(ret);
		}
	}

	/**
	 * Whatever column the value came from, every entry gets type 1, flags -1 and a null note.
	 */
	private static void addImEntry( Vector v, String value )
	{
		if(!isBlank(value))
		{
			ExtendedEntry ret = new ExtendedEntry();

			ret.value = value;
			ret.type = 1;
			ret.label = null;
			ret.flags = -1;
			ret.note = null;

			v.add(ret);
		}
	}

	/**
	 * Type 3 is used for Birthday and 1 for Anniversary, matching the event mapping in
	 * collectFields.
	 */
	private static void addDateEntry( Vector v, String value, int type )
	{
		if(!isBlank(value))
		{
			LabeledValue ret = new LabeledValue();

			ret.value = value;
			ret.type = type;

			v.add(ret);
		}
	}

	/**
	 * Any existing file at the path is deleted and recreated before writing. Failures are only
	 * printed, so the caller cannot tell whether the export succeeded.
	 */
	public static void exportContacts( Contact[] contacts, String file )
	{
		CsvWriter w = null;

		try
		{
			File f = new File(file);

			if(f.exists())
				f.delete();

			f.createNewFile();

			w = new CsvWriter(new FileOutputStream(f), "gbk");

			// The header goes first. Every later row writes exactly one cell per name, in the same
			// order.
			w.writeRow(COLUMN_NAMES);

			// One map is reused for all contacts. It must be empty before collectFields runs for
			// the next contact.
			HashMap table = new HashMap();

			for(int i = 0; i < contacts.length; i ++)
			{
				collectFields(table, contacts[i]);

				writeContact(table, contacts[i], w);

				// writeContact already drains the map, and the clear guarantees no value carries
				// over to the next contact.
				table.clear();
			}

			w.close();
		}
		catch(IOException err)
		{
			err.printStackTrace();
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
		finally
		{
			if(w != null)
				w.close();
		}
	}

	/**
	 * vec gathers finished contacts. vec2 is a scratch list that each section fills, copies into a
	 * typed array and empties, so the next section starts empty.
	 */
	public static Contact[] importContacts( String file )
	{
		Vector vec = new Vector();
		Vector vec2 = new Vector();
		CsvReader r = null;

		try
		{
			r = new CsvReader(new FileInputStream(file), "gbk");

			// The header must be read first so getValue can find cells by column name.
			r.readNames();

			while(r.readValues())
			{
				Contact c = new Contact();

				// note
				String note = r.getValue("Notes");
				// Only one note per row is read, so a contact exported across several rows comes
				// back as several contacts.
				if(!isBlank(note))
					vec2.add(note);
				
				if(vec2.size() > 0)
				{
					String[] note_array = new String[vec2.size()];
					vec2.copyInto(note_array);
					c.notes = note_array;
					vec2.removeAllElements();
				}
				
				// date
				addDateEntry(vec2, r.getValue("Birthday"), 3);
				addDateEntry(vec2, r.getValue("Anniversary"), 1);
				if(vec2.size() > 0)
				{
					LabeledValue[] date_entries = new LabeledValue[vec2.size()];
					vec2.copyInto(date_entries);
					c.events = date_entries;
					vec2.removeAllElements();
				}

				// phone
				addPhoneEntry(vec2, r.getValue("Business Phone"), 3);
				// Both business columns map to type 3, and both home columns to type 1. This is
				// the mapping collectFields reverses.
				addPhoneEntry(vec2, r.getValue("Business Phone 2"), 3);
				addPhoneEntry(vec2, r.getValue("Business Fax"), 4);
				addPhoneEntry(vec2, r.getValue("Home Fax"), 5);
				addPhoneEntry(vec2, r.getValue("Home Phone"), 1);
				addPhoneEntry(vec2, r.getValue("Home Phone 2"), 1);
				addPhoneEntry(vec2, r.getValue("Mobile Phone"), 2);
				addPhoneEntry(vec2, r.getValue("Car Phone"), 9);
				addPhoneEntry(vec2, r.getValue("Pager"), 6);
				addPhoneEntry(vec2, r.getValue("Assistant's Phone"), 19);
				addPhoneEntry(vec2, r.getValue("Radio Phone"), 14);
				addPhoneEntry(vec2, r.getValue("Company Main Phone"), 10);
				// Other phone is given type 7, which collectFields sends back to this same column.
				addPhoneEntry(vec2, r.getValue("Other phone"), 7);
				
				if(vec2.size() > 0)
				{
					ValueLabel[] nv_entries = new ValueLabel[vec2.size()];
					vec2.copyInto(nv_entries);
					c.phones = nv_entries;
					vec2.removeAllElements();
				}
				
				// email
				addEmailEntry(vec2, r.getValue("E-mail Address"), 2);
				addEmailEntry(vec2, r.getValue("E-mail 2 Address"), 1);
				// Type 3 for the third column. Any type other than 2 or 1 lands in that column on
				// export.
				addEmailEntry(vec2, r.getValue("E-mail 3 Address"), 3);
				
				if(vec2.size() > 0)
				{
					TypedValue[] mail_entries = new TypedValue[vec2.size()];
					vec2.copyInto(mail_entries);
					c.emails = mail_entries;
					vec2.removeAllElements();
				}

				// organization
				OrgEntry oe = new OrgEntry();

				oe.officeLocation = r.getValue("Office Location");
				oe.department = r.getValue("Department");
				oe.company = r.getValue("Company");
				oe.title = r.getValue("Title");
				oe.jobDescription = r.getValue("Job Title");

				if(!isBlank(oe.officeLocation) || !isBlank(oe.department) || !isBlank(oe.company) || !isBlank(oe.title) || !isBlank(oe.jobDescription))
				{
					OrgEntry[] sre = new OrgEntry[1];

					sre[0] = oe;

					c.organizations = sre;
				}

				// relation
				addRelationEntry(vec2, r.getValue("Spouse"), 14);
				addRelationEntry(vec2, r.getValue("Manager's Name"), 7);
				addRelationEntry(vec2, r.getValue("Assistant's Name"), 1);
				addRelationEntry(vec2, r.getValue("Children"), 3);
				if(vec2.size() > 0)
				{
					StructuredEntry[] re = new StructuredEntry[vec2.size()];
					vec2.copyInto(re);
					c.relations = re;
					vec2.removeAllElements();
				}

				// address
				addAddress(vec2, 2, r.getValue("Business Street"), r.getValue("Business City"), r.getValue("Business State"),
						r.getValue("Business Postal Code"), r.getValue("Business Country"));
				addAddress(vec2, 1, r.getValue("Home Street"), r.getValue("Home City"), r.getValue("Home State"),
						r.getValue("Home Postal Code"), r.getValue("Home Country"));
				addAddress(vec2, 3, r.getValue("Other Street"), r.getValue("Other City"), r.getValue("Other State"),
						r.getValue("Other Postal Code"), r.getValue("Other Country"));
				if(vec2.size() > 0)
				{
					AddressEntry[] ae = new AddressEntry[vec2.size()];
					vec2.copyInto(ae);
					c.postals = ae;
					vec2.removeAllElements();
				}

				// web page
				String webPage = r.getValue("Web Page");
				if(!isBlank(webPage))
				{
					WebsiteEntry[] ae2 = new WebsiteEntry[1];
					ae2[0] = new WebsiteEntry();
					ae2[0].value = webPage;
					ae2[0].type = 5;
					
					c.websites = ae2;
				}
				
				// name
				c.givenName = r.getValue("First Name");
				c.middleName = r.getValue("Middle Name");
				c.nameSuffix = r.getValue("Suffix");
				c.familyName = r.getValue("Last Name");

				// IM
				addImEntry(vec2, r.getValue("IM1"));
				addImEntry(vec2, r.getValue("IM2"));
				addImEntry(vec2, r.getValue("IM3"));

				if(vec2.size() > 0)
				{
					ExtendedEntry[] ee = new ExtendedEntry[vec2.size()];
					vec2.copyInto(ee);
					c.ims = ee;
					vec2.removeAllElements();
				}
				
				try
				{
					// A missing or non-numeric cell throws. The exception is printed, c.version
					// keeps whatever Contact set, and the row is still added.
					c.version = Integer.parseInt(r.getValue("version"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				c.serverId = r.getValue("server id");

				// Each data row becomes its own Contact. Rows are not merged by server id.
				vec.add(c);
			}

			r.close();

			Contact[] contats = new Contact[vec.size()];
			vec.copyInto(contats);

			return contats;
		}
		catch(IOException err)
		{
			err.printStackTrace();
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
		finally
		{
			if(r != null)
				r.close();
		}

		// Reached only after an exception, so a failed import returns null rather than a partial
		// array.
		return null;
	}

	private static boolean isBlank( String str )
	{
		// Treats null and text made only of characters at or below space, which trim removes, as
		// blank.
		return str == null || str.trim().length() == 0;
	}

	private static void addEmailEntry( Vector v, String value, int type )
	{
		if(!isBlank(value))
		{
			TypedValue tv = new TypedValue();

			tv.value = value;
			tv.type = type;

			v.add(tv);
		}
	}

	/**
	 * Skips blank cells, so empty CSV columns add no phone entry.
	 */
	private static void addPhoneEntry( Vector v, String value, int type )
	{
		if(!isBlank(value))
		{
			ValueLabel rst = new ValueLabel();

			rst.value = value;
			rst.type = type;

			v.add(rst);
		}
	}

	private static void addRelationEntry( Vector v, String value, int type )
	{
		if(!isBlank(value))
		{
			StructuredEntry rst = new StructuredEntry();

			rst.value = value;
			rst.type = type;

			v.add(rst);
		}
	}
}
