/*
 * Fetches the contact list from the server on an IO thread and handles the answer on the main
 * thread. On a status of 0 it writes the users, then the groups, into ArtContactDB. It then posts
 * a ContactsChangeEvent so lists can reload and reports the outcome to the optional listener. An
 * error reports false.
 */
package com.lanbelio.client.contacts;

import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.ContactsResult;
import com.lanbelio.client.contacts.db.ArtContactDB;
import com.lanbelio.client.event.ContactsChangeEvent;

import de.greenrobot.event.EventBus;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the user's contacts (api/im/contacts) into the contact store and tells the lists.
 */
public class ContactsManager {

    private static ContactsManager instance;

    public interface OnContactsListener {
        void onContacts(boolean success);
    }

    /**
     * Creates the single instance lazily; synchronized so two threads cannot build two managers.
     */
    public static synchronized ContactsManager getInstance() {
        if (instance == null) {
            instance = new ContactsManager();
        }
        return instance;
    }

    /** listener may be null. */
    public void getContacts(final OnContactsListener listener) {
        Api.getInstance().getContacts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ContactsResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (listener != null) listener.onContacts(false);
                    }

                    @Override
                    public void onNext(ContactsResult result) {
                        // A null answer or a non-zero status counts as failure and leaves the
                        // store untouched.
                        boolean ok = result != null && result.status == 0;
                        if (ok) {
                            ArtContactDB.getInstance().insertOrUpdateUsers(result.users);
                            ArtContactDB.getInstance().insertOrUpdateGroups(result.groups);
                            // Posted only after both writes, so subscribers read the users and the
                            // groups together.
                            EventBus.getDefault().post(new ContactsChangeEvent());
                        }
                        if (listener != null) listener.onContacts(ok);
                    }
                });
    }
}
