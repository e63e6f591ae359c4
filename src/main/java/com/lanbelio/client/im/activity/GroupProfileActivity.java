/*
 * onCreate reads the group id, wires the clear-history action at once, then requests the group
 * info. The request runs on an IO thread, and the header and member list are filled on the main
 * thread when the reply arrives. Because the screen is started for result with ChatActivity.CLOSE,
 * RESULT_OK, which is set only after the group conversation's local messages are deleted, tells
 * the caller to close the chat. A successful reply also refreshes GroupInfoCache.
 */
package com.lanbelio.client.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.GroupInfoResult;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.im.ChatActivity;
import com.lanbelio.client.im.helper.GroupInfoCache;
import com.lanbelio.client.ui.base.BaseActivity;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A group's profile: its name, member count, mute state and members; clearing the history closes
 * the chat (ChatActivity.CLOSE).
 */
public class GroupProfileActivity extends BaseActivity {

    private String groupId;

    /**
     * startActivityForResult lets the calling activity see the RESULT_OK that follows a cleared
     * history.
     */
    public static void start(Activity activity, String groupId) {
        Intent intent = new Intent(activity, GroupProfileActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, ChatActivity.CLOSE);
    }

    @Override
    protected int provideLayout() {
        return R.layout.chat_list_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("返回", null, "群资料", null, null);
        groupId = getIntent().getStringExtra("groupId");
        ChatScreenHelper.setAction(this, getString(R.string.chat_clear_history), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this device's stored messages of the group conversation are deleted; on
                // error nothing happens and the screen stays open.
                TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId).deleteLocalMessage(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess() {
                        // The result must be set before finish, so that the caller receives it
                        // under ChatActivity.CLOSE.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
        // The network call runs on Schedulers.io, and the reply is observed on the main thread
        // because it touches views.
        addSubscription(Api.getInstance().getGroupInfo(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GroupInfoResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed; the header and the list stay unfilled and the
                        // action still works.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(GroupInfoResult result) {
                        // A non-zero status or a missing group leaves the screen unfilled, as a
                        // failure does.
                        if (result == null || result.status != 0 || result.group == null) return;
                        // The cache is updated before the views are filled.
                        GroupInfoCache.getInstance().updateSingleGroupInfo(result.group);
                        // forbid_all is checked first, so when both flags are "1" only the
                        // all-members line shows; any value other than "1" counts as off. The
                        // leading newline puts the mute state on a second header line.
                        String mute = "1".equals(result.group.realmGet$forbid_all()) ? "\n全员禁言中"
                                : "1".equals(result.group.realmGet$forbid_stu()) ? "\n学生禁言中" : "";
                        // For example, a group named A with total 30 and only forbid_stu "1" gets
                        // "A(30)" on the first line and the student-mute text on the second.
                        ChatScreenHelper.setHeader(GroupProfileActivity.this,
                                result.group.realmGet$name() + "(" + result.group.realmGet$total() + ")" + mute);
                        List<String> lines = new ArrayList<>();
                        // A null member list gives an empty list rather than an exception.
                        if (result.users != null) {
                            for (ArtUserEntity user : result.users) {
                                lines.add(user.realmGet$username());
                            }
                        }
                        ChatScreenHelper.setLines(GroupProfileActivity.this, lines);
                    }
                }));
    }
}
