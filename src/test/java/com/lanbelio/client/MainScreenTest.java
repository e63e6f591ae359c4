/*
 * Checks the logged-in main screen: tab switching and badges, incoming calls, forced logout, an
 * expired signature and the first-run cache offer. Helpers read the bottom tab bar by index, 0 to
 * 3 in the order 首页, 艺信, 发现, 我的, and comeBack puts the top activity through pause, stop, restart
 * and resume, after which badges are read again. notices rewrites the CircleCustom rows in Realm
 * that the 发现 badge counts. Messages, calls and logout events are injected through TIMManager and
 * ILVCallManager.
 */
package com.lanbelio.client;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lanbelio.client.bean.CircleCustom;
import com.lanbelio.client.host.AppDriver;
import com.lanbelio.client.ui.activity.AuthCodeLoginActivity;
import com.lanbelio.client.ui.activity.CallActivity;
import com.lanbelio.client.ui.activity.MainActivity;
import com.lanbelio.client.ui.fragment.FoundFragment;
import com.lanbelio.client.ui.fragment.MainHomeTabFragment;
import com.lanbelio.client.ui.fragment.MeFragment;
import com.lanbelio.client.ui.fragment.YiLetterFragment;
import com.lanbelio.client.util.GlobalConstants;
import com.tencent.TIMManager;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.callsdk.ILVCallConstants;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    /** Logs the teacher in and answers the first-run cache offer with "not now". */
    private void enter() {
        loginTeacher();
        assertEquals(MainActivity.class, d.top().getClass());
        d.tap("暂不");
    }

    /**
     * Child i of the tab bar, in the order of the labels array in the tab test.
     */
    private View tab(int i) {
        return ((ViewGroup) d.top().findViewById(R.id.tab)).getChildAt(i);
    }

    /** The tab's number badge, or null when it is hidden. */
    private String badge(int i) {
        TextView t = (TextView) tab(i).findViewById(R.id.message_item_new_cnt);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /**
     * Whether the small dot on tab i shows; it is separate from the number badge.
     */
    private boolean point(int i) {
        return tab(i).findViewById(R.id.tab_item_point).getVisibility() == View.VISIBLE;
    }

    /**
     * Class of the one visible fragment in the top activity, or null if none; fails if two are
     * visible at once.
     */
    private Class<?> shownFragment() {
        Class<?> shown = null;
        for (Fragment f : ((FragmentActivity) d.top()).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull("two fragments show", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    /** The user leaves the main screen and comes back to it. */
    private void comeBack() {
        // Runs the lifecycle on the newest stack entry, which is the main screen in every caller.
        d.stack.get(d.stack.size() - 1).pause().stop().restart().resume();
        d.settle();
    }

    /**
     * Replaces all CircleCustom rows with one COMMENT_PUB notice per argument, ids n0, n1 and so
     * on, create_at from 100 up; for example notices(false, true, false) leaves two unread.
     */
    private static void notices(boolean... read) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        // Deleting first keeps rows from an earlier call out of the count.
        r.delete(CircleCustom.class);
        for (int i = 0; i < read.length; i++) {
            CircleCustom c = new CircleCustom();
            c.mid = "n" + i;
            c.tag = "COMMENT_PUB";
            c.create_at = 100 + i;
            c.isRead = read[i];
            r.insert(c);
        }
        r.commitTransaction();
    }

    @Test
    public void tabsShowTheirPagesAndDoubleTapOnChatJumpsToUnread() {
        enter();
        String[] labels = {"首页", "艺信", "发现", "我的"};
        Class<?>[] pages = {MainHomeTabFragment.class, YiLetterFragment.class, FoundFragment.class, MeFragment.class};
        // Visits 艺信, 发现, 我的, 首页 and 我的 again, so a tab is re-tapped after others and 首页 is shown
        // after leaving it.
        for (int i : new int[]{1, 2, 3, 0, 3}) {
            d.tap(labels[i]);
            assertEquals(pages[i], shownFragment());
            for (int j = 0; j < 4; j++) {
                // Only the tapped tab's label is checked.
                assertEquals(i == j, ((CheckedTextView) tab(j).findViewById(R.id.item_name)).isChecked());
            }
        }
        assertTrue(d.dump().contains("王老师"));
        // Twenty single chats from users u0 to u19 give the conversation list rows to scroll.
        for (int i = 0; i < 20; i++) TIMManager.receiveText(null, "u" + i, "hi");
        d.settle();
        // A single tap on the already shown chat tab leaves the list at the top.
        tab(1).performClick();
        d.settle();
        RecyclerView list = (RecyclerView) d.find("yi_letter_list");
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(0, lm.findFirstVisibleItemPosition());
        // Two quick taps move the list to the unread conversation expected at position 1 and keep
        // the chat page shown.
        tab(1).performClick();
        tab(1).performClick();
        d.settle();
        assertEquals(1, lm.findFirstVisibleItemPosition());
        assertEquals(YiLetterFragment.class, shownFragment());
    }

    @Test
    public void chatAndMeBadgesShowUnreadMessagesAndAnUpgrade() {
        // An upgrade info set before login makes the 我的 tab show its dot; the finally block clears
        // it even if an assertion fails.
        Beta.setUpgradeInfo(new UpgradeInfo());
        try {
            enter();
            assertTrue(point(3));
            assertNull(badge(1));
            // Two single-chat messages from 1002 and one in group g1 add up to 3 on the chat
            // badge.
            TIMManager.receiveText(null, "1002", "老师好");
            TIMManager.receiveText("g1", "1003", "大家好");
            TIMManager.receiveText(null, "1002", "在吗");
            d.settle();
            assertEquals("3", badge(1));
        } finally {
            Beta.setUpgradeInfo(null);
        }
        // With the upgrade info cleared, coming back hides the 我的 dot.
        comeBack();
        assertFalse(point(3));
    }

    @Test
    public void foundBadgeFollowsUnreadNoticesNewerPostsAndClosedCircle() {
        // Two unread notices show as 2 on 发现, and the dot stays hidden while a number shows.
        notices(false, true, false);
        enter();
        assertEquals("2", badge(2));
        assertFalse(point(2));
        // With only one read notice no number shows, so the dot alone reflects newer posts.
        notices(true);
        comeBack();
        assertNull(badge(2));
        assertTrue("another user posted since circle_time", point(2));
        // A circle_time far ahead of any post leaves nothing newer, so the dot goes.
        GlobalConstants.circle_time = Long.MAX_VALUE / 2;
        comeBack();
        assertFalse(point(2));
        // fri_status CLOSE hides both the number and the dot, even with an unread notice.
        GlobalConstants.circle_time = 0;
        notices(false);
        AppDriver.api.data().getAsJsonObject("circle").addProperty("fri_status", "CLOSE");
        comeBack();
        assertNull(badge(2));
        assertFalse(point(2));
        // Resets show_circle so later tests do not see the value left here.
        GlobalConstants.show_circle = "";
    }

    @Test
    public void incomingCallOpensCallScreenSecondIsRejectedAndHangUpEndsIt() {
        enter();
        final List<String> ended = new ArrayList<>();
        // Records each ended call as callId:endResult so the order of endings can be checked.
        ILVCallListener spy = new ILVCallListener() {
            public void onCallEstablish(int callId) {
            }

            public void onCallEnd(int callId, int endResult, String endInfo) {
                ended.add(callId + ":" + endResult);
            }

            public void onException(int iExceptionId, int errCode, String errMsg) {
            }
        };
        ILVCallManager.getInstance().addCallListener(spy);
        try {
            // The first ring opens CallActivity naming caller 1002.
            int first = ILVCallManager.ring("1002", ILVCallConstants.CALL_TYPE_AUDIO);
            d.settle();
            assertEquals(CallActivity.class, d.top().getClass());
            assertTrue(d.dump().contains("call_name: 1002"));
            // A second ring during the first ends at once with ERR_CALL_RESPONDER_REFUSE, and the
            // first call stays on screen.
            int second = ILVCallManager.ring("1003", ILVCallConstants.CALL_TYPE_VIDEO);
            d.settle();
            assertEquals("[" + second + ":" + ILVCallConstants.ERR_CALL_RESPONDER_REFUSE + "]", ended.toString());
            assertTrue(d.dump().contains("call_name: 1002"));
            // Hanging up ends the first call with ERR_CALL_LOCAL_CANCEL and returns to
            // MainActivity.
            d.tap("hang_up");
            assertEquals(MainActivity.class, d.top().getClass());
            assertEquals(first + ":" + ILVCallConstants.ERR_CALL_LOCAL_CANCEL, ended.get(1));
        } finally {
            // Removes the listener even when an assertion fails, so it does not record later
            // calls.
            ILVCallManager.getInstance().removeCallListener(spy);
        }
        // A later video call shows its invitation and can be answered.
        ILVCallManager.ring("1003", ILVCallConstants.CALL_TYPE_VIDEO);
        d.settle();
        assertTrue(d.dump().contains("邀请你视频通话"));
        d.tap("接听");
        assertTrue(d.dump().contains("通话中"));
        d.tap("hang_up");
    }

    @Test
    public void forcedLogoutShowsDialogOnceAndLeadsToLoginThenCallsStillRing() {
        enter();
        // Two forced-offline events in a row must still leave a single 下线通知 dialog.
        TIMManager.forceOffline();
        d.settle();
        TIMManager.forceOffline();
        d.settle();
        String screen = d.dump();
        // Equal first and last index means the text occurs at most once.
        assertEquals(screen, screen.indexOf("下线通知"), screen.lastIndexOf("下线通知"));
        assertTrue(screen, screen.contains("下线通知"));
        // 重新登录 leaves a lone AuthCodeLoginActivity and clears the user id to null or empty.
        d.tap("重新登录");
        assertEquals(AuthCodeLoginActivity.class, d.top().getClass());
        assertEquals(1, d.stack.size());
        assertTrue(GlobalConstants.userid == null || GlobalConstants.userid.isEmpty());
        d.type("auth_code", "1111222233334444");
        d.tap("login_btn");
        d.waitStep();
        assertEquals(MainActivity.class, d.top().getClass());
        assertFalse("the cache offer is made once", d.dump().contains("清除缓存"));
        // Calls reach the user again after logging back in.
        ILVCallManager.ring("1002", ILVCallConstants.CALL_TYPE_AUDIO);
        d.settle();
        d.tap("接听");
        assertTrue(d.dump().contains("通话中"));
        d.tap("hang_up");
    }

    @Test
    public void expiredSignatureLogsOutToLoginScreen() {
        enter();
        // An expired signature alone, with no dialog tap, ends on a lone login screen.
        TIMManager.expireUserSig();
        d.settle();
        assertEquals(AuthCodeLoginActivity.class, d.top().getClass());
        assertEquals(1, d.stack.size());
    }

    @Test
    public void firstRunCacheOfferClearsTheCacheFolder() throws Exception {
        // A file in the app's cache folder, made before login, is what makes the offer 检测到旧版本的缓存文件
        // appear.
        java.io.File junk = new java.io.File(com.lanbelio.client.util.FileUtils.getCacheDir(d.app(), ""), "old.tmp");
        junk.getParentFile().mkdirs();
        assertTrue(junk.createNewFile());
        loginTeacher();
        assertTrue(d.dump().contains("检测到旧版本的缓存文件"));
        // 清理 deletes the file and confirms with the 缓存已清除 toast.
        d.tap("清理");
        assertFalse(junk.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }
}
