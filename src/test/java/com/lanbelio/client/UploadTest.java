/*
 * Covers class courseware: picking pictures to upload, the upload queue in
 * ClassCoursewareExecutors, pause, cancel and retry, deletion, paging and the by-date view.
 * Pending uploads are ClassCoursewareDB records; ClassCoursewareService.setupUpload starts those
 * of a class, each file goes to AppDriver.oss and is then registered in the group_courseware array
 * of AppDriver.api's data, after which the record leaves the store. Tests wait with until, and
 * freeSlots runs after each test to release held OSS uploads and cancel every task still in the
 * run map.
 */
package com.lanbelio.client;

import android.content.Intent;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbelio.client.bean.ClassCourseware;
import com.lanbelio.client.courseware.activity.ClassCoursewareActivity;
import com.lanbelio.client.courseware.activity.ClassCoursewareNewActivity;
import com.lanbelio.client.courseware.activity.ClassCoursewareUploadActivity;
import com.lanbelio.client.courseware.service.ClassCoursewareExecutors;
import com.lanbelio.client.courseware.service.ClassCoursewareService;
import com.lanbelio.client.db.ClassCoursewareDB;
import com.lanbelio.client.event.UpdateProgressEvent;
import com.lanbelio.client.host.AppDriver;
import com.lanbelio.client.host.MediaStoreStandIn;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class UploadTest extends AppTestBase {
    /**
     * When true, data() supplies a longer group_courseware list; only pagingStopsOnAShortPage sets
     * it.
     */
    private boolean moreCourseware;

    /**
     * Returns null unless moreCourseware is set; otherwise reads stubs/server/data.json and
     * returns it with extra group_courseware entries.
     */
    @Override
    protected String data() throws Exception {
        if (!moreCourseware) return null;
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getAsJsonObject();
        JsonArray all = db.getAsJsonArray("group_courseware");
        // Appends 23 copies of the first entry with mids 90 to 922, for the 25 rows the paging
        // test counts: 20 on the first page and 5 on the second.
        for (int i = 0; i < 23; i++) {
            // deepCopy keeps each copy separate from the entry it came from before its mid
            // changes.
            JsonObject c = all.get(0).getAsJsonObject().deepCopy();
            c.addProperty("mid", "9" + i);
            all.add(c);
        }
        return db.toString();
    }

    @After
    public void freeSlots() {
        // Releasing the OSS hold lets held uploads go on; each id still in the run map is then
        // cancelled through a ClassCourseware carrying only that id.
        AppDriver.oss.release();
        // The keys are copied first so cancelling can change the map while the loop runs.
        for (Object id : new ArrayList<>(ClassCoursewareExecutors.getInstance().getRunMap().keySet())) {
            ClassCourseware c = new ClassCourseware();
            c.set_id((String) id);
            ClassCoursewareExecutors.getInstance().cancel(c);
        }
    }

    /** What EventBus caught from a subscriber. */
    public static class Thrown {
        public final List<Throwable> seen = new ArrayList<>();

        public void onEvent(SubscriberExceptionEvent e) {
            seen.add(e.throwable);
        }
    }

    /** The teacher opens the group's class courseware, with the phone's pictures at hand. */
    private void openWithPictures() {
        // MediaStoreStandIn is installed only after the courseware screen is open; the test then
        // adds pictures to it.
        loginTeacher();
        ClassCoursewareNewActivity.start(d.top(), "g1");
        d.settle();
        MediaStoreStandIn.install();
    }

    /**
     * Calls waitStep until done is true, at most 60 times, then checks done once more so a timeout
     * fails the test.
     */
    private void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 60 && !done.call(); i++) d.waitStep();
        assertTrue("timed out", done.call());
    }

    /**
     * A fresh copy of the upload_start drawable in the cache folder, replacing any file of that
     * name.
     */
    private File png(String name) throws Exception {
        File f = new File(d.app().getCacheDir(), name);
        Files.copy(Paths.get("src/main/res/drawable/upload_start.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /**
     * Stores a pending picture record for class g1 with state 0; a null url leaves the url unset,
     * and callers use the returned record's get_id to look it up later.
     */
    private ClassCourseware stored(String name, String url) throws Exception {
        ClassCourseware c = new ClassCourseware();
        c.setPath(png(name).getAbsolutePath());
        c.setName(name);
        c.setClassid("g1");
        c.setType(ClassCourseware.TYPE_IMG);
        c.setState(0);
        if (url != null) c.setUrl(url);
        new ClassCoursewareDB().insertOrUpdate(c);
        return c;
    }

    private String groupCourseware() {
        return AppDriver.api.data().getAsJsonArray("group_courseware").toString();
    }

    @Test
    public void pickedPictureUploadsToOssAndIsRegisteredThenLeavesTheStore() throws Exception {
        openWithPictures();
        // Picking one picture and committing opens ClassCoursewareUploadActivity.
        MediaStoreStandIn.add(d.app(), png("p1.png"));
        d.tap("img2Frame");
        d.tap("上传图片");
        d.tap("mis_image");
        d.tap("mis_commit");
        assertEquals(ClassCoursewareUploadActivity.class, d.top().getClass());
        // Waits until g1 has no stored records, which happens once every upload is registered.
        until(() -> new ClassCoursewareDB().fetchArtPicByClass("g1").isEmpty());
        assertTrue(groupCourseware(), groupCourseware().contains("p1.png"));
        // Pulls the url field of the entry whose filename is p1.png out of the JSON text; the OSS
        // lookup uses only the part from /zhihuixiaoyuan-hz on.
        String url = groupCourseware().replaceAll(".*\"url\":\"([^\"]*)\",\"thumb\"[^}]*\"filename\":\"p1.png\".*", "$1");
        assertNotNull(AppDriver.oss.get(url.substring(url.indexOf("/zhihuixiaoyuan-hz"))));
        d.back();
        assertTrue(d.dump().contains("p1.png"));
    }

    @Test
    public void aPictureThatCannotBeSavedIsNotQueued() throws Exception {
        openWithPictures();
        // Keeps the file behind the picked picture so it can be deleted between picking and
        // commit.
        File gone = MediaStoreStandIn.fileOf(d.app(), MediaStoreStandIn.add(d.app(), png("gone.png")));
        d.tap("img2Frame");
        d.tap("上传图片");
        d.tap("mis_image");
        // With the file gone it cannot be saved: no record is kept for g1 or for an empty class
        // id, and the name is not listed.
        assertTrue(gone.delete());
        d.tap("mis_commit");
        d.waitStep();
        assertTrue(new ClassCoursewareDB().fetchArtPicByClass("g1").isEmpty());
        assertTrue(new ClassCoursewareDB().fetchArtPicByClass("").isEmpty()); // nor kept without its class
        assertFalse(d.dump().contains("gone.png"));
    }

    @Test
    public void doneWithNothingPickedKeepsEitherPickerOpenAndNoWaitingDialogFollows() {
        loginTeacher();
        d.tap("暂不");
        ClassCoursewareNewActivity.start(d.top(), "g1");
        d.settle();
        // Runs the same check for the picture and the video picker: committing with nothing picked
        // stays in the picker showing 已选 0/, and going back shows no 正在存储数据 dialog.
        for (String picker : new String[]{"上传图片", "上传视频"}) {
            d.tap("img2Frame");
            d.tap(picker);
            d.tap("mis_commit");
            String s = d.dump();
            assertTrue(s, s.contains("已选 0/"));
            d.back();
            assertEquals(ClassCoursewareNewActivity.class, d.top().getClass());
            assertFalse(d.dump().contains("正在存储数据"));
        }
    }

    @Test
    public void pausedRowStaysPausedWhileProgressArrives() throws Exception {
        loginTeacher();
        ClassCourseware c = stored("big.png", null);
        // 16,000,000 seeded random bytes make the file large, and Random(1) gives the same content
        // each run.
        byte[] big = new byte[16_000_000];
        new java.util.Random(1).nextBytes(big);
        Files.write(Paths.get(c.getPath()), big);
        AppDriver.oss.hold(); // the upload is still going when the user pauses it
        new ClassCoursewareService().setupUpload("g1");
        d.launch(ClassCoursewareUploadActivity.class, new Intent(d.app(), ClassCoursewareUploadActivity.class).putExtra("classid", "g1"));
        d.settle();
        // Tapping the status icon pauses the row, shown as 已暂停.
        d.tap("ivStatus");
        assertTrue(d.dump().contains("已暂停"));
        // Progress for the paused record itself must not take the row out of 已暂停.
        EventBus.getDefault().post(new UpdateProgressEvent(c.get_id(), 50, big.length));
        // Progress for an id that no row has must not make any subscriber throw; Thrown listens
        // only around that post.
        Thrown thrown = new Thrown();
        EventBus.getDefault().register(thrown);
        EventBus.getDefault().post(new UpdateProgressEvent("another-class-upload", 50, big.length));
        EventBus.getDefault().unregister(thrown);
        assertTrue(thrown.seen.toString(), thrown.seen.isEmpty());
        d.settle();
        assertTrue(d.dump().contains("已暂停"));
        // The stored record ends in state 4 with nothing left in the run map.
        assertEquals(4, new ClassCoursewareDB().fetchArtPicById(c.get_id()).getState());
        assertTrue(ClassCoursewareExecutors.getInstance().getRunMap().isEmpty());
    }

    @Test
    public void swipedDeleteDropsTheRowAndTheServersCopyButARefusedOneKeepsTheRow() {
        loginTeacher();
        ClassCoursewareNewActivity.start(d.top(), "g1");
        d.settle();
        // Dragging cw1.png 250 px left shows 删除; a confirmed delete toasts 删除成功 and removes
        // cw1.png from the screen and the server.
        d.drag("cw1.png", -250, 0);
        d.tap("删除");
        d.tap("确定");
        String s = d.dump();
        assertTrue(s, s.contains("toast: 删除成功") && !s.contains("cw1.png"));
        assertFalse(groupCourseware().contains("cw1.png"));
        AppDriver.api.data().getAsJsonArray("group_courseware").remove(0); // cw2 is gone from the server
        // Deleting cw2.png, which the server no longer has, toasts 删除失败 and keeps the row.
        d.drag("cw2.png", -250, 0);
        d.tap("删除");
        d.tap("确定");
        s = d.dump();
        assertTrue(s, s.contains("toast: 删除失败") && s.contains("cw2.png"));
    }

    @Test
    public void swipedCancelTakesARunningUploadOutOfTheList() throws Exception {
        loginTeacher();
        ClassCourseware c = stored("c1.png", null);
        // With OSS held the upload of c1.png is still running when its row is swiped.
        AppDriver.oss.hold();
        new ClassCoursewareService().setupUpload("g1");
        d.launch(ClassCoursewareUploadActivity.class, new Intent(d.app(), ClassCoursewareUploadActivity.class).putExtra("classid", "g1"));
        d.settle();
        d.drag("c1.png", -250, 0);
        // llDelete removes the row, the stored record and the run map entry.
        d.tap("llDelete");
        assertFalse(d.dump().contains("c1.png"));
        assertEquals(null, new ClassCoursewareDB().fetchArtPicById(c.get_id()));
        assertTrue(ClassCoursewareExecutors.getInstance().getRunMap().isEmpty());
    }

    @Test
    public void refusedRegistrationLeavesStateTwoWithTheUploadedUrlAndARetrySubmitsIt() throws Exception {
        loginTeacher();
        // The port is saved so the API can start again at the same address after being stopped.
        int port = java.net.URI.create(AppDriver.api.baseUrl()).getPort();
        AppDriver.api.stop();
        ClassCourseware c = stored("r1.png", null);
        new ClassCoursewareService().setupUpload("g1");
        // With the API down the OSS upload succeeds but registration fails, leaving state 2 with
        // an OSS URL and no running task.
        until(() -> new ClassCoursewareDB().fetchArtPicById(c.get_id()).getState() == 2);
        assertTrue(new ClassCoursewareDB().fetchArtPicById(c.get_id()).getUrl().startsWith(AppDriver.oss.endpoint()));
        assertTrue(ClassCoursewareExecutors.getInstance().getRunMap().isEmpty());
        AppDriver.api.start(port);
        d.launch(ClassCoursewareUploadActivity.class, new Intent(d.app(), ClassCoursewareUploadActivity.class).putExtra("classid", "g1"));
        d.settle();
        new ClassCoursewareDB().deleteArtPicById(c.get_id()); // the stored record is gone, the row is not
        // Retrying from the row submits r1.png to the server and removes the row, even with its
        // record gone.
        d.tap("ivStatus");
        d.tap("确定");
        d.waitStep();
        assertTrue(groupCourseware(), groupCourseware().contains("r1.png"));
        assertFalse(d.dump().contains("r1.png"));
    }

    @Test
    public void atMostThreeRunAtOnceAndTheFourthStartsWhenASlotFrees() throws Exception {
        loginTeacher();
        List<ClassCourseware> four = new ArrayList<>();
        // Four pending records: setupUpload starts three, the fourth stays in state 0 until a slot
        // frees, and all four reach the server.
        for (int i = 0; i < 4; i++) four.add(stored("q" + i + ".png", null));
        new ClassCoursewareService().setupUpload("g1");
        assertEquals(3, ClassCoursewareExecutors.getInstance().getRunMap().size());
        assertEquals(0, new ClassCoursewareDB().fetchArtPicById(four.get(3).get_id()).getState());
        until(() -> new ClassCoursewareDB().fetchArtPicByClass("g1").isEmpty());
        for (int i = 0; i < 4; i++) assertTrue(groupCourseware().contains("q" + i + ".png"));
    }

    @Test
    public void pagingStopsOnAShortPage() throws Exception {
        moreCourseware = true;
        startApp();
        loginAs("学生", "2222333344445555");
        ClassCoursewareNewActivity.start(d.top(), "g1");
        d.settle();
        // Logged in as 学生, the upload entry img2Frame is not shown.
        assertFalse(d.top().findViewById(R.id.img2Frame).isShown());
        ListView list = (ListView) d.top().findViewById(R.id.listView);
        assertEquals(20, list.getAdapter().getCount());
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) d.top().findViewById(R.id.swipeToLoadView);
        int port = java.net.URI.create(AppDriver.api.baseUrl()).getPort();
        AppDriver.api.stop(); // the first try at page 2 fails
        // The failed attempt at page 2 leaves the 20 rows as they were.
        swipe.setLoadingMore(true);
        d.settle();
        assertEquals(20, list.getAdapter().getCount());
        AppDriver.api.start(port);
        // The retry adds the remaining 5 rows; a page shorter than 20 turns load-more off.
        swipe.setLoadingMore(true);
        d.settle();
        assertEquals(25, list.getAdapter().getCount());
        assertFalse(swipe.isLoadMoreEnabled());
    }

    @Test
    public void classCoursewareByDateShowsTheServersImagesUnderTheirDates() {
        loginTeacher();
        // Every date in class_courseware must appear on the screen, and the header must read
        // 班级课件(2).
        ClassCoursewareActivity.start(d.top(), "c1");
        d.settle();
        String screen = d.dump();
        for (com.google.gson.JsonElement day : AppDriver.api.data().getAsJsonArray("class_courseware")) {
            assertTrue(screen, screen.contains(day.getAsJsonObject().get("date").getAsString()));
        }
        assertTrue(screen, screen.contains("班级课件(2)"));
    }
}
