/*
 * Drives the missed-call screen with one fake contact and a stored missed number. For each button,
 * click builds a fresh screen, checks the number and name shown, clicks, and tears the screen
 * down. It returns what the click started. Call and message must start a dial intent and an SMS
 * intent with a preset body, and back must start nothing.
 */
package com.example.telshow.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.util.FakeContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AssistantActivityTest {

    /** Opens the screen, clicks the view and returns the screen (finished) and what it started. */
    private Intent click(int id) {
        // A new screen for every click, because each click finishes the one before.
        ActivityController<AssistantActivity> controller = Robolectric.buildActivity(AssistantActivity.class).setup();
        AssistantActivity activity = controller.get();
        // The number comes from the stored missed_phone value; the name comes from the contact row
        // added with that number.
        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_contacts)).getText().toString());
        activity.findViewById(id).performClick();
        assertTrue(activity.isFinishing());
        // Null when the click started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop().destroy();
        return next;
    }

    @Test
    public void missedPhoneScreenDialsMessagesAndCloses() {
        // Installed before any screen opens, so its queries reach this provider.
        FakeContactsProvider.install().add(1, "张三", "zhang san", "13800000000", null);
        // The screen reads the missed number from this preference key.
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "missed_phone", "13800000000");

        Intent dial = click(R.id.iv_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
        Intent sms = click(R.id.iv_message);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000000", sms.getDataString());
        assertEquals("您好！我现在有事~一会儿在和您联系", sms.getStringExtra("sms_body"));
        // Back must finish the screen without starting anything.
        assertEquals(null, click(R.id.iv_back));
    }
}
