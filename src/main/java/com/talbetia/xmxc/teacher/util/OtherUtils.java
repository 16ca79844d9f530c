/*
 * Formats the ad_tag string resource with the given text and renders the result as HTML-styled
 * text.
 */
package com.talbetia.xmxc.teacher.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.talbetia.xmxc.teacher.R;

public class OtherUtils {

    /**
     * 设置标签
     *
     * @param context
     * @param str
     */
    public static Spanned getTag2String(Context context, String str) {
        return Html.fromHtml(context.getString(R.string.ad_tag, str));
    }

}
