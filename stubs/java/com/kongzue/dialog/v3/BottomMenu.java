// Stand-in for the Kongzue DialogV3 BottomMenu: only the members this app calls. A plain dialog
// docked at the bottom of the screen with an optional title and one row per entry.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;

/**
 * Unlike Kongzue's BottomMenu, this stub adds no cancel button and ignores DialogSettings style
 * and theme; the dialog closes through an entry, a tap outside or back, since a framework Dialog
 * is cancelable by default.
 */
public class BottomMenu {

    private final Dialog dialog;
    private final TextView titleView;

    private BottomMenu(AppCompatActivity activity, final String[] menuList, final OnMenuItemClickListener listener) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextColor(Color.GRAY);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        for (int i = 0; i < menuList.length; i++) {
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(menuList[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(Color.BLACK);
            item.setTextSize(16);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClick(menuList[index], index);
                }
            });
            root.addView(item);
        }

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static BottomMenu show(AppCompatActivity context, String[] menuList, OnMenuItemClickListener listener) {
        BottomMenu bottomMenu = new BottomMenu(context, menuList, listener);
        bottomMenu.dialog.show();
        return bottomMenu;
    }

    /**
     * Shows the title above the entries; may be called after show.
     */
    public BottomMenu setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }
}
