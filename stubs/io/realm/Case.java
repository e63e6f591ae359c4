// Stand-in for Realm's string comparison mode (see io.realm.RealmQuery).
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
