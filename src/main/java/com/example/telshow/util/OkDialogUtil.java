package com.example.telshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.example.telshow.AdsView;
import com.example.telshow.R;

public class OkDialogUtil {

    public static void showOkDialog(Context context) {

        // Inflated without a parent, so the dialog supplies the layout parameters when the view is
        // set.
        View inflate = LayoutInflater.from(context).inflate(R.layout.set_ok, null, false);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(inflate).create();
        AdsView.refreshAd(context, (FrameLayout) inflate.findViewById(R.id.flt_container), new AdsView.OnAdListener() {
            @Override
            public void onAdClick() {
            }
        });

        inflate.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons release the ad and then dismiss. Dismissal also fires the dismiss
                // listener, so destroyNative runs twice when a button closes the dialog.
                AdsView.destroyNative();
                dialog.dismiss();
            }
        });

        inflate.findViewById(R.id.set_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsView.destroyNative();
                dialog.dismiss();
            }
        });

        // Back press and outside touch close the dialog too; the ad is released then as well.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                AdsView.destroyNative();
            }
        });
        // Shown only after every listener is attached, so each close path releases the ad.
        dialog.show();
    }

    /**
     * Asks before leaving: 确定 finishes the activity, 取消 only closes the dialog.
     */
    public static void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("退出")
                .setMessage("确定要退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before finish so the dialog's window is not left attached to
                        // the finishing activity.
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
