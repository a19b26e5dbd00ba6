/*
 * Lists the permissions and system settings still missing, as returned by
 * PermissionsUtil.getVivoPermissionSupportData, with a header showing how many remain. Tapping an
 * item either requests the runtime permission or opens the matching settings screen. An item is
 * removed when its permission is granted or the user confirms in a dialog, and the screen finishes
 * once the list is empty. onItemClick sets flags that onPause reads and resets when the settings
 * screen covers this one, so a guide activity or delayed guide appears on top. onResume re-fetches
 * the data each time the user returns, so changes made in system settings show up.
 */
package com.example.telshow.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.telshow.R;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.floatwindowpermission.rom.VivoUtils;
import com.example.telshow.util.PermissionsUtil;
import com.example.telshow.view.adapter.PermissionRvAdapter;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * vivo权限支持（通知栏，悬浮窗）
 */

public class VivoPermissionsSupportActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    ImageView ivBack;
    RecyclerView settingRv;
    /**
     * The adapter is built on this same list object. Every later update (clear/addAll, remove)
     * changes it in place instead of reassigning it, so the adapter keeps showing current data.
     */
    private List<PermissionItemInfo> permissionItemInfoList;//权限集合
    PermissionRvAdapter permissionRvAdapter;
    /**
     * Each of these three flags is set in onItemClick just before another screen opens. onPause
     * clears it as it acts, so each tap causes at most one follow-up.
     */
    private boolean overlayStarting = false;
    private boolean notificationStarting;
    private boolean selfAutoStartup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        ivBack = findViewById(R.id.iv_back);
        settingRv = findViewById(R.id.setting_rv);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initPermissionsViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, so on first show the data is fetched twice
        // and the header is rebuilt once more.
        List<PermissionItemInfo> permissionItemInfos = PermissionsUtil.getVivoPermissionSupportData(getApplicationContext());
        //更新数据集
        if (permissionRvAdapter != null) {
            permissionItemInfoList.clear();
            permissionItemInfoList.addAll(permissionItemInfos);
            permissionRvAdapter.setHeaderView(initHeaderView(permissionItemInfos.size()));
            permissionRvAdapter.notifyDataSetChanged();
        }
        // If the fetch finds nothing missing, the screen closes. When the list was empty in
        // onCreate the adapter is null, and this check alone ends the activity.
        if (permissionItemInfoList.size() <= 0) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (overlayStarting) {
            overlayStarting = false;
            // On OPPO devices OppoLeadActivity is started, and LeadActivity otherwise. NEW_TASK is
            // set because it must appear over the settings screen that has just covered this one.
            Intent intent = new Intent(this, PermissionsUtil.isOPPO(this) ? OppoLeadActivity.class : LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if (notificationStarting) {
            notificationStarting = false;
            Intent intent = new Intent(this, LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if (selfAutoStartup) {
            selfAutoStartup = false;
            // The 500 ms delay gives the settings page a moment to come up before the guide is
            // shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionsUtil.showPermissionGuide(VivoPermissionsSupportActivity.this);
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPermissionsViews() {
        permissionItemInfoList = PermissionsUtil.getVivoPermissionSupportData(getApplicationContext());
        // The RecyclerView is set up only when something is missing. An empty list leaves the
        // adapter null for onResume to handle.
        if (permissionItemInfoList.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            settingRv.setLayoutManager(layoutManager);
            permissionRvAdapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissionItemInfoList);

            //设置头部
            permissionRvAdapter.addHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.setOnItemClickListener(this);
            settingRv.setAdapter(permissionRvAdapter);
        }
    }

    /**
     * Asks the user to confirm they added the app to the whitelist. The dialog cannot be
     * cancelled, so one button must be chosen. Confirming stores "application_details_settings" as
     * true and removes the APPLICATION_DETAILS_SETTINGS item. Declining leaves the item in the
     * list.
     */
    private void showWhitePermissionsListDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.while_dialog_title)
                .setMessage(R.string.while_dialog_message)
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(VivoPermissionsSupportActivity.this, "application_details_settings", true);
                        refreshPermissionAdapter("APPLICATION_DETAILS_SETTINGS");

                    }

                })
                .setNegativeButton(R.string.while_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void showOverlayDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("悬浮窗管理")
                .setMessage("开启悬浮窗才能正常使用功能")
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(VivoPermissionsSupportActivity.this, "Settings.ACTION_MANAGE_OVERLAY_PERMISSION", true);
                        refreshPermissionAdapter("Settings.ACTION_MANAGE_OVERLAY_PERMISSION");
                    }

                })
                .setNegativeButton(R.string.while_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * count + "" passes a String. TextView.setText(int) would instead treat the number as a string
     * resource id and fail to find it. The view is inflated with no parent so it can be handed to
     * the adapter as a header.
     */
    private View initHeaderView(int count) {
        View headerView = getLayoutInflater().inflate(R.layout.permissions_header, null, false);
        TextView tvTitle = headerView.findViewById(R.id.tv_title);
        tvTitle.setText(count + "");
        return headerView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (an interrupted request) maps to -1, which matches no case. Only
        // the first result is checked. For the request {CALL_PHONE, READ_PHONE_STATE}, granting
        // CALL_PHONE removes only the CALL_PHONE item, whatever happened to the others. The
        // request code is not checked, because every request here uses 100.
        switch (grantResults.length == 0 ? -1 : grantResults[0]) {
            case PackageManager.PERMISSION_GRANTED:
                refreshPermissionAdapter(permissions[0]);
                break;
            // A denial does nothing, so the item stays for the user to try again.
            case PackageManager.PERMISSION_DENIED:
        }

    }

    /**
     * 删除指定权限并更新RV
     */
    private void refreshPermissionAdapter(String permissions) {
        // Removing while looping over the list itself would throw ConcurrentModificationException,
        // so a copy is walked instead. Every entry with a matching permission is removed. If none
        // matches, the list is unchanged but the header is still rebuilt.
        List<PermissionItemInfo> info = new ArrayList<>(permissionItemInfoList);
        //遍历副本，从原集合中删除元素
        for (PermissionItemInfo itemInfo : info) {
            if (TextUtils.equals(itemInfo.getPermission(), permissions)) {
                permissionItemInfoList.remove(itemInfo);
            }
        }
        // The adapter is null when the list was already empty in onCreate.
        if (permissionRvAdapter != null){
            permissionRvAdapter.setHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.notifyDataSetChanged();
        }
        if (permissionItemInfoList.size() <= 0) {
            finish();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Order matters. APPLICATION_DETAILS_SETTINGS takes this first branch only while overlay
        // permission is missing, and then it just arms the overlay guide. The later
        // APPLICATION_DETAILS_SETTINGS branch, with its auto-start dialog, is reached only once
        // overlay permission is granted.
        if ((permissionItemInfoList.get(position).getPermission()).equals("APPLICATION_DETAILS_SETTINGS") && !PermissionsUtil.checkOverlayPermission(this)) {
            overlayStarting = true;
        }
        else if ((permissionItemInfoList.get(position).getPermission()).equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            VivoUtils.applyVivoPermission(this);
            // Set after VivoUtils.applyVivoPermission. That call returns before this activity
            // pauses, so onPause still sees the flag when the next screen covers this one.
            overlayStarting = true;
        } else if ((permissionItemInfoList.get(position).getPermission()).equals("android.settings.action.MANAGE_WRITE_SETTINGS")) {
            // Set before startActivity, so the flag is already true when onPause runs. The
            // "package:" URI opens the write-settings page for this app only.
            overlayStarting = true;
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } else if ((permissionItemInfoList.get(position).getPermission()).equals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")) {
            // Its onPause follow-up is always LeadActivity, with no OPPO check.
            notificationStarting = true;
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));

        } else if ((permissionItemInfoList.get(position).getPermission()).equals(Manifest.permission.CALL_PHONE)) {
            // If CALL_PHONE is already granted, nothing happens, and the item stays until the next
            // onResume fetch drops it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    permissions = new String[]{Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ANSWER_PHONE_CALLS,
                    };
                }
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
        }
        else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissionItemInfoList.get(position).getPermission())) {
            // Arming this before the dialog means the permission guide appears 500 ms after the
            // next pause. Every button then ends in the whitelist confirmation dialog, which is
            // where the item is actually removed.
            selfAutoStartup = true;
            com.yanzhenjie.alertdialog.AlertDialog.newBuilder(this)
                    .setCancelable(false)
                    .setTitle("自启动权限申请")
                    .setMessage("为了保证来电秀正常使用，请先授予自启动权限！(部分手机可能需要去i管家---->软件管家那里开启！)")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's system permission settings page through
                            // AndPermission.
                            AndPermission.permissionSetting(VivoPermissionsSupportActivity.this).execute();
                            showWhitePermissionsListDialog(VivoPermissionsSupportActivity.this);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showWhitePermissionsListDialog(VivoPermissionsSupportActivity.this);
                        }
                    })
                    .setNeutralButton("去i管家开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getLaunchIntentForPackage returns null when that package is not
                            // installed, in which case only the confirmation dialog is shown.
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                            if (intent != null) {
                                startActivity(intent);
                            }
                            showWhitePermissionsListDialog(VivoPermissionsSupportActivity.this);
                        }
                    })
                    .show();
        } else if (TextUtils.equals(Manifest.permission.READ_CONTACTS, permissionItemInfoList.get(position).getPermission())) {
            if (ContextCompat.checkSelfPermission(this, permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {permissionItemInfoList.get(position).getPermission()
                };
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
        }else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionItemInfoList.get(position).getPermission())) {
            if (ContextCompat.checkSelfPermission(this, permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {permissionItemInfoList.get(position).getPermission()
                };
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
        } else if (ContextCompat.checkSelfPermission(this, permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permissionItemInfoList.get(position).getPermission()}, 100);
        }
    }


}
