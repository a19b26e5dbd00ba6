/*
 * Renders one list that mixes letter-group headers and contact rows, using the type-to-layout map
 * built in the constructor. Each item's getItemType picks both its layout and its branch in
 * convert. Type 1 shows a group's initial. Type 0 shows a contact's name, a read-only checkbox for
 * its checked flag, and a hint. The hint holds the current theme's name when the contact's name
 * matches one of that theme's contacts; setThemeEntity swaps the theme and redraws every row so
 * the hints stay in step.
 */
package com.example.telshow.view.adapter;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.R;
import com.example.telshow.bean.ContactGroupItem;
import com.example.telshow.bean.ContactItem;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ThemeEntity;

import java.util.ArrayList;

public class ContactAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>{

    /**
     * Theme whose contact list drives the hint text; while it is null, no row shows a hint.
     */
    private ThemeEntity themeEntity;
    /**
     * Calls notifyDataSetChanged so rows already on screen re-run convert against the new theme.
     */
    public void setThemeEntity(ThemeEntity themeEntity) {

        this.themeEntity = themeEntity;
        notifyDataSetChanged();


    }

    /**
     * Starts with an empty list that the caller fills later. The type keys must match what each
     * item's getItemType returns, or the base adapter has no layout for that item.
     */
    public ContactAdapter() {
        super(new ArrayList<>());
        addItemType(1, R.layout.item_contact_group);
        addItemType(0, R.layout.item_contact);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity contact) {
        // Items are cast by type value, so a type 1 item must be a ContactGroupItem and a type 0
        // item a ContactItem.
        switch (contact.getItemType()){
            case 1:
                ContactGroupItem groupItem = (ContactGroupItem) contact;
                helper.setText(R.id.contact_group_item_title_textView,groupItem.getInitial());
                break;
            case 0:
                ContactItem item = (ContactItem) contact;
                helper.setText(R.id.contact_item_name_textView,item.getContact().getName());

                CheckBox checkBox = helper.getView(R.id.contact_item_checkBox);
                checkBox.setChecked(item.isChecked());
                // A tap cannot toggle the box, so its state comes only from the item's checked
                // flag on each bind.
                checkBox.setClickable(false);

                TextView hintTextView = helper.getView(R.id.contact_item_hint_textView);

                // Cleared first, so a recycled row does not keep a previous row's theme name.
                hintTextView.setText("");
                if (themeEntity != null) {
                    if (themeEntity.getContactsEntityList() != null && themeEntity.getContactsEntityList().size() > 0) {
                        // Names are compared with TextUtils.equals, which treats two nulls as
                        // equal. Example: contact "X" in a theme named "T" whose list contains "X"
                        // shows "T", and a second match just writes "T" again.
                        for (ContactsEntity entity : themeEntity.getContactsEntityList()) {

                            if (TextUtils.equals(item.getContact().getName(), entity.getName())) {
                                hintTextView.setText(themeEntity.getName());
                            }
                        }
                    }
                }

                break;
        }

    }

}
