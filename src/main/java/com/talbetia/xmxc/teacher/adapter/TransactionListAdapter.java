/*
 * Shows a flat list of TransactionBeanInfo rows with message, creation time and amount, coloring
 * the amount green when it is positive and red otherwise.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.TransactionBeanInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TransactionListAdapter extends CommonBaseListAdapter<TransactionBeanInfo> {

    /**
     * One formatter per adapter instance, used only from getView for the creation time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public TransactionListAdapter(Context context, List<TransactionBeanInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.adapter_transaction, parent, false);
        }
        TransactionBeanInfo t = list.get(position);
        TextView tv_transaction_type_name = CommonViewHolder.get(convertView, R.id.tv_transaction_type_name);
        tv_transaction_type_name.setText(t.getMessage());
        TextView tv_transaction_time = CommonViewHolder.get(convertView, R.id.tv_transaction_time);
        tv_transaction_time.setText(sdf.format(t.getCreateDate()));
        TextView tv_transaction_amount = CommonViewHolder.get(convertView, R.id.tv_transaction_amount);
        // The amount string must parse as a double: null throws NullPointerException and
        // non-numeric text throws NumberFormatException from inside getView.
        double amount = Double.parseDouble(t.getAmount());
        // Zero is not positive, so "0" shows red, as does "-15", while "20" shows green.
        if (amount > 0) {
            tv_transaction_amount.setTextColor(Color.parseColor("#008000"));
        }
        else {
            tv_transaction_amount.setTextColor(Color.parseColor("#FF0000"));
        }
        // Shows the parsed double rather than the original string, so "20" is displayed as "20.0".
        tv_transaction_amount.setText(amount + "");
        return convertView;
    }

}
