/*
 * Lists the remaining steps from PermissionsUtil.getOppoPermissionSupportData under a header
 * showing how many are left. A tap either opens a system or vendor screen, or checks access
 * directly. A step judged done is saved in PreferencesHelper and removed through
 * refreshPermissionAdapter, which updates the header and finishes the activity once the list is
 * empty. onResume reloads the list each time the user returns. onPause acts on flags set by
 * onItemClick after a settings screen covers this one, by launching LeadActivity or a guide.
 */
package com.example.telshow.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.telshow.R;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.floatwindowpermission.rom.OppoUtils;
import com.example.telshow.util.ContactsUtil;
import com.example.telshow.util.MobileUtils;
import com.example.telshow.util.PermissionsUtil;
import com.example.telshow.view.adapter.PermissionRvAdapter;

import java.util.ArrayList;
import java.util.List;

public class OppoPermissionsSupportActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    RecyclerView settingRv;
    ImageView ivBack;

    /**
     * The same list object is handed to the adapter; onResume and refreshPermissionAdapter change
     * its contents instead of replacing it, then call notifyDataSetChanged.
     */
    private List<PermissionItemInfo> permissionItemInfoList;
    /**
     * Null when the first load returned no items; onResume and refreshPermissionAdapter test for
     * that.
     */
    PermissionRvAdapter permissionRvAdapter;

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
        // Reloaded on every resume, so steps finished in a settings screen drop out when the user
        // comes back.
        List<PermissionItemInfo> permissionsList = PermissionsUtil.getOppoPermissionSupportData(getApplicationContext());
        // The list is refilled only when an adapter exists; otherwise it keeps its first, empty
        // contents.
        if (permissionRvAdapter != null){
            permissionItemInfoList.clear();
            permissionItemInfoList.addAll(permissionsList);
            // Swaps the header for one showing the new count, e.g. 4 remaining items gives a
            // header text of 4.
            permissionRvAdapter.setHeaderView(initHeaderView(permissionsList.size()));
            permissionRvAdapter.notifyDataSetChanged();
        }
        // An empty list closes the screen, including the first resume after initPermissionsViews
        // found nothing.
        if (permissionItemInfoList.size() <= 0) finish();
    }

    /**
     * Set in onItemClick just before another screen takes over; onPause reads each flag and clears
     * it once it acts.
     */
    private boolean overlayStarting = false;
    private boolean notificationStarting;
    private boolean selfAutoStartup;
    @Override
    protected void onPause() {
        super.onPause();
        // A pending overlay flag launches LeadActivity only on API 20 and 21 (above KITKAT, up to
        // LOLLIPOP); on any other version the flag is left set.
        if (overlayStarting && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            overlayStarting = false;
            Intent intent = new Intent(this, LeadActivity.class);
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
            // The guide runs 500 ms after this pause, through a new Handler on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionsUtil.showPermissionGuide(OppoPermissionsSupportActivity.this);
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPermissionsViews() {
        //recyclerView
        permissionItemInfoList = PermissionsUtil.getOppoPermissionSupportData(getApplicationContext());
        if (permissionItemInfoList.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            settingRv.setLayoutManager(linearLayoutManager);
            permissionRvAdapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissionItemInfoList);
            // Added once here; later updates replace this header with setHeaderView instead of
            // adding another.
            permissionRvAdapter.addHeaderView(initHeaderView(permissionItemInfoList.size()));
            //设置Item的点击功能
            permissionRvAdapter.setOnItemClickListener(this);
            settingRv.setAdapter(permissionRvAdapter);
        }
    }

    /**
     * Shown after jumpSafeActivity. Confirming marks application_details_settings as done and
     * removes the APPLICATION_DETAILS_SETTINGS item, while the negative button leaves it listed.
     * Because the dialog cannot be cancelled, the user must pick a button.
     */
    private void showWhitePermissionsListDialog(Context ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.while_dialog_title)
                .setMessage(R.string.while_dialog_message)
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(OppoPermissionsSupportActivity.this, "application_details_settings", true);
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

    private void showOverlayDialog(Context ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle("悬浮窗管理")
                .setMessage("开启悬浮窗才能正常使用功能")
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PreferencesHelper.putBoolean(OppoPermissionsSupportActivity.this, "Settings.ACTION_MANAGE_OVERLAY_PERMISSION", true);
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

    private View initHeaderView(int sum) {
        // Inflated without a parent, so each count update builds a new header view.
        View view = getLayoutInflater().inflate(R.layout.permissions_header, null, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(sum + "");
        return view;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Removes every list item whose permission string equals the first requested
            // permission.
            refreshPermissionAdapter(permissions[0]);
        } else if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
        }
    }

    private void refreshPermissionAdapter(String permission) {
        // Loops over a copy so items can leave the real list without a
        // ConcurrentModificationException; every matching item is removed, so duplicates go too.
        List<PermissionItemInfo> tmpList = new ArrayList<>(permissionItemInfoList);
        for (PermissionItemInfo permission_item : tmpList) {
            if (TextUtils.equals(permission_item.getPermission(), permission)) permissionItemInfoList.remove(permission_item);
        }
        if (permissionRvAdapter != null) {
            permissionRvAdapter.setHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.notifyDataSetChanged();
        }
        // E.g. removing the last of 1 item updates the header to 0, then finishes.
        if (permissionItemInfoList.size() <= 0) finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Branches are tested in order, so an APPLICATION_DETAILS_SETTINGS tap only sets the
        // overlay flag while overlay access is missing; the later branch that opens
        // jumpSafeActivity is reached only once it is granted.
        if (permissionItemInfoList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")
                && !PermissionsUtil.checkOverlayPermission(OppoPermissionsSupportActivity.this)) {
            overlayStarting = true;
        } else if (permissionItemInfoList.get(position).getPermission().equals("android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
            OppoUtils.applyOppoPermission(OppoPermissionsSupportActivity.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                overlayStarting = true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    overlayStarting = false;
                    Intent intent = new Intent(this, LeadActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    overlayStarting = true;
                }
            }
        } else if (permissionItemInfoList.get(position).getPermission().equals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")) {
            notificationStarting = true;
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else if (permissionItemInfoList.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)) {
            // This step counts as done only if a non-empty device id is read; a null manager, an
            // exception or an empty id leaves the item listed.
            String deviceId = null;
            try {
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm!= null){
                    deviceId = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(deviceId)) {
                PreferencesHelper.putBoolean(OppoPermissionsSupportActivity.this, "oppo_permission_call_phone", true);
                refreshPermissionAdapter(Manifest.permission.CALL_PHONE);
            }
        } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissionItemInfoList.get(position).getPermission())){
            MobileUtils.jumpSafeActivity(this);
            selfAutoStartup = true;
            showWhitePermissionsListDialog(this);
        } else if (TextUtils.equals(Manifest.permission.READ_CONTACTS, permissionItemInfoList.get(position).getPermission())){
            // A non-null contact group list counts as access; null leaves the item listed.
            if (ContactsUtil.getContactGroupList(this) != null) {
                PreferencesHelper.putBoolean(OppoPermissionsSupportActivity.this, "oppo_permission_contacts", true);
                refreshPermissionAdapter(Manifest.permission.READ_CONTACTS);
            }
        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionItemInfoList.get(position).getPermission())){
            // The storage step is marked done on any tap, with no check made.
            try {
                PreferencesHelper.putBoolean(OppoPermissionsSupportActivity.this, "oppo_permission_storage", true);
                refreshPermissionAdapter(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
