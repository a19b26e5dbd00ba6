package com.example.telshow.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.example.telshow.AdsView;
import com.example.telshow.R;

public class OkDialogUtil {

    public static void showOkDialog(Context context) {

        View inflate = LayoutInflater.from(context).inflate(R.layout.set_ok, null, false);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(inflate).create();
        // The ad is loaded into the dialog's container before showing; the click callback does
        // nothing.
        AdsView.refreshAd(context, (FrameLayout) inflate.findViewById(R.id.flt_container), new AdsView.OnAdListener() {
            @Override
            public void onAdClick() {
            }
        });

        // Both buttons release the native ad before dismissing, so the ad is not kept alive after
        // the dialog closes.
        inflate.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Dismissing by back press or outside touch skips destroyNative.
        dialog.show();
    }
}
