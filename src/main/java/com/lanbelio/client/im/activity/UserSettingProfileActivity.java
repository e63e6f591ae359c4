/*
 * onCreate reads the from extra once to pick the single action. From FROM_CHAT, the action deletes
 * the local messages of the one-to-one conversation and returns RESULT_OK. From anywhere else, it
 * opens a chat with this user and closes the profile. The header and the detail lines are filled
 * when UserCache calls back with the user: an identity line always, and the name, remark and label
 * lines only when they are non-empty.
 */
package com.lanbelio.client.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanbelio.client.R;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.im.ChatActivity;
import com.lanbelio.client.im.helper.UserCache;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile; from the chat (from 3) clearing the history closes the chat
 * (ChatActivity.CLOSE), elsewhere the action opens the chat.
 */
public class UserSettingProfileActivity extends BaseActivity {

    /**
     * Only this value switches to clear-history; any other, including a missing extra (read as 0),
     * gives the send-message action.
     */
    public static final int FROM_CHAT = 3;
    private String userId;

    public static void start(Activity activity, String userId, int from) {
        Intent intent = new Intent(activity, UserSettingProfileActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("from", from);
        // The screen is started for result under ChatActivity.CLOSE whatever from is, but only the
        // clear-history path sets RESULT_OK.
        activity.startActivityForResult(intent, ChatActivity.CLOSE);
    }

    @Override
    protected int provideLayout() {
        return R.layout.chat_list_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("返回", null, "详细资料", null, null);
        userId = getIntent().getStringExtra("userId");
        if (getIntent().getIntExtra("from", 0) == FROM_CHAT) {
            ChatScreenHelper.setAction(this, getString(R.string.chat_clear_history), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes only this device's copy of the one-to-one conversation; onError does
                    // nothing, so the screen stays open.
                    TIMManager.getInstance().getConversation(TIMConversationType.C2C, userId).deleteLocalMessage(new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                        }

                        @Override
                        public void onSuccess() {
                            // Set before finish so that the caller receives it with
                            // ChatActivity.CLOSE.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            });
        } else {
            ChatScreenHelper.setAction(this, getString(R.string.chat_send_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing here means that going back from the new chat skips this profile.
                    ChatActivity.navToChat(UserSettingProfileActivity.this, userId, TIMConversationType.C2C);
                    finish();
                }
            });
        }
        // Only the first user of the callback's list is shown.
        UserCache.getInstance().getUser(userId, new UserCache.OnGetUserListener() {
            @Override
            public void OnGetGroupMember(List<ArtUserEntity> users) {
                ArtUserEntity user = users.get(0);
                ChatScreenHelper.setHeader(UserSettingProfileActivity.this, user.realmGet$username());
                List<String> lines = new ArrayList<>();
                // The identity line is always added; an unknown type leaves just the label prefix
                // with an empty name after it.
                lines.add("身份：" + typeName(user.realmGet$type()));
                // A user without a real name, remark or label shows only the identity line.
                if (!TextUtils.isEmpty(user.realmGet$realname())) lines.add("姓名：" + user.realmGet$realname());
                if (!TextUtils.isEmpty(user.realmGet$remark())) lines.add("备注：" + user.realmGet$remark());
                if (!TextUtils.isEmpty(user.realmGet$label())) lines.add("标签：" + user.realmGet$label());
                ChatScreenHelper.setLines(UserSettingProfileActivity.this, lines);
            }
        });
    }

    /**
     * Calling equals on the constants means a null type falls through to the empty string.
     */
    private static String typeName(String type) {
        if (GlobalConstants.CONTACTS_USER_TYPE_TEACHER.equals(type)) return "老师";
        if (GlobalConstants.CONTACTS_USER_TYPE_STUDENT.equals(type)) return "学生";
        if (GlobalConstants.CONTACTS_USER_TYPE_PARENT.equals(type)) return "家长";
        return "";
    }
}
