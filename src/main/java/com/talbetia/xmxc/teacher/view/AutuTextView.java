/*
 * Text view that cycles through ad names, showing each for duration milliseconds before swapping.
 * start loads the out and in animations, so it must run before setList or the timer, since run and
 * onAnimationEnd use them. The view itself is the posted Runnable: run plays the out animation,
 * its end sets the next name and plays the in animation, and the in animation's end posts run
 * again.
 */
package com.talbetia.xmxc.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.MessageAd;
import com.talbetia.xmxc.teacher.util.OtherUtils;

import java.util.List;

public class AutuTextView extends TextView implements Animation.AnimationListener,
        Runnable {
    Animation inAnim;
    Animation outAnim;
    private int duration = 3000;
    private List<MessageAd> list;
    private int nextIndex;

    public AutuTextView(Context context) {
        super(context);
    }

    public AutuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutuTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void start(List<MessageAd> list) {
        outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
        inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
        inAnim.setAnimationListener(this);
        outAnim.setAnimationListener(this);
        this.list = list;
        if (list.size() > 0) {
            // nextIndex keeps growing and the modulo wraps it, so with three names it shows
            // indices 0, 1, 2, then 0.
            setText(OtherUtils.getTag2String(getContext(), list.get(nextIndex++
                    % list.size()).getName()));
        }
        postDelayed(this, duration);
    }

    public void setList(List<MessageAd> list) {
        this.list = list;
        if (list.size() > 0) {
            // Drops any pending run so only one timer is queued; an empty list leaves the old
            // text, index and timer as they are.
            removeCallbacks(this);
            postDelayed(this, duration);
            nextIndex = 0;
            setText(OtherUtils.getTag2String(getContext(), list.get(nextIndex++
                    % list.size()).getName()));
        }
    }

    @Override
    public void run() {
        startAnimation(outAnim);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the cycle so no run fires after the view leaves the window.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (inAnim == animation) {
            removeCallbacks(this);
            postDelayed(this, duration);
        } else {
            if (list.size() > 0) {
                setText(OtherUtils.getTag2String(getContext(), list.get(nextIndex++
                        % list.size()).getName()));
            }
            startAnimation(inAnim);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
