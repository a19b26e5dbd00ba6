/*
 * A plain RecyclerView adapter that shows call-screen themes as cards. Each card has a rounded
 * preview, refuse and answer button images, a portrait, caller and title text, and a mark that
 * tells whether the theme is the selected one. The adapter owns a list that replaceData and
 * addData change in place before redrawing everything, while setThemes swaps the list reference
 * without a redraw. Binding reads the stored "selected_url" preference and compares it with the
 * theme's video to choose the mark. It loads every image through Glide and routes taps on the
 * preview to the listener by position. A listener must be set before any preview is tapped, since
 * the click calls it directly.
 */
package com.example.telshow.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.telshow.R;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class MyThemeAdapter extends RecyclerView.Adapter<MyThemeAdapter.MyThemeViewHolder> {

    /**
     * Used for inflation, preference reads and Glide requests for as long as the adapter lives.
     */
    Context context;
    /**
     * Starts as an empty, mutable list so that replaceData and addData can edit it in place.
     */
    List<ThemeData.Theme> themes = new ArrayList<>();
    MyThemeItemClickListener listener;

    public MyThemeItemClickListener getListener() {
        return listener;
    }

    public void setListener(MyThemeItemClickListener listener) {
        this.listener = listener;
    }

    public List<ThemeData.Theme> getThemes() {
        return themes;
    }

    /**
     * Replaces the reference without notifying, so the caller must trigger the redraw. Later
     * replaceData and addData calls edit this new list.
     */
    public void setThemes(List<ThemeData.Theme> themes) {
        this.themes = themes;
    }

    public MyThemeAdapter(Context context) {
        this.context = context;

    }

    //重置数据
    public void replaceData(List<ThemeData.Theme> themes) {

        // Clears and refills the owned list, so the items are copied in and the caller's list is
        // not kept. If the owned list is null, the copy is skipped and only the redraw happens.
        if (this.themes != null) {
            this.themes.clear();
            this.themes.addAll(themes);
        }
        notifyDataSetChanged();
    }

    //增加数据
    public void addData(List<ThemeData.Theme> themes) {
        // Appends after the existing themes, then redraws all rows rather than only the new range.
        if (this.themes != null) {
            this.themes.addAll(themes);
        }
        notifyDataSetChanged();
    }

    //获取数据
    public List<ThemeData.Theme> getData() {
        return themes;
    }

    @Override
    public MyThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new MyThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyThemeViewHolder holder, final int position) {

        ThemeData.Theme theme = themes.get(position);
        // Read on every bind, so after a redraw the mark follows the latest stored selection.
        String selectedUrl = PreferencesHelper.getString(context, "selected_url");

        ImageView mainImageView = holder.mainImageView;
        ImageView refuseImageView = holder.refuseImageView;
        ImageView answerImageView = holder.answerImageView;
        ImageView portraitImageView = holder.portraitImageView;
        ImageView selectedImageView = holder.selectedImageView;

        // The preview's placeholder and error image are the default call-show drawable. The image
        // is center-cropped, then rounded with 5 dp corners converted to pixels.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_default_show_call)
                .error(R.drawable.ic_default_show_call)
                .transforms(
                        new CenterCrop(),
                        new RoundedCorners(DisplayUtil.dp2px(context, 5))
                );

        // TextUtils.equals treats two nulls as equal, so a theme with no video counts as selected
        // when the preference lookup yields null.
        if (TextUtils.equals(selectedUrl, theme.getVideo())) {
            selectedImageView.setImageResource(R.drawable.ic_selected);
            Glide.with(context).load(theme.getPreview())
                    .apply(options)
                    .into(mainImageView);

        } else {
            selectedImageView.setImageResource(R.drawable.ic_unselected);

            Glide.with(context).load(theme.getPreview())
                    .apply(options)
                    .into(mainImageView);
        }
        // The button and portrait images each fall back to their own bundled drawable, for both
        // placeholder and error, and get no transforms.
        Glide.with(context).load(theme.getRefuse())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_call_refuse)
                        .error(R.drawable.ic_call_refuse)
                )
                .into(refuseImageView);
        Glide.with(context).load(theme.getAnswer())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_call_answer)
                        .error(R.drawable.ic_call_answer)
                )
                .into(answerImageView);

        Glide.with(context).load(theme.getPortrait())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_default_portrait)
                        .error(R.drawable.ic_default_portrait)
                )
                .into(portraitImageView);

        holder.callerTextView.setText(theme.getCaller());
        holder.titleTextView.setText(theme.getTitle());

        // A fresh click listener replaces the old one on each bind, so a recycled card reports the
        // position it was last bound to.
        holder.mainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("click------>", "" + position);
                getListener().onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * Looks up the card's views once per inflated row, so binding reuses these references instead
     * of searching the layout again.
     */
    class MyThemeViewHolder extends RecyclerView.ViewHolder {

        ImageView mainImageView;
        ImageView refuseImageView;
        ImageView answerImageView;
        ImageView portraitImageView;
        ImageView selectedImageView;
        TextView callerTextView;
        TextView titleTextView;

        public MyThemeViewHolder(View itemView) {
            super(itemView);

            mainImageView = itemView.findViewById(R.id.theme_item_bg_imageView);
            refuseImageView = itemView.findViewById(R.id.theme_item_refuse_imageView);
            answerImageView = itemView.findViewById(R.id.theme_item_answer_imageView);
            portraitImageView = itemView.findViewById(R.id.theme_item_portrait_imageView);
            selectedImageView = itemView.findViewById(R.id.theme_item_selected_imageView);
            callerTextView = itemView.findViewById(R.id.theme_item_caller_textView);
            titleTextView = itemView.findViewById(R.id.theme_item_title_textView);

        }
    }

    public void loadMoreEnd() {

    }

    /**
     * Receives the adapter position of the tapped preview; the caller maps it to a theme through
     * getData.
     */
    public interface MyThemeItemClickListener {
        void onItemClick(int position);
    }
}
