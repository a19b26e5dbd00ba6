/*
 * Checks and requests the permission to draw floating windows on one device family's system. The
 * check queries a content provider by this app's package name and returns true when the stored
 * mode is 0. If that provider gives no cursor or no matching row, a second provider is queried,
 * and that one returns false when it has nothing. The request passes SYSTEM_ALERT_WINDOW to
 * AndPermission and shows a non-cancelable rationale dialog whose buttons continue, cancel, or
 * launch a system manager app. A permanent denial shows a similar dialog that offers the app
 * settings screen, and no state is kept between calls.
 */
package com.example.telshow.floatwindowpermission.rom;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * Vivo rom权限适配
 */

public class VivoUtils {
    private static final String TAG = "VivoUtils";

    /**
     * 检查是否打开悬浮窗权限
     */
    public static boolean checkFloatWindowPermission(Context context) {
        // Both lookups need the context for the package name and the resolver, so a null context
        // fails here before any query.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        final String packageName = context.getPackageName();
        // selectionArgs binds the package name to the "?" placeholder, so the name is never
        // spliced into the selection text.
        Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{packageName};
        ContentResolver contentResolver = context.getContentResolver();
        // A null cursor means this provider gave no answer, and the else branch below then asks
        // the second provider.
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            String[] columnNames = cursor.getColumnNames();
            boolean result;
            // Only the first matching row is read, and a mode of 0 means allowed: a mode of 0
            // returns true and a mode of 1 returns false.
            if(cursor.moveToFirst()) {
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                result = (currentmode == 0);
                cursor.close();
            } else {
                // The cursor is closed before the fallback runs, so two cursors are never open at
                // once.
                cursor.close();
                // A provider that answers but has no row for this package is treated the same as a
                // missing provider.
                result = getFloatPermissionStatus2(context);
            }
            return result;
        } else {
            return getFloatPermissionStatus2(context);
        }
    }

    /**
     * Second lookup, with the same query shape against another provider and a differently named
     * column. It has no further fallback, so a null cursor or an empty result returns false.
     */
    private static boolean getFloatPermissionStatus2(Context context) {
        final String packageName = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{packageName};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                boolean result = (currentmode == 0);
                cursor.close();
                return result;
            } else {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 申请vivo手机悬浮窗权限
     */
    public static void applyVivoPermission(Context context) {
        // Only forwards the call; checkFloatWindowPermission is not consulted first, so the
        // request flow starts even if the permission may already be on.
        requestPermission(context);
    }

    private static void requestPermission(final Context context) {
        // Builds the request in stages: a rationale dialog before the system prompt, an empty
        // grant handler, and a denial handler. Nothing runs until start() at the end of the chain.
        AndPermission.with(context)
                .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(final Context context, List<String> data, final RequestExecutor executor) {
                        // Non-cancelable, so back presses and outside touches cannot close the
                        // dialog; only one of the three buttons does.
                        AlertDialog.newBuilder(context)
                                .setCancelable(false)
                                .setTitle("\u60ac\u6d6e\u7a97\u6743\u9650\u7533\u8bf7")
                                .setMessage("\u4e3a\u4e86\u4fdd\u8bc1\u6765\u7535\u79c0\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u5148\u6388\u4e88\u60ac\u6d6e\u7a97\u6743\u9650\uff01(\u90e8\u5206\u624b\u673a\u53ef\u80fd\u9700\u8981\u53bbi\u7ba1\u5bb6---->\u8f6f\u4ef6\u7ba1\u5bb6\u90a3\u91cc\u5f00\u542f\uff01)")
                                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Lets AndPermission continue the request that was paused
                                        // for this rationale.
                                        executor.execute();
                                    }
                                })
                                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Abandons the paused request instead of continuing it.
                                        executor.cancel();
                                    }
                                })
                                .setNeutralButton("\u53bbi\u7ba1\u5bb6\u5f00\u542f", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // getLaunchIntentForPackage returns null when the package
                                        // is not installed; then nothing is started. This button
                                        // leaves the executor neither executed nor cancelled.
                                        Intent iimanager = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                                        if (iimanager != null) context.startActivity(iimanager);
                                    }
                                })
                                .show();
                    }
                })
                .onGranted(new Action() {
                    // A grant needs no follow-up inside this class.
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Only a permanent denial reaches this dialog; an ordinary denial ends
                        // silently, so the next call can ask again.
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            AlertDialog.newBuilder(context)
                                    .setCancelable(false)
                                    .setTitle("\u60ac\u6d6e\u7a97\u6743\u9650\u7533\u8bf7")
                                    .setMessage("\u4e3a\u4e86\u4fdd\u8bc1\u6765\u7535\u79c0\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u5148\u6388\u4e88\u60ac\u6d6e\u7a97\u6743\u9650\uff01(\u90e8\u5206\u624b\u673a\u53ef\u80fd\u9700\u8981\u53bbi\u7ba1\u5bb6---->\u8f6f\u4ef6\u7ba1\u5bb6\u90a3\u91cc\u5f00\u542f\uff01)")
                                    .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the app's permission settings screen through
                                            // AndPermission; what the user does there is not
                                            // observed here.
                                            AndPermission.permissionSetting(context)
                                                    .execute();
                                        }
                                    })
                                    .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setNeutralButton("\u53bbi\u7ba1\u5bb6\u5f00\u542f", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same launch guard as in the rationale dialog, but
                                            // here there is no pending executor to leave
                                            // unresolved.
                                            Intent iimanager = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                                            if (iimanager != null) context.startActivity(iimanager);
                                        }
                                    })
                                    .show();
                        }
                    }
                })
                .start();
    }

}
