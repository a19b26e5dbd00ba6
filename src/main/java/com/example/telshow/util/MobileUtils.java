package com.example.telshow.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class MobileUtils {
    private static final String TAG = "MobileUtils";

    /**
     * 获取手机厂商
     */
    public static String getMobileBrand() {
        String manufacturer = Build.MANUFACTURER;
        // Lowercased so that each branch, which compares against a lowercased literal, matches
        // regardless of how the manufacturer string is capitalized.
        return manufacturer.toLowerCase();
    }


    /**
     * 跳转到自启动
     */
    public static void jumpSafeActivity(Context context) {
        jumpSafeActivity(context, null);
    }

    /**
     * 跳转到自启动并启动指定的Activity
     */
    public static void jumpSafeActivity(Context context, Intent intent) {
        Intent phoneInfo = new Intent();
        try {
            // NEW_TASK lets the launch work from a context that is not an activity.
            phoneInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName componentName = null;

            // Each branch sets either a component or an action with data. A brand that matches
            // none reaches the final else.
            if (getMobileBrand().equals("Xiaomi".toLowerCase())) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileBrand().equals("Letv".toLowerCase())) {
                phoneInfo.setAction("com.letv.android.permissionautoboot");
            } else if (getMobileBrand().equals("samsung".toLowerCase())) {
                componentName = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
            } else if (getMobileBrand().equals("HUAWEI".toLowerCase())) {
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (getMobileBrand().equals("vivo".toLowerCase())) {
                componentName = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            } else if (getMobileBrand().equals("Meizu".toLowerCase())) {
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
            } else if (getMobileBrand().equals("OPPO".toLowerCase())) {
                // For this brand, API 26 and above opens the app-details page, and every lower
                // level uses the same component.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    phoneInfo.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    phoneInfo.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");

                } else {
                    componentName = ComponentName.unflattenFromString("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                }
            } else if (getMobileBrand().equals("ulong".toLowerCase())) {
                componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            } else {
                Log.e(TAG, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                phoneInfo.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                phoneInfo.setData(Uri.fromParts("package", context.getPackageName(), null));
            }

            // With a null component, the intent is resolved by its action and data; otherwise the
            // explicit component is the target.
            phoneInfo.setComponent(componentName);
            // startActivities stacks the intents in order, so the given intent appears on top and
            // back returns to the settings screen.
            if (null != intent) {
                context.startActivities(new Intent[]{phoneInfo, intent});
            } else {
                context.startActivity(phoneInfo);
            }
        } catch (Exception e) {
            // A launch failure, such as a component missing on the device, lands here. The general
            // settings screen is opened, and this fallback is not itself guarded.
            e.printStackTrace();
            Intent settings = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(settings);
        }
    }

}
