/*
 * Holds one contact as a map from vCard property keys to values and writes it out as vCard 2.1
 * text. A key that occurs more than once is stored as one value, with the repeats joined by
 * valueSeparator, and toVcardString splits them back into separate lines. The parser feeds
 * properties in through addProperty, and the group and composer classes read X-TYPE, UID and
 * X-CLIENT-ID through getProperty to sort cards. A static list of supported keys is built once,
 * when the class loads.
 */
package com.netease.ca.vcard;

import com.netease.ca.util.CommonUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 代表联系人信息对象
 */
public final class Vcard
{
	private static Collection supportedKeys;
	private static Collection supportedKeysView;
	/**
	 * Joins repeated values of one key, so a value that itself contains four dashes is split into
	 * extra lines on output.
	 */
	public static String valueSeparator="----";
	/**
	 * Keys keep their parameters, so TEL;TYPE=CELL and TEL;TYPE=HOME are separate entries; HashMap
	 * iteration order decides the order of lines on output.
	 */
	private Map properties = new HashMap(50);

	static
	{
		supportedKeys=new LinkedList();
		
		supportedKeys.add("X-MS-RM-IMACCOUNT");
		supportedKeys.add("ADR;HOME");
		supportedKeys.add("ADR;OTHER");
		supportedKeys.add("ADR;WORK");
		supportedKeys.add("JINIAN");
		supportedKeys.add("X-ASSISTANT");
		supportedKeys.add("BDAY");
		supportedKeys.add("ZS");
		supportedKeys.add("ORGNAME");
		supportedKeys.add("ORG");
		supportedKeys.add("EMAIL;PREF");
		supportedKeys.add("EMAIL;BAK1");
		supportedKeys.add("EMAIL;BAK2");
		supportedKeys.add("FN");
		supportedKeys.add("ICQ");
		supportedKeys.add("N");
		supportedKeys.add("NICKNAME");
		supportedKeys.add("PC;HOME");
		supportedKeys.add("PC;OTHER");
		supportedKeys.add("PC;WORK");
		supportedKeys.add("TEL;ASSISTANT;VOICE");
		supportedKeys.add("TEL;CAR;VOICE");
		supportedKeys.add("TEL;CELL;VOICE");
		supportedKeys.add("TEL;HOME;VOICE");
		supportedKeys.add("TEL;WORK;VOICE");
		supportedKeys.add("TEL;WORK;FAX");
		supportedKeys.add("TEL;HOME;VOICE");
		supportedKeys.add("TEL;HOME;FAX");
		supportedKeys.add("TEL;PAGER");
		supportedKeys.add("TEL;RADIO;VOICE");
		supportedKeys.add("TEL;WORK;VOICE");
		supportedKeys.add("TEL;WORK;VOICE;MAIN");
		supportedKeys.add("TITLE");
		supportedKeys.add("URL");
		supportedKeys.add("X-CATEGORY");
		supportedKeys.add("X-MS-CHILD");
		supportedKeys.add("X-CUSTOMER-ID");
		supportedKeys.add("X-GOVERNMENT-ID");
		supportedKeys.add("X-MANAGER");
		supportedKeys.add("X-MMS");
		supportedKeys.add("X-OFFICE-LOCATION");
		supportedKeys.add("X-PHONETIC-COMPANY-NAME");
		supportedKeys.add("X-PHONETIC-FIRST-NAME");
		supportedKeys.add("X-PHONETIC-LAST-NAME");
		supportedKeys.add("X-PICTURE");
		supportedKeys.add("X-SPOUSE");
		supportedKeys.add("NOTE");
		supportedKeys.add("LABEL;WORK;ENCODING=QUOTED-PRINTABLE");
		supportedKeys.add("LABEL;HOME;ENCODING=QUOTED-PRINTABLE");
		supportedKeys.add("X-WAB-GENDER");
		supportedKeys.add("URL;HOME");
		supportedKeys.add("URL;WORK");
		
		supportedKeys.add("EMAIL;PREF;INTERNET");
		supportedKeys.add("EMAIL;INTERNET");
		supportedKeys.add("EMAIL;TYPE=INTERNET");
		supportedKeys.add("X-QQ");
		supportedKeys.add("X-MSN");
		supportedKeys.add("X-GTALK");
		supportedKeys.add("TEL;TYPE=CELL");
		supportedKeys.add("TEL;TYPE=HOME");
		supportedKeys.add("TEL;TYPE=WORK");
		supportedKeys.add("TEL;TYPE=WORK;TYPE=FAX");
		supportedKeys.add("TEL;TYPE=PAGER");
		supportedKeys.add("ADR");
		supportedKeys.add("ADR;TYPE=WORK");
		supportedKeys.add("ADR;TYPE=HOME");
		supportedKeys.add("item1.X-ABLabel");
		supportedKeys.add("item1.ADR");
		supportedKeys.add("URL;TYPE=WORK");
		supportedKeys.add("item2.URL");
		supportedKeys.add("item2.X-ABLabel");
		supportedKeys.add("item3.X-ABDATE");
		supportedKeys.add("item3.X-ABLabel");
		supportedKeys.add("item4.X-ABDATE");
		supportedKeys.add("item4.X-ABLabel");
		supportedKeys.add("TEL;TYPE=");
		supportedKeys.add("TEL");
		supportedKeys.add("CATEGORIES");
		supportedKeys.add("EMAIL");
		supportedKeys.add("EMAIL;TYPE");
		supportedKeys.add("ORG;TYPE=WORK");
		supportedKeys.add("EMAIL;TYPE=WORK");
		
		supportedKeys.add("X-OP");
		supportedKeys.add("X-CLIENT-ID");
		
		supportedKeysView=Collections.unmodifiableCollection(supportedKeys);
	}

	public Vcard()
	{
	}

	public final String toVcardString()
	{
		Map properties = Collections.unmodifiableMap(this.properties);
		StringBuilder sb = new StringBuilder();
		// Output always starts with BEGIN and VERSION 2.1 and ends with END, whatever version the
		// input had, and every line ends with CRLF.
		sb.append("BEGIN").append(":").append("VCARD").append("\r\n");
		sb.append("VERSION").append(":").append("2.1").append("\r\n");
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			// Entries with a null or empty key are left out of the text.
			if(CommonUtils.isEmpty((String)entry.getKey()))continue;
			// value is a complex property,need split.
			if(((String)entry.getValue()).indexOf(Vcard.valueSeparator)!=-1){
				// The separator has no regex metacharacters, so split cuts on it literally; for
				// example TEL holding 123----456 gives the two lines TEL:123 and TEL:456.
				String[] temp = ((String)entry.getValue()).split(Vcard.valueSeparator);
				for(int i=0;i<temp.length;i++)
					sb.append((String) entry.getKey()).append(":").append(temp[i]).append("\r\n");
			}else
				sb.append((String) entry.getKey()).append(":").append((String) entry.getValue()).append("\r\n");
		}
		sb.append("END").append(":").append("VCARD").append("\r\n");
		return sb.toString();
	}

	public final String getProperty(String key)
	{
		return (String) this.properties.get(key);
	}

	public final void setProperty(String key, String value)
	{
		// Unlike addProperty, this replaces any existing value, and a null or empty value deletes
		// the key.
		if (key==null || value==null || "".equals(value))
			properties.remove(key);
		else
			properties.put(key, value);
	}

	public final void addProperty(String key, String value)
	{
		// BEGIN and END lines, in any letter case, are never stored, since toVcardString writes
		// them itself.
		if ("BEGIN".equalsIgnoreCase(key) || "END".equalsIgnoreCase(key))
			return;

		if (key!=null && value!=null && !"".equals(value))
		{
			// property exists already,and it is a Vcard's complex property.
			// so ,need to the append.
			String temp;
			// A second value for a key is appended after the separator: adding TEL 123 and then
			// TEL 456 stores 123----456.
			if(this.properties.get(key)!=null)
				temp=this.properties.get(key)+Vcard.valueSeparator+value;
			else
				temp=value;
			properties.put(key, temp);
		}
		else
		{
			// A null or empty value removes the key and everything collected for it so far.
			properties.remove(key);
		}
	}

}
