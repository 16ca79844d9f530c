/*
 * A ViewGroup that measures and places its visible children in rows. It starts a new row when the
 * next child's width plus its margins would go past the content width. onMeasure and onLayout both
 * walk the children in order with the same wrapping rule, but onMeasure uses the width from the
 * measure spec and onLayout the width actually assigned. GONE children take no space. The
 * layout-params overrides give every child MarginLayoutParams, which is what lets the margins be
 * read.
 */
package com.sjz.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, starting a new row when one doesn't fit. */
public class CustomFlowLayout extends ViewGroup {

    public CustomFlowLayout(Context context) {
        super(context);
    }

    public CustomFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width sets no limit, so every child stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Measured with zero width used, so each child's spec depends only on the parent spec,
            // the padding and its own margins, not on the row it lands in.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int[] m = margins(child);
            int cw = child.getMeasuredWidth() + m[0] + m[2];
            int ch = child.getMeasuredHeight() + m[1] + m[3];
            // lineWidth > 0 keeps a child that is wider than maxWidth on a row of its own rather
            // than wrapping onto an empty row. Example: with maxWidth 300 and children 120, 120
            // and 100 wide, the first two make 240, adding the third makes 340, so the third
            // starts row two. The width is then 240 and the height is the sum of both row heights.
            if (lineWidth > 0 && lineWidth + cw > maxWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        // Adds the last row, which the loop never adds into the totals.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size within an AT_MOST limit and returns the spec's size
        // under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge of the content area in this view's own coordinates.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int[] m = margins(child);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // The same guard as in onMeasure: a child that would be first on its row never wraps.
            if (x > getPaddingLeft() && x + m[0] + cw + m[2] > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The child's bounds start inside its left and top margins, and its full margin box
            // moves x forward.
            child.layout(x + m[0], y + m[1], x + m[0] + cw, y + m[1] + ch);
            x += m[0] + cw + m[2];
            lineHeight = Math.max(lineHeight, ch + m[1] + m[3]);
        }
    }

    private static int[] margins(View child) {
        LayoutParams lp = child.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams mp = (MarginLayoutParams) lp;
            return new int[] { mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin };
        }
        // Params that are not MarginLayoutParams count as zero margins on all four sides.
        return new int[4];
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children declared in XML get their layout_margin attributes read into
        // MarginLayoutParams.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
