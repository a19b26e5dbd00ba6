/*
 * Shows a two-step guide screen. Both step titles come from string resources, with the app's name
 * highlighted by LeadActivity.highlight, and both step rows show the app's name. A switch is
 * animated into the on position while a finger image animates over it in a loop, and the confirm
 * button closes the screen.
 */
package com.example.telshow.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.util.AnimationUtil;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Two-step guide for OPPO settings: click the app's name, then switch it on.
 */
public class OppoLeadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead2);
        String name = getString(R.string.app_name);
        ((TextView) findViewById(R.id.lead1_title_textView)).setText(LeadActivity.highlight(this, getString(R.string.lead_click, name), name));
        ((TextView) findViewById(R.id.lead2_title_textView)).setText(LeadActivity.highlight(this, getString(R.string.lead_check, name), name));
        ((TextView) findViewById(R.id.lead1_content_textView)).setText(name);
        ((TextView) findViewById(R.id.lead2_content_textView)).setText(name);
        SwitchButton switchButton = findViewById(R.id.lead2_switchButton);
        // The 1000 ms duration makes the setChecked(true) that follows a visible slide to on. The
        // finger animation uses the same 1000 ms period and repeats without end
        // (Animation.INFINITE).
        switchButton.setAnimationDuration(1000);
        switchButton.setChecked(true);
        AnimationUtil.bindFingerAnimation(this, findViewById(R.id.lead2_finger_imageView), 1000, Animation.INFINITE);
        findViewById(R.id.confirm_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
