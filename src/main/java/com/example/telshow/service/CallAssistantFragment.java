/*
 * Builds and controls the floating overlay shown after a missed or rejected call, displaying the
 * number from CallService.MISSED_CALL and, if the contacts lookup finds one, the contact's name.
 * It inflates its layout once and adds or removes it through WindowManagerUtil. Its buttons hand
 * off to the dialer or the SMS app, or simply close it. An ad is loaded into the container
 * whenever the data is refreshed. CallService creates it, calls show and calls onDestroy, and
 * isShowing keeps add and remove balanced.
 */
package com.example.telshow.service;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.telshow.AdsView;
import com.example.telshow.R;
import com.example.telshow.util.ContactsUtil;
import com.example.telshow.util.WindowManagerUtil;

public class CallAssistantFragment {
    private CallService context;
    private View root;
    private ImageView ivBack;
    private ImageView ivCall;
    private ImageView ivMessage;
    private FrameLayout fltContainer;
    private TextView tvContacts;
    private TextView tvPhone;

    private WindowManagerUtil windowManagerUtil;
    /**
     * True only between a successful show and the next hide, so repeated show or hide calls do
     * nothing.
     */
    private boolean isShowing;

    public CallAssistantFragment(CallService context) {
        this.context = context;
        windowManagerUtil = WindowManagerUtil.init(context);
        // initView must run before initData because initData writes into the views it finds.
        initView();
        initData();
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * The constructor has already bound data once, but show binds it again so the overlay reflects
     * the MISSED_CALL value set just before it is shown.
     */
    public void show() {
        if (!isShowing) {
            isShowing = true;
            windowManagerUtil.addView(root);
            initData();
        }
    }

    public void hide() {
        if (isShowing()) {
            windowManagerUtil.removeView(root);
            // Clearing the container drops the current ad view, and the next initData loads a
            // fresh one.
            fltContainer.removeAllViews();
            isShowing = false;
        }
    }

    /**
     * Releases the native ad and removes the overlay before WindowManagerUtil clears everything it
     * added.
     */
    public void onDestroy() {
        AdsView.destroyNative();
        hide();
        windowManagerUtil.removeAll();
    }

    private void initView() {
        root = LayoutInflater.from(context)
                .inflate(R.layout.activity_assistant, null, false);
        ivBack = root.findViewById(R.id.iv_back);
        ivCall = root.findViewById(R.id.iv_call);
        ivMessage = root.findViewById(R.id.iv_message);
        tvContacts = root.findViewById(R.id.tv_contacts);
        tvPhone = root.findViewById(R.id.tv_phone);
        fltContainer = root.findViewById(R.id.flt_container);
    }

    private void initData() {
        // A null MISSED_CALL becomes an empty string, so the label and the "tel:" and "smsto:"
        // URIs never contain the text "null".
        final String phoneNumber = TextUtils.isEmpty(CallService.MISSED_CALL) ? "" : CallService.MISSED_CALL;
        String name = ContactsUtil.getContactName(context, phoneNumber);
        tvPhone.setText(phoneNumber);
        if (TextUtils.isEmpty(name)) {
            tvContacts.setText("");
        } else {
            tvContacts.setText(name);
        }
        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The overlay is removed before the dialer opens, so it does not cover the new
                    // activity.
                    hide();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hide();
                    Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Pre-fills the message body with a fixed Chinese reply saying the user is
                    // busy and will get back in touch soon.
                    intent.putExtra("sms_body", "您好！我现在有事~一会儿在和您联系");
                    context.startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Loads an ad into the container, and a click on the ad also closes the overlay.
        AdsView.refreshAd(context, fltContainer, new AdsView.OnAdListener() {
            @Override
            public void onAdClick() {
                hide();
            }
        });
    }
}
