/*
 * Base class for the picker popups. It builds a vertical layout with a button bar above a
 * horizontal row of wheels and wraps it in a full-width, focusable PopupWindow; subclasses add
 * their wheels with addWheel(). Cancel only dismisses. Confirm dismisses and then calls the
 * subclass's onConfirm, which reads the wheel values.
 */
package com.sjz.framework.view.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom popup with a 取消/确定 bar above a row of NumberPicker wheels. It holds its PopupWindow rather than
 * extending it, so showAtLocation(findViewById(..), ..) has one candidate.
 */
abstract class PickerPopup {

    protected final Context context;
    private final LinearLayout wheels;
    private final PopupWindow popup;

    PickerPopup(Context context) {
        LinearLayout root = new LinearLayout(context);
        // The last argument makes the popup focusable, so it receives key events, and together
        // with setOutsideTouchable a touch outside dismisses it.
        popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("取消", v -> dismiss()));
        // A zero-width spacer with weight 1 pushes the confirm button to the right end.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(button("确定", v -> {
            dismiss();
            onConfirm();
        }));
        root.addView(bar);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(wheels);
        // A background drawable is set because PopupWindow relies on it to handle outside touches
        // and the back key.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    private TextView button(String text, View.OnClickListener l) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#037BFF"));
        tv.setTextSize(17);
        // 12 dp in pixels, truncated: at density 2.625 this gives 31.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setOnClickListener(l);
        return tv;
    }

    NumberPicker addWheel() {
        NumberPicker p = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's text field from taking focus and opening
        // the keyboard.
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 splits the row evenly among the wheels.
        wheels.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    static int clamp(int v, int min, int max) {
        // For example, clamp(35, 1, 30) is 30 and clamp(-1, 0, 4) is 0.
        return Math.max(min, Math.min(max, v));
    }

    abstract void onConfirm();
}
