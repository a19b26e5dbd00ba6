// Stand-in for com.yanzhenjie.alertdialog's AlertDialog: only the members this app calls. The
// builder hands everything on to android.app.AlertDialog.Builder.
package com.yanzhenjie.alertdialog;

import android.content.Context;
import android.content.DialogInterface;

public final class AlertDialog {

    private AlertDialog() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Unlike the yanzhenjie library, which draws a Material-style dialog on every Android version,
     * this stub builds the framework android.app.AlertDialog, so the dialog takes the device's own
     * look.
     */
    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        private Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(text, listener);
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
