/*
 * Checks that ContactAdapter writes a theme's name into the hint of only those contact rows whose
 * contact the theme lists, and that setting another theme rebinds the rows. A fake cursor with two
 * display names answers for the phone contacts provider, and ContactsUtil turns it into the
 * adapter's items. The list is laid out again after each data or theme change, because Robolectric
 * lays nothing out by itself.
 */
package com.example.telshow.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.telshow.R;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ThemeEntity;
import com.example.telshow.util.ContactsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactAdapterTest {

    @Test
    public void hintShowsThemeNameOnlyForContactsTheThemeLists() {
        Application app = RuntimeEnvironment.getApplication();
        RoboCursor cursor = new RoboCursor();
        // The cursor has one column and two rows and is registered for the phone content URI, so a
        // query there answers with Alice and Bob.
        cursor.setColumnNames(Collections.singletonList(ContactsContract.Data.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"Alice"}, {"Bob"}});
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cursor);

        ContactAdapter adapter = new ContactAdapter();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        adapter.replaceData(ContactsUtil.getContactMultiItemEntityList(app));
        adapter.setThemeEntity(theme("Sunset", "Alice"));
        // Measuring and laying out at a fixed size makes the RecyclerView create and bind its
        // child rows; before this it has no children to inspect.
        layout(list);

        // Four rows: the header "A" at 0, Alice at 1 and Bob at 3; row 2 is not checked.
        assertEquals(4, list.getChildCount());
        assertEquals("A", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Sunset", hint(list, 1));
        // Showing the hint leaves the row's checkbox unticked.
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.contact_item_checkBox)).isChecked());
        assertEquals("", hint(list, 3));

        // Another theme redraws the rows: Alice's row no longer shows the old theme's name.
        adapter.setThemeEntity(theme("Ocean", "Bob"));
        layout(list);
        assertEquals("", hint(list, 1));
        assertEquals("Ocean", hint(list, 3));
    }

    /**
     * Builds a theme that lists a single contact carrying only a name, so the adapter must
     * recognise the contact by its name alone.
     */
    private static ThemeEntity theme(String name, String contact) {
        ContactsEntity entity = new ContactsEntity();
        entity.setName(contact);
        ThemeEntity theme = new ThemeEntity();
        theme.setName(name);
        theme.setContactsEntityList(Collections.singletonList(entity));
        return theme;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    private static String hint(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.contact_item_hint_textView)).getText().toString();
    }
}
