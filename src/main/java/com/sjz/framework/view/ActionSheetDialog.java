/*
 * Builds its whole view tree in code: a Dialog without a title whose window is transparent, full
 * width and aligned to the bottom. The window holds a white scrolling column of option rows above
 * a separate cancel row. addSheetItems may be called more than once; row numbers keep counting
 * across calls through the count field, and every call resizes the scroll area. The setters return
 * this so calls can be chained, and show() displays the dialog.
 */
package com.sjz.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/** iOS-style sheet of choices at the bottom of the screen; items are numbered from 1. */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout items;
    private final ScrollView scroll;
    /**
     * Number of rows added so far. The next row gets count + 1, and any row numbered above 1 gets
     * a divider before it.
     */
    private int count;

    public ActionSheetDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8 dp of padding around the sheet, which is also used as the gap above the cancel row.
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);
        scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(items);
        root.addView(scroll);
        // Cancel sits outside the scroll view, so it stays visible however many rows are added.
        TextView cancel = item("取消", Color.BLACK);
        cancel.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = pad;
        root.addView(cancel, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        Window w = dialog.getWindow();
        // A transparent window background lets the padding show as gaps between the white blocks
        // instead of the dialog's default frame.
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A sheet that closes on back and on a touch outside. */
    public static ActionSheetDialog getDefaultDialog(Context context) {
        return new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true);
    }

    /**
     * Returns the same instance, so calls can read as a builder chain.
     */
    public ActionSheetDialog builder() {
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Adds one row per text; a tap closes the sheet and reports the row's number (from 1). */
    public ActionSheetDialog addSheetItems(List<String> texts, final OnSheetItemClickListener listener) {
        for (String text : texts) {
            // which is captured for each row, so every listener reports its own number. For
            // example, adding 2 texts and then 3 more gives rows 1 to 5.
            final int which = ++count;
            if (which > 1) {
                View line = new View(context);
                line.setBackgroundColor(Color.LTGRAY);
                items.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView tv = item(text, Color.parseColor("#037BFF"));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes even when the listener is null.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(which);
                    }
                }
            });
            items.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        // Caps the scroll area at half the screen height, counting 49 dp per row for the 48 dp row
        // plus its divider. For example, at density 2 on a 1600 px screen the cap is 800 and each
        // row counts 98 px. Nine rows (882) fix the height at 800, while eight rows (784) wrap
        // their content.
        int max = context.getResources().getDisplayMetrics().heightPixels / 2;
        scroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                count * dp(49) > max ? max : ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Shared by the option rows and the cancel row: 18 sp centred text with no background and no
     * click handling of its own.
     */
    private TextView item(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(int v) {
        // Converts dp to pixels rounded to the nearest pixel: 49 at density 1.5 is 73.5, plus 0.5
        // gives 74.
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
