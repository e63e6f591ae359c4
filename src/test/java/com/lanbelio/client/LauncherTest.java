/*
 * Starts WelcomeActivity with no user logged in and checks that the role screen opens offering 学生,
 * 家长 and 老师.
 */
package com.lanbelio.client;

import android.content.Intent;

import com.lanbelio.client.ui.activity.RoleSelectActivity;
import com.lanbelio.client.ui.activity.WelcomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTestBase {
    @Test
    public void launcherOpensRoleScreenWhenNoUserIsLoggedIn() {
        d.launch(WelcomeActivity.class, new Intent(d.app(), WelcomeActivity.class));
        d.settle();
        // The welcome screen hands over to RoleSelectActivity on its own.
        assertEquals(RoleSelectActivity.class, d.top().getClass());
        String screen = d.dump();
        assertTrue(screen, screen.contains("学生") && screen.contains("家长") && screen.contains("老师"));
    }
}
