/*
 * Lets the user pick whom to mention in a group chat. Callers start it with start(), which passes
 * the group id and needs an Activity for startActivityForResult. onCreate shows a fixed "all"
 * entry at once, then loads the group's members and stores them in ArtContactDB. It appends every
 * member except the current IM user and redraws the list. A tap returns the chosen ArtUserEntity
 * under "userEntity" with RESULT_OK.
 */
package com.lanbelio.client.contacts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.GroupInfoResult;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.contacts.db.ArtContactDB;
import com.lanbelio.client.im.activity.ChatScreenHelper;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Whom to mention in a group: "所有人" and the group's members (but the user); the choice goes
 * back as "userEntity".
 */
public class HintUserFunctionActivity extends BaseActivity {

    /**
     * Backs the rows: index i here is row i on screen, which the click handler relies on to pick
     * the user.
     */
    private final List<ArtUserEntity> users = new ArrayList<>();

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void start(Context context, String groupId, int requestCode) {
        Intent intent = new Intent(context, HintUserFunctionActivity.class);
        intent.putExtra("groupId", groupId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected int provideLayout() {
        return R.layout.chat_list_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBar("返回", null, getString(R.string.chat_hint_user_title), null, null);
        // A pseudo-user with id "all" stands for everyone. It is added first, so it always sits at
        // position 0 above the members.
        ArtUserEntity all = new ArtUserEntity();
        all.realmSet$id("all");
        all.realmSet$username(getString(R.string.chat_hint_all));
        users.add(all);
        showUsers();
        addSubscription(Api.getInstance().getGroupInfo(getIntent().getStringExtra("groupId"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GroupInfoResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(GroupInfoResult result) {
                        // On a failed or empty answer, the list keeps only the "all" entry.
                        if (result == null || result.status != 0 || result.users == null) return;
                        ArtContactDB.getInstance().insertOrUpdateUsers(result.users);
                        for (ArtUserEntity user : result.users) {
                            // Skips the current user, so nobody can mention themselves.
                            if (!GlobalConstants.im_id.equals(user.realmGet$id())) {
                                users.add(user);
                            }
                        }
                        showUsers();
                    }
                }));
    }

    private void showUsers() {
        List<String> names = new ArrayList<>();
        for (ArtUserEntity user : users) {
            names.add(user.realmGet$username());
        }
        // Rebuilds the rows from every name on each call and replaces the click listener, so
        // positions always match the current list.
        ChatScreenHelper.setLines(this, names).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // ArtUserEntity is Serializable, so the whole entity goes back in the result
                // Intent.
                data.putExtra("userEntity", users.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
