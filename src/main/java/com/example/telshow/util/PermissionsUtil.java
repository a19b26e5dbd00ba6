/*
 * Decides which permissions and special settings the app still lacks and leads the user toward
 * granting them. Three list builders each return one PermissionItemInfo per missing grant: an OPPO
 * list for OPPO devices below Android M, a vivo list, and a generic list for every other device.
 * getUnauthorizedPermissions picks one of them in the same brand order that the repair dialog in
 * checkPermissions uses to choose its screen. checkOverlayPermission handles the
 * draw-over-other-apps grant on its own, and showPermissionGuide sets up guide fragments by brand
 * and Android version. The dialogs are asynchronous, so both check methods return false at once
 * while their dialog is still open.
 */
package com.example.telshow.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.example.telshow.R;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.floatwindowpermission.rom.OppoUtils;
import com.example.telshow.floatwindowpermission.rom.VivoUtils;
import com.example.telshow.view.activity.LeadActivity;
import com.example.telshow.view.activity.OppoPermissionsSupportActivity;
import com.example.telshow.view.activity.PermissionsActivity;
import com.example.telshow.view.activity.VivoPermissionsSupportActivity;
import com.example.telshow.view.fragment.PermissionAuthFragment;
import com.example.telshow.view.fragment.PermissionAuthListFragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    /**检查权限*/
    public static boolean checkPermissions(final Context context) {
        // Same as the two-argument form with a null listener, so no caller is told when the repair
        // dialog closes.
        return checkPermissions(context, null);
    }

    /**检查权限*/
    public static boolean checkPermissions(final Context context, final DialogDismissListener listener) {
        // The brand-specific missing list is built only to be counted. A non-zero count shows the
        // repair dialog and returns false before the user answers; a zero count returns true with
        // no dialog. The dialog is not cancelable, so it closes only through one of its two
        // buttons, and the listener, if one is given, runs after either button.
        if (getUnauthorizedPermissions(context) > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.repair_dialog_title)
                    .setMessage(R.string.repair_dialog_message)
                    .setPositiveButton(R.string.repair_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Same brand order as getUnauthorizedPermissions, so the screen that
                            // opens matches the list that was counted: OPPO below Android M first,
                            // then vivo, then the generic PermissionsActivity. The listener runs
                            // only after the activity has been started.
                            if (isOPPOPermissionSupport(context)) {
                                context.startActivity(new Intent(context, OppoPermissionsSupportActivity.class));
                            } else if (isVIVOPermissionSupport(context)) {
                                context.startActivity(new Intent(context, VivoPermissionsSupportActivity.class));
                            } else {
                                context.startActivity(new Intent(context, PermissionsActivity.class));
                            }
                            if (listener != null) {
                                listener.onDismiss();
                            }
                        }
                    })
                    .setNegativeButton(R.string.repair_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The negative button only closes the dialog and notifies the
                            // listener; nothing is started.
                            dialogInterface.dismiss();
                            if (listener != null) {
                                listener.onDismiss();
                            }
                        }
                    }).setCancelable(false)
                    .create()
                    .show();
            // False says only that something was missing when the call was made, not what the user
            // chose in the dialog.
            return false;
        }
        return true;
    }

    /**检查悬浮窗权限*/
    public static boolean checkOverlayPermission(final Context context) {
        // Below Android M only OPPO devices are checked, through OppoUtils; every other device
        // below M falls through to return true without any check. From Android M on,
        // Settings.canDrawOverlays decides for every brand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && isOPPO(context)
                && !OppoUtils.checkFloatWindowPermission(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.overlay_dialog_title)
                    .setMessage(R.string.overlay_dialog_message)
                    .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // LeadActivity is started after applyOppoPermission returns.
                            // FLAG_ACTIVITY_NEW_TASK lets it start even when context is not an
                            // Activity.
                            OppoUtils.applyOppoPermission(context);
                            Intent intent = new Intent(context, LeadActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.overlay_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setCancelable(false)
                    .create()
                    .show();
            // As with checkPermissions, false means a dialog is now showing; a caller learns
            // whether the grant was given only by calling again later.
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.overlay_dialog_title)
                    .setMessage(R.string.overlay_dialog_message)
                    .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(context, LeadActivity.class);
                            // The package URI points the overlay settings screen at this app.
                            // startActivities puts LeadActivity, the see-through guide, on top of
                            // the overlay settings screen, as the other guides are shown.
                            Intent overlaysIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                            context.startActivities(new Intent[]{overlaysIntent, intent});
                        }
                    })
                    .setNegativeButton(R.string.overlay_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setCancelable(false)
                    .create()
                    .show();
            return false;
        }
        return true;
    }

    /**动态权限支持手机品牌*/
    public static boolean isOPPOPermissionSupport(final Context context) {
        // Matches only when MobileUtils.getMobileBrand returns exactly "oppo", because the
        // constant is lowered and TextUtils.equals is case-sensitive. On Android M and above an
        // OPPO device fails this test, so getUnauthorizedPermissions and checkPermissions treat it
        // through the generic list and screen.
        return TextUtils.equals("OPPO".toLowerCase(), MobileUtils.getMobileBrand()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isVIVOPermissionSupport(final Context context) {
        // Unlike the OPPO support test, no Android version limit applies, so every vivo device
        // uses the vivo list and the vivo screen.
        return TextUtils.equals("VIVO".toLowerCase(), MobileUtils.getMobileBrand());
    }

    public static boolean isOPPO(final Context context) {
        // Brand-only test with no version limit; checkOverlayPermission adds its own below-M
        // condition.
        return TextUtils.equals("OPPO".toLowerCase(), MobileUtils.getMobileBrand());
    }

    /**获取未授权权限数量*/
    public static int getUnauthorizedPermissions(final Context context) {
        int count;
        // Order matters: OPPO below M is tested first, then vivo, then the generic case, so an
        // OPPO device on M or above reaches the generic list. Each branch builds a fresh list and
        // keeps only its size, which means every call queries system settings and preferences
        // again.
        if (isOPPOPermissionSupport(context)) {
            count = getOppoPermissionSupportData(context).size();
        } else if (isVIVOPermissionSupport(context)) {
            count = getVivoPermissionSupportData(context).size();
        } else {
            count = getPermissionsData(context).size();
        }
        return count;
    }

    /**OPPO动态权限支持数据*/
    public static List<PermissionItemInfo> getOppoPermissionSupportData(final Context context) {
        // Entries are added in display order, each with a drawable set through setResId. An
        // exception stops the checks where it occurs, and the entries added so far are still
        // returned.
        List<PermissionItemInfo> permissionList = new ArrayList<>();
        try {
            // Only the overlay entry is checked against the system, through OppoUtils. The other
            // four depend on preference flags that default to false, so each entry stays listed
            // until true is stored under its key. The list holds at most five entries.
            if (!OppoUtils.checkFloatWindowPermission(context)) {
                PermissionItemInfo item = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                item.setResId(R.drawable.icon_call_phone);
                permissionList.add(item);
            }
            // The application_details_settings key is shared with the vivo and generic lists, so
            // storing true once drops this entry from all three.
            if (!PreferencesHelper.getBoolean(context, "application_details_settings", false)) {
                PermissionItemInfo item = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                item.setResId(R.drawable.icon_read_contacts);
                permissionList.add(item);
            }
            if (!PreferencesHelper.getBoolean(context, "oppo_permission_contacts", false)) {
                PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                item.setResId(R.drawable.icon_constacts);
                permissionList.add(item);
            }
            if (!PreferencesHelper.getBoolean(context, "oppo_permission_call_phone", false)) {
                PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                item.setResId(R.drawable.icon_per_phone);
                permissionList.add(item);
            }
            if (!PreferencesHelper.getBoolean(context, "oppo_permission_storage", false)) {
                PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                item.setResId(R.drawable.icon_sdcart);
                permissionList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is never null; an empty list gives a count of zero, and checkPermissions then
        // returns true.
        return permissionList;
    }

    /**VIVO动态权限支持数据*/
    public static List<PermissionItemInfo> getVivoPermissionSupportData(final Context context) {
        // Holds up to nine entries. The last four checks run only on Android M and above, and the
        // call-log and write-settings checks need M or later too. Below M this list can therefore
        // hold only the overlay, notification-listener and outgoing-call entries.
        List<PermissionItemInfo> permissionList = new ArrayList<>();
        try {
            // On vivo the overlay grant is tested through VivoUtils on every Android version, not
            // through Settings.canDrawOverlays.
            if (!VivoUtils.checkFloatWindowPermission(context)) {
                PermissionItemInfo item = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                item.setResId(R.drawable.icon_call_phone);
                permissionList.add(item);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.READ_CALL_LOG, context.getString(R.string.permission_call_log), false);
                item.setResId(R.drawable.icon_call_log);
                permissionList.add(item);
            }
            // Writing system settings is a special grant checked with Settings.System.canWrite
            // rather than checkSelfPermission, and its label is a fixed literal rather than a
            // string resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
                PermissionItemInfo item = new PermissionItemInfo(Settings.ACTION_MANAGE_WRITE_SETTINGS, "设置铃声", false);
                item.setResId(R.drawable.icon_ringtone_set);
                permissionList.add(item);
            }
            // isNotificationListenersEnabled runs before the version test, so the secure setting
            // is read on every version. The entry itself is added only from Jelly Bean MR2 on.
            if (!isNotificationListenersEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                PermissionItemInfo item = new PermissionItemInfo("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", context.getString(R.string.permission_notification), false);
                item.setResId(R.drawable.icon_listener);
                permissionList.add(item);
            }
            // Checked on every version with no Android M guard, unlike the storage, phone and
            // contacts checks below it.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.PROCESS_OUTGOING_CALLS, context.getString(R.string.permission_call_window_default), false);
                item.setResId(R.drawable.icon_call_window);
                permissionList.add(item);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                    item.setResId(R.drawable.icon_sdcart);
                    permissionList.add(item);
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                    item.setResId(R.drawable.icon_per_phone);
                    permissionList.add(item);
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                    item.setResId(R.drawable.icon_constacts);
                    permissionList.add(item);
                }
                // Same shared preference key as in the OPPO list, but here it is read only on
                // Android M and above.
                if (!PreferencesHelper.getBoolean(context, "application_details_settings", false)) {
                    PermissionItemInfo item = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                    item.setResId(R.drawable.icon_read_contacts);
                    permissionList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionList;
    }

    /**系统权限支持数据*/
    public static List<PermissionItemInfo> getPermissionsData(final Context context) {
        // Same checks as the vivo list, with two differences. The overlay entry uses
        // Settings.canDrawOverlays and so appears only on Android M and above. The write-settings
        // entry also comes before the call-log entry.
        List<PermissionItemInfo> permissionList = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                PermissionItemInfo item = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                item.setResId(R.drawable.icon_call_phone);
                permissionList.add(item);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
                PermissionItemInfo item = new PermissionItemInfo(Settings.ACTION_MANAGE_WRITE_SETTINGS, "设置铃声", false);
                item.setResId(R.drawable.icon_ringtone_set);
                permissionList.add(item);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.READ_CALL_LOG, context.getString(R.string.permission_call_log), false);
                item.setResId(R.drawable.icon_call_log);
                permissionList.add(item);
            }

            if (!isNotificationListenersEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                PermissionItemInfo item = new PermissionItemInfo("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", context.getString(R.string.permission_notification), false);
                item.setResId(R.drawable.icon_listener);
                permissionList.add(item);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.PROCESS_OUTGOING_CALLS, context.getString(R.string.permission_call_window_default), false);
                item.setResId(R.drawable.icon_call_window);
                permissionList.add(item);
            }
            // Below Android M runtime permissions are granted at install time, so these three are
            // checked only from M on. The preference-based details entry shares the same guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                    item.setResId(R.drawable.icon_sdcart);
                    permissionList.add(item);
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                    item.setResId(R.drawable.icon_per_phone);
                    permissionList.add(item);
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    PermissionItemInfo item = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                    item.setResId(R.drawable.icon_constacts);
                    permissionList.add(item);
                }
                if (!PreferencesHelper.getBoolean(context, "application_details_settings", false)) {
                    PermissionItemInfo item = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                    item.setResId(R.drawable.icon_read_contacts);
                    permissionList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionList;
    }

    /**
     * Reads the secure setting enabled_notification_listeners, a colon-separated list of flattened
     * component names, and returns true as soon as one of them belongs to this app's package.
     */
    public static boolean isNotificationListenersEnabled(final Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // A null or empty setting means no listener is enabled, and the method returns false.
        if (!TextUtils.isEmpty(flat)) {
            // For example, with "pkg.a/.ListenerA:pkg.b/.ListenerB" and this app's package
            // "pkg.b", the first name does not match and the second one returns true.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // unflattenFromString returns null for an entry without a slash; such entries are
                // skipped, and the loop goes on to the next one.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**显示权限引导页*/
    public static void showPermissionGuide(Context context) {
        // isLead is set only for OPPO, before any fragment call. The finally block shows
        // PermissionAuthFragment only while it is still false.
        boolean isLead = false;
        try {

            // equals is called on whatever getMobileBrand returns. If that lookup throws, the
            // exception is caught below while isLead is still false, so the default
            // PermissionAuthFragment is shown.
            if (MobileUtils.getMobileBrand().equals("OPPO".toLowerCase())) {
                isLead = true;
                // On OPPO this method only fills in fragment content and calls show on nothing.
                // Android O and above use the single-item PermissionAuthFragment with its logo
                // hidden; older versions use the two-item PermissionAuthListFragment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PermissionAuthFragment.getInstance(context)
                            .setContent("允许自动启动"
                                    , "允许自动启动"
                                    , 0);
                    PermissionAuthFragment.getInstance(context)
                            .setLogoVisibility(View.INVISIBLE);
                } else {

                    // N and N_MR1 show both logos. M and older hide the first logo with GONE and
                    // keep the second, and the M branch and the older branch make identical calls.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        PermissionAuthListFragment.getInstance(context)
                                .setLogo(R.drawable.ic_oppo_self_starting, R.drawable.icon);

                        PermissionAuthListFragment.getInstance(context)
                                .setLogoVisibility(View.VISIBLE, View.VISIBLE);
                        PermissionAuthListFragment.getInstance(context)
                                .setContent("自启动管理",
                                        context.getResources().getString(R.string.app_name),
                                        "自启动管理",
                                        context.getResources().getString(R.string.app_name));
                    } else {
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

                            PermissionAuthListFragment.getInstance(context)
                                    .setLogo(R.drawable.ic_oppo_self_starting, R.drawable.icon);

                            PermissionAuthListFragment.getInstance(context)
                                    .setLogoVisibility(View.GONE, View.VISIBLE);
                            PermissionAuthListFragment.getInstance(context)
                                    .setContent("自启动管理",
                                            context.getResources().getString(R.string.app_name),
                                            "自启动管理",
                                            context.getResources().getString(R.string.app_name));
                        } else {
                            PermissionAuthListFragment.getInstance(context)
                                    .setLogo(R.drawable.ic_oppo_self_starting, R.drawable.icon);

                            PermissionAuthListFragment.getInstance(context)
                                    .setLogoVisibility(View.GONE, View.VISIBLE);
                            PermissionAuthListFragment.getInstance(context)
                                    .setContent("自启动管理",
                                            context.getResources().getString(R.string.app_name),
                                            "自启动管理",
                                            context.getResources().getString(R.string.app_name));

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so non-OPPO devices, and any device whose brand lookup
            // failed, still get the guide shown.
            if (!isLead) {
                PermissionAuthFragment.getInstance(context)
                        .show();
            }

        }
    }



    /**
     * Called after the repair dialog in checkPermissions closes through either button.
     */
    public interface DialogDismissListener {
        void onDismiss();
    }
}
