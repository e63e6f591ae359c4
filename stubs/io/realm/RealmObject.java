// Stand-in for Realm's model base class: an object is "managed" while it is the stored instance
// of the in-memory store (see io.realm.Realm), and deleteFromRealm() removes it from there.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** Removes this stored object from the store; it is no longer valid. */
    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    /** True unless it was deleted from the store. */
    public final boolean isValid() {
        return isValid(this);
    }

    /** True while it is the store's own instance (not a copy from copyFromRealm). */
    public final boolean isManaged() {
        return isManaged(this);
    }

    public final boolean isLoaded() {
        return true;
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        if (!Store.delete(object)) {
            throw new IllegalStateException("Object is not managed by Realm, or was already deleted.");
        }
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return object != null && !Store.isDeleted(object);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object != null && Store.isManaged(object);
    }
}
