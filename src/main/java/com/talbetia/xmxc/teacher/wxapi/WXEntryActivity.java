/*
 * Inherits all callback handling from the social library's WXCallbackActivity, adding nothing.
 */
package com.talbetia.xmxc.teacher.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
