/*
 * Shared helpers for the permission screen tests. They read the rows of the setting_rv list, tap a
 * row found by its permission string, read the header title, pop the last started intent as a
 * comparable string, and grant every check the screens make. tap and header scroll first and then
 * run the main looper before looking up views, because RecyclerView binds view holders only during
 * layout.
 */
package com.example.telshow.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.telshow.R;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.dao.PreferencesHelper;

import org.robolectric.shadows.ShadowSettings;

import java.util.List;

/** Steps the permission screen tests share. */
public final class PermissionScreens {

    /** The rows of a permission screen (its header not counted). */
    @SuppressWarnings("unchecked")
    public static List<PermissionItemInfo> rows(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.setting_rv);
        // Returns the adapter's data list, so its size reflects rows removed after grants.
        return ((BaseQuickAdapter<PermissionItemInfo, ?>) rv.getAdapter()).getData();
    }

    /** Taps the row of this permission; adapter position 0 is the header. */
    public static void tap(Activity screen, String permission) {
        // The data index is the adapter position minus one. A permission that is absent runs past
        // the end and throws IndexOutOfBoundsException.
        int position = 1;
        while (!permission.equals(rows(screen).get(position - 1).getPermission())) {
            position++;
        }
        RecyclerView rv = screen.findViewById(R.id.setting_rv);
        rv.scrollToPosition(position);
        idle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which the
        // scroll and idle above prevent.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    public static String header(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.setting_rv);
        rv.scrollToPosition(0);
        idle();
        return ((TextView) rv.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The screen started last: its class, or its action and data. */
    public static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent without a component is joined as action, a space and data. A null data string
        // prints as null, so an intent with only an action yields that action followed by " null".
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getDataString();
    }

    public static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants each check the screens make: drawing overlays, five runtime permissions, the app's
     * CallService as a notification listener, and the stored auto-start flag.
     */
    public static void grantAll(Context app) {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((Application) app.getApplicationContext()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.example.telshow/com.example.telshow.service.CallService");
        PreferencesHelper.putBoolean(app, "application_details_settings", true);
    }
}
