/*
 * Builds each lead guide screen through its whole lifecycle and checks three things: its titles,
 * its animated finger, and that the confirm button closes it. The check helper runs the same
 * assertions for the plain and the OPPO variant, which differ only in the finger id and the title
 * ids.
 */
package com.example.telshow.view.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.example.telshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LeadActivityTest {

    /** Checks each title (with 来电秀 coloured colorLeadHigh), the moving finger and the confirm. */
    private static void check(Class<? extends Activity> type, int fingerId, int[] titleIds, String... titles) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Activity activity = controller.get();
        // titles[i] pairs with titleIds[i], so titles needs at least as many entries as titleIds.
        for (int i = 0; i < titleIds.length; i++) {
            // The cast assumes the title text is Spanned; a plain String would throw
            // ClassCastException. Only the first ForegroundColorSpan is checked, so any extra span
            // passes unnoticed.
            Spanned text = (Spanned) ((TextView) activity.findViewById(titleIds[i])).getText();
            assertEquals(titles[i], text.toString());
            ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
            assertEquals(ContextCompat.getColor(activity, R.color.colorLeadHigh), span.getForegroundColor());
            assertEquals("来电秀", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        View finger = activity.findViewById(fingerId);
        assertEquals(View.VISIBLE, finger.getVisibility());
        assertNotNull(finger.getAnimation());
        activity.findViewById(R.id.confirm_textView).performClick();
        assertTrue(activity.isFinishing());
        // Tearing down here lets check run twice in one test without leaving the first screen
        // alive.
        controller.pause().stop().destroy();
    }

    @Test
    public void guidesHighlightTheAppNameMoveTheFingerAndCloseOnConfirm() {
        check(LeadActivity.class, R.id.lead_finger_imageView, new int[]{R.id.lead_title_textView}, "找到【来电秀】，打开右侧开关");
        check(OppoLeadActivity.class, R.id.lead2_finger_imageView, new int[]{R.id.lead1_title_textView, R.id.lead2_title_textView},
                "点击【来电秀】", "找到【来电秀】，打开右侧开关");
    }
}
