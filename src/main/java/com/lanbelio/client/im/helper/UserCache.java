/*
 * Looks up chat users in the contact store and, for a user missing there, fetches them from the
 * server off the main thread. A stored user goes back to the listener at once, on the caller's
 * thread. A fetched user is stored first and delivered on the main thread, so later calls find it
 * in the store. On a failed or empty reply the listener is never called.
 */
package com.lanbelio.client.im.helper;

import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.IMUserResult;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.contacts.db.ArtContactDB;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The chat's users: from the contact store, fetched from the server (api/im/user) and stored when
 * missing.
 */
public class UserCache {

    private static UserCache instance;

    public interface OnGetUserListener {
        void OnGetGroupMember(List<ArtUserEntity> users);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    /** The stored user, or null. */
    public ArtUserEntity getUser(String id) {
        return ArtContactDB.getInstance().getUser(id);
    }

    /** The user from the store, else from the server; the listener hears of it once it is known. */
    public void getUser(String id, final OnGetUserListener listener) {
        ArtUserEntity user = getUser(id);
        // The stored user is wrapped in a one-item list to match the listener's list form.
        if (user != null) {
            List<ArtUserEntity> users = new ArrayList<>();
            users.add(user);
            listener.OnGetGroupMember(users);
            return;
        }
        Api.getInstance().getIMUser(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IMUserResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(IMUserResult result) {
                        // Only status 0 with a non-empty list is used; the whole list, which may
                        // hold more than the requested user, is stored and handed on.
                        if (result != null && result.status == 0 && result.list != null && !result.list.isEmpty()) {
                            ArtContactDB.getInstance().insertOrUpdateUsers(result.list);
                            listener.OnGetGroupMember(result.list);
                        }
                    }
                });
    }
}
