/*
 * Shows a two-item guide panel as an overlay window anchored to the bottom of the screen, each
 * item with a highlighted title, icon, content line and switch, plus a confirm text that hides it.
 * The constructor inflates the layout and fills both items with defaults built from the app name.
 * setContent replaces any non-empty text and shows the panel, while setLogo and setLogoVisibility
 * adjust the two icons. The isShowing flag ties show, hide and onDestroy together so the root is
 * added to or removed from the window only once per cycle.
 */
package com.example.telshow.view.fragment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.util.AnimationUtil;
import com.example.telshow.util.WindowManagerUtil;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 引导授权页（2个设置列表）
 */
public class PermissionAuthListFragment {

    private Context context;

    private View root;

    private static PermissionAuthListFragment instance;

    private WindowManagerUtil windowManagerUtil;

    private boolean isShowing;

    private TextView lead1TitleTextView;
    private ImageView leadIconImageView;
    private TextView lead1ContentTextView;
    private ImageView leadFingerImageView;
    private SwitchButton lead1SwitchButton;

    private TextView lead2TitleTextView;
    private ImageView lead2IconImageView;
    private TextView lead2ContentTextView;
    private ImageView lead2FingerImageView;
    private SwitchButton lead2SwitchButton;

    private TextView confirmTextView;

    /**
     * Lazily created once; the Context of the first call is kept and later Context arguments are
     * ignored.
     */
    public static PermissionAuthListFragment getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionAuthListFragment(context);
        }
        return instance;
    }

    public PermissionAuthListFragment(Context context) {
        this.context = context;
        windowManagerUtil = WindowManagerUtil.init(context);
        // initView fills the view fields that initData then uses, so this order is required.
        initView();
        initData();
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show() {
        if (!isShowing) {
            isShowing = true;
            // The window parameters are built here: full width, height of the content, pinned to
            // the bottom of the screen.
            WindowManager.LayoutParams l = new WindowManager.LayoutParams();
            l.width = WindowManager.LayoutParams.MATCH_PARENT;
            l.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 可以自由传递触摸事件，除自身之外的区域不拦截，本场景是除该悬浮View以外，其他区域都可以点击。
            l.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            l.gravity = Gravity.BOTTOM;
            // API26以上必须用TYPE_APPLICATION_OVERLAY
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                l.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                l.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            // RGBA_8888 gives the window an alpha channel so the transparent root background stays
            // see-through.
            l.format = PixelFormat.RGBA_8888;
            windowManagerUtil.addView(root, l);

            // The finger animation is bound again on every show, in addition to the binding made
            // in initData.
            AnimationUtil.bindFingerAnimation(context, lead2FingerImageView, 1000, Animation.INFINITE);
        }
    }

    public void hide() {
        if (isShowing()) {
            windowManagerUtil.removeView(root);
            isShowing = false;
        }
    }

    /**
     * title1 is formatted with the lead_click text and title2 with lead_check; any empty argument
     * leaves that field as it was, and the panel is shown at the end whatever was passed.
     */
    public void setContent(String title1, String title2, String content1, String content2) {
        if (!TextUtils.isEmpty(title1)) {
            // 将指定关键字高亮显示
            String str = context.getString(R.string.lead_click, title1);
            SpannableString ss = new SpannableString(str);
            // Only the first match of title1 is coloured; with a 3-character title found at index
            // 4, the span runs from 4 to 7, end exclusive.
            int start = str.indexOf(title1);
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh));
            ss.setSpan(span, start, start + title1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            lead1TitleTextView.setText(ss);
        }
        if (!TextUtils.isEmpty(title2)) {
            // 将指定关键字高亮显示
            String str = context.getString(R.string.lead_check, title2);
            SpannableString ss = new SpannableString(str);
            int start = str.indexOf(title2);
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh));
            ss.setSpan(span, start, start + title2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            lead2TitleTextView.setText(ss);
        }
        if (!TextUtils.isEmpty(content1)) {
            lead1ContentTextView.setText(content1);
        }
        if (!TextUtils.isEmpty(content2)) {
            lead2ContentTextView.setText(content2);
        }
        show();
    }

    /**
     * A resource id of 0 or less skips that icon, so one icon can be changed while the other keeps
     * its image.
     */
    public void setLogo(int resId1, int resId2) {
        if (resId1 > 0) {
            leadIconImageView.setImageResource(resId1);
        }
        if (resId2 > 0) {
            lead2IconImageView.setImageResource(resId2);
        }
    }

    /**
     * Each argument is a View visibility constant applied to the matching icon.
     */
    public void setLogoVisibility(int visibility1, int visibility2) {
        leadIconImageView.setVisibility(visibility1);
        lead2IconImageView.setVisibility(visibility2);
    }

    /**
     * hide runs first so the flag is cleared before removeAll; the static instance is not cleared,
     * so getInstance returns this same object later.
     */
    public void onDestroy() {
        hide();
        windowManagerUtil.removeAll();
    }

    private void initView() {
        // Inflated without a parent because the root goes straight into a window through
        // windowManagerUtil.
        root = LayoutInflater.from(context).inflate(R.layout.lead2, null, false);
        root.findViewById(R.id.lead_root).setBackgroundColor(context.getResources().getColor(R.color.transparent));
        lead1TitleTextView = root.findViewById(R.id.lead1_title_textView);
        lead2TitleTextView = root.findViewById(R.id.lead2_title_textView);
        leadIconImageView = root.findViewById(R.id.lead_icon_imageView);
        lead2IconImageView = root.findViewById(R.id.lead2_icon_imageView);
        lead1ContentTextView = root.findViewById(R.id.lead1_content_textView);
        lead2ContentTextView = root.findViewById(R.id.lead2_content_textView);
        leadFingerImageView = root.findViewById(R.id.lead_finger_imageView);
        lead2FingerImageView = root.findViewById(R.id.lead2_finger_imageView);
        lead1SwitchButton = root.findViewById(R.id.lead1_switchButton);
        lead2SwitchButton = root.findViewById(R.id.lead2_switchButton);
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

        // Only the second item's switch is given a 1000 ms animation and set on.
        lead2SwitchButton.setAnimationDuration(1000);
        lead2SwitchButton.setChecked(true);

        // 给手指图标指定动画
        AnimationUtil.bindFingerAnimation(context, lead2FingerImageView, 1000, Animation.INFINITE);

        // Defaults until setContent runs: both titles highlight the app name inside their own
        // format strings, and both content lines show it.
        String name = context.getString(R.string.app_name);
        // 将指定关键字高亮显示
        String str1 = context.getString(R.string.lead_click, name);
        String str2 = context.getString(R.string.lead_check, name);
        SpannableString ss1 = new SpannableString(str1);
        int start1 = str1.indexOf(name);
        ForegroundColorSpan span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh));
        ss1.setSpan(span1, start1, start1 + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        lead1TitleTextView.setText(ss1);

        SpannableString ss2 = new SpannableString(str2);
        int start2 = str2.indexOf(name);
        ForegroundColorSpan span2 = new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh));
        ss2.setSpan(span2, start2, start2 + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        lead2TitleTextView.setText(ss2);

        lead1ContentTextView.setText(name);
        lead2ContentTextView.setText(name);
    }

}
