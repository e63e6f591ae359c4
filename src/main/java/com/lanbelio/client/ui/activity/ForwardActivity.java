/*
 * Both start methods store the message in the static pending field before opening the screen.
 * onCreate builds three parallel lists (peer, conversation type, display name) that stay
 * index-aligned with the shown lines, so a tap at position i forwards to peers.get(i) with
 * types.get(i). forward copies pending into a new TIMMessage and sends it. pending is cleared and
 * the screen closed only on success.
 */
package com.lanbelio.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lanbelio.client.R;
import com.lanbelio.client.bean.CircleData;
import com.lanbelio.client.bean.Topic;
import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.contacts.db.ArtContactDB;
import com.lanbelio.client.im.activity.ChatScreenHelper;
import com.lanbelio.client.im.bean.collect.BaseBean;
import com.lanbelio.client.im.model.message.CustomMessage;
import com.lanbelio.client.im.model.message.Message;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.lanbelio.client.util.ShowUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards a message: pick a conversation (recent chats first, then the contacts' groups and
 * users) and the message is sent there.
 */
public class ForwardActivity extends BaseActivity {

    /** msgType of a shared circle post. */
    private static final int MSG_TYPE_CIRCLE = 23;
    /** The message being forwarded (messages are not parcelable). */
    private static Message pending;

    /**
     * peers, types and names grow together in add and must keep the same length and order, because
     * one list position indexes all three.
     */
    private final List<String> peers = new ArrayList<>();
    private final List<TIMConversationType> types = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    public static void start(Context context, Message message) {
        pending = message;
        context.startActivity(new Intent(context, ForwardActivity.class));
    }

    /** Shares a circle post as a custom message. */
    public static void start(Context context, CircleData circleData) {
        Topic topic = circleData.realmGet$topic();
        BaseBean bean = new BaseBean();
        bean.type = 13;
        bean.title = "朋友圈";
        // A post without a topic is still shared, with only type and title set.
        if (topic != null) {
            bean.des = topic.realmGet$text();
            bean.mainid = topic.realmGet$mid();
            bean.fromuid = String.valueOf(topic.realmGet$uid());
        }
        start(context, new CustomMessage(bean.getShareString(MSG_TYPE_CIRCLE)));
    }

    @Override
    protected int provideLayout() {
        return R.layout.chat_list_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("返回", null, getString(R.string.chat_forward_title), null, null);
        // Only one-to-one and group chats are offered, and they are added first, so recent chats
        // head the list.
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            if (c.getType() == TIMConversationType.C2C || c.getType() == TIMConversationType.Group) {
                add(c.getPeer(), c.getType());
            }
        }
        // Contacts come next, and add drops any that already appeared among the recent chats.
        for (ArtGroupEntity group : ArtContactDB.getInstance().getGroups()) {
            add(group.realmGet$id(), TIMConversationType.Group);
        }
        for (ArtUserEntity user : ArtContactDB.getInstance().getUsers()) {
            add(user.realmGet$id(), TIMConversationType.C2C);
        }
        ChatScreenHelper.setLines(this, names).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                forward(types.get(position), peers.get(position));
            }
        });
    }

    private void add(String peer, TIMConversationType type) {
        // Empty peers, the peer "xiaoxi" and the user's own IM id are never offered as targets.
        if (TextUtils.isEmpty(peer) || "xiaoxi".equals(peer) || peer.equals(GlobalConstants.im_id)) return;
        // Duplicates are matched on peer and type together, so the same id as a group and as a
        // user appears twice. The scan is linear, so n targets cost O(n²) in total.
        for (int i = 0; i < peers.size(); i++) {
            if (peers.get(i).equals(peer) && types.get(i) == type) return;
        }
        // The peer id is the label when the contact database has no entry or no name for it.
        String name = peer;
        if (type == TIMConversationType.Group) {
            ArtGroupEntity group = ArtContactDB.getInstance().getGroup(peer);
            if (group != null && group.realmGet$name() != null) name = group.realmGet$name();
        } else {
            ArtUserEntity user = ArtContactDB.getInstance().getUser(peer);
            if (user != null && user.realmGet$username() != null) name = user.realmGet$username();
        }
        peers.add(peer);
        types.add(type);
        names.add(name);
    }

    private void forward(TIMConversationType type, String peer) {
        // With nothing pending, the screen just closes.
        if (pending == null) {
            finish();
            return;
        }
        TIMMessage message = new TIMMessage();
        // The pending message is copied into a new TIMMessage, and that copy is what gets sent.
        message.copyFrom(pending.getMessage());
        TIMManager.getInstance().getConversation(type, peer).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // On failure pending stays set and the screen stays open, so another target can be
                // tried.
                ShowUtils.toast("转发失败");
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                ShowUtils.toast("已转发");
                pending = null;
                finish();
            }
        });
    }
}
