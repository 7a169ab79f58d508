/*
 * Builds contacts for tests and turns any object into text by reflection, so that two contacts can
 * be compared with one assertEquals. named gives a contact with a display name, a given name and
 * one phone. full starts from named and fills one entry of every list field. describe walks public
 * fields depth first and skips only a Contact's own id and version, so a contact loaded back from
 * the phone equals the one it was made from.
 */
package com.netease.ca.account;

import com.netease.ca.contact.model.AddressEntry;
import com.netease.ca.contact.model.WebsiteEntry;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ExtendedEntry;
import com.netease.ca.contact.model.LabeledValue;
import com.netease.ca.contact.model.OrgEntry;
import com.netease.ca.contact.model.PhoneValue;
import com.netease.ca.contact.model.StructuredEntry;
import com.netease.ca.contact.model.TypedValue;
import com.netease.ca.contact.model.ValueLabel;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Contacts for tests, and a text of a contact's fields to compare them by.
 */
public final class Contacts {
	/**
	 * A null displayName gives a contact with no name, which the custom merge test uses.
	 */
	public static Contact named(String displayName, String phone) {
		Contact c = new Contact();
		c.displayName = displayName;
		c.givenName = displayName;
		c.phones = new ValueLabel[] { new ValueLabel() };
		c.phones[0].value = phone;
		c.phones[0].type = 2;
		return c;
	}

	/** A contact with a value of every kind the phone keeps. */
	public static Contact full() {
		// givenName is overwritten after named, so in full() the display name and the given name
		// differ.
		Contact c = named("张三", "13800000000");
		c.givenName = "三";
		c.familyName = "张";
		c.namePrefix = "Dr";
		c.middleName = "M";
		c.nameSuffix = "Jr";
		c.phoneticGivenName = "san";
		c.phoneticMiddleName = "m";
		c.phoneticFamilyName = "zhang";
		c.emails = new TypedValue[] { new TypedValue() };
		c.emails[0].value = "zhang@163.com";
		c.emails[0].type = 1;
		c.ims = new ExtendedEntry[] { new ExtendedEntry() };
		c.ims[0].value = "12345";
		c.ims[0].type = 3;
		c.ims[0].flags = 4;
		c.ims[0].note = "qq";
		c.postals = new AddressEntry[] { new AddressEntry() };
		AddressEntry a = c.postals[0];
		a.value = "中国北京海淀路1号";
		a.type = 1;
		a.street = "海淀路1号";
		a.poBox = "PO 1";
		a.neighborhood = "海淀";
		a.city = "北京";
		a.region = "北京市";
		a.postcode = "100080";
		a.country = "中国";
		c.organizations = new OrgEntry[] { new OrgEntry() };
		OrgEntry o = c.organizations[0];
		o.company = "网络公司";
		o.type = 1;
		o.title = "工程师";
		o.department = "研发";
		o.jobDescription = "开发";
		o.symbol = "NET";
		o.phoneticName = "wangluo";
		o.officeLocation = "5F";
		o.phoneticNameStyle = "3";
		c.events = new LabeledValue[] { new LabeledValue() };
		c.events[0].value = "1980-01-02";
		c.events[0].type = 3;
		c.relations = new StructuredEntry[] { new StructuredEntry() };
		c.relations[0].value = "李四";
		c.relations[0].type = 14;
		c.notes = new String[] { "备注" };
		c.nicknames = new PhoneValue[] { new PhoneValue() };
		c.nicknames[0].value = "小张";
		c.nicknames[0].type = 1;
		c.websites = new WebsiteEntry[] { new WebsiteEntry() };
		c.websites[0].value = "http://zhang.example";
		c.websites[0].type = 5;
		return c;
	}

	/** Every field of the contact but its phone id and version, entries included. */
	public static String describe(Object value) throws IllegalAccessException {
		// Strings, numbers and null end the recursion. String.valueOf turns null into "null",
		// which keeps a missing value apart from an empty string "".
		if (value == null || value instanceof String || value instanceof Number) {
			return String.valueOf(value);
		}
		StringBuilder text = new StringBuilder();
		// Each array element is wrapped in brackets, so two phones give "[...][...]". An empty
		// array gives "", while a null array gives "null" from the first branch.
		if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				text.append('[').append(describe(Array.get(value, i))).append(']');
			}
			return text.toString();
		}
		for (Field field : value.getClass().getFields()) {
			// The id and version skip applies only at the Contact level. Entries nested inside a
			// contact are described with all of their public fields.
			if (!(value instanceof Contact) || !field.getName().equals("id") && !field.getName().equals("version")) {
				text.append(field.getName()).append('=').append(describe(field.get(value))).append(' ');
			}
		}
		return text.toString();
	}
}
