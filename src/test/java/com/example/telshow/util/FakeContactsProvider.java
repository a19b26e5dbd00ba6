/*
 * Stands in for the system contacts provider with an in-memory SQLite table, registered through
 * Robolectric under the contacts authority. Resolver queries from app code then read these rows. A
 * test calls install first, which runs onCreate and creates the table, and then fills it with add.
 * query rewrites the selection for the phone-lookup and phone-list paths and passes every other
 * path through as asked.
 */
package com.example.telshow.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The contacts provider for tests: phone and photo rows in one table of data. */
public class FakeContactsProvider extends ContentProvider {

    /**
     * Mimetype that marks phone rows; the /data/phones path filters on it, so photo rows never
     * appear as numbers.
     */
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    /**
     * Null until onCreate runs, so add only works on an instance returned by install.
     */
    private SQLiteDatabase db;

    /**
     * Robolectric builds the provider, runs onCreate and binds it to ContactsContract.AUTHORITY.
     * Each test must call this before the code under test queries contacts.
     */
    public static FakeContactsProvider install() {
        return Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** A phone row; with a photo also a photo row of the same contact (raw contact id + 100). */
    public void add(long contactId, String name, String sortKey, String number, byte[] photo) {
        ContentValues v = new ContentValues();
        v.put("contact_id", contactId);
        v.put("raw_contact_id", contactId + 100);
        v.put("display_name", name);
        v.put("sort_key", sortKey);
        v.put("mimetype", PHONE);
        v.put("data1", number);
        // Column names follow the contacts data columns, so projections and sort orders by those
        // names resolve against this table.
        db.insert("data", null, v);
        if (photo != null) {
            v.put("mimetype", "vnd.android.cursor.item/photo");
            // Reusing v keeps id, name and sort key. data1 is cleared so a lookup by number
            // matches only the phone row, and the photo bytes go into data15.
            v.put("data1", (String) null);
            v.put("data15", photo);
            db.insert("data", null, v);
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each installed provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (contact_id INTEGER, raw_contact_id INTEGER, display_name TEXT,"
                + " sort_key TEXT, mimetype TEXT, data1 TEXT, data15 BLOB)");
        return true;
    }

    /** phone_lookup/&lt;number&gt;, data/phones (sorted as asked) and data (selected as asked). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The caller's selection is replaced by a match on the last path segment; for example,
        // phone_lookup/100 selects rows whose data1 is "100".
        if (uri.getPath().startsWith("/phone_lookup/")) {
            selection = "data1 = ?";
            args = new String[]{uri.getLastPathSegment()};
        } else if (uri.getPath().equals("/data/phones")) {
            selection = "mimetype = ?";
            args = new String[]{PHONE};
        }
        // For any other path, such as plain data, the caller's selection and args are used;
        // projection and sort order pass through on every path.
        return db.query("data", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Resolver writes and type queries do nothing here; rows enter only through add.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
