// Stand-in for LitePal (its renamed copy com.example.litepal, not served): stores the mapped models in
// SQLite, as configured by assets/litepal.xml.
package com.example.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.example.litepal.annotation.Column;
import com.example.litepal.crud.LitePalSupport;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for LitePal (renamed copy, com.example.litepal): the SQLite side. assets/litepal.xml
 * names the database (dbname), its version and the mapped model classes (list/mapping class=...).
 * Each mapped class is a table named after the class; its non-static fields, up to LitePalSupport,
 * are the columns, plus an "id" primary key.
 */
public final class LitePalStore {

    private static volatile LitePalStore instance;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "litepal-async");
        t.setDaemon(true);
        return t;
    });
    private static Handler mainHandler;

    private final List<Class<?>> mappings = new ArrayList<>();
    private final SQLiteOpenHelper helper;

    private LitePalStore(Context context) {
        String dbName = "litepal";
        int version = 1;
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                if ("dbname".equals(tag)) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(tag)) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if ("mapping".equals(tag)) {
                    mappings.add(Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml could not be read", e);
        }
        if (!dbName.endsWith(".db")) dbName = dbName + ".db";
        helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            // On a version increase this drops and recreates every mapped table, so all stored
            // rows are lost, whereas LitePal upgrades the tables in place and keeps their data.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<?> c : mappings) {
                    db.execSQL("DROP TABLE IF EXISTS " + tableName(c));
                }
                createTables(db);
            }
        };
    }

    public static LitePalStore get() {
        if (instance == null) {
            synchronized (LitePalStore.class) {
                if (instance == null) {
                    instance = new LitePalStore(AppGlobals.getApplication());
                }
            }
        }
        return instance;
    }

    public static void runAsync(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void postMain(Runnable task) {
        synchronized (LitePalStore.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    // ---------------------------------------------------------------- schema

    private void createTables(SQLiteDatabase db) {
        for (Class<?> c : mappings) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(c)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            List<String> indexed = new ArrayList<>();
            for (Field f : columns(c)) {
                sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                Column column = f.getAnnotation(Column.class);
                if (column != null && column.unique()) sql.append(" UNIQUE");
                if (column != null && column.index()) indexed.add(f.getName());
            }
            db.execSQL(sql.append(')').toString());
            for (String name : indexed) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName(c) + "_" + name
                        + "_index ON " + tableName(c) + " (" + name + ")");
            }
        }
    }

    private static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    private static List<Field> columns(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                // Fields whose type sqlType cannot map are skipped, so a Date or byte[] field gets
                // no column here and is never stored, whereas LitePal stores both.
                if (sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    private void checkMapped(Class<?> c) {
        if (!mappings.contains(c)) {
            throw new IllegalArgumentException(c.getName() + " is not mapped in litepal.xml");
        }
    }

    // ---------------------------------------------------------------- rows

    public synchronized boolean saveOrUpdate(LitePalSupport model, String... conditions) {
        Class<?> c = model.getClass();
        checkMapped(c);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(c)) {
                Object v = f.get(model);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), ((Boolean) v) ? 1 : 0);
                else if (v instanceof Character) values.put(f.getName(), v.toString());
                else if (v instanceof Number && (v instanceof Float || v instanceof Double)) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (conditions != null && conditions.length > 0) {
            int rows = db.update(tableName(c), values, conditions[0], args(conditions));
            if (rows > 0) return true;
        }
        // The id SQLite gives the new row is not written back to the model, unlike LitePal's save,
        // which sets it on the saved object.
        return db.insert(tableName(c), null, values) != -1;
    }

    public synchronized <T> List<T> find(Class<T> c, String... conditions) {
        checkMapped(c);
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        List<T> result = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.query(tableName(c), null, where, args(conditions), null, null, "id")) {
            List<Field> fields = columns(c);
            while (cursor.moveToNext()) {
                T row = c.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i)) continue;
                    f.set(row, read(cursor, i, f.getType()));
                }
                result.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) return cursor.getString(i);
        if (t == char.class || t == Character.class) return cursor.getString(i).charAt(0);
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == short.class || t == Short.class) return cursor.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(i);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == float.class || t == Float.class) return cursor.getFloat(i);
        return cursor.getDouble(i);
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
