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
        Realm.clearAll();
        TIMManager.reset();
        d = new AppDriver();
    }

    @After
    public void closeApp() {
        d.finishAll();
    }
}
