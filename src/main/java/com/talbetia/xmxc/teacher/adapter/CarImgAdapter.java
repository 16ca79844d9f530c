/*
 * Shows a list of car images, choosing for each item between a local path, a server path expanded
 * into a full URL, and an add icon. A single BitmapUtils and display config are built once in the
 * constructor and shared by every row.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.sjz.framework.adapter.CommonBaseListAdapter;
import com.sjz.framework.adapter.CommonViewHolder;
import com.sjz.framework.utils.StringUtils;
import com.sjz.framework.xutils.helper.BitmapDisplayConfigUtil;
import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.bean.ImageInfo;
import com.talbetia.xmxc.teacher.bean.ImageInfo.ImageType;

import java.util.List;

public class CarImgAdapter extends CommonBaseListAdapter<ImageInfo> {
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	
	public CarImgAdapter(Context context, List<ImageInfo> list) {
		super(context, list);
		
		bitmapUtils = new BitmapUtils(context);
		// The same drawable is passed for both image arguments of the display config.
		config = BitmapDisplayConfigUtil.getBitmapDisplayConfig(context, R.drawable.img, R.drawable.img);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.adapter_car_img, parent, false);
		}
		
		final ImageInfo t = list.get(position);
		
		ImageView img = CommonViewHolder.get(convertView, R.id.img);
		// LOCAL items pass their url straight to BitmapUtils; NETWORK items with a non-blank url
		// are first expanded by Constance.getImageUrl. Any other case, including a NETWORK item
		// with a blank url, shows the add drawable.
		if(t.getType() == ImageType.LOCAL) {
			bitmapUtils.display(img, t.getUrl(), config);
		} else if(t.getType() == ImageType.NETWORK && StringUtils.isNotBlank(t.getUrl())) {
			bitmapUtils.display(img, Constance.getImageUrl(t.getUrl()), config);
		} else {
			img.setImageResource(R.drawable.add);
		}
		
		return convertView;
	}

}
