// Stand-in for Realm's sort order (see io.realm.RealmQuery).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
