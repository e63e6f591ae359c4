// Stand-in for Realm's model marker interface (see io.realm.Realm).
package io.realm;

public interface RealmModel {
}
