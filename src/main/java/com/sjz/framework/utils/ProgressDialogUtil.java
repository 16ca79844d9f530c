package com.sjz.framework.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog: showing a new one closes the previous one.
 */
public class ProgressDialogUtil {

    private static ProgressDialog dialog;

    /** Cancelable by the back key, not by touching outside. */
    public static void showProgress(Context context, int msgRes) {
        showProgress(context, msgRes, true, false);
    }

    public static void showProgress(Context context, int msgRes, boolean cancelable, boolean cancelOnTouchOutside) {
        dismissProgress();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(msgRes));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    /** Closes the dialog if one is showing; nothing happens otherwise. */
    public static void dismissProgress() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException e) {
                // its window is already gone with its activity
            }
            dialog = null;
        }
    }
}
