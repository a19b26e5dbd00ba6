/*
 * Shows the contacts list for a theme passed in the intent. Contacts come from the fake provider,
 * and per-name md5 values come from a GreenDao table. The row whose stored md5 equals the md5 of
 * the theme's video must show the theme title as its hint, and the other row an empty hint.
 * Tapping the first item must leave the screen open, and back must finish it with RESULT_CANCELED.
 * GreenDaoUtil's static instance is cleared before and after, so no session carries over from
 * another test's application.
 */
package com.example.telshow.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ContactsEntityDao;
import com.example.telshow.util.FakeContactsProvider;
import com.example.telshow.util.GreenDaoUtil;
import com.example.telshow.util.Md5Util;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private ActivityController<ContactsActivity> controller;

    @After
    public void tearDown() {
        // close pauses, stops and destroys the screen.
        controller.close();
        ReflectionHelpers.setStaticField(GreenDaoUtil.class, "instance", null);
    }

    @Test
    public void contactsWithThisThemeShowItsTitleAndHeaderOrBackReturnNothing() {
        ReflectionHelpers.setStaticField(GreenDaoUtil.class, "instance", null);
        FakeContactsProvider provider = FakeContactsProvider.install();
        provider.add(1, "Ann", "Ann", "111", null);
        provider.add(2, "Bob", "Bob", "222", null);
        // Gson's fromJson reads leniently, so the unquoted keys and single quotes parse.
        ThemeData.Theme theme = new Gson().fromJson("{title:'Sea', video:'http://x/sea.mp4'}", ThemeData.Theme.class);
        ContactsEntityDao dao = GreenDaoUtil.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getContactsEntityDao();
        // Ann gets the md5 of another video and Bob the md5 of this theme's video; the hints below
        // expect only Bob to carry the title.
        dao.insert(new ContactsEntity(null, "Ann", null, null, Md5Util.md5("http://x/other.mp4")));
        dao.insert(new ContactsEntity(null, "Bob", null, null, Md5Util.md5(theme.getVideo())));

        controller = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("theme", theme)).setup();
        // Runs any work queued on the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ContactsActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.contacts_rv);
        // A header, Ann, a header, Bob
        assertEquals("", hint(list, 1));
        assertEquals("Sea", hint(list, 3));

        // Tapping the first item must not finish the screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
        // Back finishes without a result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /**
     * Reads the hint text at an adapter position; the item must be laid out, or there is no view
     * holder.
     */
    private static String hint(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.contact_item_hint_textView)).getText().toString();
    }
}
