/*
 * Fills the guide title from the lead_check string with the app's name inserted and highlighted,
 * and shows the name again as the list entry. It then animates a switch turning on and a finger
 * repeating its motion, and Confirm closes the screen.
 */
package com.example.telshow.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.util.AnimationUtil;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Guide shown over a system settings page: find the app's name and switch it on.
 */
public class LeadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead);
        // lead_check is a format string; the name is passed as its argument here.
        String name = getString(R.string.app_name);
        ((TextView) findViewById(R.id.lead_title_textView)).setText(highlight(this, getString(R.string.lead_check, name), name));
        ((TextView) findViewById(R.id.lead_content_textView)).setText(name);
        SwitchButton switchButton = findViewById(R.id.lead_switchButton);
        // Set before setChecked, so turning the switch on below uses the 1000 ms animation.
        switchButton.setAnimationDuration(1000);
        switchButton.setChecked(true);
        // A repeat count of Animation.INFINITE makes the finger loop for as long as the screen
        // shows.
        AnimationUtil.bindFingerAnimation(this, findViewById(R.id.lead_finger_imageView), 1000, Animation.INFINITE);
        findViewById(R.id.confirm_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** str with the app's name in it coloured colorLeadHigh. */
    static SpannableString highlight(Context context, String str, String name) {
        SpannableString ss = new SpannableString(str);
        // str must contain name: indexOf gives -1 otherwise and setSpan throws. With "Find Foo"
        // and "Foo", start is 5 and the span covers 5 to 8.
        int start = str.indexOf(name);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted just after the name also takes the color,
        // but text inserted just before it does not.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorLeadHigh)),
                start, start + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }
}
