// Stand-in for Realm's query results (io.realm.RealmQuery): a read-only, live list of the matching
// stored objects; it runs its query again after the store changed. Iteration walks a snapshot, so
// deleting while iterating is safe.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Class<E> clazz;
    private final RealmQuery<E> query;
    private final String[] fields;
    private final Sort[] sorts;
    private List<E> rows;
    private long version = -1;

    RealmResults(Class<E> clazz, RealmQuery<E> query, String[] fields, Sort[] sorts) {
        this.clazz = clazz;
        this.query = query;
        this.fields = fields;
        this.sorts = sorts;
    }

    private List<E> rows() {
        synchronized (Store.LOCK) {
            if (rows == null || version != Store.version) {
                version = Store.version;
                List<E> r = query.run();
                if (fields.length > 0) {
                    Collections.sort(r, new Comparator<E>() {
                        @Override
                        public int compare(E a, E b) {
                            for (int i = 0; i < fields.length; i++) {
                                int c = RealmQuery.compare(Store.value(a, fields[i]), Store.value(b, fields[i]));
                                if (c != 0) return sorts[i] == Sort.DESCENDING ? -c : c;
                            }
                            return 0;
                        }
                    });
                }
                rows = r;
            }
            return rows;
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public E first() {
        List<E> r = rows();
        if (r.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return r.get(0);
    }

    public E last() {
        List<E> r = rows();
        if (r.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return r.get(r.size() - 1);
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort sort) {
        return new RealmResults<>(clazz, query, new String[]{field}, new Sort[]{sort});
    }

    public RealmResults<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        return new RealmResults<>(clazz, query, new String[]{field1, field2}, new Sort[]{sort1, sort2});
    }

    /** A query over just these results. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(clazz, new ArrayList<>(rows()));
    }

    /** Deletes every object in these results from the store; false when there was none. */
    public boolean deleteAllFromRealm() {
        List<E> r = new ArrayList<>(rows());
        for (E e : r) Store.delete(e);
        return !r.isEmpty();
    }

    public void deleteFromRealm(int location) {
        Store.delete(get(location));
    }

    public boolean deleteFirstFromRealm() {
        return !isEmpty() && Store.delete(get(0));
    }

    public boolean deleteLastFromRealm() {
        return !isEmpty() && Store.delete(get(size() - 1));
    }

    /**
     * This always returns true, even after the Realm that made these results was closed, unlike
     * Realm, where closed results report false.
     */
    public boolean isValid() {
        return true;
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean load() {
        return true;
    }
}
