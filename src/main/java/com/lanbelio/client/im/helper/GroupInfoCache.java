/*
 * Keeps the contact store's group records in step with the IM's group events. Each event ends in
 * refresh, which fetches the group from the server off the main thread. On a good reply it writes
 * the group to the store and posts a ContactsChangeEvent on the main thread, so contact screens
 * can reload. GroupInfoChange first writes the IM's own name and member count, so the store is
 * current before the server answers. Failed requests are only printed.
 */
package com.lanbelio.client.im.helper;

import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.GroupInfoResult;
import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.db.ArtContactDB;
import com.lanbelio.client.event.ContactsChangeEvent;
import com.tencent.TIMGroupDetailInfo;

import java.util.Collections;

import de.greenrobot.event.EventBus;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The chat's groups in the contact store, kept up to date from the server (api/im/group) when the
 * IM reports a change.
 */
public class GroupInfoCache {

    private static GroupInfoCache instance;

    /**
     * Synchronized so that two threads asking at once share one instance.
     */
    public static synchronized GroupInfoCache getInstance() {
        if (instance == null) {
            instance = new GroupInfoCache();
        }
        return instance;
    }

    public ArtGroupEntity getGroup(String groupId) {
        return ArtContactDB.getInstance().getGroup(groupId);
    }

    public void updateSingleGroupInfo(ArtGroupEntity group) {
        // A null group is ignored; any other group is inserted, or replaces the stored record.
        if (group != null) {
            ArtContactDB.getInstance().insertOrUpdateGroups(Collections.singletonList(group));
        }
    }

    public void memberJoin(String groupId) {
        refresh(groupId);
    }

    public void memberQuit(String groupId) {
        refresh(groupId);
    }

    public void GroupAdd(String groupId) {
        refresh(groupId);
    }

    /** The IM's new name and member count at once, then the server's full record. */
    public void GroupInfoChange(String groupId, TIMGroupDetailInfo info) {
        ArtGroupEntity group = getGroup(groupId);
        // A group not yet in the store is not created here; the server refresh below is what adds
        // it.
        if (group != null && info != null) {
            if (info.getGroupName() != null) {
                group.realmSet$name(info.getGroupName());
            }
            // The member count is narrowed from long to int, and it is written even when the name
            // was null.
            group.realmSet$total((int) info.getMemberNum());
            updateSingleGroupInfo(group);
        }
        // refresh runs whether or not the local update happened, so the server's record later
        // overwrites it.
        refresh(groupId);
    }

    private void refresh(String groupId) {
        Api.getInstance().getGroupInfo(groupId)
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
                        // Only status 0 with a group counts; any other reply leaves the store
                        // untouched and posts no event.
                        if (result != null && result.status == 0 && result.group != null) {
                            updateSingleGroupInfo(result.group);
                            EventBus.getDefault().post(new ContactsChangeEvent());
                        }
                    }
                });
    }
}
