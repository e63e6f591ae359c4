// Stand-in for Realm's storage engine: one in-memory store per process (static), a table per model
// class. Stored objects are the "managed" instances; fields are read and written by reflection
// (persisted fields: every non-static, non-transient field without @Ignore, up to RealmObject).
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final Object LOCK = new Object();
    /** Bumped on every change, so live results know to query again. */
    static long version;

    private static final Map<Class<?>, Table> TABLES = new HashMap<>();
    private static final IdentityHashMap<Object, Table> MANAGED = new IdentityHashMap<>();
    private static final IdentityHashMap<Object, Boolean> DELETED = new IdentityHashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();
    private static Map<Class<?>, Table> snapshot;

    private static final class Table {
        List<Object> rows = new ArrayList<>();
        Map<Object, Object> byPk = new HashMap<>();
    }

    private Store() {
    }

    private static Table table(Class<?> c) {
        Table t = TABLES.get(c);
        if (t == null) {
            t = new Table();
            TABLES.put(c, t);
        }
        return t;
    }

    /** Persisted fields of c by name, superclass fields included. */
    static Map<String, Field> fields(Class<?> c) {
        synchronized (FIELDS) {
            Map<String, Field> m = FIELDS.get(c);
            if (m == null) {
                m = new HashMap<>();
                for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                    for (Field f : k.getDeclaredFields()) {
                        int mod = f.getModifiers();
                        if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Ignore.class)
                                || f.isSynthetic() || m.containsKey(f.getName())) {
                            continue;
                        }
                        f.setAccessible(true);
                        m.put(f.getName(), f);
                    }
                }
                FIELDS.put(c, m);
            }
            return m;
        }
    }

    private static Field pkField(Class<?> c) {
        for (Field f : fields(c).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<E> c) {
        try {
            Constructor<E> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Realm model " + c.getName() + " needs a no-argument constructor", e);
        }
    }

    /**
     * Stores a copy of obj (and of the models it links to); with a primary key already stored, update
     * overwrites that object's fields, else it throws. Returns the stored instance.
     */
    @SuppressWarnings("unchecked")
    static <E> E put(E obj, boolean update, IdentityHashMap<Object, Object> seen) {
        // No write transaction is required here, and the same holds for delete below. Realm throws
        // IllegalStateException when objects are added or deleted outside a write transaction.
        if (obj == null) return null;
        if (MANAGED.containsKey(obj)) return obj;
        if (seen.containsKey(obj)) return (E) seen.get(obj);
        Class<?> c = obj.getClass();
        Table t = table(c);
        Field pk = pkField(c);
        Object key = pk == null ? null : get(pk, obj);
        Object target = pk == null ? null : t.byPk.get(key);
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        if (target == null) {
            target = newInstance(c);
            t.rows.add(target);
            MANAGED.put(target, t);
            if (pk != null) t.byPk.put(key, target);
        }
        seen.put(obj, target);
        for (Field f : fields(c).values()) {
            set(f, target, in(get(f, obj), update, seen));
        }
        version++;
        return (E) target;
    }

    private static Object in(Object v, boolean update, IdentityHashMap<Object, Object> seen) {
        if (v instanceof RealmModel) return put(v, update, seen);
        if (v instanceof RealmList) {
            RealmList<Object> l = new RealmList<>();
            for (Object e : (List<?>) v) l.add(in(e, update, seen));
            return l;
        }
        return plain(v);
    }

    private static Object plain(Object v) {
        if (v instanceof byte[]) return ((byte[]) v).clone();
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    /** A detached deep copy (copyFromRealm). */
    @SuppressWarnings("unchecked")
    static <E> E copyOut(E obj, IdentityHashMap<Object, Object> seen) {
        if (obj == null) return null;
        if (seen.containsKey(obj)) return (E) seen.get(obj);
        Object copy = newInstance(obj.getClass());
        seen.put(obj, copy);
        for (Field f : fields(obj.getClass()).values()) {
            Object v = get(f, obj);
            if (v instanceof RealmModel) {
                v = copyOut(v, seen);
            } else if (v instanceof RealmList) {
                RealmList<Object> l = new RealmList<>();
                for (Object e : (List<?>) v) l.add(e instanceof RealmModel ? copyOut(e, seen) : plain(e));
                v = l;
            } else {
                v = plain(v);
            }
            set(f, copy, v);
        }
        return (E) copy;
    }

    /** Removes a stored object; false when it is not stored. */
    static boolean delete(Object obj) {
        synchronized (LOCK) {
            Table t = MANAGED.remove(obj);
            if (t == null) return false;
            for (int i = 0; i < t.rows.size(); i++) {
                if (t.rows.get(i) == obj) {
                    t.rows.remove(i);
                    break;
                }
            }
            Field pk = pkField(obj.getClass());
            if (pk != null && t.byPk.get(get(pk, obj)) == obj) t.byPk.remove(get(pk, obj));
            DELETED.put(obj, Boolean.TRUE);
            version++;
            return true;
        }
    }

    static void deleteAll(Class<?> c) {
        synchronized (LOCK) {
            for (Object o : rows(c)) delete(o);
        }
    }

    static boolean isManaged(Object o) {
        synchronized (LOCK) {
            return MANAGED.containsKey(o);
        }
    }

    static boolean isDeleted(Object o) {
        synchronized (LOCK) {
            return DELETED.containsKey(o);
        }
    }

    /** The stored objects of class c, in insertion order (a copy of the list). */
    static List<Object> rows(Class<?> c) {
        synchronized (LOCK) {
            Table t = TABLES.get(c);
            return t == null ? new ArrayList<>() : new ArrayList<>(t.rows);
        }
    }

    /** Every value at a field path ("a" or "link.b"); a list on the way gives each element's. */
    static void values(Object o, String path, List<Object> out) {
        if (o == null) {
            out.add(null);
            return;
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) values(e, path, out);
            return;
        }
        int dot = path.indexOf('.');
        String name = dot < 0 ? path : path.substring(0, dot);
        Field f = fields(o.getClass()).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + o.getClass().getSimpleName());
        }
        Object v = get(f, o);
        if (dot < 0) out.add(v);
        else values(v, path.substring(dot + 1), out);
    }

    static Object value(Object o, String path) {
        List<Object> out = new ArrayList<>();
        values(o, path, out);
        return out.isEmpty() ? null : out.get(0);
    }

    // ---- transactions: cancel puts back the rows as they were at begin ----

    static void begin() {
        synchronized (LOCK) {
            snapshot = new HashMap<>();
            for (Map.Entry<Class<?>, Table> e : TABLES.entrySet()) {
                Table copy = new Table();
                copy.rows = new ArrayList<>(e.getValue().rows);
                copy.byPk = new HashMap<>(e.getValue().byPk);
                snapshot.put(e.getKey(), copy);
            }
        }
    }

    static void commit() {
        synchronized (LOCK) {
            snapshot = null;
        }
    }

    /**
     * Only which objects are stored is put back, not their field values. An object updated in
     * place by an *OrUpdate call keeps its new fields after cancel, whereas Realm reverts every
     * change made in the transaction.
     */
    static void rollback() {
        synchronized (LOCK) {
            if (snapshot == null) return;
            TABLES.clear();
            TABLES.putAll(snapshot);
            MANAGED.clear();
            for (Table t : TABLES.values()) {
                for (Object o : t.rows) {
                    MANAGED.put(o, t);
                    DELETED.remove(o);
                }
            }
            snapshot = null;
            version++;
        }
    }

    static void clearAll() {
        synchronized (LOCK) {
            TABLES.clear();
            MANAGED.clear();
            DELETED.clear();
            snapshot = null;
            version++;
        }
    }
}
