// Stand-in for Realm's list field type: a plain list; the store copies its elements with the owner
// (see io.realm.Realm).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... items) {
        super(Arrays.asList(items));
    }

    RealmList(Collection<E> items) {
        super(items);
    }

    /** The first element, or null when empty. */
    public E first() {
        return isEmpty() ? null : get(0);
    }

    public E last() {
        return isEmpty() ? null : get(size() - 1);
    }
}
