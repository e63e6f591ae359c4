// Stand-in for the share SDK's WeChat callback screen (sign-in/share is a service, not rebuilt):
// a plain activity that closes at once, as there is no WeChat answer to handle.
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
