/*
 * Drives the friend-circle screen through the driver d and checks both what the screen shows and
 * what the server JSON behind AppDriver.api holds afterwards. Most tests call openCircle, tap
 * labels or view names, and wait with waitStep for network work to finish. They then compare the
 * mid order from order() or the dump text, often again after pullToRefresh to prove the server
 * kept the change. Tests that seed data edit the circle JSON before openCircle so the first load
 * sees it. newPostGoesAfterThePinnedPostsOrFirst drives CircleAdapter without opening any screen.
 */
package com.lanbelio.client;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanbelio.client.bean.CircleCustom;
import com.lanbelio.client.bean.CircleData;
import com.lanbelio.client.bean.Topic;
import com.lanbelio.client.event.CirCleChangeEvent;
import com.lanbelio.client.event.PostSuccessEvent;
import com.lanbelio.client.host.AppDriver;
import com.lanbelio.client.host.MediaStoreStandIn;
import com.lanbelio.client.ui.activity.CircleActivity;
import com.lanbelio.client.ui.activity.ForwardActivity;
import com.lanbelio.client.ui.activity.PostActivity;
import com.lanbelio.client.ui.adapter.CircleAdapter;
import com.lanbelio.client.util.GlobalConstants;

import org.junit.Test;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The friend circle: the timeline, likes, comments, pins, posts and the cover. */
public class CircleTest extends AppTestBase {

    /** Logs in as the teacher (who may pin) and opens 发现 → the friend circle. */
    private void openCircle() {
        // install runs first on every open, so tests that later call MediaStoreStandIn.add find it
        // already in place.
        MediaStoreStandIn.install();
        loginTeacher();
        // The "暂不" prompt is dismissed only when the dump shows it, so the helper works whether or
        // not it appears after login.
        if (d.dump().contains("暂不")) d.tap("暂不");
        d.tap("发现");
        d.tap("circle_name");
        // waitStep lets the first timeline load finish; the assertion then fails early if tapping
        // circle_name did not reach CircleActivity.
        d.waitStep();
        assertEquals(CircleActivity.class, d.top().getClass());
    }

    private RecyclerView list() {
        // Looked up on every call, so it always follows the current activity's list.
        return (RecyclerView) d.find("recyclerView");
    }

    /** Scrolls the data row holding text to the top of the list. */
    private void scrollTo(String text) {
        CircleAdapter a = (CircleAdapter) list().getAdapter();
        // Position 0 is the header row (circle_head_name), so the search starts at 1; data rows
        // follow in adapter positions 1 to n.
        for (int i = 1; i < a.getItemCount(); i++) {
            ((LinearLayoutManager) list().getLayoutManager()).scrollToPositionWithOffset(i, 0);
            // Each candidate is pinned to the top and settled first, so findViewByPosition returns
            // a laid-out view; the loop stops at the first row whose subtree contains the text.
            d.settle();
            if (has(list().getLayoutManager().findViewByPosition(i), text)) return;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search over the row's views; a null view fails both instanceof checks and yields
     * false, which covers positions that are not laid out.
     */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The posts' mids in the order shown. */
    private String order() {
        return ids((CircleAdapter) list().getAdapter());
    }

    /** The user pulls the list down; the timeline reloads from the server. */
    private void pullToRefresh() {
        // The list goes back to the top and settles before the downward drag of 800; the drag
        // should start the reload, and waitStep waits for it.
        list().scrollToPosition(0);
        d.settle();
        d.drag("recyclerView", 800);
        d.waitStep();
    }

    /** The server's post with that mid, or (mid null) the newest post. */
    private JsonObject topic(String mid) {
        JsonArray all = AppDriver.api.data().getAsJsonObject("circle").getAsJsonArray("topics");
        // The newest post is taken as the last array element, since posts added by the app or by
        // tests are appended at the end.
        if (mid == null) return all.get(all.size() - 1).getAsJsonObject();
        for (com.google.gson.JsonElement e : all) {
            if (e.getAsJsonObject().get("mid").getAsString().equals(mid)) return e.getAsJsonObject();
        }
        // null means the server no longer has that mid, which deleteOwnPost asserts after a
        // delete.
        return null;
    }

    @Test
    public void timelineShowsSeededPostsPinnedFirst() {
        openCircle();
        String screen = d.dump();
        assertTrue(screen, screen.contains("circle_head_name: 王老师") && screen.contains("本周优秀作业")
                && screen.contains("已置顶"));
        // Pinned 502 leads and the other seeded posts follow it; the two scrolls prove the lower
        // rows render.
        assertEquals("502 504 503 501", order());
        scrollTo("分享一篇好文章");
        scrollTo("今天画了一组静物");
    }

    @Test
    public void likeAndUnlikeShowAtOnceAndAfterRefresh() {
        openCircle();
        // snsBtn on the first row acts on post 502.
        d.tap("snsBtn");
        d.tap("赞");
        d.waitStep();
        assertTrue(d.dump().contains("praise: ♥ 王老师"));
        assertFalse(d.dump().contains("王老师, 王老师")); // the server's detail already holds the like
        // After the refresh the like must still show, so it was stored on the server and not only
        // drawn locally.
        pullToRefresh();
        assertTrue(d.dump().contains("praise: ♥ 王老师"));
        d.tap("snsBtn");
        d.tap("取消");
        d.waitStep();
        // Once the only like is withdrawn, the whole praise line disappears, not just the name.
        assertFalse(d.dump().contains("praise:"));
        pullToRefresh();
        assertFalse(d.dump().contains("praise:"));
    }

    @Test
    public void commentReplyAndDeleteOwnComment() {
        openCircle();
        d.tap("snsBtn");
        d.tap("评论");
        d.type("circle_et", "画得好");
        d.tap("btn_send");
        d.waitStep();
        assertTrue(d.dump().contains("王老师: 画得好"));
        pullToRefresh();
        assertTrue(d.dump().contains("王老师: 画得好"));
        // one's own comment offers deletion
        d.tap("王老师: 画得好");
        d.tap("删除评论");
        d.waitStep();
        assertFalse(d.dump().contains("画得好"));
        pullToRefresh();
        assertFalse(d.dump().contains("画得好"));
        // another's comment opens a reply to its author
        scrollTo("谢谢老师");
        // The tapped comment must open the input as a reply, which shows as the "(回复" hint.
        d.tap("谢谢老师");
        assertTrue(d.dump().contains("circle_et: (回复"));
        d.type("circle_et", "继续加油");
        d.tap("btn_send");
        d.waitStep();
        assertTrue(d.dump().contains("继续加油"));
        pullToRefresh();
        scrollTo("继续加油");
        // The reply is found on the server by its text; its puid must be 1002, the author of the
        // comment replied to.
        JsonObject reply = null;
        for (com.google.gson.JsonElement e : AppDriver.api.data().getAsJsonObject("circle").getAsJsonArray("comments")) {
            if ("继续加油".equals(e.getAsJsonObject().get("text").getAsString())) reply = e.getAsJsonObject();
        }
        assertEquals("1002", reply.get("puid").getAsString());
    }

    @Test
    public void deleteOwnPost() {
        openCircle();
        // The first row's delete button removes 502, the pinned post.
        d.tap("deleteBtn");
        d.tap("确定");
        d.waitStep();
        assertFalse(d.dump().contains("本周优秀作业"));
        assertEquals(null, topic("502"));
        pullToRefresh();
        assertFalse(d.dump().contains("本周优秀作业"));
        // a post published while the dialog is open goes in front of the one being deleted
        d.tap("deleteBtn");
        Topic t = new Topic();
        t.realmSet$mid("600");
        t.realmSet$uid(1001);
        t.realmSet$text("刚发的");
        EventBus.getDefault().post(new PostSuccessEvent(t));
        d.tap("确定");
        d.waitStep();
        assertEquals("600 503 501", order());
        assertEquals(null, topic("504"));
    }

    @Test
    public void aRowOfAPosterKnownNowhereShowsNoneOfTheRecycledRowsPoster() {
        // 505 copies 501 but has uid 1099, which no known user has; it is added before openCircle
        // so the first load includes it.
        JsonObject stranger = topic("501").deepCopy();
        stranger.addProperty("mid", "505");
        stranger.addProperty("uid", "1099");
        stranger.addProperty("text", "陌生人的帖子");
        AppDriver.api.data().getAsJsonObject("circle").getAsJsonArray("topics").add(stranger);
        openCircle();
        scrollTo("今天画了一组静物");
        // The adapter position is the post's index in order() plus 1 for the header.
        RecyclerView.ViewHolder row = list().findViewHolderForAdapterPosition(1 + Arrays.asList(order().split(" ")).indexOf("501"));
        TextView name = (TextView) row.itemView.findViewById(R.id.contact_user_name_tv);
        assertEquals("李小华", name.getText().toString());
        ((CircleAdapter) list().getAdapter()).onBindViewHolder(row, 1 + Arrays.asList(order().split(" ")).indexOf("505"));
        assertEquals("", name.getText().toString());
    }

    @Test
    public void unpinThenPinMovesThePost() throws Exception {
        openCircle();
        d.tap("toTopL");
        d.tap("取消置顶此条朋友圈");
        // The unpin reload only comes about a second later, so the test sleeps 1200 ms before
        // waiting.
        Thread.sleep(1200); // the timeline reloads a second later
        d.waitStep();
        // Unpinned, 502 drops to the end of the order shown.
        assertEquals("504 503 501 502", order());
        scrollTo("今天画了一组静物");
        d.tap("toTopL");
        d.tap("置顶此条朋友圈");
        d.waitStep();
        // Pinning 501 puts it first; the refresh below proves the server stored the pin.
        assertEquals("501 504 503 502", order());
        pullToRefresh();
        assertEquals("501 504 503 502", order());
        assertTrue(d.dump().contains("已置顶"));
    }

    @Test
    public void forwardOpensTheChatPicker() {
        openCircle();
        d.tap("snsBtn");
        d.tap("转发");
        d.settle();
        // The forward menu entry must open ForwardActivity directly.
        assertEquals(ForwardActivity.class, d.top().getClass());
    }

    @Test
    public void postTextWithPictureShowsAfterThePinnedPost() throws Exception {
        openCircle();
        MediaStoreStandIn.add(d.app(), png("post.png"));
        // Picking from the album uses the image just added: mis_image selects it and mis_commit
        // confirms, which should lead to PostActivity.
        d.tap("img2Frame");
        d.tap("从手机相册选择");
        d.tap("mis_image");
        d.tap("mis_commit");
        d.waitStep();
        assertEquals(PostActivity.class, d.top().getClass());
        d.type("post_text", "新的写生");
        d.tap("发送");
        d.waitStep();
        assertEquals(CircleActivity.class, d.top().getClass());
        JsonObject post = topic(null);
        String mid = post.get("mid").getAsString();
        // The server's newest post must carry the picked file as its first picture.
        assertTrue(post.getAsJsonObject("ext").getAsJsonArray("pic").get(0).getAsJsonObject().get("url").getAsString().endsWith("post.png"));
        // The new post goes right after pinned 502 and ahead of the older posts.
        assertEquals("502 " + mid + " 504 503 501", order());
        pullToRefresh();
        assertEquals("502 " + mid + " 504 503 501", order());
    }

    @Test
    public void changeCoverUploadsAndKeepsIt() throws Exception {
        openCircle();
        // Same picker flow as posting, reached from the cover's menu.
        MediaStoreStandIn.add(d.app(), png("cover.png"));
        d.tap("circle_cover");
        d.tap("更换朋友圈封面");
        d.tap("cover_pick");
        d.tap("mis_image");
        d.tap("mis_commit");
        d.waitStep();
        assertEquals(CircleActivity.class, d.top().getClass());
        // The uploaded cover must be stored on the first server user and match the value the app
        // keeps in GlobalConstants.cover.
        String cover = AppDriver.api.data().getAsJsonArray("users").get(0).getAsJsonObject().get("cover").getAsString();
        assertTrue(cover, cover.endsWith("cover.png"));
        assertEquals(cover, GlobalConstants.cover);
    }

    @Test
    public void userBarredOnTheServerGetsTheNotice() {
        openCircle();
        // Setting fri_right to 4 on the server after opening means the app only learns of it from
        // the like request's answer.
        AppDriver.api.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("fri_right", 4);
        d.tap("snsBtn");
        d.tap("赞");
        d.waitStep();
        String screen = d.dump();
        // The notice shows and no like is drawn.
        assertTrue(screen, screen.contains("当前已被禁止发表朋友圈") && !screen.contains("praise:"));
    }

    @Test
    public void loadMoreAppendsTheNextPageByTime() {
        JsonArray topics = AppDriver.api.data().getAsJsonObject("circle").getAsJsonArray("topics");
        // Adds 25 copies of the first post with mids 800 to 824. Each is 200000000 ms old plus one
        // more minute per index, so 824 is the oldest, at about now minus 201440000 ms.
        for (int i = 0; i < 25; i++) {
            JsonObject t = topics.get(0).getAsJsonObject().deepCopy();
            t.addProperty("mid", String.valueOf(800 + i));
            t.addProperty("text", "旧作" + i);
            t.addProperty("create_at", System.currentTimeMillis() - 200000000L - i * 60000L);
            topics.add(t);
        }
        openCircle();
        // getItemCount minus the header is 21 data rows after the first load.
        assertEquals(21, list().getAdapter().getItemCount() - 1);
        list().scrollToPosition(20);
        d.settle();
        // Dragging upward from position 20 should load the next page.
        d.drag("recyclerView", -800);
        d.waitStep();
        // 4 seeded plus 25 added gives 29, and the oldest two, 823 then 824, end the list.
        assertEquals(29, list().getAdapter().getItemCount() - 1);
        assertTrue(order().endsWith("823 824"));
    }

    @Test
    public void reopeningWithinThreeMinutesRestoresTheCachedPagesInPlace() {
        openCircle();
        scrollTo("今天画了一组静物");
        // The first visible position is recorded so the cached restore can be checked against it.
        int at = ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition();
        d.back();
        d.settle();
        // Only the server copy of 503 changes, so its old text on reopening shows that the cache
        // was used.
        topic("503").addProperty("text", "改过的文章"); // the server changed, the cache did not
        d.tap("circle_name");
        d.waitStep();
        assertEquals("502 504 503 501", order());
        assertEquals(at, ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition());
        scrollTo("分享一篇好文章");
        d.back();
        d.settle();
        // Moving the recorded leave time back 180001 ms puts it just past three minutes, so the
        // next open reloads from the server and shows the changed text.
        GlobalConstants.circle_enterleavertime -= 180001;
        d.tap("circle_name");
        d.waitStep();
        scrollTo("改过的文章");
    }

    @Test
    public void pushedNoticeIsAppliedOnceAndDeletesAgain() {
        openCircle();
        // Each notice is posted twice. Comments use mid 9001 and likes use 9002, so the duplicates
        // must be recognised by mid.
        for (String tag : new String[]{"COMMENT_PUB", "COMMENT_PUB", "SUPPORT_PUB", "SUPPORT_PUB"}) {
            EventBus.getDefault().post(new CirCleChangeEvent(custom(tag, tag.startsWith("C") ? "9001" : "9002")));
            d.settle();
        }
        String screen = d.dump();
        // The comment text appears exactly once when its first and last index agree.
        assertEquals(screen, screen.indexOf("李同学: 老师好"), screen.lastIndexOf("李同学: 老师好"));
        assertTrue(screen, screen.contains("praise: ♥ 李同学") && !screen.contains("李同学, 李同学"));
        // Deleting by the same mid 9001 removes the comment that the push added.
        EventBus.getDefault().post(new CirCleChangeEvent(custom("COMMENT_DEL", "9001")));
        d.settle();
        assertFalse(d.dump().contains("老师好"));
    }

    private static CircleCustom custom(String tag, String mid) {
        // Builds a notice on post 502 from uid 1002 addressed to uid 1001, stamped with the
        // current time.
        CircleCustom c = new CircleCustom();
        c.realmSet$tag(tag);
        c.realmSet$tid("502");
        c.realmSet$mid(mid);
        c.realmSet$uid(1002);
        c.realmSet$tuid(1001);
        c.realmSet$text("老师好");
        c.realmSet$create_at(System.currentTimeMillis());
        return c;
    }

    @Test
    public void newPostGoesAfterThePinnedPostsOrFirst() {
        // The adapter gets the same user id that it is constructed with.
        GlobalConstants.userid = "1001";
        CircleAdapter a = new CircleAdapter(d.app(), "1001", null);
        a.setList(Arrays.asList(post("1", 1), post("2", 1)));
        a.addNewFriend(post("3", 0));
        // Both existing posts are pinned, so post 3 goes after them.
        assertEquals("1 2 3", ids(a));
        a.setList(Arrays.asList(post("4", 0), post("5", 1)));
        a.addNewFriend(post("6", 0));
        // The first post is unpinned, so 6 goes first, even ahead of pinned 5 further down. The
        // new post is placed after the leading run of pinned posts only.
        assertEquals("6 4 5", ids(a));
    }

    private static CircleData post(String mid, int top) {
        // Only mid and is_top are set, which is all the insertion order depends on.
        Topic t = new Topic();
        t.realmSet$mid(mid);
        t.realmSet$is_top(top);
        CircleData c = new CircleData();
        c.realmSet$topic(t);
        return c;
    }

    private static String ids(CircleAdapter a) {
        StringBuilder b = new StringBuilder();
        // One row beyond the data is left out, and getcircleid indexes the data list directly. An
        // adapter with no posts gives an empty string after trim.
        for (int i = 0; i < a.getItemCount() - 1; i++) b.append(a.getcircleid(i)).append(' ');
        return b.toString().trim();
    }

    private File png(String name) throws Exception {
        // An 8×8 PNG is written to the app cache under the given name, so later checks can match
        // the uploaded URL with endsWith(name).
        File f = new File(d.app().getCacheDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
