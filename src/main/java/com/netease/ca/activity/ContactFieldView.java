package com.netease.ca.activity;

import com.netease.ca.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.netease.ca.contact.model.AddressEntry;
import com.netease.ca.contact.model.OrgEntry;
import com.netease.ca.contact.model.PhoneValue;

/**
 * One row of a contact field in the merge screen; the layout and the cast of value depend on
 * fieldName.
 */
final class ContactFieldView {
    boolean checked;
    Object value;
    View rowView;
    private ImageView headerIcon;
    private ImageView valueIcon;
    private MergeContactActivity activity;
    private String fieldName;

    public ContactFieldView(MergeContactActivity activity, Object obj,
                            LayoutInflater inflater, String s) {
        TextView textview;
        this.activity = activity;
        checked = false;
        value = obj;
        fieldName = s;
        // The names are compared with ==, so this only matches when the caller passes the same
        // interned literals, for example compile-time constants; a string built at run time takes
        // the else branch.
        if (fieldName == "displayname" || fieldName == "orgnization" || fieldName ==
                "remark" || fieldName == "homeaddress" || fieldName == "workaddress" ||
                fieldName == "otheraddress" || fieldName == "workweb" || fieldName ==
                "nickname") {
            // The header icon is found only in this branch; valueIcon stays null here, and
            // setChecked relies on that split.
            rowView = inflater.inflate(R.layout.merge_choice_row, null);
            LayoutParams layoutparams = new LayoutParams(-1, -2);
            rowView.setLayoutParams(layoutparams);
            TextView textview1 = (TextView) rowView.findViewById(R.id.merge_choice_text);
            headerIcon = (ImageView) rowView.findViewById(R.id.merge_choice_icon);
            if (fieldName == "displayname") {
                textview1.setText((String) value);
            } else if (fieldName == "remark") {
                textview1.setText((String) value);
            } else if (fieldName == "orgnization") {
                // value must be an OrgEntry here; the parts that are not null are joined with
                // commas in the order company, department, title.
                OrgEntry orgentry = (OrgEntry) value;
                // Title alone is handled outside the block below; when all three parts are null
                // the text is left unset.
                if (orgentry.company == null && orgentry.department == null && orgentry.title != null) {
                    textview1.setText(orgentry.title);
                }
                if (orgentry.company != null || orgentry.department != null || orgentry.title != null) {
                    if (orgentry.company == null && orgentry.department != null && orgentry.title == null) {
                        textview1.setText(orgentry.department);
                    }
                    if (orgentry.company == null && orgentry.department != null && orgentry.title != null) {
                        textview1.setText((new StringBuilder(String.valueOf(orgentry.department)
                        )).append(",").append(orgentry.title).toString());
                    }
                    if (orgentry.company != null && orgentry.department == null && orgentry.title == null) {
                        textview1.setText(orgentry.company);
                    }
                    if (orgentry.company != null && orgentry.department == null && orgentry.title != null) {
                        textview1.setText((new StringBuilder(String.valueOf(orgentry.company)
                        )).append(",").append(orgentry.title).toString());
                    }
                    if (orgentry.company != null && orgentry.department != null && orgentry.title == null) {
                        textview1.setText((new StringBuilder(String.valueOf(orgentry.company)
                        )).append(",").append(orgentry.department).toString());
                    }
                    if (orgentry.company != null && orgentry.department != null && orgentry.title != null) {
                        // All three parts present gives e.g. "Acme,Sales,Manager".
                        textview1.setText((new StringBuilder(String.valueOf(orgentry.company)
                        )).append(",").append(orgentry.department).append(",").append(orgentry
                                .title).toString());
                    }
                }
            } else if (fieldName == "nickname") {
                // The nickname arrives wrapped in a PhoneValue, not as a plain String.
                textview1.setText(((PhoneValue) value).value);
            } else if (fieldName == "homeaddress") {
                AddressEntry addressentry = (AddressEntry) value;
                if (addressentry.value != null) {
                    // Line breaks become commas so a multi-line address fits on one row, e.g.
                    // "Street\nCity" shows as "Street,City"; a null address leaves the text unset.
                    textview1.setText(addressentry.value.replace('\n', ','));
                }
            } else if (fieldName == "workaddress") {
                AddressEntry addressentry1 = (AddressEntry) value;
                if (addressentry1.value != null) {
                    textview1.setText(addressentry1.value.replace('\n', ','));
                }
            } else if (fieldName == "otheraddress") {
                AddressEntry addressentry2 = (AddressEntry) value;
                if (addressentry2.value != null) {
                    textview1.setText(addressentry2.value.replace('\n', ','));
                }
            } else if (fieldName == "workweb") {
                textview1.setText((String) value);
            }
        } else {
            // Phone and e-mail names use the value-icon layout; a name not listed below gets
            // neither text nor icon.
            rowView = inflater.inflate(R.layout.merge_value_row, null);
            textview = (TextView) rowView.findViewById(R.id.merge_value_text);
            valueIcon = (ImageView) rowView.findViewById(R.id.merge_value_icon);
            if (fieldName == "workphonenumber") {
                // value must be a String for every name in this branch, otherwise the cast throws.
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "homephonenumber") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phoneworkfax") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phonehomefax") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phonemoblienumber") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phonecarnumber") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "pagernumber") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "phoneothernumber") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "emailworkaddress") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "homeemail") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            } else if (fieldName == "otheremial") {
                textview.setText((String) value);
                valueIcon.setImageResource(R.drawable.checked);
            }
        }
    }

    public final void setItemId(int i) {
        rowView.setId(i);
    }

    public final void setItemClickListener(android.view.View.OnClickListener
                                                   onclicklistener) {
        rowView.setOnClickListener(onclicklistener);
    }

    /**
     * The icon must be chosen by the same fieldName grouping as the constructor, since each group
     * has only one of the two icons.
     */
    public final void setChecked(boolean flag) {
        checked = flag;
        if (fieldName == "displayname" || fieldName == "orgnization" || fieldName ==
                "remark" || fieldName == "homeaddress" || fieldName == "workaddress" ||
                fieldName == "otheraddress" || fieldName == "workweb" || fieldName ==
                "nickname") {
            // Header rows switch between their own checked and unchecked images.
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
            // Reached by phone and e-mail rows while checked, and by any unlisted name while
            // unchecked.
            valueIcon.setImageResource(R.drawable.unchecked);
        }
    }
}
