/*
 * Base for list adapters that show the rows of a List of T. The context, an inflater built from
 * it, and the rows are kept for subclasses; setList swaps the rows and makes the list redraw.
 */
package com.sjz.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter base over a List of T; subclasses only write getView.
 */
public abstract class CommonBaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> list;

    public CommonBaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public List<T> getList() {
        return list;
    }

    /** Replaces the rows and redraws. */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before the data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // The list view only asks for positions below getCount, so with a null list this is never
        // reached.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids change when rows are inserted or removed.
        return position;
    }
}
