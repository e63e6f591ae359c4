package com.lanbelio.client.ui.activity;

import android.app.Activity;

/**
 * Only the type that MainActivity's forced-offline check names; no screen opens it.
 */
public class LoginNextActivity extends Activity {
}
