// Stand-in for Realm's generated-proxy marker. The in-memory store (io.realm.Realm) keeps plain
// model instances, so no class implements it; the model constructors only test for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
