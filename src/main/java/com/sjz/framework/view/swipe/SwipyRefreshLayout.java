/*
 * Lays out its children to fill the padded area and turns vertical drags into edge pulls.
 * onInterceptTouchEvent takes a move away from the child once edgeFor finds a drag past the touch
 * slop at a scroll edge. onTouchEvent then tracks the pull distance, and a release past the
 * threshold sets refreshing and calls the listener with that edge. dispatchDraw paints a bar of
 * colour segments over the children: it grows with the pull, is full width while refreshing, and
 * sits at the top or bottom edge. downY, pulling and distance are shared by the touch methods and
 * drawing; begin resets them on each down, and setRefreshing(false) clears them.
 */
package com.sjz.framework.view.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds one scrolling child. Pulling down while the child is at its top, or up while it is at its
 * end, further than a threshold starts a refresh from that edge; a coloured bar shows the pull and
 * the running refresh.
 */
public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private OnRefreshListener listener;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.BOTH;
    /**
     * Edge of the current pull, null until edgeFor picks one. It stays set after a refresh starts
     * so dispatchDraw knows which edge to draw at.
     */
    private SwipyRefreshLayoutDirection pulling;
    private boolean refreshing;
    /**
     * downY is the y of the last ACTION_DOWN; distance is the pull length in pixels along the
     * chosen edge and is never negative.
     */
    private float downY, distance;
    private int touchSlop, threshold, barHeight;
    /**
     * Bar segment colours, drawn left to right; there is one colour by default.
     */
    private int[] colors = { 0xFF33B5E5 };
    private final Paint paint = new Paint();

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp: at density 2 a pull must pass 128 px to refresh.
        threshold = (int) (64 * density);
        // Bar thickness of 3 dp, which is 6 px at density 2.
        barHeight = (int) (3 * density);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Replaces the whole scheme, and the bar is split into one equal segment per colour. An
        // empty argument leaves no colours, so no segments are drawn.
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i]);
        }
        invalidate();
    }

    /** Shows or ends the refresh; this does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Ending clears the edge and distance, so the bar disappears and the next drag must find
        // an edge again. Starting keeps any edge, so a refresh started here with no pull draws at
        // the top.
        if (!refreshing) {
            pulling = null;
            distance = 0;
        }
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, then gives every child exactly that size less the
        // padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Coordinates are relative to this view, so r - l is its width, and each child fills
            // the padded area.
            getChildAt(i).layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    /** The edge a drag of dy starts a pull from, or null. */
    private SwipyRefreshLayoutDirection edgeFor(float dy) {
        // Only the first child is checked for scrolling; with no child, a pull can start from
        // either edge.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // A downward drag beyond the slop counts when bottom-only pulls are not set and the child
        // cannot scroll further up. Example: slop 8 px, dy 10 px at the list top gives TOP.
        if (dy > touchSlop && direction != SwipyRefreshLayoutDirection.BOTTOM
                && (child == null || !child.canScrollVertically(-1))) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        // An upward drag beyond the slop counts when top-only pulls are not set and the child
        // cannot scroll further down.
        if (dy < -touchSlop && direction != SwipyRefreshLayoutDirection.TOP
                && (child == null || !child.canScrollVertically(1))) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }

    /**
     * Starts a gesture at y and forgets any earlier pull.
     */
    private void begin(float y) {
        downY = y;
        pulling = null;
        distance = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs or the view is disabled, touches pass to the child unchanged.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            begin(ev.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            // Once an edge is chosen, it is kept for the rest of the gesture.
            if (pulling == null) {
                pulling = edgeFor(ev.getY() - downY);
            }
            // Returning true takes the rest of the gesture from the child, so later moves reach
            // onTouchEvent.
            return pulling != null;
        default:
            // Up, cancel and other actions end any pull that was not taken over.
            pulling = null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A down that reaches here because no child took it also starts a gesture, so empty
            // areas can be pulled.
            begin(ev.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - downY;
            if (pulling == null) {
                pulling = edgeFor(dy);
            }
            if (pulling != null) {
                // Measures along the chosen edge and clamps at 0, so dragging back past the start
                // shrinks the bar instead of switching edge. Example: TOP with dy -20 gives 0;
                // BOTTOM with dy -90 gives 90.
                distance = Math.max(0, pulling == SwipyRefreshLayoutDirection.TOP ? dy : -dy);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Only a release past the threshold refreshes. pulling stays set so the bar is drawn
            // at that edge, and the listener gets TOP or BOTTOM, never BOTH.
            if (pulling != null && distance > threshold) {
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh(pulling);
                }
            } else {
                pulling = null;
            }
            // Reset after release; while refreshing, the bar is full width regardless.
            distance = 0;
            break;
        case MotionEvent.ACTION_CANCEL:
            pulling = null;
            distance = 0;
            break;
        }
        // Redraws after every event so the bar follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the bar sits on top of them.
        super.dispatchDraw(canvas);
        // While refreshing the bar is full width; otherwise it is the pull's share of the
        // threshold, capped at 1. Example: width 1080, threshold 128 and distance 64 give 540.
        float w = refreshing ? getWidth() : getWidth() * Math.min(1f, distance / threshold);
        if (w <= 0) {
            return;
        }
        // Only a BOTTOM pull draws along the bottom; TOP or no pull draws at the top.
        float top = pulling == SwipyRefreshLayoutDirection.BOTTOM ? getHeight() - barHeight : 0;
        // The bar is centred, and each colour gets w / colors.length. Example: w 540 with 3
        // colours gives 180 px segments starting at x 270.
        float left = (getWidth() - w) / 2, seg = w / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(left + i * seg, top, left + (i + 1) * seg, top + barHeight, paint);
        }
    }
}
