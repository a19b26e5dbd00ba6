/*
 * Reads the missed number from preferences, shows it with the matching contact name, and offers
 * three actions: call back, send a message, or go back. Each action finishes the screen.
 */
package com.example.telshow.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.util.ContactsUtil;

/**
 * Missed-call assistant as a screen (CallService.startAssistant): call back or send a message to
 * the number stored under "missed_phone".
 */
public class AssistantActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant);
        // Read once here and captured by the listeners below, so a change to "missed_phone" after
        // this screen opens is not shown and not used.
        final String phoneNumber = PreferencesHelper.getString(this, "missed_phone");
        ((TextView) findViewById(R.id.tv_phone)).setText(phoneNumber);
        ((TextView) findViewById(R.id.tv_contacts)).setText(ContactsUtil.getContactName(this, phoneNumber));

        findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                finish();
            }
        });
        findViewById(R.id.iv_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A smsto: URI addresses a messaging app; "sms_body" fills in the reply text for
                // the user to send.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                intent.putExtra("sms_body", "您好！我现在有事~一会儿在和您联系");
                startActivity(intent);
                // Finishing after each action means Back from the dialer or messaging app does not
                // return to this screen.
                finish();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
