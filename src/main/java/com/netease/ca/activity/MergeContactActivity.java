/*
 * Lets the user merge several stored contacts into one. setupActivity reads an array of contact
 * ids from the launching intent. collectContacts loads each contact through AccountManager and
 * sorts its values into per-field vectors, dropping duplicates. setupActivity then shows a header
 * and a section of selectable rows for each field that has values, and keeps each row view in a
 * matching item vector. mergeSelectedFields, a static entry point that takes the activity, reads
 * the rows' checked state and builds one Contact from the kept values. It passes that Contact,
 * with the ids of the remaining contacts, to AccountManager.startMergeContacts and registers
 * contactListener to hear back.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.contact.model.AddressEntry;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.TypedValue;
import com.netease.ca.contact.model.OrgEntry;
import com.netease.ca.contact.model.ValueLabel;
import com.netease.ca.contact.model.PhoneValue;
import com.netease.ca.contact.model.WebsiteEntry;
import com.netease.ca.view.LoadingDialog;

import java.util.Vector;

/**
 * Keeps two parallel sets of vectors: value vectors filled by collectContacts and row vectors
 * filled by setupActivity. Index i of a row vector always shows index i of its value vector. That
 * pairing lets mergeSelectedFields read a row's value directly and trust it.
 */
public class MergeContactActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	LoadingDialog loadingDialog;
	/**
	 * Row views (ContactFieldView) for each section, created in setupActivity in the same order as
	 * the matching value vector. mergeSelectedFields reads their checked flag and value. A vector
	 * stays empty when its field had no values, so the merge loops over it run zero times.
	 */
	Vector nicknameItems;
	Vector displayNameItems;
	Vector workPhoneItems;
	Vector homePhoneItems;
	Vector workFaxItems;
	Vector homeFaxItems;
	Vector mobilePhoneItems;
	Vector carPhoneItems;
	Vector pagerItems;
	Vector otherPhoneItems;
	Vector workEmailItems;
	Vector homeEmailItems;
	Vector otherEmailItems;
	Vector workAddressItems;
	Vector homeAddressItems;
	Vector otherAddressItems;
	Vector organizationItems;
	Vector webItems;
	Vector remarkItems;
	/**
	 * Distinct display names across the loaded contacts; the first occurrence is kept. A name seen
	 * again on a later contact is skipped, so that later contact's id is never recorded.
	 */
	Vector displayNames;
	/** The id of the contact each display name came from, in the order of displayNames. */
	Vector displayNameIds;
	/**
	 * Nickname entries whose value text was not seen before. The duplicate check is done on the
	 * value string, not on the entry object.
	 */
	Vector nicknames;
	/**
	 * Phone numbers split by their phone type code. Each vector is deduplicated only within
	 * itself, so a number stored as work on one contact and home on another appears in both
	 * sections.
	 */
	private Vector workPhones;
	private Vector homePhones;
	private Vector workFaxes;
	private Vector homeFaxes;
	private Vector mobilePhones;
	private Vector carPhones;
	Vector pagerNumbers;
	private Vector otherPhones;
	/**
	 * Email strings split by type: 2 goes to work, 1 to home, and any other code to other.
	 */
	private Vector workEmails;
	private Vector homeEmails;
	private Vector otherEmails;
	/**
	 * Whole AddressEntry objects split by type: 1 goes to home, 2 to work, and anything else to
	 * other. Each vector is deduplicated by the entry's value field within its own type.
	 */
	Vector workAddresses;
	Vector homeAddresses;
	Vector otherAddresses;
	/**
	 * Website URL strings only. Any other data on a website entry is not carried into this screen.
	 */
	Vector webAddresses;
	/**
	 * OrgEntry objects, deduplicated by the joined text of company, title and department.
	 */
	Vector organizations;
	/**
	 * Note strings from all contacts, with duplicates dropped.
	 */
	Vector remarkList;
	/**
	 * Container from merge_contact_activity. setupActivity appends each header and section to it
	 * in a fixed order.
	 */
	private LinearLayout contentLayout;

	/**
	 * One click listener per section, created once in the constructor and shared by every row of
	 * that section. Each is keyed with the same string that labels the section's header and rows.
	 */
	private ContactFieldClickListener workPhoneField;
	private ContactFieldClickListener workFaxField;
	private ContactFieldClickListener workEmailField;
	private ContactFieldClickListener workWebField;
	private ContactFieldClickListener homeAddressField;
	private ContactFieldClickListener organizationField;
	private ContactFieldClickListener homeFaxField;
	private ContactFieldClickListener homePhoneField;
	private ContactFieldClickListener mobilePhoneField;
	private ContactFieldClickListener workAddressField;
	private ContactFieldClickListener otherPhoneField;
	private ContactFieldClickListener homeEmailField;
	private ContactFieldClickListener otherEmailField;
	private ContactFieldClickListener displayNameField;
	private ContactFieldClickListener carPhoneField;
	private ContactFieldClickListener pagerField;
	private ContactFieldClickListener otherAddressField;
	private ContactFieldClickListener nicknameField;
	private ContactFieldClickListener remarkField;

	/**
	 * Ids passed in the intent extra "ids". Element 0 becomes the merged contact's id when no
	 * display-name row is checked.
	 */
	long[] contactIds;
	/**
	 * Created in the constructor and registered with AccountManager just before a merge starts.
	 */
	TaskListener contactListener;

	/**
	 * Allocates the value vectors and the section listeners up front; the row vectors are left for
	 * setupActivity. The key strings given to the listeners must match those used in
	 * createFieldHeader and setupActivity, because the same literal selects the header text.
	 */
	public MergeContactActivity() {
		super();
		workPhones = new Vector();
		homePhones = new Vector();
		workFaxes = new Vector();
		homeFaxes = new Vector();
		mobilePhones = new Vector();
		carPhones = new Vector();
		pagerNumbers = new Vector();
		otherPhones = new Vector();
		workEmails = new Vector();
		homeEmails = new Vector();
		otherEmails = new Vector();
		workAddresses = new Vector();
		homeAddresses = new Vector();
		otherAddresses = new Vector();
		webAddresses = new Vector();
		organizations = new Vector();
		remarkList = new Vector();
		displayNames = new Vector();
		displayNameIds = new Vector();
		nicknames = new Vector();
		displayNameField = new ContactFieldClickListener(this, "displayname");
		workEmailField = new ContactFieldClickListener(this,
				"emailworkaddress");
		homeAddressField = new ContactFieldClickListener(this, "homeaddress");
		organizationField = new ContactFieldClickListener(this, "orgnization");
		homeFaxField = new ContactFieldClickListener(this, "phonehomefax");
		homePhoneField = new ContactFieldClickListener(this, "homephonenumber");
		mobilePhoneField = new ContactFieldClickListener(this,
				"phonemoblienumber");
		workFaxField = new ContactFieldClickListener(this, "phoneworkfax");
		workWebField = new ContactFieldClickListener(this, "workweb");
		workPhoneField = new ContactFieldClickListener(this, "workphonenumber");
		workAddressField = new ContactFieldClickListener(this, "workaddress");
		otherPhoneField = new ContactFieldClickListener(this, "phoneothernumber");
		homeEmailField = new ContactFieldClickListener(this, "homeemail");
		otherEmailField = new ContactFieldClickListener(this, "otheremial");
		carPhoneField = new ContactFieldClickListener(this, "phonecarnumber");
		pagerField = new ContactFieldClickListener(this, "pagernumber");
		otherAddressField = new ContactFieldClickListener(this, "otheraddress");
		nicknameField = new ContactFieldClickListener(this, "nickname");
		remarkField = new ContactFieldClickListener(this, "remark");

		contactListener = new MergeContactCallback(this);
	}

	/**
	 * Inflates a section header and sets its title from the field key. A key that matches none of
	 * the branches leaves the header text as the layout defines it. The keys are the exact
	 * literals used elsewhere in this class, spelling included, so a new section also needs its
	 * key added here.
	 */
	private View createFieldHeader(String fieldName) {
		View retView = getLayoutInflater().inflate(
				R.layout.merge_contact_field_header, null);
		TextView headerTextView = (TextView) retView
				.findViewById(R.id.field_header_name);
		if (fieldName == "displayname") {
			headerTextView.setText(R.string.contact_displayname);
		} else if (fieldName == "emailworkaddress")
			headerTextView.setText(R.string.contact_email_work);
		else if (fieldName == "homeaddress")
			headerTextView.setText(R.string.contact_address_home);
		else if (fieldName == "orgnization")
			headerTextView.setText(R.string.contact_organization);
		else if (fieldName == "phonehomefax")
			headerTextView.setText(R.string.contact_phone_home_fax);
		else if (fieldName == "homephonenumber")
			headerTextView.setText(R.string.contact_phone_home);
		else if (fieldName == "phonemoblienumber")
			headerTextView.setText(R.string.contact_phone_mobile);
		else if (fieldName == "phoneworkfax")
			headerTextView.setText(R.string.contact_phone_work_fax);
		else if (fieldName == "workphonenumber")
			headerTextView.setText(R.string.contact_phone_work);
		else if (fieldName == "workaddress")
			headerTextView.setText(R.string.contact_address_work);
		else if (fieldName == "workweb")
			headerTextView.setText(R.string.contact_web);
		else if (fieldName == "phoneothernumber")
			headerTextView.setText(R.string.contact_phone_other);
		else if (fieldName == "homeemail")
			headerTextView.setText(R.string.contact_email_home);
		else if (fieldName == "otheremial")
			headerTextView.setText(R.string.contact_email_other);
		else if (fieldName == "phonecarnumber")
			headerTextView.setText(R.string.contact_phone_car);
		else if (fieldName == "pagernumber")
			headerTextView.setText(R.string.contact_phone_pager);
		else if (fieldName == "otheraddress")
			headerTextView.setText(R.string.contact_address_other);
		else if (fieldName == "nickname")
			headerTextView.setText(R.string.contact_nname);
		else if (fieldName == "remark")
			headerTextView.setText(R.string.contact_notes);
		return retView;
	}

	// Builds the merged contact from the chosen rows and hands it, with the
	// ids of the other contacts, to the account manager.
	static void mergeSelectedFields(MergeContactActivity activity) {
		// Collects the kept values of each field into a local list first. That way each array's
		// size is known before the array is built.
		Contact merged = new Contact();
		Vector workPhoneList = new Vector();
		Vector homePhoneList = new Vector();
		Vector workEmailList = new Vector();
		Vector workFaxList = new Vector();
		Vector homeFaxList = new Vector();
		Vector mobilePhoneList = new Vector();
		Vector otherPhoneList = new Vector();
		Vector carPhoneList = new Vector();
		Vector pagerList = new Vector();
		Vector workAddressList = new Vector();
		Vector homeAddressList = new Vector();
		Vector otherAddressList = new Vector();
		Vector organizationList = new Vector();
		Vector webList = new Vector();
		Vector homeEmailList = new Vector();
		Vector otherEmailList = new Vector();
		Vector nicknameList = new Vector();
		Vector remarkEntries = new Vector();
		String displayName = null;
		// If several display-name rows are checked, the last one wins. merged.id takes the id of
		// the contact that row's name came from. If no row is checked, displayName stays null
		// and merged.id is the first of contactIds.
		merged.id = activity.contactIds[0];
		for (int i = 0; i < activity.displayNameItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.displayNameItems
					.get(i);
			if (item.checked) {
				displayName = item.value.toString();
				// Example: rows for names Ann (id 5) and Bo (id 8) are both checked. The loop ends
				// with displayName Bo and merged.id 8.
				merged.id = ((Long) activity.displayNameIds.get(i)).longValue();
			}
		}
		// Nickname, address, organization, web and remark rows are kept when checked.
		// setupActivity pre-checks the first row of each of these sections.
		for (int i = 0; i < activity.nicknameItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.nicknameItems
					.get(i);
			if (item.checked)
				nicknameList.add((PhoneValue) item.value);
		}
		// Phone and email rows work the other way round: a row is kept unless it is checked.
		// setupActivity checks none of them, so by default every collected number and email is
		// kept.
		for (int i = 0; i < activity.workPhoneItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.workPhoneItems
					.get(i);
			if (!item.checked)
				workPhoneList.add(item.value.toString());
		}
		for (int i = 0; i < activity.homePhoneItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.homePhoneItems
					.get(i);
			if (!item.checked)
				homePhoneList.add(item.value.toString());
		}
		for (int i = 0; i < activity.workFaxItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.workFaxItems
					.get(i);
			if (!item.checked)
				workFaxList.add(item.value.toString());
		}
		for (int i = 0; i < activity.otherPhoneItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.otherPhoneItems
					.get(i);
			if (!item.checked)
				otherPhoneList.add(item.value.toString());
		}
		for (int i = 0; i < activity.carPhoneItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.carPhoneItems
					.get(i);
			if (!item.checked)
				carPhoneList.add(item.value.toString());
		}
		// pagerItems only gets rows when pagerNumbers is non-empty, so this guard just skips a
		// loop that would otherwise run zero times.
		if (activity.pagerNumbers.size() != 0) {
			for (int i = 0; i < activity.pagerItems.size(); i++) {
				ContactFieldView item = (ContactFieldView) activity.pagerItems
						.get(i);
				if (!item.checked)
					pagerList.add(item.value.toString());
			}
		}
		for (int i = 0; i < activity.workEmailItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.workEmailItems
					.get(i);
			if (!item.checked)
				workEmailList.add(item.value.toString());
		}
		for (int i = 0; i < activity.homeEmailItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.homeEmailItems
					.get(i);
			if (!item.checked)
				homeEmailList.add(item.value.toString());
		}
		for (int i = 0; i < activity.otherEmailItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.otherEmailItems
					.get(i);
			if (!item.checked)
				otherEmailList.add(item.value.toString());
		}
		for (int i = 0; i < activity.workAddressItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.workAddressItems
					.get(i);
			if (item.checked)
				workAddressList.add((AddressEntry) item.value);
		}
		if (activity.homeAddressItems.size() != 0) {
			// The loop is bounded by homeAddresses, not homeAddressItems. This works because
			// setupActivity adds exactly one row per home address, in the same order, so both
			// vectors have the same size.
			for (int i = 0; i < activity.homeAddresses.size(); i++) {
				ContactFieldView item = (ContactFieldView) activity.homeAddressItems
						.get(i);
				if (item.checked)
					homeAddressList.add((AddressEntry) item.value);
			}
		}
		if (activity.otherAddressItems.size() != 0) {
			// Same bound as the home-address loop, relying on one row per entry of otherAddresses.
			for (int i = 0; i < activity.otherAddresses.size(); i++) {
				ContactFieldView item = (ContactFieldView) activity.otherAddressItems
						.get(i);
				if (item.checked)
					otherAddressList.add((AddressEntry) item.value);
			}
		}
		for (int i = 0; i < activity.organizationItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.organizationItems
					.get(i);
			if (item.checked)
				organizationList.add((OrgEntry) item.value);
		}
		for (int i = 0; i < activity.homeFaxItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.homeFaxItems
					.get(i);
			if (!item.checked)
				homeFaxList.add(item.value.toString());
		}
		for (int i = 0; i < activity.mobilePhoneItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.mobilePhoneItems
					.get(i);
			if (!item.checked)
				mobilePhoneList.add(item.value.toString());
		}
		for (int i = 0; i < activity.webItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.webItems.get(i);
			if (item.checked)
				webList.add(item.value.toString());
		}
		for (int i = 0; i < activity.remarkItems.size(); i++) {
			ContactFieldView item = (ContactFieldView) activity.remarkItems
					.get(i);
			if (item.checked)
				remarkEntries.add(item.value.toString());
		}
		// A null displayName is stored as it is when no name row was checked.
		merged.displayName = displayName;
		// Each array below is built only when its list is non-empty. Otherwise the matching
		// Contact field is left unassigned.
		if (nicknameList.size() != 0) {
			PhoneValue[] nicknameArray = new PhoneValue[nicknameList.size()];
			for (int i = 0; i < nicknameList.size(); i++) {
				new PhoneValue();
				nicknameArray[i] = (PhoneValue) nicknameList.get(i);
			}
			merged.nicknames = nicknameArray;
		}
		// Emails are laid out work first, then home, then other. They get the type codes
		// collectContacts sorted them by: 2, 1, and 3 for other. An other-section email whose
		// original type was something else, for example 4, is written back as 3.
		if (workEmailList.size() != 0 || homeEmailList.size() != 0
				|| otherEmailList.size() != 0) {
			TypedValue[] emailArray = new TypedValue[workEmailList.size()
					+ homeEmailList.size() + otherEmailList.size()];
			int index = 0;
			for (int i = 0; i < workEmailList.size(); i++) {
				TypedValue entry = new TypedValue();
				entry.value = (String) workEmailList.elementAt(i);
				entry.type = 2;
				emailArray[index++] = entry;
			}
			for (int i = 0; i < homeEmailList.size(); i++) {
				TypedValue entry = new TypedValue();
				entry.value = (String) homeEmailList.elementAt(i);
				entry.type = 1;
				emailArray[index++] = entry;
			}
			for (int i = 0; i < otherEmailList.size(); i++) {
				TypedValue entry = new TypedValue();
				entry.value = (String) otherEmailList.elementAt(i);
				entry.type = 3;
				emailArray[index++] = entry;
			}
			merged.emails = emailArray;
		}
		// Phones are ordered home, work, work fax, home fax, mobile, car, pager, other, each with
		// the type code collectContacts matched on. Every other-section number gets 7, whatever
		// its original type was. Example: one home and two mobile numbers give a three-slot array,
		// with home at 0 and the mobiles at 1 and 2.
		if (homePhoneList.size() != 0 || workPhoneList.size() != 0
				|| workFaxList.size() != 0 || homeFaxList.size() != 0
				|| mobilePhoneList.size() != 0 || otherPhoneList.size() != 0
				|| carPhoneList.size() != 0 || pagerList.size() != 0) {
			ValueLabel[] phoneArray = new ValueLabel[homePhoneList.size()
					+ workPhoneList.size() + workFaxList.size()
					+ homeFaxList.size() + mobilePhoneList.size()
					+ otherPhoneList.size() + carPhoneList.size()
					+ pagerList.size()];
			int index = 0;
			for (int i = 0; i < homePhoneList.size(); i++) {
				ValueLabel entry = new ValueLabel();
				entry.value = (String) homePhoneList.elementAt(i);
				entry.type = 1;
				phoneArray[index++] = entry;
			}
			for (int i = 0; i < workPhoneList.size(); i++) {
				ValueLabel entry = new ValueLabel();
				entry.value = (String) workPhoneList.elementAt(i);
				entry.type = 3;
				phoneArray[index++] = entry;
			}
			for (int i = 0; i < workFaxList.size(); i++) {
				ValueLabel entry = new ValueLabel();
				entry.value = (String) workFaxList.elementAt(i);
				entry.type = 4;
				phoneArray[index++] = entry;
			}
			for (int i = 0; i < homeFaxList.size(); i++) {
				ValueLabel entry = new ValueLabel();
				entry.value = (String) homeFaxList.elementAt(i);
				entry.type = 5;
				phoneArray[index++] = entry;
			}
			for (int i = 0; i < mobilePhoneList.size(); i++) {
				ValueLabel entry = new ValueLabel();
				entry.value = (String) mobilePhoneList.elementAt(i);
				entry.type = 2;
				phoneArray[index++] = entry;
			}
			for (int i = 0; i < carPhoneList.size(); i++) {
				ValueLabel entry = new ValueLabel();
				entry.value = (String) carPhoneList.elementAt(i);
				entry.type = 9;
				phoneArray[index++] = entry;
			}
			for (int i = 0; i < pagerList.size(); i++) {
				ValueLabel entry = new ValueLabel();
				entry.value = (String) pagerList.elementAt(i);
				entry.type = 6;
				phoneArray[index++] = entry;
			}
			for (int i = 0; i < otherPhoneList.size(); i++) {
				ValueLabel entry = new ValueLabel();
				entry.value = (String) otherPhoneList.elementAt(i);
				entry.type = 7;
				phoneArray[index++] = entry;
			}
			merged.phones = phoneArray;
		}
		// Address entries are reused as loaded, so each keeps its own type field. Only their order
		// changes, to work, home, other.
		if (workAddressList.size() != 0 || homeAddressList.size() != 0
				|| otherAddressList.size() != 0) {
			AddressEntry[] addressArray = new AddressEntry[workAddressList
					.size() + homeAddressList.size() + otherAddressList.size()];
			int index = 0;
			for (int i = 0; i < workAddressList.size(); i++) {
				new AddressEntry();
				addressArray[index++] = (AddressEntry) workAddressList.get(i);
			}
			for (int i = 0; i < homeAddressList.size(); i++) {
				new AddressEntry();
				addressArray[index++] = (AddressEntry) homeAddressList.get(i);
			}
			for (int i = 0; i < otherAddressList.size(); i++) {
				new AddressEntry();
				addressArray[index++] = (AddressEntry) otherAddressList.get(i);
			}
			merged.postals = addressArray;
		}
		// Organization entries are passed through unchanged, in row order.
		if (organizationList.size() != 0) {
			OrgEntry[] organizationArray = new OrgEntry[organizationList.size()];
			for (int i = 0; i < organizationList.size(); i++) {
				new OrgEntry();
				organizationArray[i] = (OrgEntry) organizationList.get(i);
			}
			merged.organizations = organizationArray;
		}
		if (webList.size() != 0) {
			// Only the URL is carried over. Each WebsiteEntry is built new from its string.
			WebsiteEntry[] webArray = new WebsiteEntry[webList.size()];
			for (int i = 0; i < webList.size(); i++) {
				WebsiteEntry entry = new WebsiteEntry();
				entry.value = (String) webList.elementAt(i);
				webArray[i] = entry;
			}
			merged.websites = webArray;
		}
		// Notes are copied in row order as plain strings.
		if (remarkEntries.size() != 0) {
			String[] remarkArray = new String[remarkEntries.size()];
			for (int i = 0; i < remarkEntries.size(); i++) {
				new String();
				remarkArray[i] = (String) remarkEntries.elementAt(i);
			}
			merged.notes = remarkArray;
		}
		// every id except the one kept for the merged contact
		long[] otherIds = new long[activity.contactIds.length - 1];
		// Example: contactIds {5, 8, 9} with merged.id 8 gives otherIds {5, 9}. The array has one
		// slot fewer than contactIds, so filling it assumes merged.id appears in contactIds
		// exactly once.
		int count = 0;
		for (int i = 0; i < activity.contactIds.length; i++) {
			if (activity.contactIds[i] != merged.id) {
				otherIds[count++] = activity.contactIds[i];
			}
		}
		// The listener is added before the merge is started, so it is already registered with the
		// manager when the task begins.
		AccountManager.getInstance().addListener(activity.contactListener);
		AccountManager.getInstance().startMergeContacts(otherIds, merged);
	}

	/**
	 * Loads each requested contact and merges its values into the value vectors; contacts that
	 * load as null are dropped. With fewer than two loaded, it shows a non-cancelable tip whose OK
	 * button goes to MergeExitListener. It then returns without filling any vector, so
	 * setupActivity adds no sections.
	 */
	private void collectContacts(long[] recordsIDs) {

		// Lists of already-seen keys for fields kept as objects. The object vectors hold whole
		// entries, while these hold only the string used for the duplicate check.
		Vector otherWorks = new Vector();
		Vector otherHomes = new Vector();
		Vector otherOthers = new Vector();
		Vector otherOrgs = new Vector();
		Vector otherNNames = new Vector();
		Contact oc = new Contact();
		Vector lists = new Vector();
		for (int i = 0; i < recordsIDs.length; i++) {

			oc = AccountManager.getInstance().loadContact(recordsIDs[i]);
			if (oc != null) {
				lists.add(oc);
			}
		}
		if (lists.size() <= 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.dialog_tip);
			builder.setMessage(this.getResources().getString(
					R.string.isActivityTip));
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.btn_ok,
					new MergeExitListener(this));
			builder.create().show();
			return;
		}
		for (int i = 0; i < lists.size(); i++) {
			Contact fc = (Contact) lists.get(i);
			// Names are compared as strings, and a contact with a null name adds nothing. An id is
			// only recorded next to a new name, which keeps displayNames and displayNameIds the
			// same length.
			if ((fc.displayName != null) && !displayNames.contains(fc.displayName)) {
				displayNames.add(fc.displayName);
				displayNameIds.add(Long.valueOf(fc.id));
			}
			// A nickname with a null value is skipped entirely.
			if (fc.nicknames != null) {
				for (int j = 0; j < fc.nicknames.length; j++) {
					if (fc.nicknames[j].value != null
							&& !otherNNames.contains(fc.nicknames[j].value)) {
						nicknames.add(fc.nicknames[j]);
						otherNNames.add(fc.nicknames[j].value);
					}
				}
			}
			// Type 3 goes to work, 1 to home, 4 to work fax, 5 to home fax, 2 to mobile, 9 to car
			// and 6 to pager. Any other code, 7 included, lands in otherPhones.
			if (fc.phones != null) {
				for (int m = 0; m < fc.phones.length; m++) {
					if (fc.phones[m].type == 3) {
						if (!workPhones.contains(fc.phones[m].value))
							workPhones.add(fc.phones[m].value);
					} else if (fc.phones[m].type == 1) {
						if (!homePhones.contains(fc.phones[m].value))
							homePhones.add(fc.phones[m].value);
					} else if (fc.phones[m].type == 4) {
						if (!workFaxes.contains(fc.phones[m].value))
							workFaxes.add(fc.phones[m].value);
					} else if (fc.phones[m].type == 5) {
						if (!homeFaxes.contains(fc.phones[m].value))
							homeFaxes.add(fc.phones[m].value);
					} else if (fc.phones[m].type == 2) {
						if (!mobilePhones.contains(fc.phones[m].value))
							mobilePhones.add(fc.phones[m].value);
					} else if (fc.phones[m].type == 9) {
						if (!carPhones.contains(fc.phones[m].value))
							carPhones.add(fc.phones[m].value);
					} else if (fc.phones[m].type == 6) {
						if (!pagerNumbers.contains(fc.phones[m].value))
							pagerNumbers.add(fc.phones[m].value);
					} else if (!otherPhones.contains(fc.phones[m].value)) {
						otherPhones.add(fc.phones[m].value);
					}
				}
			}
			if (fc.emails != null) {
				for (int x = 0; x < fc.emails.length; x++) {
					if (fc.emails[x].type == 2) {
						if (!workEmails.contains(fc.emails[x].value))
							workEmails.add(fc.emails[x].value);
					} else if (fc.emails[x].type == 1) {
						if (!homeEmails.contains(fc.emails[x].value))
							homeEmails.add(fc.emails[x].value);
					} else if (!otherEmails.contains(fc.emails[x].value))
						otherEmails.add(fc.emails[x].value);
				}
			}
			// Unlike phones and emails, the vectors here hold whole entries, so the seen-value
			// lists do the duplicate check.
			if (fc.postals != null) {
				for (int y = 0; y < fc.postals.length; y++) {
					if (fc.postals[y].type == 1) {
						if (!otherHomes.contains(fc.postals[y].value)) {
							homeAddresses.add(fc.postals[y]);
							otherHomes.add(fc.postals[y].value);
						}
					} else if (fc.postals[y].type == 2) {
						if (!otherWorks.contains(fc.postals[y].value)) {
							workAddresses.add(fc.postals[y]);
							otherWorks.add(fc.postals[y].value);
						}
					} else if (!otherOthers.contains(fc.postals[y].value)) {
						otherAddresses.add(fc.postals[y]);
						otherOthers.add(fc.postals[y].value);
					}
				}
			}
			if (fc.websites != null) {
				for (int u = 0; u < fc.websites.length; u++) {
					if (!webAddresses.contains(fc.websites[u].value))
						webAddresses.add(fc.websites[u].value);
				}
			}
			if (fc.organizations != null) {
				for (int t = 0; t < fc.organizations.length; t++) {
					// The key is company, title and department appended in that order. A null part
					// is appended as the text null, so company A with a null title and department
					// B gives the key AnullB.
					if (!otherOrgs.contains(new StringBuilder()
							.append(fc.organizations[t].company)
							.append(fc.organizations[t].title).append(
									fc.organizations[t].department).toString())) {
						organizations.add(fc.organizations[t]);
						otherOrgs.add(new StringBuilder()
								.append(fc.organizations[t].company)
								.append(fc.organizations[t].title)
								.append(fc.organizations[t].department)
								.toString());
					}
				}
			}

			// Each note is compared by its toString text before it is added.
			if (fc.notes != null) {
				for (int r = 0; r < fc.notes.length; r++) {
					if (!remarkList.contains(fc.notes[r].toString()))
						remarkList.add(fc.notes[r]);
				}
			}
		}
		otherWorks.removeAllElements();
		otherHomes.removeAllElements();
		otherOthers.removeAllElements();
		otherOrgs.removeAllElements();
		otherNNames.removeAllElements();
	}
	
	/**
	 * Full-width vertical box with the row background. One is made per section to hold its rows
	 * and dividers.
	 */
	private LinearLayout createSectionLayout() {
		LinearLayout retLayout = new LinearLayout(this);
		retLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		retLayout.setBackgroundResource(R.drawable.row_bg);
		retLayout.setOrientation(LinearLayout.VERTICAL);
		return retLayout;
	}
	
	private View createDividerView() {
		ImageView divider = new ImageView(this);
		divider.setBackgroundResource(R.drawable.divider);
		return divider;
	}

	@Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView(R.layout.merge_contact_activity);
		Button mergeButton = (Button) findViewById(R.id.merge_button);
		mergeButton.setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.merge_content_layout);
		displayNameItems = new Vector();
		workPhoneItems = new Vector();
		workEmailItems = new Vector();
		homeAddressItems = new Vector();
		workFaxItems = new Vector();
		webItems = new Vector();
		workAddressItems = new Vector();
		mobilePhoneItems = new Vector();
		homeFaxItems = new Vector();
		homePhoneItems = new Vector();
		otherPhoneItems = new Vector();
		otherEmailItems = new Vector();
		homeEmailItems = new Vector();
		carPhoneItems = new Vector();
		pagerItems = new Vector();
		nicknameItems = new Vector();
		otherAddressItems = new Vector();
		organizationItems = new Vector();
		remarkItems = new Vector();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// contactIds is kept for mergeSelectedFields. It needs the full list both to pick the kept
		// id and to find the ids to pass on.
		long[] ids = bundle.getLongArray("ids");
		contactIds = ids;
		collectContacts(contactIds);
		// Every section follows the same pattern: a header, a section box, then one row per value,
		// with setItemId set to its index. A divider goes between rows, so n values give n-1
		// dividers.
		if (displayNames.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("displayname"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < displayNames.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this,
						displayNames.get(i), inflater, "displayname");
				displayNameItems.add(mcv);
				mcv.setItemId(i);
				// Display names were deduplicated, so only row 0 equals the first name and ends up
				// checked. Merging without touching this section keeps the first name and its
				// contact's id.
				if (((String) displayNames.get(i)).equals((String) displayNames
						.get(0)))
					mcv.setChecked(true);
				mcv.setItemClickListener(displayNameField);
				secLinearLayout.addView(mcv.rowView);
				if (i != displayNames.size() - 1) {
					secLinearLayout.addView(createDividerView());
				}
			}
		}

		if (nicknames.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("nickname"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < nicknames.size(); i++) {

				ContactFieldView mcv = new ContactFieldView(this,
						nicknames.get(i), inflater, "nickname");
				nicknameItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(nicknameField);
				// Row 0 is always checked, plus any later row whose entry equals the first one by
				// PhoneValue.equals.
				if (((PhoneValue) nicknames.get(i))
						.equals((PhoneValue) nicknames.get(0)))
					mcv.setChecked(true);
				secLinearLayout.addView(mcv.rowView);
				if (i != nicknames.size() - 1) {
					secLinearLayout.addView(createDividerView());
				}

			}
		}

		// The phone and email sections pre-check nothing, so each of their rows starts out kept.
		if (workPhones.size() != 0) {

			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("workphonenumber"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < workPhones.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this,
						workPhones.get(i), inflater, "workphonenumber");
				workPhoneItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(workPhoneField);
				secLinearLayout.addView(mcv.rowView);
				if (i != workPhones.size() - 1) {
					secLinearLayout.addView(createDividerView());
				}
			}
		}

		if (homePhones.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("homephonenumber"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < homePhones.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this,
						homePhones.get(i), inflater, "homephonenumber");
				homePhoneItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(homePhoneField);
				secLinearLayout.addView(mcv.rowView);
				if (i != homePhones.size() - 1) {
					secLinearLayout.addView(createDividerView());
				}
			}
		}

		if (workFaxes.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("phoneworkfax"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < workFaxes.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this, workFaxes
						.get(i), inflater, "phoneworkfax");
				workFaxItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(workFaxField);
				secLinearLayout.addView(mcv.rowView);
				if (i != workFaxes.size() - 1) {
					secLinearLayout.addView(createDividerView());
				}
			}
		}

		if (homeFaxes.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("phonehomefax"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < homeFaxes.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this, homeFaxes
						.get(i), inflater, "phonehomefax");
				homeFaxItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(homeFaxField);
				secLinearLayout.addView(mcv.rowView);
				if (i != homeFaxes.size() - 1) {
					secLinearLayout.addView(createDividerView());
				}
			}
		}
		if (mobilePhones.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("phonemoblienumber"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < mobilePhones.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this,
						mobilePhones.get(i), inflater, "phonemoblienumber");
				mobilePhoneItems.add(mcv);
				mcv.setItemClickListener(mobilePhoneField);
				mcv.setItemId(i);
				secLinearLayout.addView(mcv.rowView);
				if (i != mobilePhones.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}
		if (otherPhones.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("phoneothernumber"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < otherPhones.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this,
						otherPhones.get(i), inflater, "phoneothernumber");
				otherPhoneItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(otherPhoneField);
				secLinearLayout.addView(mcv.rowView);
				if (i != otherPhones.size() - 1) {
					secLinearLayout.addView(createDividerView());
				}
			}
		}
		if (carPhones.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("phonecarnumber"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < carPhones.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this,
						carPhones.get(i), inflater, "phonecarnumber");
				carPhoneItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(carPhoneField);
				secLinearLayout.addView(mcv.rowView);
				if (i != carPhones.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}
		if (pagerNumbers.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("pagernumber"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < pagerNumbers.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this, pagerNumbers.get(i),
						inflater, "pagernumber");
				pagerItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(pagerField);
				secLinearLayout.addView(mcv.rowView);
				if (i != pagerNumbers.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}
		if (workEmails.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("emailworkaddress"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < workEmails.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this,
						workEmails.get(i), inflater, "emailworkaddress");
				workEmailItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(workEmailField);
				secLinearLayout.addView(mcv.rowView);
				if (i != workEmails.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}
		if (homeEmails.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("homeemail"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < homeEmails.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this,
						homeEmails.get(i), inflater, "homeemail");
				homeEmailItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(homeEmailField);
				secLinearLayout.addView(mcv.rowView);
				if (i != homeEmails.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}
		if (otherEmails.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("otheremial"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < otherEmails.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this,
						otherEmails.get(i), inflater, "otheremial");
				otherEmailItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(otherEmailField);
				secLinearLayout.addView(mcv.rowView);
				if (i != otherEmails.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}
		if (workAddresses.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("workaddress"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < workAddresses.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this, workAddresses
						.get(i), inflater, "workaddress");
				workAddressItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(workAddressField);
				// Row 0 is always checked, plus any later address equal to it by
				// AddressEntry.equals. The same rule applies to the home, other and organization
				// sections.
				if (((AddressEntry) workAddresses.get(i))
						.equals((AddressEntry) workAddresses.get(0)))
					mcv.setChecked(true);
				secLinearLayout.addView(mcv.rowView);
				if (i != workAddresses.size() - 1)
					secLinearLayout.addView(createDividerView());

			}
		}
		if (homeAddresses.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("homeaddress"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < homeAddresses.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this, homeAddresses
						.get(i), inflater, "homeaddress");

				homeAddressItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(homeAddressField);
				if (((AddressEntry) homeAddresses.get(i))
						.equals((AddressEntry) homeAddresses.get(0)))
					mcv.setChecked(true);
				secLinearLayout.addView(mcv.rowView);
				if (i != homeAddresses.size() - 1)
					secLinearLayout.addView(createDividerView());

			}
		}

		if (otherAddresses.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("otheraddress"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);

			for (int i = 0; i < otherAddresses.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this, otherAddresses
						.get(i), inflater, "otheraddress");
				otherAddressItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(otherAddressField);
				if (((AddressEntry) otherAddresses.get(i))
						.equals((AddressEntry) otherAddresses.get(0)))
					mcv.setChecked(true);
				secLinearLayout.addView(mcv.rowView);
				if (i != otherAddresses.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}

		if (webAddresses.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("workweb"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);

			for (int i = 0; i < webAddresses.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this, webAddresses.get(i),
						inflater, "workweb");
				webItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(workWebField);
				// Web strings were deduplicated, so only row 0 starts checked.
				if (((String) webAddresses.get(i)).equals((String) webAddresses.get(0)))
					mcv.setChecked(true);
				secLinearLayout.addView(mcv.rowView);
				if (i != webAddresses.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}
		if (organizations.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("orgnization"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < organizations.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this, organizations
						.get(i), inflater, "orgnization");
				organizationItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(organizationField);
				if (((OrgEntry) organizations.get(i))
						.equals((OrgEntry) organizations.get(0)))
					mcv.setChecked(true);
				secLinearLayout.addView(mcv.rowView);
				if (i != organizations.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}
		if (remarkList.size() != 0) {
			LayoutInflater inflater = getLayoutInflater();
			contentLayout.addView(createFieldHeader("remark"));
			LinearLayout secLinearLayout = createSectionLayout();
			contentLayout.addView(secLinearLayout);
			for (int i = 0; i < remarkList.size(); i++) {
				ContactFieldView mcv = new ContactFieldView(this, remarkList
						.get(i), inflater, "remark");
				remarkItems.add(mcv);
				mcv.setItemId(i);
				mcv.setItemClickListener(remarkField);
				// Notes were deduplicated by their text, so only row 0 starts checked.
				if (((String) remarkList.get(i))
						.equals((String) remarkList.get(0)))
					mcv.setChecked(true);
				secLinearLayout.addView(mcv.rowView);
				if (i != remarkList.size() - 1)
					secLinearLayout.addView(createDividerView());
			}
		}

	}

	/**
	 * Only the merge button is handled; any other view id is ignored. It opens a cancelable
	 * confirm dialog whose OK and Cancel buttons go to MergeConfirmListener and
	 * MergeCancelListener. Nothing is merged in this method itself.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.merge_button: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_tip);
			builder.setMessage(R.string.merge_confirm);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.btn_ok,
					new MergeConfirmListener(this));
			builder.setNegativeButton(R.string.btn_cancel,
					new MergeCancelListener(this));
			builder.create().show();
			break;
		}
		}
	}
}
