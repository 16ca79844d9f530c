package com.sjz.framework.view.swipe;

/** Which edge of the list a pull refreshes from. */
public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
