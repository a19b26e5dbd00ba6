/*
 * Shows a one-item guide panel as a window overlay through WindowManagerUtil, with a highlighted
 * title, an icon, a content line, a pre-checked switch and an animated finger image. The
 * constructor inflates the layout and fills it with defaults built from the app name. setContent
 * then replaces any non-empty parts and shows the panel. The isShowing flag is shared by show,
 * hide and onDestroy so the root is added or removed only once per cycle, and tapping the confirm
 * text hides it.
 */
package com.example.telshow.view.fragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.util.AnimationUtil;
import com.example.telshow.util.WindowManagerUtil;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 引导授权页（1个设置项）
 */
public class PermissionAuthFragment {

    private Context context;

    private View root;

    private static PermissionAuthFragment instance;

    private WindowManagerUtil windowManagerUtil;

    private boolean isShowing;

    private TextView leadTitleTextView;
    private ImageView leadIconImageView;
    private TextView leadContentTextView;
    private ImageView leadFingerImageView;
    private SwitchButton leadSwitchButton;
    private TextView confirmTextView;

    /**
     * Created on the first call and never reset in this class, so the Context passed first is kept
     * for the object's life and later Context arguments are ignored.
     */
    public static PermissionAuthFragment getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionAuthFragment(context);
        }
        return instance;
    }

    public PermissionAuthFragment(Context context) {
        this.context = context;
        windowManagerUtil = WindowManagerUtil.init(context);
        // initView must run before initData, which attaches listeners and text to the views it
        // looks up.
        initView();
        initData();
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show() {
        if (!isShowing) {
            isShowing = true;
            windowManagerUtil.addView(root);
        }
    }

    public void hide() {
        if (isShowing()) {
            windowManagerUtil.removeView(root);
            isShowing = false;
        }
    }

    /**
     * An empty title or content, or a resId of 0 or less, leaves the current value, so callers can
     * change one part only; the call always ends by showing the panel.
     */
    public void setContent(String title, String content, int resId) {
        if (!TextUtils.isEmpty(title)) {
            // 将指定关键字高亮显示
            String str = context.getString(R.string.lead_check, title);
            SpannableString ss = new SpannableString(str);
            // Only the first place the title appears is coloured: a 4-character title found at
            // index 3 gets a span from 3 to 7, end exclusive.
            int start = str.indexOf(title);
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh));
            // SPAN_EXCLUSIVE_INCLUSIVE also colours any text later inserted right after the title.
            ss.setSpan(span, start, start + title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            leadTitleTextView.setText(ss);
        }
        if (!TextUtils.isEmpty(content)) {
            leadContentTextView.setText(content);
        }
        if (resId > 0) {
            leadIconImageView.setImageResource(resId);
        }
        show();
    }

    public void setLogoVisibility(int visibility) {
        leadIconImageView.setVisibility(visibility);
    }

    /**
     * hide runs first so the flag is cleared; the static instance is kept, so a later getInstance
     * returns this same object.
     */
    public void onDestroy() {
        hide();
        windowManagerUtil.removeAll();
    }

    private void initView() {
        // Inflated with no parent because the view is added straight into a window, not into a
        // view hierarchy.
        root = LayoutInflater.from(context).inflate(R.layout.lead, null, false);
        root.findViewById(R.id.lead_root).setBackgroundColor(context.getResources().getColor(R.color.transparent));
        leadTitleTextView = root.findViewById(R.id.lead_title_textView);
        leadIconImageView = root.findViewById(R.id.lead_icon_imageView);
        leadContentTextView = root.findViewById(R.id.lead_content_textView);
        leadFingerImageView = root.findViewById(R.id.lead_finger_imageView);
        leadSwitchButton = root.findViewById(R.id.lead_switchButton);
        confirmTextView = root.findViewById(R.id.confirm_textView);
    }

    private void initData() {
        // 拦截根布局的点击
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        leadSwitchButton.setAnimationDuration(1000);
        leadSwitchButton.setChecked(true);

        // 给手指图标指定动画
        AnimationUtil.bindFingerAnimation(context, leadFingerImageView, 1000, Animation.INFINITE);

        // Defaults shown until setContent is called: the highlighted title and the content line
        // both use the app name.
        String name = context.getString(R.string.app_name);
        // 将指定关键字高亮显示
        String str = context.getString(R.string.lead_check, name);
        SpannableString ss = new SpannableString(str);
        int start = str.indexOf(name);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh));
        ss.setSpan(span, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        leadTitleTextView.setText(ss);

        leadContentTextView.setText(name);
    }

}
