/*
 * Handles taps on the rows of the contact merge screen, where each row offers one candidate value
 * of a contact field. The listener is built with a key naming a field group, and the tapped view's
 * id serves as the row's index in that group's item vector on MergeContactActivity. Single-value
 * groups act like radio buttons, while the email, phone and fax groups act like check boxes.
 */
package com.netease.ca.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 点击事件监听
 */
final class ContactFieldClickListener implements OnClickListener {

    /**
     * The merge screen whose candidate lists and item vectors this listener reads and updates.
     */
    private MergeContactActivity activity;

    /*
     * 关键字
     */
    private String key;

    /**
     * One listener is made per field group. The key must be one of the values tested in onClick;
     * otherwise a click changes nothing.
     */
    public ContactFieldClickListener(MergeContactActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public final void onClick(View v) {
        // 单值项只选中被点击的一项，多值项切换选中状态
        int position = v.getId();
        // For display names, the loop runs over the size of displayNames but reads views from
        // displayNameItems, so both must hold the same number of entries. For example, with three
        // names and position 1, rows 0 and 2 are cleared and row 1 is checked.
        if (key == "displayname") {
            for (int i = 0; i < activity.displayNames.size(); i++) {
                ContactFieldView view = (ContactFieldView) activity.displayNameItems.elementAt(i);
                if (i == position) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            }
        }

        // The checks are separate ifs rather than else-ifs. Since each key value differs, at most
        // one block acts per click. Organizations get the same exclusive choice, sized by
        // organizations and reading organizationItems.
        if (key == "orgnization") {
            for (int i = 0; i < activity.organizations.size(); i++) {
                ContactFieldView view = (ContactFieldView) activity.organizationItems.elementAt(i);
                if (i == position) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            }
        }

        // Remarks follow the same rule, so only one remark can end up checked.
        if (key == "remark") {
            for (int i = 0; i < activity.remarkList.size(); i++) {
                ContactFieldView view = (ContactFieldView) activity.remarkItems.elementAt(i);
                if (i == position) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            }

        }

        // Each address kind (home, work and other) keeps its own exclusive choice, so one address
        // of each kind may be checked at the same time.
        if (key == "homeaddress") {
            for (int i = 0; i < activity.homeAddresses.size(); i++) {
                ContactFieldView view = (ContactFieldView) activity.homeAddressItems.elementAt(i);
                if (i == position) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            }

        }

        if (key == "workaddress") {
            for (int i = 0; i < activity.workAddresses.size(); i++) {
                ContactFieldView view = (ContactFieldView) activity.workAddressItems.elementAt(i);
                if (i == position) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            }

        }

        if (key == "otheraddress") {
            for (int i = 0; i < activity.otherAddresses.size(); i++) {
                ContactFieldView view = (ContactFieldView) activity.otherAddressItems.elementAt(i);
                if (i == position) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            }

        }

        // Nicknames and web addresses follow the same one-of-many rule, each against its own list
        // and item vector.
        if (key == "nickname") {
            for (int i = 0; i < activity.nicknames.size(); i++) {
                ContactFieldView view = (ContactFieldView) activity.nicknameItems.elementAt(i);
                if (i == position) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            }

        }

        if (key == "workweb") {
            for (int i = 0; i < activity.webAddresses.size(); i++) {
                ContactFieldView view = (ContactFieldView) activity.webItems.elementAt(i);
                if (i == position) {
                    view.setChecked(true);
                } else {
                    view.setChecked(false);
                }
            }

        }

        // From here on, each group flips just the tapped row. elementAt throws
        // ArrayIndexOutOfBoundsException if position lies beyond the vector.
        if (key == "emailworkaddress") {
            ContactFieldView view = (ContactFieldView) activity.workEmailItems.elementAt(position);
            // Flipping the checked flag lets any number of work emails be kept. Tapping a checked
            // row again returns it to unchecked.
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }
        }

        // Home emails toggle the same way, independently of the work and other email groups.
        if (key == "homeemail") {
            ContactFieldView view = (ContactFieldView) activity.homeEmailItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }

        if (key == "otheremial") {
            ContactFieldView view = (ContactFieldView) activity.otherEmailItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }
        // Home fax, other, car, pager, home, mobile, work fax and work numbers each toggle row by
        // row in their own vector.
        if (key == "phonehomefax") {
            ContactFieldView view = (ContactFieldView) activity.homeFaxItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }

        if (key == "phoneothernumber") {
            ContactFieldView view = (ContactFieldView) activity.otherPhoneItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }

        if (key == "phonecarnumber") {
            ContactFieldView view = (ContactFieldView) activity.carPhoneItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }

        if (key == "pagernumber") {
            ContactFieldView view = (ContactFieldView) activity.pagerItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }

        if (key == "homephonenumber") {
            ContactFieldView view = (ContactFieldView) activity.homePhoneItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }

        if (key == "phonemoblienumber") {
            ContactFieldView view = (ContactFieldView) activity.mobilePhoneItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }

        if (key == "phoneworkfax") {
            ContactFieldView view = (ContactFieldView) activity.workFaxItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }

        if (key == "workphonenumber") {
            ContactFieldView view = (ContactFieldView) activity.workPhoneItems.elementAt(position);
            if (view.checked) {
                view.setChecked(false);
            } else {
                view.setChecked(true);
            }

        }
    }
}
