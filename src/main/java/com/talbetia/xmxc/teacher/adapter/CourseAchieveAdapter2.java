/*
 * Draws course result rows like the list-based adapter, but on a plain BaseAdapter that reports a
 * fixed count of three rows. Rows are read from mDatas by position, so the list must hold at least
 * three entries while this adapter is attached.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonViewHolder;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.Achieve;

import java.util.List;

public class CourseAchieveAdapter2 extends BaseAdapter {

	protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<Achieve> mDatas;
    protected final int mItemLayoutId;

    public CourseAchieveAdapter2(Context context, List<Achieve> mDatas, int itemLayoutId)
    {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount()
    {
        // The count ignores mDatas; three rows are always requested.
        return 3;
    }

    @Override
    public Object getItem(int position)
    {
        // No item object is exposed; callers asking for an item get null.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (null == convertView) {
			convertView = mInflater.inflate(R.layout.adapter_course_achieve,
					parent, false);
		}
		
		// Because of getCount, position here runs only from 0 to 2.
		final Achieve t = mDatas.get(position);
		
		TextView name = CommonViewHolder.get(convertView, R.id.name);
		name.setText(t.getCourseName());
		
		TextView result = CommonViewHolder.get(convertView, R.id.status);
		result.setText(t.getResultType());
		
		TextView time = CommonViewHolder.get(convertView, R.id.time);
		time.setText(t.getDuration() + "小时");
		
		return convertView;
    }

}
