/*
 * Empty activity; all WeChat callback handling comes from Umeng's WXCallbackActivity.
 */
package com.talvirio.hqjyy.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
