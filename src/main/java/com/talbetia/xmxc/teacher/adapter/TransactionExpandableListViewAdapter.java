/*
 * Feeds an expandable list of transaction periods: each group is a TransactionBean drawn as a row
 * with amount, date range, status and an expand arrow, and its children are TransactionBeanInfo
 * entries kept in a map keyed by group position. ExpandTreeView calls getTreeHeaderState and
 * configureTreeHeader to drive a pinned header that repeats the group data. The list and map are
 * stored by reference from the constructor, so map key n must hold the children of groupList
 * element n.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonViewHolder;
import com.sjz.framework.utils.TimeUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.TransactionBean;
import com.talbetia.xmxc.teacher.bean.TransactionBeanInfo;
import com.talbetia.xmxc.teacher.view.ExpandTreeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionExpandableListViewAdapter extends BaseExpandableListAdapter implements
        ExpandTreeView.IphoneTreeHeaderAdapter {

    private List<TransactionBean> groupList;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<TransactionBeanInfo>> children = new HashMap<Integer, List<TransactionBeanInfo>>();

    private LayoutInflater mInflater;

    public TransactionExpandableListViewAdapter(Context context, List<TransactionBean> groupList,
            Map<Integer, List<TransactionBeanInfo>> children) {
        this.groupList = groupList;
        this.children = children;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Looks the child list up by group position and relies on being asked only for positions below
     * getChildrenCount for that group.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, and with hasStableIds returning true the list treats a position as
     * the identity of a row, so reordering groups or children changes which id a row has.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition) == null ? 0 : children.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the root of adapter_transaction
            // are not applied.
            convertView = mInflater.inflate(R.layout.adapter_transaction, null);
        }
        TransactionBeanInfo bean = (TransactionBeanInfo) getChild(groupPosition, childPosition);
        TextView tv_transaction_type_name = CommonViewHolder.get(convertView, R.id.tv_transaction_type_name);
        TextView time = CommonViewHolder.get(convertView, R.id.tv_transaction_time);
        TextView money = CommonViewHolder.get(convertView, R.id.tv_transaction_amount);
        money.setText(bean.getAmount());
        // Child rows show the time to the minute; group rows use the default date2Str format.
        time.setText(TimeUtil.date2Str(bean.getCreateDate(), "yyyy-MM-dd HH:mm"));
        tv_transaction_type_name.setText(bean.getMessage());
        return convertView;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_transaction_head, null);
        }
        TransactionBean bean = groupList.get(groupPosition);
        TextView status = CommonViewHolder.get(convertView, R.id.status);
        TextView time = CommonViewHolder.get(convertView, R.id.time);
        TextView money = CommonViewHolder.get(convertView, R.id.money);
        money.setText(bean.getAmount());
        time.setText(TimeUtil.date2Str(bean.getStartDate()) + "  至  " + TimeUtil.date2Str(bean.getEndDate()));
        status.setText(bean.getStatusStr());

        ImageView arrow = CommonViewHolder.get(convertView, R.id.arrow);
        // Set on every bind because a recycled group view may come from a group in the other
        // state.
        if (isExpanded) {
            arrow.setImageResource(R.drawable.arrow_down1);
        } else {
            arrow.setImageResource(R.drawable.arrow_right);
        }

        return convertView;
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // Worked example: a group with 3 children gives 2 for childPosition 2, its last row, 1 for
        // 0 or 1, and 0 for -1; the last-child test runs first, so a group with no children gives
        // 2 for -1.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            // header pushed up
            return 2;
        } else if (childPosition == -1) {
            // header gone
            return 0;
        } else {
            // header visible
            return 1;
        }
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Fills the pinned header with the same fields as getGroupView, except that the amount
        // goes through string concatenation and the date range is joined by 至 without spaces.
        TransactionBean bean = groupList.get(groupPosition);
        TextView status = CommonViewHolder.get(header, R.id.status);
        TextView time = CommonViewHolder.get(header, R.id.time);
        TextView money = CommonViewHolder.get(header, R.id.money);
        money.setText(bean.getAmount() + "");
        time.setText(TimeUtil.date2Str(bean.getStartDate()) + "至" + TimeUtil.date2Str(bean.getEndDate()));
        status.setText(bean.getStatusStr());
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {

    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        return 0;
    }

}
