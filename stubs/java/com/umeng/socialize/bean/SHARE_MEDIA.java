// Stand-in for the UMeng share SDK's platform names: a plain stand-in written from the app's calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE
}
