// Stand-in for Realm's query over the in-memory store (io.realm.Realm). Conditions are ANDed;
// or() starts an alternative, beginGroup()/endGroup() bracket, not() negates the next condition.
// Field names may follow links ("topic.create_at"; through a list any element may match).
// Numbers compare by value whatever their boxed type. findAll/findAllSorted give live RealmResults.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    interface Cond {
        boolean test(Object o);
    }

    /** A bracket: alternatives (or) of conjunctions (and). */
    private static final class Group implements Cond {
        final List<List<Cond>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Cond>());
        }

        @Override
        public boolean test(Object o) {
            for (List<Cond> all : alternatives) {
                boolean ok = true;
                for (Cond c : all) {
                    if (!c.test(o)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) return true;
            }
            return false;
        }
    }

    private final Class<E> clazz;
    /** Rows to filter instead of the whole table (RealmResults.where()). */
    private final List<E> source;
    private final List<Group> stack = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(Class<E> clazz, List<E> source) {
        this.clazz = clazz;
        this.source = source;
        stack.add(new Group());
    }

    /**
     * A field name or value type is not checked when a condition is added. A misspelled field only
     * throws, from Store.values, once a row is tested, so a query over an empty table never fails.
     * Realm rejects an unknown field when the condition is built.
     */
    private RealmQuery<E> add(final Cond c) {
        final boolean neg = negateNext;
        negateNext = false;
        Group g = stack.get(stack.size() - 1);
        g.alternatives.get(g.alternatives.size() - 1).add(neg ? new Cond() {
            @Override
            public boolean test(Object o) {
                return !c.test(o);
            }
        } : c);
        return this;
    }

    /** Any value at the path satisfies p. */
    private RealmQuery<E> any(final String field, final Cond p) {
        return add(new Cond() {
            @Override
            public boolean test(Object o) {
                List<Object> vs = new ArrayList<>();
                Store.values(o, field, vs);
                for (Object v : vs) {
                    if (p.test(v)) return true;
                }
                return false;
            }
        });
    }

    // ---- comparisons ----

    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return a.toString().compareTo(b.toString());
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static boolean same(Object v, Object x, Case c) {
        if (v == null || x == null) return v == x;
        if (v instanceof String && x instanceof String && c == Case.INSENSITIVE) {
            return ((String) v).equalsIgnoreCase((String) x);
        }
        if (v instanceof Number && x instanceof Number || v instanceof Date && x instanceof Date) {
            return compare(v, x) == 0;
        }
        return v.equals(x);
    }

    /**
     * A value whose type differs from the field's type is not rejected here. For example,
     * equalTo("id", "5") on an Integer field just matches nothing through equals. Realm throws
     * IllegalArgumentException for that type mismatch.
     */
    private RealmQuery<E> eq(String field, final Object x, final Case c) {
        return any(field, new Cond() {
            @Override
            public boolean test(Object v) {
                return same(v, x, c);
            }
        });
    }

    private RealmQuery<E> ne(String field, final Object x, final Case c) {
        return add(new Cond() {
            @Override
            public boolean test(Object o) {
                return !same(Store.value(o, field), x, c);
            }
        });
    }

    private RealmQuery<E> cmp(String field, final Object x, final int sign, final boolean orEqual) {
        return any(field, new Cond() {
            @Override
            public boolean test(Object v) {
                if (v == null) return false;
                int r = compare(v, x);
                return r == 0 ? orEqual : Integer.signum(r) == sign;
            }
        });
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return eq(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case c) {
        return eq(field, value, c);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return eq(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return eq(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Double value) {
        return eq(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return eq(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return eq(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return ne(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, String value, Case c) {
        return ne(field, value, c);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return ne(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return ne(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return ne(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return cmp(field, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String field, double value) {
        return cmp(field, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return cmp(field, value, 1, false);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return cmp(field, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, double value) {
        return cmp(field, value, 1, true);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return cmp(field, value, -1, false);
    }

    public RealmQuery<E> lessThan(String field, double value) {
        return cmp(field, value, -1, false);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return cmp(field, value, -1, false);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return cmp(field, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, double value) {
        return cmp(field, value, -1, true);
    }

    public RealmQuery<E> between(String field, long from, long to) {
        return greaterThanOrEqualTo(field, from).lessThanOrEqualTo(field, to);
    }

    public RealmQuery<E> in(String field, String[] values) {
        return in(field, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String field, String[] values, final Case c) {
        return inList(field, Arrays.<Object>asList(values), c);
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return inList(field, Arrays.<Object>asList(values), Case.SENSITIVE);
    }

    public RealmQuery<E> in(String field, Long[] values) {
        return inList(field, Arrays.<Object>asList(values), Case.SENSITIVE);
    }

    /**
     * An empty values array gives a condition that matches no row. Realm throws
     * IllegalArgumentException for empty values in in().
     */
    private RealmQuery<E> inList(String field, final Collection<Object> xs, final Case c) {
        return any(field, new Cond() {
            @Override
            public boolean test(Object v) {
                for (Object x : xs) {
                    if (same(v, x, c)) return true;
                }
                return false;
            }
        });
    }

    private RealmQuery<E> text(String field, final String x, final Case c, final int kind) {
        return any(field, new Cond() {
            @Override
            public boolean test(Object v) {
                if (!(v instanceof String) || x == null) return false;
                String s = (String) v, t = x;
                // Lower-casing here covers every alphabet. Realm's case-insensitive matching only
                // folds Latin-1 letters, so non-Latin text can match here where it would not in
                // Realm.
                if (c == Case.INSENSITIVE) {
                    s = s.toLowerCase();
                    t = t.toLowerCase();
                }
                return kind == 0 ? s.contains(t) : kind == 1 ? s.startsWith(t) : s.endsWith(t);
            }
        });
    }

    public RealmQuery<E> contains(String field, String value) {
        return text(field, value, Case.SENSITIVE, 0);
    }

    public RealmQuery<E> contains(String field, String value, Case c) {
        return text(field, value, c, 0);
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return text(field, value, Case.SENSITIVE, 1);
    }

    public RealmQuery<E> beginsWith(String field, String value, Case c) {
        return text(field, value, c, 1);
    }

    public RealmQuery<E> endsWith(String field, String value) {
        return text(field, value, Case.SENSITIVE, 2);
    }

    public RealmQuery<E> isNull(final String field) {
        return add(new Cond() {
            @Override
            public boolean test(Object o) {
                return Store.value(o, field) == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(String field) {
        return not().isNull(field);
    }

    /** The string, list or byte array at field is empty (or null). */
    public RealmQuery<E> isEmpty(final String field) {
        return add(new Cond() {
            @Override
            public boolean test(Object o) {
                Object v = Store.value(o, field);
                return v == null || v instanceof String && ((String) v).isEmpty()
                        || v instanceof List && ((List<?>) v).isEmpty() || v instanceof byte[] && ((byte[]) v).length == 0;
            }
        });
    }

    public RealmQuery<E> isNotEmpty(String field) {
        return not().isEmpty(field);
    }

    // ---- structure ----

    public RealmQuery<E> or() {
        stack.get(stack.size() - 1).alternatives.add(new ArrayList<Cond>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        Group g = new Group();
        add(g);
        stack.add(g);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (stack.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        stack.remove(stack.size() - 1);
        return this;
    }

    // ---- results ----

    /** The matching stored objects now, in insertion order. */
    List<E> run() {
        List<E> out = new ArrayList<>();
        List<?> rows = source != null ? new ArrayList<>(source) : Store.rows(clazz);
        Group top = stack.get(0);
        for (Object o : rows) {
            if (RealmObject.isValid((RealmModel) o) && top.test(o)) out.add(clazz.cast(o));
        }
        return out;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, this, new String[0], new Sort[0]);
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        return new RealmResults<>(clazz, this, new String[]{field}, new Sort[]{sort});
    }

    public RealmResults<E> findAllSorted(String field1, Sort sort1, String field2, Sort sort2) {
        return new RealmResults<>(clazz, this, new String[]{field1, field2}, new Sort[]{sort1, sort2});
    }

    public RealmResults<E> findAllSorted(String[] fields, Sort[] sorts) {
        return new RealmResults<>(clazz, this, fields, sorts);
    }

    /** The first match, or null. */
    public E findFirst() {
        List<E> all = run();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return run().size();
    }

    /** Largest value of a numeric field among the matches, or null when none. */
    public Number max(String field) {
        Number best = null;
        for (E o : run()) {
            Object v = Store.value(o, field);
            if (v instanceof Number && (best == null || compare(v, best) > 0)) best = (Number) v;
        }
        return best;
    }

    public Number min(String field) {
        Number best = null;
        for (E o : run()) {
            Object v = Store.value(o, field);
            if (v instanceof Number && (best == null || compare(v, best) < 0)) best = (Number) v;
        }
        return best;
    }
}
