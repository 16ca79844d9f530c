/*
 * Feeds a ViewPager one stretched ImageView per Ad. Local placeholders set their drawable
 * resource; other ads turn their path into a server URL with Constance and load it through the
 * shared image loader. Pages are created in instantiateItem and removed in destroyItem, and the
 * page view itself is the key object.
 */
package com.talbetia.xmxc.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbetia.xmxc.teacher.Constance;
import com.talbetia.xmxc.teacher.InApplication;
import com.talbetia.xmxc.teacher.bean.Ad;

import java.util.List;

/**
 * Banner pages, one image per ad: local placeholders show their drawable, server ads their image.
 */
public class AdBannerAdapter extends PagerAdapter {
    private Context mContext;
    private List<Ad> list;

    public AdBannerAdapter(Context context, List<Ad> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is read live, so it must not be null, and changes to it need
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so an identity check matches page to key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(mContext);
        // FIT_XY stretches each image to the page and ignores its aspect ratio.
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        Ad ad = list.get(position);
        if (ad.isLocal()) {
            img.setImageResource(ad.getResId());
        } else {
            InApplication.getBitmapUtils().display(img, Constance.getImageUrl(ad.getPath()));
        }
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
