// Stand-in for the xUtils 2 library, written from the app's calls: a small SQLite ORM over the beans'
// simple fields; a field "_id" (else "id") is the primary key, autoincrement when it is an int or long.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Failures come out as unchecked exceptions here, such as IllegalStateException,
 * IllegalArgumentException or SQLite's own, rather than as the checked DbException that the xUtils
 * 2 methods declare.
 */
public class DbUtils {
    private static final Map<Class<?>, Meta> METAS = new ConcurrentHashMap<Class<?>, Meta>();
    private static DbUtils last;

    private final Context app;
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<Class<?>>();

    private static final class Meta {
        String name;
        Field id;
        boolean autoId;
        final List<Field> cols = new ArrayList<Field>();
    }

    private DbUtils(Context app) {
        this.app = app;
        db = app.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext();
        if (last == null || last.app != app) {
            last = new DbUtils(app);
        }
        return last;
    }

    public void save(Object entity) {
        insert(entity, SQLiteDatabase.CONFLICT_NONE);
    }

    public void saveAll(List<?> entities) {
        db.beginTransaction();
        try {
            for (Object e : entities) {
                insert(e, SQLiteDatabase.CONFLICT_NONE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // A row with the same id is replaced; without an id value it is inserted.
    public void saveOrUpdate(Object entity) {
        insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(Object entity) {
        Meta m = meta(entity.getClass());
        if (m.id == null) {
            throw new IllegalArgumentException(m.name + " has no id column");
        }
        db.delete(q(m.name), q(m.id.getName()) + " = ?", new String[]{String.valueOf(get(m.id, entity))});
    }

    public void delete(Class<?> type, WhereBuilder where) {
        db.delete(q(meta(type).name), where.toString(), where.getArgs());
    }

    public void deleteAll(Class<?> type) {
        db.delete(q(meta(type).name), null, null);
    }

    /**
     * Here meta creates a missing table, so an empty list comes back; xUtils 2 returns null from
     * findAll while the table does not exist yet.
     */
    public <T> List<T> findAll(Class<T> type) {
        return query(type, "SELECT * FROM " + q(meta(type).name), null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) {
        Class<T> type = (Class<T>) selector.getEntityType();
        return query(type, selector.toSql(q(meta(type).name)), selector.getArgs());
    }

    public <T> T findFirst(Selector selector) {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public Cursor execQuery(String sql) {
        return db.rawQuery(sql, null);
    }

    private void insert(Object entity, int conflict) {
        Meta m = meta(entity.getClass());
        Object idValue = m.id == null ? null : get(m.id, entity);
        boolean newId = m.autoId && (idValue == null || ((Number) idValue).longValue() == 0);
        ContentValues values = new ContentValues();
        for (Field f : m.cols) {
            if (f == m.id && newId) {
                continue;
            }
            Object v = get(f, entity);
            String k = q(f.getName());
            if (v == null) {
                values.putNull(k);
            } else if (v instanceof Date) {
                values.put(k, ((Date) v).getTime());
            } else if (v instanceof Boolean) {
                values.put(k, (Boolean) v ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                values.put(k, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(k, ((Number) v).longValue());
            } else {
                values.put(k, (String) v);
            }
        }
        long row = db.insertWithOnConflict(q(m.name), null, values, conflict);
        if (newId) {
            Class<?> t = m.id.getType();
            set(m.id, entity, t == int.class || t == Integer.class ? (Object) (int) row : (Object) row);
        }
    }

    private <T> List<T> query(Class<T> type, String sql, String[] args) {
        Meta m = meta(type);
        List<T> list = new ArrayList<T>();
        Cursor c = db.rawQuery(sql, args);
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T o = ctor.newInstance();
                for (Field f : m.cols) {
                    int i = c.getColumnIndex(f.getName());
                    Class<?> t = f.getType();
                    if (i < 0 || c.isNull(i)) {
                        if (i >= 0 && !t.isPrimitive()) {
                            set(f, o, null);
                        }
                    } else if (t == String.class) {
                        set(f, o, c.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        set(f, o, c.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        set(f, o, c.getLong(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        set(f, o, c.getInt(i) != 0);
                    } else if (t == double.class || t == Double.class) {
                        set(f, o, c.getDouble(i));
                    } else if (t == float.class || t == Float.class) {
                        set(f, o, c.getFloat(i));
                    } else {
                        set(f, o, new Date(c.getLong(i)));
                    }
                }
                list.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + type.getName(), e);
        } finally {
            c.close();
        }
        return list;
    }

    // The table is created on the first use of its class by this database.
    private Meta meta(Class<?> type) {
        Meta m = METAS.get(type);
        if (m == null) {
            m = new Meta();
            Table table = type.getAnnotation(Table.class);
            m.name = table != null ? table.name() : type.getSimpleName();
            for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // A field of any other type, byte[] among them, gets no column here and is
                    // neither saved nor read back; xUtils 2 stores byte[] in a BLOB column.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    m.cols.add(f);
                    if (f.getName().equals("_id") || (f.getName().equals("id") && m.id == null)) {
                        m.id = f;
                    }
                }
            }
            Class<?> t = m.id == null ? null : m.id.getType();
            m.autoId = t == int.class || t == Integer.class || t == long.class || t == Long.class;
            METAS.put(type, m);
        }
        synchronized (created) {
            if (!created.contains(type)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(m.name)).append(" (");
                for (Field f : m.cols) {
                    sql.append(f == m.cols.get(0) ? "" : ", ").append(q(f.getName())).append(' ')
                            .append(sqlType(f.getType()));
                    if (f == m.id) {
                        sql.append(m.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                    }
                }
                db.execSQL(sql.append(')').toString());
                created.add(type);
            }
        }
        return m;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        return null;
    }

    private static String q(String name) {
        return '"' + name + '"';
    }

    private static Object get(Field f, Object o) {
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
}
