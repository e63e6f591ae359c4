/*
 * meTab takes every screen test to the 我的 tab: teacher login, 暂不 to the cache offer, then the tab.
 * Logout is tried with TIMManager disconnected and then connected, and province loading with the
 * provinces array taken out of AppDriver.api's data and then put back. folderSizeSkipsImageCache
 * calls SettingActivity.getFolderSize directly on a temporary folder.
 */
package com.lanbelio.client;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.lanbelio.client.host.AppDriver;
import com.lanbelio.client.ui.activity.MainActivity;
import com.lanbelio.client.ui.activity.ProvinceActivity;
import com.lanbelio.client.ui.activity.RoleSelectActivity;
import com.lanbelio.client.ui.activity.SettingActivity;
import com.lanbelio.client.ui.activity.WelcomeActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.SpUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings (logout, cache size) and the province and city picker. */
public class SettingsTest extends AppTestBase {
    private void meTab() {
        loginTeacher();
        d.tap("暂不");
        d.tap("我的");
        d.waitStep();
    }

    @Test
    public void logoutClearsStoredUserAndOpensRoleScreenAndAFailedOneKeepsIt() {
        meTab();
        d.tap("me_setting_row");
        // The settings screen shows the version as v1.0(1).
        assertTrue(d.dump().contains("v1.0(1)"));
        // While TIMManager is not connected the logout fails: the settings screen stays and the
        // user is still logged in.
        com.tencent.TIMManager.setConnected(false);
        d.tap("login_out");
        d.tap("确定");
        d.waitStep();
        assertEquals(SettingActivity.class, d.top().getClass());
        assertTrue(GlobalConstants.isLogin());
        com.tencent.TIMManager.setConnected(true);
        // Once connected, logout leaves RoleSelectActivity alone on the stack and clears the login
        // flag, the stored token and the TIMManager login user.
        d.tap("login_out");
        d.tap("确定");
        d.waitStep();
        assertEquals(RoleSelectActivity.class, d.top().getClass());
        assertEquals(1, d.stack.size());
        assertFalse(GlobalConstants.isLogin());
        assertEquals("", SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_AUTH_TOKEN, ""));
        assertEquals("", com.tencent.TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void folderSizeSkipsImageCache() throws Exception {
        // Builds a tree of 100 bytes at the top, 50 in sub and 1000 inside
        // sub/image_manager_disk_cache.
        File dir = Files.createTempDirectory("cache").toFile();
        Files.write(new File(dir, "a").toPath(), new byte[100]);
        new File(dir, "sub/image_manager_disk_cache").mkdirs();
        Files.write(new File(dir, "sub/b").toPath(), new byte[50]);
        Files.write(new File(dir, "sub/image_manager_disk_cache/c").toPath(), new byte[1000]);
        // Only 100 + 50 count; the 1000 bytes under image_manager_disk_cache are left out.
        assertEquals(150, SettingActivity.getFolderSize(dir));
    }

    @Test
    public void failedProvinceAnswerShowsRefreshLayoutThatAsksAgain() {
        meTab();
        // Without provinces the request fails, so ProvinceActivity shows its refresh view.
        JsonArray provinces = AppDriver.api.data().remove("provinces").getAsJsonArray();
        d.tap("me_info_row");
        assertEquals(ProvinceActivity.class, d.top().getClass());
        assertEquals(View.VISIBLE, d.find("refresh").getVisibility());
        // With the data back, tapping refresh hides that view and lists 江苏.
        AppDriver.api.data().add("provinces", provinces);
        d.tap("refresh");
        assertEquals(View.GONE, d.top().findViewById(R.id.refresh).getVisibility());
        assertTrue(d.dump().contains("江苏"));
    }

    @Test
    public void chosenCityIsSavedAndBothPickersClose() {
        meTab();
        d.tap("me_info_row");
        // Picking 江苏 then 南京 closes both pickers back to a lone MainActivity, shows 江苏 南京 there,
        // and saves the city in GlobalConstants and in the first user of the server data.
        d.tap("江苏");
        d.tap("南京");
        d.waitStep();
        assertEquals(MainActivity.class, d.top().getClass());
        assertEquals(1, d.stack.size());
        assertTrue(d.dump(), d.dump().contains("江苏 南京"));
        assertEquals("南京", GlobalConstants.city);
        assertEquals("南京", AppDriver.api.data().getAsJsonArray("users").get(0).getAsJsonObject().get("city").getAsString());
        // After a fresh start the chosen city still shows on the 我的 tab.
        d.finishAll();
        d.launch(WelcomeActivity.class, new Intent(d.app(), WelcomeActivity.class));
        d.settle();
        d.tap("我的");
        assertTrue(d.dump().contains("江苏 南京"));
    }
}
