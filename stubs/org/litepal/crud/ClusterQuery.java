// A small working replacement for LitePal's ClusterQuery: find() reads the rows LitePalSupport.save() stored
// back as new objects (no-arg constructor, fields set by reflection) in the order asked.
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {
    private final String orderBy;

    ClusterQuery(String orderBy) {
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        List<Field> fields = LitePalSupport.fields(modelClass);
        // The table is made on the first read if it is missing, so a class that was never saved
        // gives an empty list. The library builds its tables from the classes listed in
        // litepal.xml.
        LitePalSupport.createTable(db, modelClass, fields);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(modelClass.getSimpleName(), null, null, null, null, null, orderBy);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T object = constructor.newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i) && f.getType().isPrimitive())
                        continue;
                    f.set(object, cursor.isNull(i) ? null : read(cursor, i, f.getType()));
                }
                list.add(object);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class)
            return cursor.getString(i);
        if (t == int.class || t == Integer.class)
            return cursor.getInt(i);
        if (t == long.class || t == Long.class)
            return cursor.getLong(i);
        if (t == float.class || t == Float.class)
            return cursor.getFloat(i);
        if (t == double.class || t == Double.class)
            return cursor.getDouble(i);
        return cursor.getInt(i) != 0;
    }
}
