/*
 * A BaseQuickAdapter version of the theme card list. It binds each ThemeData.Theme into
 * item_theme, with the same view ids that MyThemeAdapter uses. On every bind it reads the stored
 * "selected_url" preference and marks the card selected when that value equals the theme's video.
 * It then loads the preview, refuse, answer and portrait images through Glide. Keeping the list is
 * left to the base adapter.
 */
package com.example.telshow.view.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.telshow.R;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.util.DisplayUtil;

public class ThemeAdapter extends BaseQuickAdapter<ThemeData.Theme, BaseViewHolder> {

    /**
     * Uses one layout for every row. No list is passed here, so the rows come from data the caller
     * sets later.
     */
    public ThemeAdapter() {
        super(R.layout.item_theme);
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeData.Theme item) {
        // Read through the row's own context on every bind, so a redraw after the selection
        // changes moves the mark to the new theme.
        String selectedUrl = PreferencesHelper.getString(helper.itemView.getContext(), "selected_url");

        ImageView mainImageView = helper.getView(R.id.theme_item_bg_imageView);
        ImageView refuseImageView = helper.getView(R.id.theme_item_refuse_imageView);
        ImageView answerImageView = helper.getView(R.id.theme_item_answer_imageView);
        ImageView portraitImageView = helper.getView(R.id.theme_item_portrait_imageView);
        ImageView selectedImageView = helper.getView(R.id.theme_item_selected_imageView);

        // The preview falls back to the default call-show drawable while loading and on error. It
        // is center-cropped, then rounded with corners of 5 dp converted to pixels.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_default_show_call)
                .error(R.drawable.ic_default_show_call)
                .transforms(
                        new CenterCrop(),
                        new RoundedCorners(DisplayUtil.dp2px(helper.itemView.getContext(), 5))
                );

        // TextUtils.equals treats two nulls as equal, so a theme with no video is marked selected
        // when the preference lookup yields null.
        if (TextUtils.equals(selectedUrl, item.getVideo())) {
            selectedImageView.setImageResource(R.drawable.ic_selected);
            Glide.with(helper.itemView.getContext()).load(item.getPreview())
                    .apply(options)
                    .into(mainImageView);
        } else {
            selectedImageView.setImageResource(R.drawable.ic_unselected);
            Glide.with(helper.itemView.getContext()).load(item.getPreview())
                    .apply(options)
                    .into(mainImageView);
        }

        // The refuse, answer and portrait images each use their own bundled drawable as
        // placeholder and error image, with no transforms.
        Glide.with(helper.itemView.getContext()).load(item.getRefuse())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_call_refuse)
                        .error(R.drawable.ic_call_refuse)
                )
                .into(refuseImageView);
        Glide.with(helper.itemView.getContext()).load(item.getAnswer())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_call_answer)
                        .error(R.drawable.ic_call_answer)
                )
                .into(answerImageView);

        Glide.with(helper.itemView.getContext()).load(item.getPortrait())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_default_portrait)
                        .error(R.drawable.ic_default_portrait)
                )
                .into(portraitImageView);

        // Caller and title are set on every bind, so a recycled row never keeps the previous
        // theme's text.
        helper.setText(R.id.theme_item_caller_textView, item.getCaller());
        helper.setText(R.id.theme_item_title_textView, item.getTitle());

    }
}
