// Stand-in for the UMeng share SDK's WeChat callback screen: a plain stand-in written from the app's calls.
// With no WeChat SDK there is no callback to handle, so the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
