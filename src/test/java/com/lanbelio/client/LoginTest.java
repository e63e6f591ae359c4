/*
 * Each test goes through WelcomeActivity via start, and phoneLogin takes the 家长 path with either
 * the code AppDriver.api issued or a given wrong one. Results are read from SpUtils and
 * GlobalConstants as well as from the screen. The upgrade tests set buildversion 2 in the upgrade
 * object of AppDriver.api's data before starting, so the app sees a newer build, and then check
 * the prompt, the download and the install intent.
 */
package com.lanbelio.client;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.lanbelio.client.host.AppDriver;
import com.lanbelio.client.ui.activity.AuthCodeLoginActivity;
import com.lanbelio.client.ui.activity.MainActivity;
import com.lanbelio.client.ui.activity.PhoneLoginActivity;
import com.lanbelio.client.ui.activity.RoleSelectActivity;
import com.lanbelio.client.ui.activity.WelcomeActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Role selection, login by phone and SMS code, the start of a logged-in user, the upgrade prompt. */
public class LoginTest extends AppTestBase {
    private void start() {
        d.launch(WelcomeActivity.class, new Intent(d.app(), WelcomeActivity.class));
        d.settle();
    }

    @Test
    public void roleTapKeepsRoleAndOpensItsLoginScreen() {
        start();
        // 家长 stores user type 0 in GlobalConstants and in preferences and opens
        // PhoneLoginActivity; 老师 below stores 11 and opens AuthCodeLoginActivity.
        d.tap("家长");
        assertEquals(PhoneLoginActivity.class, d.top().getClass());
        assertEquals("0", GlobalConstants.userType);
        assertEquals("0", SpUtils.getString("artstudio_auth_userType", ""));
        d.back();
        d.tap("老师");
        assertEquals(AuthCodeLoginActivity.class, d.top().getClass());
        assertEquals("11", SpUtils.getString("artstudio_auth_userType", ""));
    }

    /**
     * Fills the parent login screen for phone 13800000000; a null code means the code
     * AppDriver.api issued for that phone, any other value is typed as it is.
     */
    private void phoneLogin(String code) {
        start();
        d.tap("家长");
        d.type("phone", "13800000000");
        d.tap("send_code");
        // The send_code tap must have reached the server, which now holds an issued code for the
        // phone.
        assertNotNull(AppDriver.api.issuedCode("13800000000"));
        d.type("sms_code", code == null ? AppDriver.api.issuedCode("13800000000") : code);
        d.tap("login_btn");
        d.waitStep();
    }

    @Test
    public void phoneLoginWithIssuedCodeSavesUserAndOpensMainAgainOnNextStart() {
        phoneLogin(null);
        assertEquals(MainActivity.class, d.top().getClass());
        // Phone 13800000000 is expected to log in as user 1003 with token token-1003.
        assertEquals("1003", SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_USERID, ""));
        assertEquals("token-1003", SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_AUTH_TOKEN, ""));
        // No entry of d.stack may still be the role screen after login.
        for (int i = 0; i < d.stack.size(); i++) assertFalse(d.stack.get(i).get() instanceof RoleSelectActivity);
        // After every activity is finished and the app starts again, the stored login leads
        // straight to MainActivity.
        d.finishAll();
        start();
        assertEquals(MainActivity.class, d.top().getClass());
    }

    @Test
    public void wrongSmsCodeStaysOnLoginScreenAndSavesNothing() {
        // 00000 is not the issued code, so the login is refused with the 验证码错误 toast.
        phoneLogin("00000");
        assertEquals(PhoneLoginActivity.class, d.top().getClass());
        assertEquals("验证码错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_AUTH_TOKEN, ""));
        assertFalse(GlobalConstants.isLogin());
    }

    @Test
    public void newerBuildShowsUpgradePromptAndInstallsTheDownload() throws Exception {
        AppDriver.api.data().getAsJsonObject("upgrade").addProperty("buildversion", "2");
        start();
        // The prompt is absent right after start and appears only once the main looper has run 500
        // ms, showing version 1.0.0.
        assertFalse(d.dump().contains("版本号："));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(d.dump().contains("版本号：1.0.0"));
        d.tap("立即升级");
        ShadowDownloadManager sdm = shadowOf((DownloadManager) d.app().getSystemService(Context.DOWNLOAD_SERVICE));
        // The download id is read from the upgrade preferences file, -1 if it is absent.
        long id = d.app().getSharedPreferences("upgrade", 0).getLong("downloadId", -1);
        ShadowDownloadManager.ShadowRequest req = shadowOf(sdm.getRequest(id));
        assertTrue(req.getUri().toString().endsWith("/download/lanbelio.apk"));
        // Marking the request successful and broadcasting completion for that id must lead to a
        // view intent with the APK MIME type.
        req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        d.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        d.settle();
        Intent install = d.takeExternal(Intent.ACTION_VIEW).intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void leavingBeforeTheUpgradeAnswerLeavesNoPromptBehind() {
        AppDriver.api.data().getAsJsonObject("upgrade").addProperty("buildversion", "2");
        List<Runnable> requests = new ArrayList<>();
        // Every task put on the RxJava IO scheduler is collected instead of run, so the upgrade
        // request can be replayed after the screen is gone.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.from(requests::add));
        d.launch(RoleSelectActivity.class, new Intent(d.app(), RoleSelectActivity.class));
        d.finishAll(); // the user leaves at once
        // Iterating over a copy lets a task add more work to the list without disturbing the loop.
        for (Runnable r : new ArrayList<>(requests)) r.run(); // the answer comes after the screen is gone
        d.waitStep();
        // Nothing is left open by the late answer.
        assertTrue(d.stack.isEmpty());
    }

    @Test
    public void sameBuildShowsNoUpgradePrompt() {
        // With the default build version the role screen stays on top and no version text appears.
        start();
        d.waitStep();
        assertEquals(RoleSelectActivity.class, d.top().getClass());
        assertFalse(d.dump().contains("版本号："));
    }
}
