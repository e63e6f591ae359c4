package com.lanbelio.client.ui.activity;

import android.os.Bundle;

import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.LoginHelper;

/**
 * The launcher: a logged-in user goes to the main screen the way a login does, anyone else picks a
 * role first.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int provideLayout() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GlobalConstants.isLogin()) {
            LoginHelper.getInstance().goToMain(this);
        } else {
            RoleSelectActivity.start(this);
            finish();
        }
    }
}
