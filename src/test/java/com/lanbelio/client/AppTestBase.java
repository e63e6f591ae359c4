package com.lanbelio.client;

import com.lanbelio.client.host.AppDriver;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.realm.Realm;

/** Each test: fresh stub servers from the data file, the settings pointed at them, empty stores. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTestBase {
    protected AppDriver d;

    /** The seed data for this test's API server; null for the data file as it is. */
    protected String data() throws Exception {
        return null;
    }

    @Before
    public void startApp() throws Exception {
        AppDriver.startServers(data());
        AppDriver.pointSettings();
        com.lanbelio.client.util.GlobalConstants.clearUser();
        Realm.clearAll();
        TIMManager.reset();
        d = new AppDriver();
    }

    /** Starts the app and logs in as a user does: the role (学生, 家长, 老师), then its authorization code. */
    protected void loginAs(String role, String authCode) {
        d.launch(com.lanbelio.client.ui.activity.WelcomeActivity.class,
                new android.content.Intent(d.app(), com.lanbelio.client.ui.activity.WelcomeActivity.class));
        d.settle();
        d.tap(role);
        d.type("auth_code", authCode);
        d.tap("login_btn");
        d.waitStep();
    }

    /** The seeded teacher (see stubs/server/data.json). */
    protected void loginTeacher() {
        loginAs("老师", "1111222233334444");
    }

    @After
    public void closeApp() {
        d.finishAll();
    }
}
