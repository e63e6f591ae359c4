/*
 * Drives the chat screen end to end under Robolectric. AppTestBase starts the servers and clears
 * state, the helpers log in and open a chat, and AppDriver taps, types and waits as a user would.
 * Incoming messages, group roles and mute times are fed through static helpers on TIMManager and
 * TIMGroupManager, and the seed data from AppDriver.api is edited before the screen that reads it
 * is opened. Assertions check the message ListView, the input panel and the bars above it, as well
 * as the conversation and server data that an action should leave behind.
 */
package com.lanbelio.client;

import android.content.ClipboardManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanbelio.client.host.AppDriver;
import com.lanbelio.client.host.MediaStoreStandIn;
import com.lanbelio.client.im.ChatActivity;
import com.lanbelio.client.im.activity.GroupProfileActivity;
import com.lanbelio.client.im.activity.UserSettingProfileActivity;
import com.lanbelio.client.im.model.message.CustomMessage;
import com.lanbelio.client.im.model.message.ImageMessage;
import com.lanbelio.client.im.model.message.Message;
import com.lanbelio.client.im.model.message.TextMessage;
import com.lanbelio.client.im.model.message.VideoMessage;
import com.lanbelio.client.im.model.message.VoiceMessage;
import com.lanbelio.client.im.ui.ChatInput;
import com.lanbelio.client.im.utils.RecorderUtil;
import com.lanbelio.client.ui.activity.ForwardActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

    /** Logs in, opens the chat tab's list (老师, 学生, 家长, 群聊) and the chat named there. */
    private void open(String role, String code, String tab, String name) {
        loginAs(role, code);
        d.tap("暂不");
        d.tap("艺信");
        openAgain(tab, name);
    }

    private void openAgain(String tab, String name) {
        // A null tab stays on the list already shown, as when coming back from a chat.
        if (tab != null) d.tap(tab);
        d.tap(name);
        // Waits for the chat to load its history before any assertion reads it.
        d.waitStep();
    }

    private void openGroup() {
        open("老师", "1111222233334444", "群聊", "素描一班");
    }

    private JsonObject group(int i) {
        // Tests edit this seed data before opening the screen that reads it.
        return AppDriver.api.data().getAsJsonArray("groups").get(i).getAsJsonObject();
    }

    private ListView list() {
        return (ListView) d.find("list");
    }

    private Message last() {
        ListView l = list();
        // Arrivals show at the bottom, so the adapter's last item is the newest message; returns
        // null for an empty list.
        return l.getCount() == 0 ? null : (Message) l.getAdapter().getItem(l.getCount() - 1);
    }

    private ChatInput input() {
        return (ChatInput) d.find("input_panel");
    }

    private String bar(String id) {
        // Looks the bar up by resource name, so any bar id works; a bar that is GONE or INVISIBLE
        // reads as null.
        TextView bar = (TextView) d.top().findViewById(d.app().getResources().getIdentifier(id, "id", d.app().getPackageName()));
        return bar.getVisibility() == View.VISIBLE ? bar.getText().toString() : null;
    }

    private void send(String text) {
        d.type("input", text);
        d.tap("btn_send");
    }

    /**
     * Writes a real 8x8 PNG so decoding the picture succeeds; the quality of 100 has no effect on
     * PNG output.
     */
    private File png(File f) throws Exception {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private void touch(View v, int action, float y) {
        // Touches at x 5 and the given y. Settling after each event lets the panel react before
        // the next one.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0));
        d.settle();
    }

    @Test
    public void groupChatShowsTitleHistoryAndOlderPagesAtTheTop() {
        // Puts 25 messages against a first page of 20, so the list shows m5 to m24 with the newest
        // at the bottom.
        for (int i = 0; i < 25; i++) TIMManager.receiveText("g1", "1002", "m" + i);
        openGroup();
        assertEquals("素描一班(4)", ((TextView) d.find("chat_name")).getText().toString());
        assertEquals(20, list().getCount());
        assertEquals("m24", last().getSummary());
        assertTrue(d.dump().contains("systemMessage_time"));
        // Scrolling to the top and dragging down loads the older page, bringing all 25 messages in
        // with m0 first.
        list().setSelection(0);
        d.drag("list", 300);
        assertEquals(25, list().getCount());
        assertEquals("m0", ((Message) list().getAdapter().getItem(0)).getSummary());
    }

    @Test
    public void oneToOneTitleIsTheUsersNameAndTheNoticeFeedHasNoInput() {
        // A null group id makes this a one-to-one message from xiaoxi; the 消息通知 entry shows it
        // later.
        TIMManager.receiveText(null, "xiaoxi", "放假通知");
        open("老师", "1111222233334444", "学生", "李同学");
        assertEquals("李同学", ((TextView) d.find("chat_name")).getText().toString());
        d.back();
        d.tap("学生");
        d.tap("消息通知");
        d.waitStep();
        assertEquals("消息通知", ((TextView) d.find("chat_name")).getText().toString());
        assertTrue(d.dump().contains("放假通知"));
        // The notice feed hides the whole input panel.
        assertEquals(View.GONE, d.top().findViewById(R.id.input_panel).getVisibility());
    }

    @Test
    public void sendsTextAndMessageThatArrivesShowsAtTheBottom() {
        openGroup();
        send("你好同学们");
        assertTrue(last() instanceof TextMessage);
        assertEquals("你好同学们", last().getSummary());
        // Sending clears the input box.
        assertEquals("", input().getText().toString());
        // Messages that arrive after opening are added at the bottom and are not marked as the
        // user's own.
        TIMManager.receiveText("g1", "1002", "老师好");
        d.settle();
        assertEquals("老师好", last().getSummary());
        assertFalse(last().getMessage().isSelf());
    }

    @Test
    public void mentionPicksMemberAndSendsTheMsgType22Message() throws Exception {
        openGroup();
        // Typing @ alone in a group opens the member chooser, which offers 所有人 among its choices.
        d.type("input", "@");
        assertEquals(com.lanbelio.client.contacts.activity.HintUserFunctionActivity.class, d.top().getClass());
        assertTrue(d.dump().contains("所有人"));
        d.tap("李同学");
        assertEquals("@李同学 ", input().getText().toString());
        d.tap("btn_send");
        assertEquals("@李同学 ", last().getSummary());
        // The mention goes out as a custom message of type 22, with the mentioned user ids as a
        // JSON array in snapshot; 李同学 is 1002.
        CustomMessage mention = new CustomMessage(last().getMessage());
        assertEquals(22, mention.customBean.msgType);
        assertEquals("[\"1002\"]", mention.customBean.snapshot);
        // The list of pending mentions is emptied once the message is sent.
        assertTrue(input().hintUsers.isEmpty());
    }

    @Test
    public void sendsPictureFromThePhoneAndPhotoFromTheCamera() throws Exception {
        // MediaStoreStandIn answers the picker's media query, so the one picture added here is the
        // only grid cell.
        MediaStoreStandIn.install();
        MediaStoreStandIn.add(d.app(), png(new File(d.app().getCacheDir(), "pic.png")));
        openGroup();
        d.tap("btn_add");
        d.tap("btn_image");
        // mis_image is that first grid cell; 完成 returns it to the chat, which sends it.
        d.tap("mis_image");
        d.tap("完成");
        assertTrue(last() instanceof ImageMessage);
        assertTrue(((ImageMessage) last()).getPath().endsWith("pic.png"));
        d.tap("btn_photo");
        // The camera intent is caught instead of started. The test writes the picture where
        // EXTRA_OUTPUT points and answers with no data.
        org.robolectric.shadows.ShadowActivity.IntentForResult r = d.takeExternal(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(((android.net.Uri) r.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        png(out);
        d.answer(r, android.app.Activity.RESULT_OK, null);
        d.settle();
        // The photo is sent from that output path, which makes two messages in all.
        assertEquals(out.getPath(), ((ImageMessage) last()).getPath());
        assertEquals(2, list().getCount());
    }

    @Test
    public void voiceIsSentWhenHeldAndRefusedWhenShortOrSlidAway() throws Exception {
        openGroup();
        d.tap("btn_voice");
        View panel = d.find("voice_panel");
        // A press released at once is too short: a toast appears and nothing is sent.
        touch(panel, MotionEvent.ACTION_DOWN, 5);
        touch(panel, MotionEvent.ACTION_UP, 5);
        assertEquals(d.app().getString(R.string.chat_audio_too_short), ShadowToast.getTextOfLatestToast());
        // The first pass slides away and must send nothing; the second holds, lets go in place and
        // must send a voice message.
        for (boolean away : new boolean[]{true, false}) {
            touch(panel, MotionEvent.ACTION_DOWN, 5);
            // MediaRecorder writes no file under Robolectric: the recording's bytes are put in its place.
            Field f = ChatActivity.class.getDeclaredField("recorder");
            f.setAccessible(true);
            File voice = new File(((RecorderUtil) f.get(d.top())).getFilePath());
            voice.getParentFile().mkdirs();
            Files.write(voice.toPath(), new byte[64]);
            // Holds for just over a second, longer than the too-short case.
            Thread.sleep(1100);
            // y -2000 is far above the panel, so moving there and releasing there cancels the
            // recording.
            if (away) touch(panel, MotionEvent.ACTION_MOVE, -2000);
            touch(panel, MotionEvent.ACTION_UP, away ? -2000 : 5);
            assertEquals(!away, last() instanceof VoiceMessage);
        }
    }

    @Test
    public void sendsVideoAndCustomFace() throws Exception {
        openGroup();
        d.tap("btn_add");
        d.tap("btn_video");
        // Catches the video capture intent; 256 bytes at its output path are enough for the file
        // to exist and be sent.
        org.robolectric.shadows.ShadowActivity.IntentForResult r = d.takeExternal(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        File out = new File(((android.net.Uri) r.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(out.toPath(), new byte[256]);
        d.answer(r, android.app.Activity.RESULT_OK, null);
        d.settle();
        assertTrue(last() instanceof VideoMessage);
        assertEquals(out.getPath(), ((VideoMessage) last()).getVideoPath());
        // Opens the face panel; its first custom face is then sent as a message with a custom
        // element.
        d.tap("btn_face");
        ((ViewGroup) d.find("custom_face_row")).getChildAt(0).performClick();
        d.settle();
        assertTrue(last() instanceof CustomMessage);
        assertTrue(last().getMessage().getElement(0) instanceof TIMCustomElem);
    }

    @Test
    public void leavingWithTextKeepsTheDraftWithItsMentions() {
        openGroup();
        // Builds @李同学 交作业 with a mention attached.
        d.type("input", "@");
        d.tap("李同学");
        ((EditText) d.find("input")).append("交作业");
        // Leaving with text in the box stores a draft in the conversation.
        d.back();
        assertTrue(TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1").hasDraft());
        d.tap("素描一班");
        d.waitStep();
        // Reopening restores both the text and the mentioned user 1002.
        assertEquals("@李同学 交作业", input().getText().toString());
        assertEquals("1002", input().hintUsers.get(0).realmGet$id());
    }

    @Test
    public void longPressCopiesDeletesAndCollects() {
        openGroup();
        send("第一条");
        send("第二条");
        d.longTap("第一条");
        d.tap("复制");
        ClipboardManager cm = (ClipboardManager) d.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("第一条", cm.getPrimaryClip().getItemAt(0).getText().toString());
        d.longTap("第一条");
        // Comparing toast counts checks that collecting shows exactly one toast, the success
        // toast.
        int toasts = ShadowToast.shownToastCount();
        d.tap("收藏");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The collect reached the server exactly once.
        assertEquals(1, AppDriver.api.data().getAsJsonArray("collects").size());
        d.longTap("第一条");
        d.tap("删除");
        // Deleting removes the message from both the list and the conversation, leaving only 第二条.
        assertEquals(1, list().getCount());
        assertEquals(1, TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1").getLastMsgs(10).size());
    }

    @Test
    public void forwardSendsTheMessageToThePickedConversation() {
        openGroup();
        TIMManager.receiveText("g1", "1002", "转给你");
        d.settle();
        d.longTap("转给你");
        d.tap("转发");
        assertEquals(ForwardActivity.class, d.top().getClass());
        // Picking 李家长 sends the message to that person's one-to-one conversation, 1003, and opens
        // that chat.
        d.tap("李家长");
        assertEquals(ChatActivity.class, d.top().getClass());
        TIMMessage sent = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "1003").getLastMsgs(1).get(0);
        assertEquals("转给你", new TextMessage(sent).getSummary());
    }

    @Test
    public void mutedSendIsRemovedAndRejectedWordMarksBubbleThatCannotBeCollectedOrForwarded() {
        openGroup();
        // Once TIMManager is told that 坏 is a sensitive word, the send fails and the bubble shows
        // 内容含有敏感词.
        TIMManager.addSensitiveWord("坏");
        send("坏话");
        assertTrue(last().isSendFail());
        assertTrue(d.dump().contains("内容含有敏感词"));
        // A failed message can be neither collected nor forwarded, and a refused forward stays on
        // the chat.
        d.longTap("坏话");
        d.tap("收藏");
        assertEquals("消息未发送成功，不能收藏", ShadowToast.getTextOfLatestToast());
        d.longTap("坏话");
        d.tap("转发");
        assertEquals("消息未发送成功，不能转发", ShadowToast.getTextOfLatestToast());
        assertEquals(ChatActivity.class, d.top().getClass());
        // Makes the user a normal member who is silenced until ten minutes from now.
        TIMGroupManager.setSelfInfo("g1", TIMGroupMemberRoleType.Normal, System.currentTimeMillis() / 1000 + 600);
        int before = list().getCount();
        // The silenced send shows a toast and adds nothing to the list.
        input().setText("说话");
        ((ChatActivity) d.top()).sendText();
        d.settle();
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        assertEquals(before, list().getCount());
        assertTrue(bar("gag_info").startsWith("禁言中"));
    }

    @Test
    public void speechStateFollowsAllMutedOwnerOwnCountdownAndTheCacheWhenOffline() throws Exception {
        // forbid_all set to 1 mutes everyone: the bar reads 全员禁言中 and the input row is hidden.
        group(0).addProperty("forbid_all", "1");
        openGroup();
        assertEquals("全员禁言中", bar("gag_info"));
        assertEquals(View.GONE, d.find("input_panel").findViewById(R.id.input_row).getVisibility());
        d.back();
        // As owner, the all-muted state no longer applies and the bar is gone.
        TIMGroupManager.setSelfInfo("g1", TIMGroupMemberRoleType.Owner, 0);
        openAgain(null, "素描一班");
        assertEquals(null, bar("gag_info"));
        d.back();
        group(0).addProperty("forbid_all", "0");
        openAgain(null, "素描一班");
        // A personal mute of 120 s shows as about 2 minutes.
        TIMGroupManager.setSilence("g1", 120);
        TIMGroupManager.setSilence("g1", 120); // told twice, counted down once
        d.settle();
        assertEquals("禁言中(约2分钟后解禁)", bar("gag_info"));
        // After 90 s the text is unchanged; 35 s more makes 125 s in all, past the 120, and the
        // bar goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("禁言中(约2分钟后解禁)", bar("gag_info"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        d.settle();
        assertEquals(null, bar("gag_info"));
        // 400 days shows as a permanent mute.
        TIMGroupManager.setSilence("g1", 400L * 24 * 3600);
        d.settle();
        assertEquals("永久禁言", bar("gag_info"));
        d.back();
        // With the API server stopped, reopening still shows the mute state kept from before,
        // while another group shows none.
        AppDriver.api.stop();
        openAgain(null, "素描一班");
        assertEquals("永久禁言", bar("gag_info"));
        d.back();
        openAgain(null, "家长沟通群");
        assertEquals(null, bar("gag_info"));
    }

    @Test
    public void studentsMutedBlocksAStudent() {
        // forbid_stu mutes students, so the student who opens this group sees 禁言中.
        group(0).addProperty("forbid_stu", "1");
        TIMManager.receiveText("g1", "1001", "安静");
        open("学生", "2222333344445555", null, "素描一班");
        assertEquals("禁言中", bar("gag_info"));
    }

    @Test
    public void familyChatSwitchesBanOneToOneChats() {
        JsonObject init = AppDriver.api.data().getAsJsonObject("init");
        // Bans chats between teachers and parents, with this text shown in the bar.
        init.addProperty("disable_tea_fam", "1");
        init.addProperty("disable_tea_fam_text", "老师不能与家长聊天");
        open("老师", "1111222233334444", "家长", "李家长");
        assertEquals("老师不能与家长聊天", bar("gag_communication"));
        assertEquals(View.GONE, d.find("input_panel").findViewById(R.id.input_row).getVisibility());
        d.back();
        // Chats between teachers and students are not affected.
        openAgain("学生", "李同学");
        assertEquals(null, bar("gag_communication"));
        d.back();
        // The switches as a later login answer gives them: only students and parents kept apart.
        GlobalConstants.disable_tea_fam = "0";
        GlobalConstants.disable_stu_fam = "1";
        openAgain("家长", "李家长");
        assertEquals(null, bar("gag_communication"));
    }

    @Test
    public void customMessagesWithUserActionOrMsgType0AreHidden() throws Exception {
        // A custom message of type 0 is not shown, even when it is the only history.
        TIMManager.receive(TIMConversationType.Group, "g1", "1002", custom("{\"msgType\":0}"));
        openGroup();
        assertEquals(0, list().getCount());
        // A type 22 message with userAction is hidden as well, and so is a later type 0.
        TIMManager.receive(TIMConversationType.Group, "g1", "1002", custom("{\"msgType\":22,\"userAction\":3}"));
        TIMManager.receive(TIMConversationType.Group, "g1", "1002", custom("{\"msgType\":0}"));
        d.settle();
        assertEquals(0, list().getCount());
        // A type 22 mention without userAction is shown.
        TIMManager.receive(TIMConversationType.Group, "g1", "1002", custom("{\"msgType\":22,\"snapshot\":\"[]\"}"));
        d.settle();
        assertEquals(1, list().getCount());
    }

    private static TIMCustomElem custom(String json) throws Exception {
        TIMCustomElem e = new TIMCustomElem();
        // The element's data is the JSON text as UTF-8 bytes.
        e.setData(json.getBytes("UTF-8"));
        return e;
    }

    @Test
    public void profileButtonsOpenTheProfilesWhichCanCloseTheChat() {
        open("老师", "1111222233334444", "学生", "李同学");
        // In a one-to-one chat the profile button opens the user's settings, and back returns to
        // the chat.
        d.tap("chat_user_info");
        assertEquals(UserSettingProfileActivity.class, d.top().getClass());
        d.back();
        assertEquals(ChatActivity.class, d.top().getClass());
        d.back();
        openAgain("群聊", "素描一班");
        send("清掉");
        d.tap("chat_user_info");
        assertEquals(GroupProfileActivity.class, d.top().getClass());
        // Clearing the history from the group profile closes the chat; the conversation remains
        // but holds no messages.
        d.tap("清空聊天记录");
        assertFalse(d.top() instanceof ChatActivity);
        assertNotNull(TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1"));
        assertTrue(TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1").getLastMsgs(1).isEmpty());
    }
}
