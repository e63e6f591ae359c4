/*
 * Tests the 发现 tab: which sections appear according to the server's init data, and how the level
 * and phone fields gate entries. It also covers when the college red dot shows and how the
 * courseware menu shows a saved copy before the server answers. Tests edit the JSON returned by
 * init() before openFound, so the login load already sees the change.
 */
package com.lanbelio.client;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lanbelio.client.api.result.CoursewareSortResult;
import com.lanbelio.client.courseware.activity.CoursewareMainTabActivity;
import com.lanbelio.client.courseware.bean.CoursewareSort;
import com.lanbelio.client.courseware.fragment.CoursewareFolderMainMenuFragment;
import com.lanbelio.client.gallery.activity.GalleryMainMenuActivity;
import com.lanbelio.client.gallery.activity.ImageViewActivity;
import com.lanbelio.client.host.AppDriver;
import com.lanbelio.client.ui.activity.MainActivity;
import com.lanbelio.client.ui.activity.WelcomeActivity;
import com.lanbelio.client.util.BufferSaver;
import com.lanbelio.client.util.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FoundTest extends AppTestBase {

    private JsonObject init() {
        // Returns the server's live init object, so edits made through it change what the app
        // later loads.
        return AppDriver.api.data().getAsJsonObject("init");
    }

    private void openFound() {
        loginTeacher();
        // Unlike openCircle, this taps 暂不 unconditionally, so the prompt must appear after this
        // login.
        d.tap("暂不");
        d.tap("发现");
    }

    private int collegeDot() {
        // Reads the dot on whichever activity is on top, so callers must be back on the main
        // screen.
        return d.top().findViewById(R.id.college_point).getVisibility();
    }

    @Test
    public void foundTabShowsTheSectionsTheDataTurnsOn() {
        // gallery false and an empty studiovr should hide 图库 and 全景校园, while the other sections
        // still show.
        init().getAsJsonObject("found").addProperty("gallery", false);
        init().getAsJsonObject("found").addProperty("studiovr", "");
        openFound();
        String screen = d.dump();
        assertTrue(screen, screen.contains("素描课件") && screen.contains("电子书") && screen.contains("名师直播课")
                && screen.contains("院校") && screen.contains("课程表") && screen.contains("监控"));
        assertFalse(screen, screen.contains("图库") || screen.contains("全景校园"));
    }

    @Test
    public void levelOneEntriesOpenTheirPagesWithTheServersItems() {
        openFound();
        d.tap("素描课件");
        assertEquals(CoursewareMainTabActivity.class, d.top().getClass());
        d.tap("素描");
        // Choosing 石膏 must filter the list to plaster items only.
        d.tap("石膏");
        String screen = d.dump();
        assertTrue(screen, screen.contains("石膏像范画") && !screen.contains("静物范画一"));
        d.tap("目录");
        d.tap("静物结构(2)");
        d.tap("静物范画二");
        assertEquals(ImageViewActivity.class, d.top().getClass());
        // Two backs leave the image viewer and the courseware page and return to the 发现 tab.
        d.back();
        d.back();
        d.tap("图库");
        assertEquals(GalleryMainMenuActivity.class, d.top().getClass());
        d.tap("色彩静物");
        screen = d.dump();
        assertTrue(screen, screen.contains("静物一") && !screen.contains("头像一"));
    }

    @Test
    public void aLevelOtherThanOneShowsTheAlertAndOpensNothing() {
        init().getAsJsonObject("foundlevel").addProperty("ebook", "2");
        openFound();
        // The stack size is recorded so the final checks can prove that neither tap opened a page.
        int open = d.stack.size();
        d.tap("监控");
        assertTrue(d.dump(), d.dump().contains("该功能暂未开通，如需使用请联系：400-800-1234"));
        d.tap("确定");
        d.tap("电子书");
        assertTrue(d.dump(), d.dump().contains("400-800-1234"));
        assertEquals(open, d.stack.size());
        assertEquals(MainActivity.class, d.top().getClass());
    }

    @Test
    public void withoutAPhoneTheLockedEntryOnlyToasts() {
        // With an empty phone, the locked entry only toasts and shows no alert.
        init().addProperty("phone", "");
        openFound();
        d.tap("监控");
        assertEquals("请绑定激活码使用", ShadowToast.getTextOfLatestToast());
        assertFalse(d.dump(), d.dump().contains("该功能暂未开通"));
    }

    @Test
    public void aRedDotShowsForANewerStartAndNotAfterTheClick() {
        openFound();
        // The seeded dot shows on first open and hides once 院校 has been opened.
        assertEquals(View.VISIBLE, collegeDot());
        d.tap("院校");
        d.back();
        assertEquals(View.INVISIBLE, collegeDot());
        d.finishAll();
        // The dot stays hidden after a restart, because the click is remembered.
        d.launch(WelcomeActivity.class, new Intent(d.app(), WelcomeActivity.class));
        d.waitStep();
        d.tap("发现");
        assertEquals(View.INVISIBLE, collegeDot());
        // the server's newer start turns the dot on again at the next ten-minute refresh
        AppDriver.api.data().getAsJsonArray("dreddot").get(0).getAsJsonObject().addProperty("start", 1800000000L);
        String refreshed = "artstudio_auth_found_refresh_time"; // eleven minutes pass
        SpUtils.put(refreshed, SpUtils.getLong(refreshed, 0L) - 11 * 60 * 1000);
        d.finishAll();
        d.launch(WelcomeActivity.class, new Intent(d.app(), WelcomeActivity.class));
        d.waitStep();
        d.tap("发现");
        assertEquals(View.VISIBLE, collegeDot());
    }

    @Test
    public void theCoursewareMenuShowsFromTheSavedCopyBeforeTheServerAnswers() {
        openFound();
        BufferSaver<CoursewareSortResult> saver = new BufferSaver<>(d.app());
        // The key combines the menu prefix, "1" and the resource category, which should match what
        // the menu fragment reads.
        String key = BufferSaver.COURSE_MENU + "1" + CoursewareFolderMainMenuFragment.CATE_RESOURCE;
        CoursewareSortResult saved = new CoursewareSortResult();
        saved.list = new ArrayList<>();
        CoursewareSort sort = new CoursewareSort();
        sort.id = "0";
        sort.name = "上次的菜单";
        saved.list.add(sort);
        saver.save(saved, key);
        d.tap("素描课件");
        String screen = d.dump();
        // The saved entry shows and the server's menu is not shown yet.
        assertTrue(screen, screen.contains("上次的菜单") && !screen.contains("色彩"));
        // By now the server's three-entry menu, headed 最新, has replaced the saved copy under the
        // same key.
        CoursewareSortResult fresh = saver.get(key);
        assertEquals(3, fresh.list.size());
        assertEquals("最新", fresh.list.get(0).name);
    }
}
