// Stand-in for the UMeng share SDK's UMShareAPI: a plain stand-in written from the app's calls.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Android's share sheet hands no result back to the sharing activity: nothing to finish here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
