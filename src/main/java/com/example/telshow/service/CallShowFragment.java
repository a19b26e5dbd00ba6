/*
 * Shows a full-screen window over other apps while a call rings, with the caller's name, number
 * and avatar, a looping video, and answer and refuse buttons. onCallStateHasChanged adds the
 * window on RINGING and removes it on OFFHOOK or IDLE, and the buttons answer or refuse through
 * CallUtil and remove it too. The video and button images come first from a stored per-contact
 * entry, then from the selected theme saved in preferences, and last from bundled defaults. The
 * view is inflated once and reused for every call, and callViewAdded keeps it from being added or
 * removed twice. An optional camera-flash blink runs while the window is up.
 */
package com.example.telshow.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.telshow.R;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ContactsEntityDao;
import com.example.telshow.flash.FlashUtil;
import com.example.telshow.util.CallUtil;
import com.example.telshow.util.ContactsUtil;
import com.example.telshow.util.GreenDaoUtil;
import com.example.telshow.util.Md5Util;
import com.google.gson.Gson;

import java.io.File;

public class CallShowFragment
        implements View.OnClickListener {
    private CallService context;
    public static final String TAG = CallShowFragment.class.getSimpleName();
    private WindowManager windowManager;
    private View callShowView;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Mirrors whether callShowView is attached to the WindowManager; each add or remove must
     * update it to keep the two in step.
     */
    private boolean callViewAdded = false;
    private Gson gson;

    public CallShowFragment(CallService context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        gson = new Gson();

        // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older versions use a system window type that can also dismiss the keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSPARENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSPARENT);
        }

        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER keeps the window clear of a display cutout on
        // Android P and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Inflated with no parent because it is attached to the WindowManager, not to a view
        // hierarchy.
        callShowView = LayoutInflater.from(context).inflate(R.layout.call_show, null);

    }

    /**
     * Rebinds the reused view for one call. Every lookup starts empty, so leftovers from the last
     * caller are replaced or fall back to defaults.
     */
    private void setCallView(String phone) {
        ImageView iv_portrait = callShowView.findViewById(R.id.call_show_portrait_imageView);
        ImageView iv_answer = callShowView.findViewById(R.id.call_show_answer_imageView);
        ImageView iv_refuse = callShowView.findViewById(R.id.call_show_refuse_imageView);
        TextView tv_number = callShowView.findViewById(R.id.call_show_number_textView);
        TextView tv_caller = callShowView.findViewById(R.id.call_show_caller_textView);

        iv_answer.setOnClickListener(this);
        iv_refuse.setOnClickListener(this);

        //接听按钮动画
        Animation rotateAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.show_call_answer);
        iv_answer.startAnimation(rotateAnimation);

        String callerName = ContactsUtil.getContactName(context, phone);
        tv_caller.setText(callerName);
        tv_number.setText(phone);
        Bitmap image = ContactsUtil.getContactAvatar(context, phone);
        Glide.with(context.getApplicationContext()).load(image).into(iv_portrait);

        String answerImgUrl = null;
        String refuseImgUrl = null;
        Uri videoUri = null;
        // The per-contact entry is found by display name, so a number not in the contacts, whose
        // name is empty, skips straight to the theme fallbacks.
        if (!TextUtils.isEmpty(callerName)) {
            ContactsEntity contactsEntity = GreenDaoUtil.getInstance(context).getDaoSession()
                    .getContactsEntityDao().queryBuilder()
                    .where(ContactsEntityDao.Properties.Name.eq(callerName))
                    .unique();

            if (contactsEntity != null) {
                answerImgUrl = contactsEntity.getAnswerImgUrl();
                refuseImgUrl = contactsEntity.getRefuseImgUrl();
                tv_caller.setText(contactsEntity.getName());
                // The contact's video is stored under the app's external files in "videos", named
                // by the entry's keyword, and it is used only if the file exists.
                String path = context.getExternalFilesDir(null) + "/videos" + "/" + contactsEntity.getKeyword();
                File file = new File(path);
                if (file.exists()) {
                    videoUri = Uri.fromFile(file);
                }
            }
        }
        if (videoUri == null) {
            String url = PreferencesHelper.getString(context, "selected_url");
            if (!TextUtils.isEmpty(url)) {
                // A theme video is stored under the MD5 of its URL, so the selected URL maps to
                // the same file name used when it was saved.
                String key = Md5Util.md5(url);
                String path = context.getExternalFilesDir(null) + "/videos" + "/" + key;
                File file = new File(path);
                if (file.exists()) {
                    videoUri = Uri.fromFile(file);
                }
            }
        }
        if (videoUri == null) {
            // The last fallback is the bundled raw video, addressed by an android.resource URI
            // built from the package name and the resource id.
            videoUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + context.getPackageName()
                    + "/" + R.raw.default_call_video);
        }
        if (videoUri != null) {
            VideoView videoView = callShowView.findViewById(R.id.call_show_videoView);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(videoUri);
            videoView.start();
            // The first play keeps its sound. Each completion mutes the player and starts it
            // again, so the repeats loop silently.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.setVolume(0, 0);
                    mp.start();
                }
            });
        }
        // If either URL is missing, both are replaced from the selected theme JSON. A missing or
        // unparsable value ends in the catch, and the URLs keep whatever they already held.
        if (TextUtils.isEmpty(answerImgUrl) || TextUtils.isEmpty(refuseImgUrl)) {
            try {
                String json = PreferencesHelper.getString(context, "selected_bean");
                ThemeData.Theme theme = gson.fromJson(json, ThemeData.Theme.class);
                answerImgUrl = theme.getAnswer();
                refuseImgUrl = theme.getRefuse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no image URL Glide shows the error image, so a reused overlay drops the previous
        // caller's buttons.
        Glide.with(context).load(answerImgUrl)
                .apply(new RequestOptions().placeholder(R.drawable.ic_call_answer)
                        .error(R.drawable.ic_call_answer))
                .into(iv_answer);
        Glide.with(context).load(refuseImgUrl)
                .apply(new RequestOptions().placeholder(R.drawable.ic_call_refuse)
                        .error(R.drawable.ic_call_refuse))
                .into(iv_refuse);
    }

    /**
     * The callViewAdded checks make repeated states harmless, so a second RINGING during the same
     * call neither rebinds nor adds the view again.
     */
    public void onCallStateHasChanged(int callState, String phoneNumber) {
        switch (callState) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (!callViewAdded) {
                    setCallView(phoneNumber);
                    windowManager.addView(callShowView, layoutParams);
                    callViewAdded = true;
                    // Flashing is off unless the preference has been set true.
                    boolean isFlash = PreferencesHelper.getBoolean(context, "menu_led_flash", false);

                    if (isFlash) {
                        FlashUtil.getInstance().startFlash();
                    }
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (callViewAdded) {
                    windowManager.removeView(callShowView);
                    callViewAdded = false;
                    FlashUtil.getInstance().stopFlash();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (callViewAdded) {
                    windowManager.removeView(callShowView);
                    callViewAdded = false;
                    FlashUtil.getInstance().stopFlash();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Answer and refuse each stop the flash first, and the finally block removes the window
        // even if CallUtil throws.
        switch (view.getId()) {
            case R.id.call_show_answer_imageView:
                Log.e(TAG, "onClick: 接听----");
                try {
                    FlashUtil.getInstance().stopFlash(); // 接听和拒绝不再闪烁
                    CallUtil.getsInstance(context).answerCall();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callViewAdded) {
                        windowManager.removeView(callShowView);
                        callViewAdded = false;
                    }
                }
                break;
            case R.id.call_show_refuse_imageView:
                Log.e(TAG, "onClick: 拒绝----");
                try {
                    FlashUtil.getInstance().stopFlash();
                    CallUtil.getsInstance(context).refuseCall();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callViewAdded) {
                        windowManager.removeView(callShowView);
                        callViewAdded = false;
                    }
                }
                break;
            default:
                break;
        }
    }
}
