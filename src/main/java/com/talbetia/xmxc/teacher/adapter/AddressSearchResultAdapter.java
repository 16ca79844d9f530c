/*
 * Fills each row of a list of map search results with the point's title and snippet, and marks the
 * first row with a red location icon and red text. Every other row gets the default icon and black
 * text.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.talbetia.xmxc.teacher.R;

import java.util.List;

public class AddressSearchResultAdapter extends
		CommonBaseListAdapter<PoiItem> {

	public AddressSearchResultAdapter(Context context, List<PoiItem> list) {
		super(context, list);
	}

	public View getView(final int position, View convertView,
						final ViewGroup parent) {
		if (null == convertView) {
			convertView = getInflater().inflate(
					R.layout.adapter_address_search, parent, false);
		}

		final PoiItem poiItem = list.get(position);

		ImageView locationIcon = CommonViewHolder.get(convertView,
				R.id.iv_address_search_left_icon);
		TextView buildingName = CommonViewHolder.get(convertView,
				R.id.tv_address_search_building_name);
		TextView addressDetail = CommonViewHolder.get(convertView,
				R.id.tv_address_search_address_detail);

		//初始化状态
		locationIcon.setImageResource(R.drawable.location_default);
		buildingName.setTextColor(mContext.getResources().getColor(R.color.black));
		addressDetail.setTextColor(mContext.getResources().getColor(R.color.black));

		// Rows are recycled through convertView, so the defaults set above must come first;
		// without them a reused row that once sat at position 0 would stay red. Only position 0 is
		// highlighted, whatever result it holds.
		if (position == 0) {
			locationIcon.setImageResource(R.drawable.location_red);
			buildingName.setTextColor(mContext.getResources().getColor(R.color.red));
			addressDetail.setTextColor(mContext.getResources().getColor(R.color.red));
		}

		buildingName.setText(poiItem.getTitle());
		addressDetail.setText(poiItem.getSnippet());

		return convertView;
	}
}
