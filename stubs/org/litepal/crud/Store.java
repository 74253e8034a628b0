/*
 * Small stand-in for the LitePal ORM (not served by any registry), written for this app's calls.
 * The machinery behind DataSupport, on Android's own SQLite:
 *  - one database file, "property.db", opened through a SQLiteOpenHelper;
 *  - a table per entity class, named after its simple name in lower case, made on first use
 *    (CREATE TABLE IF NOT EXISTS, then ALTER TABLE ADD COLUMN for missing columns), with an
 *    auto id column "id" and one column per non-static, non-transient field of a supported type
 *    (String, char, the integral types, boolean, float, double, Date, byte[], boxed or not);
 *  - a field named "id" of integral type mirrors the row id instead of being a column of its own;
 *  - associations: a field of entity type T gives this table a column "t_id"; a field
 *    Collection<T> (T an entity) gives T's table a column "<thistable>_id". Saving the owner
 *    writes its id into the saved children's column, and deleting an owner row deletes the rows
 *    whose column points at it. Associated objects are not loaded back (the app queries the
 *    "*_id" columns itself).
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Internal to the stand-in; the app only reaches it through LitePal and DataSupport. */
public final class Store {

    private static final String TAG = "LitePal";
    private static final String DB_NAME = "property.db";
    private static final Pattern NO_SUCH_COLUMN = Pattern.compile("no such column: ?\"?(\\w+)");

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    /** Mapping of each entity class, found by reflection. */
    private static final Map<Class<?>, Meta> METAS = new HashMap<>();
    /** Classes whose table (and association columns) exist in the open database. */
    private static final Set<Class<?>> READY = new HashSet<>();
    /** Owner table -> tables holding a "<owner>_id" column (used to delete dependent rows). */
    private static final Map<String, Set<String>> DEPENDENTS = new HashMap<>();

    private Store() {
    }

    /** Called by LitePal.initialize: (re)binds the stand-in to the application's database. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == appContext) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        appContext = app;
        helper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made lazily, on first use of each entity class
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        READY.clear();
        DEPENDENTS.clear();
    }

    private static SQLiteDatabase db() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        return helper.getWritableDatabase();
    }

    // ------------------------------------------------------------------ operations

    static synchronized boolean save(DataSupport obj) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            write(obj);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "save failed for " + obj.getClass().getName(), e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    static synchronized void saveAll(Collection<? extends DataSupport> objects) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        Map<DataSupport, Long> before = new IdentityHashMap<>();
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (DataSupport obj : objects) {
                if (obj != null) {
                    before.put(obj, obj.baseObjId);
                    write(obj);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            for (Map.Entry<DataSupport, Long> e2 : before.entrySet()) {
                e2.getKey().baseObjId = e2.getValue(); // the transaction is rolled back
            }
            throw new IllegalStateException("saveAll failed: " + e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    static synchronized int update(DataSupport obj, long id) {
        final Meta m = ensure(obj.getClass());
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues values = values(obj, m, true);
            int rows = values.size() == 0 ? 0 : db.update(q(m.table), values, "id = ?", args(id));
            if (rows > 0 || DatabaseUtils.queryNumEntries(db, q(m.table), "id = ?", args(id)) > 0) {
                linkChildren(obj, m, id); // only onto an existing row
            }
            db.setTransactionSuccessful();
            return rows;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    static synchronized <T> List<T> findAll(Class<T> type, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(type, null, "id ASC", null);
        }
        StringBuilder sql = new StringBuilder("id IN (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = sql.append(')').toString();
        return query(type, conditions, "id ASC", null);
    }

    static synchronized <T> List<T> query(final Class<T> type, String[] conditions, final String orderBy,
                                          final String limit) {
        final Meta m = ensure(type);
        final Selection s = selection(conditions);
        return run(m, new Op<List<T>>() {
            @Override
            public List<T> run() throws Exception {
                Cursor c = db().query(q(m.table), null, s.sql, s.args, null, null, orderBy, limit);
                try {
                    return read(c, m, type);
                } finally {
                    c.close();
                }
            }
        });
    }

    static synchronized int count(Class<?> type, String[] conditions) {
        final Meta m = ensure(type);
        final Selection s = selection(conditions);
        return run(m, new Op<Integer>() {
            @Override
            public Integer run() {
                return (int) DatabaseUtils.queryNumEntries(db(), q(m.table), s.sql, s.args);
            }
        });
    }

    /** Deletes the matching rows and, first, the rows of dependent tables pointing at them. */
    static synchronized int delete(Class<?> type, String... conditions) {
        final Meta m = ensure(type);
        final Selection s = selection(conditions);
        return run(m, new Op<Integer>() {
            @Override
            public Integer run() {
                SQLiteDatabase db = db();
                db.beginTransaction();
                try {
                    Set<String> dependents = DEPENDENTS.get(m.table);
                    if (dependents != null) {
                        String owners = "SELECT id FROM " + q(m.table) + (s.sql == null ? "" : " WHERE " + s.sql);
                        for (String table : dependents) {
                            db.delete(q(table), q(fk(m.table)) + " IN (" + owners + ")", s.args);
                        }
                    }
                    int rows = db.delete(q(m.table), s.sql, s.args);
                    db.setTransactionSuccessful();
                    return rows;
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    static synchronized int updateAll(Class<?> type, final ContentValues values, String... conditions) {
        final Meta m = ensure(type);
        final Selection s = selection(conditions);
        return run(m, new Op<Integer>() {
            @Override
            public Integer run() {
                return db().update(q(m.table), values, s.sql, s.args);
            }
        });
    }

    // ------------------------------------------------------------------ writing

    /** Inserts or rewrites obj's row, then links its saved children; no transaction handling. */
    private static void write(DataSupport obj) throws IllegalAccessException {
        Meta m = ensure(obj.getClass());
        ContentValues values = values(obj, m, false);
        long id = obj.baseObjId;
        boolean exists = id > 0 && (values.size() == 0
                ? DatabaseUtils.queryNumEntries(db(), q(m.table), "id = ?", args(id)) > 0
                : db().update(q(m.table), values, "id = ?", args(id)) > 0);
        if (!exists) {
            id = db().insertOrThrow(q(m.table), "id", values); // never saved, or its row is gone
        }
        linkChildren(obj, m, id);
        obj.baseObjId = id;
        setNumber(obj, m.idField, id);
    }

    /**
     * Column values of obj. With onlyChanged, fields equal to those of a freshly constructed
     * instance are left out (LitePal's update() semantics). The row id is never part of it.
     */
    private static ContentValues values(Object obj, Meta m, boolean onlyChanged) throws IllegalAccessException {
        Object fresh = onlyChanged ? instantiateOrNull(m.type) : null;
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : m.columns.entrySet()) {
            Field f = e.getValue();
            Object v = f.get(obj);
            if (onlyChanged) {
                Object dflt = fresh != null ? f.get(fresh) : defaultValue(f.getType());
                if (v instanceof byte[] && dflt instanceof byte[] ? Arrays.equals((byte[]) v, (byte[]) dflt)
                        : Objects.equals(v, dflt)) {
                    continue;
                }
            }
            put(values, e.getKey(), v);
        }
        for (Field f : m.toOne) {
            Object v = f.get(obj);
            if (v instanceof DataSupport && ((DataSupport) v).isSaved()) {
                put(values, fk(tableName(f.getType())), ((DataSupport) v).baseObjId);
            }
        }
        return values;
    }

    /** Writes ownerId into the "<owner>_id" column of every saved object in obj's entity lists. */
    private static void linkChildren(Object obj, Meta m, long ownerId) throws IllegalAccessException {
        for (Map.Entry<Field, Class<?>> e : m.toMany.entrySet()) {
            Object list = e.getKey().get(obj);
            if (!(list instanceof Collection)) {
                continue;
            }
            Meta child = ensure(e.getValue());
            String column = fk(m.table);
            ContentValues values = new ContentValues();
            put(values, column, ownerId);
            for (Object item : (Collection<?>) list) {
                if (item instanceof DataSupport && ((DataSupport) item).isSaved()) {
                    db().update(q(child.table), values, "id = ?", args(((DataSupport) item).baseObjId));
                    setNumber(item, child.columns.get(column), ownerId); // keep a mirroring field in step
                }
            }
        }
    }

    /** Puts v under the quoted column name (so that columns such as "when" or "order" work). */
    private static void put(ContentValues values, String column, Object v) {
        column = q(column);
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof String) {
            values.put(column, (String) v);
        } else if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            values.put(column, ((Number) v).longValue());
        } else if (v instanceof Float || v instanceof Double) {
            values.put(column, ((Number) v).doubleValue());
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof Character) {
            values.put(column, v.toString());
        } else if (v instanceof Date) {
            values.put(column, ((Date) v).getTime());
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        }
    }

    // ------------------------------------------------------------------ reading

    private static <T> List<T> read(Cursor c, Meta m, Class<T> type) throws Exception {
        List<T> out = new ArrayList<>();
        int idIndex = c.getColumnIndexOrThrow("id");
        Map<Field, Integer> indexes = new LinkedHashMap<>();
        for (Map.Entry<String, Field> e : m.columns.entrySet()) {
            int i = c.getColumnIndex(e.getKey());
            if (i >= 0) {
                indexes.put(e.getValue(), i);
            }
        }
        while (c.moveToNext()) {
            T obj = type.cast(instantiate(type));
            for (Map.Entry<Field, Integer> e : indexes.entrySet()) {
                Field f = e.getKey();
                Object v = readValue(c, e.getValue(), f.getType());
                if (v != null || !f.getType().isPrimitive()) {
                    f.set(obj, v);
                }
            }
            long id = c.getLong(idIndex);
            ((DataSupport) obj).baseObjId = id;
            setNumber(obj, m.idField, id);
            out.add(obj);
        }
        return out;
    }

    private static Object readValue(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return null;
        } else if (t == String.class) {
            return c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? null : s.charAt(0);
        } else if (t == Date.class) {
            return new Date(c.getLong(i));
        } else if (t == byte[].class) {
            return c.getBlob(i);
        }
        return null;
    }

    /** Sets an integral (or String) field to a row id; does nothing for a null field. */
    private static void setNumber(Object obj, Field f, long v) throws IllegalAccessException {
        if (f == null) {
            return;
        }
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            f.set(obj, (int) v);
        } else if (t == long.class || t == Long.class) {
            f.set(obj, v);
        } else if (t == short.class || t == Short.class) {
            f.set(obj, (short) v);
        } else if (t == String.class) {
            f.set(obj, String.valueOf(v));
        }
    }

    // ------------------------------------------------------------------ schema

    /** The mapping of an entity class, with its table and association columns present. */
    private static Meta ensure(Class<?> type) {
        Meta m = meta(type);
        if (!READY.add(type)) {
            return m;
        }
        try {
            Map<String, String> columns = new LinkedHashMap<>();
            for (Map.Entry<String, Field> e : m.columns.entrySet()) {
                columns.put(e.getKey(), sqlType(e.getValue().getType()));
            }
            for (Field f : m.toOne) {
                columns.putIfAbsent(fk(tableName(f.getType())), "INTEGER");
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(m.table))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, String> e : columns.entrySet()) {
                sql.append(", ").append(q(e.getKey())).append(' ').append(e.getValue());
            }
            db().execSQL(sql.append(')').toString());
            addMissingColumns(m.table, columns);
            for (Field f : m.toOne) {
                ensure(f.getType());
                dependent(tableName(f.getType()), m.table);
            }
            for (Class<?> childType : m.toMany.values()) {
                Meta child = ensure(childType);
                addMissingColumns(child.table, Collections.singletonMap(fk(m.table), "INTEGER"));
                dependent(m.table, child.table);
            }
            return m;
        } catch (RuntimeException e) {
            READY.remove(type);
            throw e;
        }
    }

    private static void addMissingColumns(String table, Map<String, String> columns) {
        Set<String> present = new HashSet<>();
        Cursor c = db().rawQuery("PRAGMA table_info(" + q(table) + ")", null);
        try {
            int name = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                present.add(c.getString(name).toLowerCase(Locale.ROOT));
            }
        } finally {
            c.close();
        }
        for (Map.Entry<String, String> e : columns.entrySet()) {
            if (!present.contains(e.getKey())) {
                db().execSQL("ALTER TABLE " + q(table) + " ADD COLUMN " + q(e.getKey()) + " " + e.getValue());
            }
        }
    }

    private static void dependent(String ownerTable, String table) {
        Set<String> set = DEPENDENTS.get(ownerTable);
        if (set == null) {
            DEPENDENTS.put(ownerTable, set = new LinkedHashSet<>());
        }
        set.add(table);
    }

    private static Meta meta(Class<?> type) {
        Meta m = METAS.get(type);
        if (m == null) {
            METAS.put(type, m = new Meta(type));
        }
        return m;
    }

    private static final class Meta {
        final Class<?> type;
        final String table;
        /** Field named "id" of integral type: mirrors the row id. */
        Field idField;
        /** Column name (lower-case field name) -> field, for fields of a supported type. */
        final Map<String, Field> columns = new LinkedHashMap<>();
        /** Fields holding one entity: this table gets a "<theirtable>_id" column. */
        final List<Field> toOne = new ArrayList<>();
        /** Fields holding a collection of entities -> entity class; that table gets "<thistable>_id". */
        final Map<Field, Class<?>> toMany = new LinkedHashMap<>();

        Meta(Class<?> type) {
            this.type = type;
            this.table = tableName(type);
            for (Class<?> k = type; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    String column = f.getName().toLowerCase(Locale.ROOT);
                    Class<?> t = f.getType();
                    if (column.equals("id")) {
                        if (idField == null && (t == int.class || t == Integer.class || t == long.class
                                || t == Long.class)) {
                            idField = f; // any other "id" field is left out: the column is the row id
                        }
                    } else if (sqlType(t) != null) {
                        if (!columns.containsKey(column)) {
                            columns.put(column, f);
                        }
                    } else if (DataSupport.class.isAssignableFrom(t)) {
                        toOne.add(f);
                    } else if (Collection.class.isAssignableFrom(t)) {
                        Class<?> element = elementType(f);
                        if (element != null && DataSupport.class.isAssignableFrom(element)) {
                            toMany.put(f, element);
                        }
                    }
                }
            }
        }
    }

    private static Class<?> elementType(Field f) {
        Type g = f.getGenericType();
        if (g instanceof ParameterizedType) {
            Type[] a = ((ParameterizedType) g).getActualTypeArguments();
            if (a.length == 1 && a[0] instanceof Class) {
                return (Class<?>) a[0];
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        } else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        } else if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String fk(String ownerTable) {
        return ownerTable + "_id";
    }

    private static String q(String identifier) {
        return "\"" + identifier + "\"";
    }

    private static String[] args(long id) {
        return new String[]{String.valueOf(id)};
    }

    // ------------------------------------------------------------------ helpers

    /** Selection and arguments; a null argument is written as NULL in place of its '?'. */
    private static final class Selection {
        final String sql;
        final String[] args;

        Selection(String sql, String[] args) {
            this.sql = sql;
            this.args = args;
        }
    }

    private static Selection selection(String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null
                || conditions[0].trim().isEmpty()) {
            return new Selection(null, null);
        }
        String where = conditions[0];
        StringBuilder sql = new StringBuilder(where.length());
        List<String> args = new ArrayList<>();
        int next = 1;
        boolean quoted = false;
        for (int i = 0; i < where.length(); i++) {
            char ch = where.charAt(i);
            if (ch == '\'') {
                quoted = !quoted;
            } else if (ch == '?' && !quoted) {
                String arg = next < conditions.length ? conditions[next] : null;
                next++;
                if (arg == null) {
                    sql.append("NULL"); // binding null: the comparison matches nothing
                    continue;
                }
                args.add(arg);
            }
            sql.append(ch);
        }
        for (; next < conditions.length; next++) {
            args.add(conditions[next]); // surplus arguments: let SQLite report the mismatch
        }
        return new Selection(sql.toString(), args.isEmpty() ? null : args.toArray(new String[0]));
    }

    private interface Op<R> {
        R run() throws Exception;
    }

    /**
     * Runs op; if it fails on a missing "*_id" column of this table (an association column whose
     * owner class has not been used yet in this database), adds the column and runs op again.
     */
    private static <R> R run(Meta m, Op<R> op) {
        try {
            try {
                return op.run();
            } catch (SQLiteException e) {
                Matcher matcher = NO_SUCH_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (!matcher.find() || !matcher.group(1).toLowerCase(Locale.ROOT).endsWith("_id")) {
                    throw e;
                }
                addMissingColumns(m.table,
                        Collections.singletonMap(matcher.group(1).toLowerCase(Locale.ROOT), "INTEGER"));
                return op.run();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new instance through the constructor with the fewest parameters, given default values. */
    private static Object instantiate(Class<?> type) throws Exception {
        Constructor<?> best = null;
        for (Constructor<?> k : type.getDeclaredConstructors()) {
            if (best == null || k.getParameterTypes().length < best.getParameterTypes().length) {
                best = k;
            }
        }
        if (best == null) {
            throw new InstantiationException("no constructor in " + type.getName());
        }
        best.setAccessible(true);
        Class<?>[] params = best.getParameterTypes();
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            values[i] = defaultValue(params[i]);
        }
        return best.newInstance(values);
    }

    private static Object instantiateOrNull(Class<?> type) {
        try {
            return instantiate(type);
        } catch (Exception e) {
            return null;
        }
    }

    /** Java's default value of a type: 0 / false for primitives, null otherwise. */
    private static Object defaultValue(Class<?> t) {
        return t.isPrimitive() ? Array.get(Array.newInstance(t, 1), 0) : null;
    }
}
