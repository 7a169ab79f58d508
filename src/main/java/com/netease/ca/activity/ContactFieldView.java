/*
 * Builds one selectable row for a single field value on the contact-merge screen and tracks
 * whether it is chosen. The constructor picks the layout by fieldName: one group of names
 * (displayname, orgnization, remark, the three address names, workweb, nickname) gets a row with a
 * header icon, and every other name gets a row with a value icon. fieldName also fixes the type
 * the value is cast to. setChecked swaps the icon image for the current group, and setItemId and
 * setItemClickListener pass straight to the row view.
 */
package com.netease.ca.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.contact.model.AddressEntry;
import com.netease.ca.contact.model.OrgEntry;
import com.netease.ca.contact.model.PhoneValue;

final class ContactFieldView {
    /**
     * Selection flag; set by setChecked and false after construction.
     */
    boolean checked;
    /**
     * The raw field value; its type depends on fieldName (String, OrgEntry, AddressEntry or
     * PhoneValue).
     */
    Object value;
    /**
     * Inflated row that setItemId and setItemClickListener act on directly.
     */
    View rowView;
    /**
     * Assigned only for the header-icon group of names; null for the rest.
     */
    private ImageView headerIcon;
    /**
     * Assigned only for names outside the header-icon group.
     */
    private ImageView valueIcon;
    private MergeContactActivity activity;
    private String fieldName;

    /**
     * The value is cast according to fieldName without any check, so the caller must pass the
     * matching type, such as an OrgEntry for "orgnization"; a mismatch throws ClassCastException.
     */
    public ContactFieldView(MergeContactActivity activity, Object value,
                            LayoutInflater inflater, String fieldName) {
        TextView valueText;
        this.activity = activity;
        checked = false;
        this.value = value;
        this.fieldName = fieldName;
        if (fieldName == "displayname" || fieldName == "orgnization" || fieldName ==
                "remark" || fieldName == "homeaddress" || fieldName == "workaddress" ||
                fieldName == "otheraddress" || fieldName == "workweb" || fieldName ==
                "nickname") {
            rowView = inflater.inflate(R.layout.merge_choice_row, null);
            // The row fills the parent's width and wraps its content's height.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowView.setLayoutParams(layoutParams);
            TextView choiceText = (TextView) rowView.findViewById(R.id.merge_choice_text);
            headerIcon = (ImageView) rowView.findViewById(R.id.merge_choice_icon);
            if (fieldName == "displayname") {
                choiceText.setText((String) value);
            } else if (fieldName == "remark") {
                choiceText.setText((String) value);
            } else if (fieldName == "orgnization") {
                // Joins the non-null parts with commas in the order company, department, title.
                // Company "X", department null and title "Y" give "X,Y". When all three are null,
                // no text is set.
                OrgEntry org = (OrgEntry) value;
                if (org.company == null && org.department == null && org.title != null) {
                    choiceText.setText(org.title);
                }
                if (org.company != null || org.department != null || org.title != null) {
                    if (org.company == null && org.department != null && org.title == null) {
                        choiceText.setText(org.department);
                    }
                    if (org.company == null && org.department != null && org.title != null) {
                        choiceText.setText((new StringBuilder(String.valueOf(org.department)
                        )).append(",").append(org.title).toString());
                    }
                    if (org.company != null && org.department == null && org.title == null) {
                        choiceText.setText(org.company);
                    }
                    if (org.company != null && org.department == null && org.title != null) {
                        choiceText.setText((new StringBuilder(String.valueOf(org.company)
                        )).append(",").append(org.title).toString());
                    }
                    if (org.company != null && org.department != null && org.title == null) {
                        choiceText.setText((new StringBuilder(String.valueOf(org.company)
                        )).append(",").append(org.department).toString());
                    }
                    if (org.company != null && org.department != null && org.title != null) {
                        choiceText.setText((new StringBuilder(String.valueOf(org.company)
                        )).append(",").append(org.department).append(",").append(org
                                .title).toString());
                    }
                }
            } else if (fieldName == "nickname") {
                // The nickname text is read from the value field of a PhoneValue.
                choiceText.setText(((PhoneValue) value).value);
            } else if (fieldName == "homeaddress") {
                // Address lines are joined with commas, so "Road 1\nCity" becomes "Road 1,City",
                // and a null value leaves the text unset; the two branches that follow do the
                // same.
                AddressEntry address = (AddressEntry) value;
                if (address.value != null) {
                    choiceText.setText(address.value.replace('\n', ','));
                }
            } else if (fieldName == "workaddress") {
                AddressEntry address = (AddressEntry) value;
                if (address.value != null) {
                    choiceText.setText(address.value.replace('\n', ','));
                }
            } else if (fieldName == "otheraddress") {
                AddressEntry address = (AddressEntry) value;
                if (address.value != null) {
                    choiceText.setText(address.value.replace('\n', ','));
                }
            } else if (fieldName == "workweb") {
                choiceText.setText((String) value);
            }
        } else {
            // Every name outside the header-icon group lands here; a name that matches none of the
            // checks below still gets this row, but with no text and no icon image.
            rowView = inflater.inflate(R.layout.merge_value_row, null);
            valueText = (TextView) rowView.findViewById(R.id.merge_value_text);
            valueIcon = (ImageView) rowView.findViewById(R.id.merge_value_icon);
            if (fieldName == "workphonenumber") {
                valueText.setText((String) value);
                // The row starts with the checked image while checked is false, which matches the
                // inverted mapping setChecked uses for these names.
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "homephonenumber") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phoneworkfax") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phonehomefax") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phonemoblienumber") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phonecarnumber") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "pagernumber") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phoneothernumber") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "emailworkaddress") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "homeemail") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "otheremial") {
                valueText.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            }
        }
    }

    public final void setItemId(int id) {
        rowView.setId(id);
    }

    public final void setItemClickListener(android.view.View.OnClickListener
                                                   listener) {
        rowView.setOnClickListener(listener);
    }

    /**
     * Header-icon rows switch between header_selected and header_unselected. For the listed phone
     * and e-mail names the image test uses !checked, so setChecked(true) shows unchecked and
     * setChecked(false) shows checked. Any other name maps checked directly to the checked image.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
        if (fieldName == "displayname" || fieldName == "orgnization" || fieldName ==
                "remark" || fieldName == "homeaddress" || fieldName == "workaddress" ||
                fieldName == "otheraddress" || fieldName == "workweb" || fieldName ==
                "nickname") {
            if (checked) {
                headerIcon.setImageResource(R.drawable.header_selected);
            } else {
                headerIcon.setImageResource(R.drawable.header_unselected);
            }
        } else if ((fieldName == "emailworkaddress" || fieldName == "phoneothernumber" ||
                fieldName == "phonemoblienumber" || fieldName == "workphonenumber" ||
                fieldName == "homephonenumber" || fieldName == "homeemail" || fieldName ==
                "otheremial" || fieldName == "phonehomefax" || fieldName == "phoneworkfax"
                || fieldName == "phonecarnumber" || fieldName == "pagernumber") ? !checked
                : checked) {
            // phone and e-mail rows use the opposite icon state
            valueIcon.setImageResource(R.drawable.checked);
        } else {
            valueIcon.setImageResource(R.drawable.unchecked);
        }
    }
}
