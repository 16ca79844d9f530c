/*
 * checkVersion requests the newest version through BaseHttpManager and handles the reply on the
 * main thread. It compares the server's versionCode with the installed package's. A higher server
 * code opens a dialog that cannot be cancelled, whose two buttons pass UPDATE or QUIT, together
 * with the parsed VersionInfo, to the caller's listener. What happens next is up to that listener;
 * updateApp, for example, opens info.url. getVersionInfo reads the installed version through the
 * application context.
 */
package com.sjz.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.sjz.framework.MyApplication;
import com.sjz.framework.base.BaseHttpManager;
import com.sjz.framework.bean.ReturnEntity;

/** Asks the server for the newest version and offers the update. */
public class VersionManager {

    public enum ClickType {
        UPDATE, QUIT
    }

    public interface VersionClickListener {
        void tipClick(ClickType type, VersionInfo info);
    }

    /**
     * For a server reply, all four fields come from the parsed JSON data; getVersionInfo fills
     * only versionCode and versionName.
     */
    public static class VersionInfo {
        public int versionCode;
        public String versionName;
        public String url;
        public String description;
    }

    /** The installed app's version, or null when it can't be read. */
    public static VersionInfo getVersionInfo() {
        Context ctx = MyApplication.getApplication();
        // A null application context returns null without a package lookup.
        PackageInfo pi = ctx == null ? null : packageInfo(ctx);
        if (pi == null) {
            return null;
        }
        VersionInfo info = new VersionInfo();
        info.versionCode = pi.versionCode;
        info.versionName = pi.versionName;
        return info;
    }

    private static PackageInfo packageInfo(Context ctx) {
        try {
            // Flags 0 asks for the base PackageInfo, which already carries versionCode and
            // versionName.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Fetches the server's version; a newer one opens a dialog whose buttons call the listener.
     * silent = false (a check the user asked for) also tells when the app is up to date or the
     * check failed.
     */
    public static void checkVersion(final Context ctx, String url, final boolean silent,
            final VersionClickListener listener) {
        // The Handler is bound to the main looper, so the reply handling, the dialog and the
        // toasts run on the UI thread.
        BaseHttpManager.getExecute(null, url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The reply is dropped when the activity is finishing, because a dialog or toast
                // shown for it would attach to a closing window.
                if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
                    return;
                }
                ReturnEntity ret = (ReturnEntity) msg.obj;
                // The data is parsed only for a successful ReturnEntity. A null reply, a failed
                // one, or data that does not become a VersionInfo all take the failure branch
                // below.
                Object o = ret != null && ret.isSucces() ? Handler_Json.JsonToBean(VersionInfo.class, ret.getData()) : null;
                if (!(o instanceof VersionInfo)) {
                    if (!silent) {
                        // The server's own message takes precedence over the fixed fallback text.
                        Toast.makeText(ctx, ret != null && ret.getMessage() != null ? ret.getMessage() : "检查更新失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                VersionInfo info = (VersionInfo) o;
                PackageInfo pi = packageInfo(ctx);
                // Only a strictly greater code counts: with 12 installed, a server 12 is up to
                // date and a server 13 opens the dialog. If the installed package cannot be read,
                // no dialog is shown.
                if (pi != null && info.versionCode > pi.versionCode) {
                    showDialog(ctx, info, listener);
                } else if (!silent) {
                    Toast.makeText(ctx, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void showDialog(Context ctx, final VersionInfo info, final VersionClickListener listener) {
        // Because the dialog cannot be cancelled, the back key does not close it and one of the
        // two buttons must be pressed. A missing description shows as an empty message.
        new AlertDialog.Builder(ctx).setTitle("发现新版本 V" + info.versionName)
                .setMessage(info.description == null ? "" : info.description).setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.tipClick(ClickType.UPDATE, info);
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.tipClick(ClickType.QUIT, info);
                    }
                }).show();
    }

    /** Hands the download URL to Android. */
    public static void updateApp(Context ctx, VersionInfo info) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
