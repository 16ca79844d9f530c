package com.talbetia.xmxc.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose adapters can describe a pinned group header.
 */
public class ExpandTreeView extends ExpandableListView {

    public interface IphoneTreeHeaderAdapter {
        /** 0: header gone, 1: header visible, 2: header pushed up by the next group. */
        int getTreeHeaderState(int groupPosition, int childPosition);

        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        void onHeadViewClick(int groupPosition, int status);

        int getHeadViewClickStatus(int groupPosition);
    }

    public ExpandTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
