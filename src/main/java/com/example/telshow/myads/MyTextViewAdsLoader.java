/*
 * Shows ads in a TextView, leaving out ads whose package has already been clicked and limiting
 * shows to four per day. onLoadMyAd checks a boolean stored under the ad's package name. For an ad
 * already clicked, it re-shows the previous ad if that one has a different package. showMyAd keeps
 * a "date/count" entry in preferences, and a click stores the clicked flag for that package.
 */
package com.example.telshow.myads;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.myads.bean.MyAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyTextViewAdsLoader extends MyAdsLoader {

    private TextView textView;
    /**
     * The last ad actually shown. It is cleared on removal and re-shown when the current pick was
     * already clicked.
     */
    private MyAd lastMyAd = null;

    public MyTextViewAdsLoader(Application application, TextView textView) {
        super(application);
        this.textView = textView;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void release() {
        super.release();
        // Only detaches the click listener; the visibility and text stay as they were.
        textView.setOnClickListener(null);
    }

    @Override
    protected void onRemoveMyAd() {
        textView.setVisibility(View.GONE);
        textView.setText("");
        textView.setOnClickListener(null);
        lastMyAd = null;
    }

    @Override
    protected void onLoadMyAd(MyAd myAd) {
        boolean isClicked = PreferencesHelper.getBoolean(context, myAd.getPkn(), false);
        if (isClicked) {
            // When lastMyAd is null or has the same package, nothing on screen changes.
            if (lastMyAd != null && !TextUtils.equals(lastMyAd.getPkn(), myAd.getPkn())) {
                showMyAd(lastMyAd);
            }
        } else {
            showMyAd(myAd);
        }
    }

    private void showMyAd(MyAd myAd) {
        if (myAd == null) return;

        int clicks = 0;

        //每天最多展示4次
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        // Stored as "yyyyMMdd/count". An entry from another day, or one that does not split into
        // exactly two parts, leaves clicks at 0.
        String data = PreferencesHelper.getString(context, "text_my_ads_data");
        if (!TextUtils.isEmpty(data)) {
            String[] split = data.split("/");
            if (split.length == 2) {
                if (TextUtils.equals(today, split[0])) { //今天
                    try {
                        clicks = Integer.parseInt(split[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Saved before the limit check, so refused calls still raise the count. Example: a stored
        // 3 is saved as 4 and the ad is shown, while a stored 4 is saved as 5 and the method
        // returns.
        data = today + "/" + (clicks + 1);
        PreferencesHelper.putString(context, "text_my_ads_data", data);

        if (clicks >= 4) { //每天最多展示4次
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(myAd.getContent());
        final String pkn = myAd.getPkn();
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMyAd(pkn);
            }
        });
        lastMyAd = myAd;
    }

    /**
     * Go to app market to perform an application subscribe
     */
    @Override
    void clickMyAd(String pkn) {
        super.clickMyAd(pkn);
        // Marks the package as clicked even when the market launch failed, because the superclass
        // catches that exception.
        PreferencesHelper.putBoolean(context, pkn, true);
    }
}
