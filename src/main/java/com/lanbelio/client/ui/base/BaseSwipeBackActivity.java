package com.lanbelio.client.ui.base;

/**
 * Base of the screens that a swipe could close; here they are plain screens closed with back.
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {
}
