/*
 * Binds settings rows in a layout the caller supplies. The title and description come from string
 * resource ids, and an on or off image mirrors each item's choice flag.
 */
package com.example.telshow.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.telshow.R;
import com.example.telshow.bean.SettingInfo;

import java.util.List;

public class SettingRvAdapter extends BaseQuickAdapter<SettingInfo, BaseViewHolder> {
    public SettingRvAdapter(int layoutResId, List<SettingInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SettingInfo item) {
        // An int passed to setText is read as a string resource id, so these getters must return
        // valid resource ids, not numbers to display.
        helper.setText(R.id.item_setting_title_tv, item.getTitleResId());
        helper.setText(R.id.item_setting_content_tv, item.getContentResId());
        // Both branches set the image, so a recycled row never shows the previous item's state.
        if (item.isChoice()) {
            helper.setImageResource(R.id.item_setting_choice_iv, R.drawable.on);
        } else {
            helper.setImageResource(R.id.item_setting_choice_iv, R.drawable.off);
        }
    }
}
