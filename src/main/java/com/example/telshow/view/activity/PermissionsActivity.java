/*
 * Shows the permissions the app still lacks as a list, with a header giving their count, and lets
 * the user grant each one by tapping its row. The list comes from
 * PermissionsUtil.getPermissionsData; the adapter is given that same list, and the activity then
 * changes it in place. A tap either sends a runtime permission request or opens a system settings
 * screen. A granted result or a confirmed dialog removes the matching rows through
 * refreshPermissionAdapter, and onResume reloads the whole list. Flags set in onItemClick are read
 * once in onPause to open a guide over the settings screen, and the activity finishes when no rows
 * remain.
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
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.telshow.R;
import com.example.telshow.bean.PermissionItemInfo;
import com.example.telshow.dao.PreferencesHelper;
import com.example.telshow.util.MobileUtils;
import com.example.telshow.util.PermissionsUtil;
import com.example.telshow.view.adapter.PermissionRvAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's row click listener, so onItemClick receives positions in
 * permissionItemInfoList.
 */
public class PermissionsActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    ImageView ivBack;

    RecyclerView settingRv;
    PermissionRvAdapter permissionRvAdapter;
    /**
     * The same list object handed to the adapter in initPermissionsViews; onResume and
     * refreshPermissionAdapter clear, fill or remove from it rather than replacing it.
     */
    private List<PermissionItemInfo> permissionItemInfoList;

    /**
     * 点击悬浮窗跳转到系统悬浮授权页面时
     */
    private boolean overlayStarting = false;
    /**
     * Set when the notification listener settings screen is opened; onPause reads it once to start
     * LeadActivity.
     */
    private boolean notificationStarting;
    /**
     * Set when the APPLICATION_DETAILS_SETTINGS row opens the vendor screen; onPause reads it once
     * to post the permission guide.
     */
    private boolean selfAutoStartup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        ivBack=findViewById(R.id.iv_back);
        settingRv=findViewById(R.id.setting_rv);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the fetched list is empty no adapter is created, so permissionRvAdapter stays null.
        initPermissionsViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is fetched again on every resume because the user may have granted permissions in
        // system settings meanwhile. If onCreate found zero items, the adapter is null and the
        // refresh is skipped, but the empty list still reaches the size check and the activity
        // finishes on its first resume.
        List<PermissionItemInfo> permissionItemInfos = PermissionsUtil.getPermissionsData(getApplicationContext());
        //部分权限在授权后移除
        if (permissionRvAdapter != null) {
            //获取最新权限数据
            permissionItemInfoList.clear();
            permissionItemInfoList.addAll(permissionItemInfos);
            // The header is rebuilt so its count matches the reloaded list, e.g. 4 items become 3
            // after one grant.
            permissionRvAdapter.setHeaderView(initHeaderView(permissionItemInfos.size()));
            //通知刷新
            permissionRvAdapter.notifyDataSetChanged();
        }
        //没有权限授权了，则关闭该页面
        if (permissionItemInfoList.size() <= 0) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs as the settings screen covers this activity, so the guide activity opens on
        // top of it. Each flag is cleared first so it launches once per tap. OPPO devices get
        // OppoLeadActivity, other devices get LeadActivity.
        if (overlayStarting) {
            overlayStarting = false;
            Intent intent = new Intent(this,
                    PermissionsUtil.isOPPO(this) ? OppoLeadActivity.class : LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if (notificationStarting) {
            notificationStarting = false;
            Intent intent = new Intent(this, LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        //进行权限获取的引导
        if (selfAutoStartup) {
            selfAutoStartup = false;

            // The guide is posted 500 ms after the pause on a Handler for the current thread, not
            // shown at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    PermissionsUtil.showPermissionGuide(PermissionsActivity.this);

                }
            },500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化权限
     */
    private void initPermissionsViews() {
        //获取权限数据
        permissionItemInfoList = PermissionsUtil.getPermissionsData(getApplicationContext());
        //显示列表
        if (permissionItemInfoList.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            settingRv.setLayoutManager(layoutManager);
            // The row layout is item_rv_permission, bound to the shared list.
            permissionRvAdapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissionItemInfoList);
            //添加头部
            permissionRvAdapter.addHeaderView(initHeaderView(permissionItemInfoList.size()));
            //点击监听
            permissionRvAdapter.setOnItemClickListener(this);
            settingRv.setAdapter(permissionRvAdapter);
        }
    }


    /**
     * 应用白名单提示弹窗
     */
    private void showWhitePermissionsListDialog(Context ctx) {
        // Positive stores the "application_details_settings" preference and removes the
        // APPLICATION_DETAILS_SETTINGS row. Negative only dismisses, so the row stays. Not
        // cancelable, so back or an outside tap cannot close it without a choice.
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.while_dialog_title)
                .setMessage(R.string.while_dialog_message)
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //记录已经提示过信息了
                        PreferencesHelper.putBoolean(PermissionsActivity.this, "application_details_settings", true);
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

    /**
     * 悬浮窗权限提示弹窗
     */
    private void showOverlayDialog(Context ctx) {
        // Positive stores a preference under the literal key
        // "Settings.ACTION_MANAGE_OVERLAY_PERMISSION" and removes rows whose permission equals
        // that literal text. Negative leaves the list unchanged.
        new AlertDialog.Builder(ctx)
                .setTitle("悬浮窗管理")
                .setMessage("开启悬浮窗才能正常使用功能")
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //记录已经提示过信息了
                        PreferencesHelper.putBoolean(PermissionsActivity.this, "Settings.ACTION_MANAGE_OVERLAY_PERMISSION", true);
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


    private View initHeaderView(int size) {
        // Inflated with no parent so the adapter can attach it as a header.
        View headerView = getLayoutInflater().inflate(R.layout.permissions_header, null, false);
        TextView headerViewTv = headerView.findViewById(R.id.tv_title);
        // Concatenating with "" turns the count into text, e.g. 3 becomes "3".
        headerViewTv.setText(size + "");
        return headerView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. For the CALL_PHONE group request, granting CALL_PHONE
        // removes that row even if READ_PHONE_STATE was denied. An empty results array, as for a
        // cancelled request, and a denial both leave the list as it is.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //授权成功
            refreshPermissionAdapter(permissions[0]);
        } else if (grantResults.length != 0) {
            //拒绝授权时不做处理
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            }
        }
    }

    /**
     * 刷新权限adapter
     *
     * @param permission string
     */
    private void refreshPermissionAdapter(String permission) {
        // Iterates over a copy so items can be removed from the live list without a
        // ConcurrentModificationException. Every matching entry is removed, and TextUtils.equals
        // tolerates a null permission.
        for (PermissionItemInfo permissionItemInfo : new ArrayList<PermissionItemInfo>(permissionItemInfoList)) {
            if (TextUtils.equals(permissionItemInfo.getPermission(), permission)) {
                //从列表中移除，列表刷新
                permissionItemInfoList.remove(permissionItemInfo);
            }
        }
        if (permissionRvAdapter != null) {
            // The header count and the rows are refreshed together after removal.
            permissionRvAdapter.setHeaderView(initHeaderView(permissionItemInfoList.size()));
            permissionRvAdapter.notifyDataSetChanged();
        }
        if (permissionItemInfoList.size() <= 0) {
            // No permissions remain, so the page closes.
            finish();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // For the APPLICATION_DETAILS_SETTINGS row while overlay permission is missing, nothing is
        // launched here. Only overlayStarting is set, so the next onPause opens the lead activity.
        if (permissionItemInfoList.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")
                && !PermissionsUtil.checkOverlayPermission(this)) {
            overlayStarting = true;
            return;
        }

        if (permissionItemInfoList.get(position).getPermission().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            overlayStarting = true;
            // The package: URI opens the overlay toggle for this app specifically.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivity(intent);

        } else if (permissionItemInfoList.get(position).getPermission().equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
            // Write settings also sets overlayStarting, so the same lead activity follows the
            // settings screen.
            overlayStarting = true;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);

        } else if (permissionItemInfoList.get(position).getPermission().equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) {
            notificationStarting = true;
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);

        } else if (permissionItemInfoList.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                // On API 26 (O) and up, ANSWER_PHONE_CALLS is added to the request. For example,
                // SDK 28 requests three permissions and SDK 25 requests two.
                String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS} :
                        new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

                // Every request uses code 100, and onRequestPermissionsResult does not check the
                // code.
                int REQUESTCODE = 100;// 权限请求码
                ActivityCompat.requestPermissions(this, permissions, REQUESTCODE);

            }

        } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissionItemInfoList.get(position).getPermission())) {
            // The vendor screen is started first. The dialog is created on this activity, so it is
            // waiting when the user returns.
            selfAutoStartup = true;
            MobileUtils.jumpSafeActivity(this);
            showWhitePermissionsListDialog(this);

        } else if (TextUtils.equals(Manifest.permission.READ_CONTACTS, permissionItemInfoList.get(position).getPermission())) {
            // Rows already granted are not requested again, so a tap on them does nothing.
            if (ContextCompat.checkSelfPermission(this, permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {

                String[] permissions = new String[]{permissionItemInfoList.get(position).getPermission()};
                int REQUESTCODE = 100;// 权限请求码
                ActivityCompat.requestPermissions(this, permissions, REQUESTCODE);
            }

        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionItemInfoList.get(position).getPermission())) {
            if (ContextCompat.checkSelfPermission(this, permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {

                String[] permissions = new String[]{permissionItemInfoList.get(position).getPermission()};
                int REQUESTCODE = 100;// 权限请求码
                ActivityCompat.requestPermissions(this, permissions, REQUESTCODE);
            }

        } else if (ContextCompat.checkSelfPermission(this, permissionItemInfoList.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
            // Fallback for any other runtime permission string. The request is sent only when that
            // permission is not yet granted.
            int REQUESTCODE = 100;// 权限请求码
            ActivityCompat.requestPermissions(this, new String[]{permissionItemInfoList.get(position).getPermission()}, REQUESTCODE);

        }
    }

}
