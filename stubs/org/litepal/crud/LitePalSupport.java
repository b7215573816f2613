// A small working replacement for LitePal's LitePalSupport: save() stores the object's non-static fields
// (String, int, long, float, double, boolean) as a row of a table named after its class, made when missing;
// a field named id takes the row's generated id.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePalSupport {
    /**
     * Fields of any other type are skipped and never stored. This includes java.util.Date and
     * associated models, which the library also saves.
     */
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, float.class, Float.class, double.class, Double.class, boolean.class, Boolean.class);

    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        List<Field> fields = fields(getClass());
        createTable(db, getClass(), fields);
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field f : fields) {
                String n = f.getName();
                Object v = f.get(this);
                if (n.equalsIgnoreCase("id"))
                    idField = f;
                else if (v == null)
                    values.putNull(n);
                else if (v instanceof String)
                    values.put(n, (String) v);
                else if (v instanceof Boolean)
                    values.put(n, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double)
                    values.put(n, ((Number) v).doubleValue());
                else
                    values.put(n, ((Number) v).longValue());
            }
            // A new row is always inserted, so saving the same object twice stores two rows. The
            // library instead updates the stored row of an object that was already saved.
            long id = db.insert(getClass().getSimpleName(), null, values);
            if (id == -1)
                return false;
            if (idField != null)
                idField.set(this, idField.getType() == int.class || idField.getType() == Integer.class ? (Object) (int) id : (Object) id);
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The stored fields of a class and its superclasses below LitePalSupport. */
    static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != LitePalSupport.class && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !TYPES.contains(f.getType()))
                    continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    static void createTable(SQLiteDatabase db, Class<?> c, List<Field> fields) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(c.getSimpleName())
                .append(" (id integer primary key autoincrement");
        for (Field f : fields) {
            if (f.getName().equalsIgnoreCase("id"))
                continue;
            Class<?> t = f.getType();
            sql.append(", ").append(f.getName()).append(t == String.class ? " text"
                    : t == float.class || t == Float.class || t == double.class || t == Double.class ? " real" : " integer");
        }
        db.execSQL(sql.append(")").toString());
    }
}
