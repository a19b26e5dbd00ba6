package com.example.telshow.floatwindowpermission.rom;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Oppo rom权限适配
 */

public class OppoUtils {
    private static final String TAG = "OppoUtils";

    /**
     * 检查是否打开悬浮窗权限
     */
    public static boolean checkFloatWindowPermission(Context context) {
        // 24 is AppOpsManager.OP_SYSTEM_ALERT_WINDOW, a hidden op code.
        return checkOp(context, 24);
    }

    /**
     * Calls the hidden AppOpsManager.checkOpNoThrow(int, int, String) by reflection; any failure
     * counts as not granted.
     */
    private static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Looked up by reflection because the checkOpNoThrow variant that takes an int op is
            // hidden from the SDK.
            Method method = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            // Outside a binder call, Binder.getCallingUid() returns this process's own uid. Every
            // mode other than MODE_ALLOWED counts as not granted.
            return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 申请oppo手机悬浮窗权限
     */
    public static void applyOppoPermission(Context context) {
        // Opens the float-window list of OPPO's safe center; without it, the system overlay
        // settings page of this app.
        try {
            Intent intent = new Intent();
            intent.putExtra("packageName", context.getPackageName());
            intent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
            // NEW_TASK lets this start from a Context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Reached when the safe-center screen is missing or refuses to start.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
