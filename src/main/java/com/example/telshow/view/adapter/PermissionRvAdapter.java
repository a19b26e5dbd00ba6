/*
 * Binds permission rows in a layout the caller chooses, showing each item's title and, when one is
 * given, its icon.
 */
package com.example.telshow.view.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.telshow.R;
import com.example.telshow.bean.PermissionItemInfo;

import java.util.List;

public class PermissionRvAdapter extends BaseQuickAdapter<PermissionItemInfo, BaseViewHolder> {
    public PermissionRvAdapter(int layoutResId, List<PermissionItemInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionItemInfo item) {
        helper.setText(R.id.item_permission_title_tv, item.getTitle());
        // A resource id of zero or less means no icon, and the image view is left untouched.
        if (item.getResId() > 0) {
            ImageView iconIv = helper.getView(R.id.iv_logo);
            iconIv.setImageResource(item.getResId());
        }
    }
}
