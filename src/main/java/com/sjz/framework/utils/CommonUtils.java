package com.sjz.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Toasts, screen starts and the plain confirm / notice dialogs.
 */
public class CommonUtils {

    /** The dialogs made here that are still open. */
    private static final List<DialogInterface> dialogs = new ArrayList<DialogInterface>();

    public static void showMessage(String msg, Context context) {
        ToastUtil.show(context, msg);
    }

    public static void showMessage(int msgRes, Context context) {
        ToastUtil.show(context, msgRes);
    }

    /** Starts cls with the bundle as extras; anim: fade between the screens. */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle, boolean anim) {
        Intent intent = intent(context, cls, bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        transition(context, anim);
    }

    public static void startActivityForResult(Activity activity, int requestCode, Class<?> cls, Bundle bundle,
            boolean anim) {
        activity.startActivityForResult(intent(activity, cls, bundle), requestCode);
        transition(activity, anim);
    }

    /** The result comes back to the fragment's onActivityResult. */
    public static void fragmentStartActivityForResult(Fragment fragment, int requestCode, Class<?> cls,
            Bundle bundle, boolean anim) {
        fragment.startActivityForResult(intent(fragment.getActivity(), cls, bundle), requestCode);
        transition(fragment.getActivity(), anim);
    }

    private static Intent intent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    private static void transition(Context context, boolean anim) {
        if (anim && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /** A confirm dialog: 确定 runs ok, 取消 just closes. */
    public static void createTipDialog(Context context, String title, String msg, DialogInterface.OnClickListener ok) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", ok)
                .setNegativeButton("取消", null).setCancelable(true));
    }

    /** A notice with the single button 确定, which only it closes. */
    public static void createSingleDialog(Context context, String title, String msg,
            DialogInterface.OnClickListener ok) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", ok)
                .setCancelable(false));
    }

    private static void show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialogs.remove(d);
            }
        }).create();
        dialogs.add(dialog);
        dialog.show();
    }

    /** Closes every dialog made here that is still open. */
    public static void dismissCreateDialog() {
        for (DialogInterface d : new ArrayList<DialogInterface>(dialogs)) {
            try {
                d.dismiss();
            } catch (RuntimeException e) {
                // its window is already gone with its activity
            }
        }
        dialogs.clear();
    }
}
