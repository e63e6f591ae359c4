/*
 * Exercises the full-screen picture viewer: each test builds ImageViewItem pages, opens
 * ImageViewActivity on them through open, and reads a page's long-press menu through sheet. Every
 * test logs in as a teacher first. The first test checks which menu entries a remote, a local and
 * a collected chat picture get, and that collecting and uncollecting add and remove the
 * ArtCollectionYNDB record. The second checks the names that downloads take in the public Pictures
 * folder. The third checks that deleting a remote study picture removes its page only when the
 * server's study list held it.
 */
package com.lanbelio.client;

import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.lanbelio.client.db.ArtCollectionYNDB;
import com.lanbelio.client.gallery.activity.ImageViewActivity;
import com.lanbelio.client.gallery.bean.ImageViewItem;
import com.lanbelio.client.host.AppDriver;
import com.lanbelio.client.host.MediaStoreStandIn;
import com.lanbelio.client.im.bean.collect.BaseBean;
import com.lanbelio.client.util.GlobalConstants;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ImageViewerTest extends AppTestBase {
    /**
     * Picture path under the OSS endpoint; remote() prefixes it with AppDriver.oss.endpoint(), and
     * the download test reads the same path back from AppDriver.oss to compare bytes.
     */
    private static final String URL = "/zhihuixiaoyuan-hz/courseware/cw1.png";

    /**
     * An item with only an original image URL set, which the first test expects to get the
     * download entry and no delete entry.
     */
    private ImageViewItem remote() {
        ImageViewItem i = new ImageViewItem();
        i.setOriImageUrl(AppDriver.oss.endpoint() + URL);
        return i;
    }

    /**
     * Starts the viewer at position 0 on a copy of the given items and returns its pager, which
     * callers use to change pages and read the adapter's page count.
     */
    private ViewPager open(ImageViewItem... items) {
        ImageViewActivity.start(d.top(), new ArrayList<>(Arrays.asList(items)), 0);
        d.settle();
        return (ViewPager) d.top().findViewById(R.id.viewpager);
    }

    /**
     * Selects the page, long-presses its image_N view, keeps the dump taken while the menu is
     * open, then closes the menu with 取消 so the next call starts from the bare viewer.
     */
    private String sheet(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        d.settle();
        d.longTap("image_" + page);
        String s = d.dump();
        d.tap("取消");
        return s;
    }

    @Test
    public void sheetOffersByItemAndCollectFollowsTheStoredRecord() throws Exception {
        loginTeacher();
        ImageViewItem local = new ImageViewItem();
        local.setLocalPath("/sdcard/x.png");
        local.setUuid("u1");
        // Page 0 is remote and page 1 has a local path and uuid; neither has a collect record, so
        // the first sheet must not offer 收藏.
        ViewPager pager = open(remote(), local);
        String s = sheet(pager, 0);
        assertTrue(s, s.contains("下载图片") && !s.contains("删除图片") && !s.contains("收藏"));
        s = sheet(pager, 1);
        assertTrue(s, s.contains("删除图片") && !s.contains("下载图片"));
        // Leaves the viewer for the main screen before the chat part of the test.
        d.back();
        // a picture sent in a group chat, collected from the chat's long-press menu, then opened
        File pic = new File(d.app().getCacheDir(), "pic.png");
        // Copies an app drawable into the cache folder so the picture picker has a real image to
        // offer.
        Files.copy(new File("src/main/res/drawable/upload_start.png").toPath(), pic.toPath());
        MediaStoreStandIn.install();
        MediaStoreStandIn.add(d.app(), pic);
        // 暂不 answers the first-run cache offer on the main screen before the test moves to the 艺信
        // tab.
        d.tap("暂不");
        d.tap("艺信");
        d.tap("群聊");
        d.tap("素描一班");
        d.waitStep();
        d.tap("btn_add");
        d.tap("btn_image");
        d.tap("mis_image");
        d.tap("完成");
        d.longTap("[图片]");
        d.tap("收藏");
        d.tap("[图片]");
        s = sheet((ViewPager) d.find("viewpager"), 0);
        assertTrue(s, s.contains("转发") && s.contains("取消收藏") && s.contains("下载图片"));
        d.longTap("image_0");
        d.tap("取消收藏");
        // Uncollecting removes the record looked up by the message id of g1's newest message.
        assertNull(ArtCollectionYNDB.getInstance().fetchCollectionYNById(mainid(), 11));
        s = sheet((ViewPager) d.find("viewpager"), 0);
        assertTrue(s, s.contains("收藏") && !s.contains("  取消收藏")); // the toast says 已取消收藏
        d.longTap("image_0");
        d.tap("收藏");
        assertNotNull(ArtCollectionYNDB.getInstance().fetchCollectionYNById(mainid(), 11));
        s = sheet((ViewPager) d.find("viewpager"), 0);
        assertTrue(s, s.contains("取消收藏"));
        // A single tap on the picture closes the viewer.
        d.tap("image_0");
        assertFalse(d.top() instanceof ImageViewActivity);
    }

    private String mainid() {
        // Message id of the newest message in group g1, which is the picture sent just before in
        // the same test.
        return String.valueOf(TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1").getLastMsgs(1).get(0).getMsgUniqueId());
    }

    @Test
    public void downloadTakesANewNameWhenTheNameIsTaken() throws Exception {
        loginTeacher();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File taken = new File(pictures, "100");
        // Files named 100 and 101 already exist, each one byte long, so later saves must pick
        // other names.
        Files.write(taken.toPath(), new byte[]{1});
        Files.write(new File(pictures, "101").toPath(), new byte[]{1});
        open(remote());
        d.longTap("image_0");
        d.tap("下载图片");
        // Waits up to 40 steps for a third file to appear; if it never does, the count check below
        // fails.
        for (int i = 0; i < 40 && pictures.list().length < 3; i++) d.waitStep();
        assertEquals(3, pictures.list().length);
        // the same picture saved under a name that is taken: the first free number after it
        new com.lanbelio.client.util.ImageDownloader(d.top(), "100").download(AppDriver.oss.endpoint() + URL, null);
        for (int i = 0; i < 40 && pictures.list().length < 4; i++) d.waitStep();
        assertArrayEquals(AppDriver.oss.get(URL), Files.readAllBytes(new File(pictures, "102").toPath()));
        // The existing file 100 still holds its single byte, so nothing was overwritten.
        assertEquals(1, taken.length());
    }

    @Test
    public void deleteOfARemoteStudyPictureRemovesThePageOnlyWhenTheServerAgrees() {
        loginTeacher();
        // Two remote study items of type 6, owned by the current user and marked deletable; the
        // first carries the id missing, the second s1.
        ImageViewItem[] items = new ImageViewItem[2];
        String[] ids = {"missing", "s1"};
        for (int i = 0; i < 2; i++) {
            BaseBean study = new BaseBean();
            study.type = 6;
            study.mainid = ids[i];
            study.fromuid = GlobalConstants.userid;
            items[i] = remote();
            items[i].setCollect(study);
            items[i].setResend(study);
            items[i].setCandel(true);
        }
        ViewPager pager = open(items);
        d.longTap("image_0");
        d.tap("删除图片");
        // The refused delete of the first item leaves both pages in place.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        d.settle();
        d.longTap("image_1");
        d.tap("删除图片");
        // The accepted delete drops one page, and the server's study array no longer holds s1.
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(AppDriver.api.data().getAsJsonArray("study").toString().contains("\"s1\""));
    }
}
