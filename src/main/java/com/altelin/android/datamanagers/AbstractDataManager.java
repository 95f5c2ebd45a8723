/*
 * Base for table managers that map model objects to and from rows by reflection over fields
 * carrying the Column annotation. Subclasses call getDatabase for the SQLCipher database,
 * getContentValues to turn a model into column values, and executeWithUserId to query rows
 * restricted to the current user id from DeviceUtils, each row being rebuilt by
 * loadDataFromCrusor. Cursors opened here are released with close.
 */
package com.altelin.android.datamanagers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import annotations.Column;

import com.altelin.android.content.BooksOpenHelper;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.io.FileNotFoundException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class AbstractDataManager<T> {

    /**
     * indicates that the primary key is auto increment
     */
    public static final String PRIMARY_KEY_AUTO_INCREMENT = "PRIMARY_KEY_AUTO_INCREMENT";

    /**
     * Reassigned on every getDatabase call; when opening fails the previously stored value is
     * returned instead, which is null until one open has succeeded.
     */
    private static SQLiteDatabase db;

    private static final String TAG = "AbstractDataManager";

    protected static SQLiteDatabase getDatabase() {
        try {

            // Fetches the database fresh from the helper each time rather than trusting the cached
            // field.
            db = BooksOpenHelper.getDatabaseInstance(IgnitorApplication.getContext()).getDatabase();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return db;
    }

    /**
     * select all object from selectProjection that's match for this selection <br /> and link user id
     */
    @SuppressLint("NewApi")
    protected static <T> List<T> executeWithUserId(Class<T> modelClass, String tableName, String[] selectProjection, String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy) throws Exception {

        // Stays null when no row matches, so callers receive null rather than an empty list.
        List<T> dataList = null;
        T data = null;
        Cursor cr = null;
        String[] tempArray;
        SQLiteDatabase db = getDatabase();

        //with user_id
        if (orderBy == null) {
            // Without an explicit order, rows are sorted by user_id ignoring case.
            orderBy = " user_id COLLATE NOCASE ";
        }
        // For selection "book_id = ?" with args {"b1"} this gives "book_id = ? and  user_id = ? "
        // with args {"b1", <user id>}; the appended id always binds to the last placeholder.
        selection = (selection == null) ? " user_id = ? " : selection + " and  user_id = ? ";

        if (selectionArgs != null) {
            // copyOf grows the array by one slot, left null, which the next line fills with the
            // user id.
            tempArray = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            tempArray[tempArray.length - 1] = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);
            selectionArgs = tempArray;
        } else {
            selectionArgs = new String[1];
            selectionArgs[0] = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);
        }
        
        cr = db.query(tableName, selectProjection, selection, selectionArgs, groupBy, having, orderBy);

        // moveToFirst must succeed before the do-while, since the loop reads the current row
        // before advancing.
        if (cr != null && cr.getCount() > 0 && cr.moveToFirst()) {

            dataList = new ArrayList<T>();
            do {
                data = AbstractDataManager.loadDataFromCrusor(cr, modelClass);
                dataList.add(data);
            } while (cr.moveToNext());
        }

        close(cr);

        return dataList;
    }

    /**
     * get data object with data from crusor
     */
    protected static <T> T loadDataFromCrusor(Cursor cr, Class<T> modelClass) {

        T data = null;
        Annotation annot;
        String columnName;
        Class<?> fieldType;
        try {
            // Needs a no-argument constructor the caller can reach; if instantiation fails the
            // method returns null instead of a half-filled object.
            data = modelClass.newInstance();

            // getDeclaredFields covers only fields declared on modelClass itself, so annotated
            // fields of a superclass stay unfilled.
            Field[] fields = modelClass.getDeclaredFields();
            for (Field field : fields) {
                annot = field.getAnnotation(Column.class);
                if (annot != null) {

                    columnName = ((Column) annot).value();
                    fieldType = field.getType();
                    try {
                        // isAssignableFrom also holds when the field is typed Number or Object, so
                        // such fields take the int branch; field types outside these three
                        // branches are skipped.
                        if (fieldType.isAssignableFrom(Integer.class) || fieldType.isAssignableFrom(int.class)) {
                            // getColumnIndexOrThrow throws IllegalArgumentException when the
                            // column is not in the cursor; it is caught below and the field keeps
                            // its default.
                            field.set(data, cr.getInt(cr.getColumnIndexOrThrow(columnName)));
                        } else if (fieldType.isAssignableFrom(Long.class) || fieldType.isAssignableFrom(long.class)) {
                            field.set(data, cr.getLong(cr.getColumnIndexOrThrow(columnName)));

                        } else if (fieldType.isAssignableFrom(String.class)) {
                            field.set(data, cr.getString(cr.getColumnIndexOrThrow(columnName)));
                        }

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * get content values from any object
     */
    protected static <T> ContentValues getContentValues(T modelClass) {
        ContentValues values = new ContentValues();
        Annotation annot;
        String colName = null;
        Class<?> fieldType;

        Field[] fields = modelClass.getClass().getDeclaredFields();
        for (Field field : fields) {
            annot = field.getAnnotation(Column.class);

            if (annot != null) {

                colName = ((Column) annot).value();
                // Auto-increment key columns are left out so SQLite assigns the id on insert and
                // an update does not overwrite it.
                if (!((Column) annot).key().equals(PRIMARY_KEY_AUTO_INCREMENT)) {
                    fieldType = field.getType();

                    try {
                        // Null fields are left out entirely rather than written as SQL NULL;
                        // primitive fields are boxed when read, so they are never null and always
                        // included.
                        if (field.get(modelClass) == null) {
                            continue;
                        }
                    } catch (IllegalAccessException ignore) {
                        ignore.printStackTrace();
                    }
                    if (fieldType.isAssignableFrom(Integer.class) || fieldType.isAssignableFrom(int.class)) {
                        try {
                            values.put(colName, ((Number) field.get(modelClass)).intValue());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else if (fieldType.isAssignableFrom(String.class)) {
                        try {
                            values.put(colName, field.get(modelClass).toString());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                    } else if (fieldType.isAssignableFrom(Long.class) || fieldType.isAssignableFrom(long.class)) {

                        try {
                            values.put(colName, ((Number) field.get(modelClass)).longValue());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

        return values;
    }

    /**
     * close the cursor
     */
    protected static void close(Cursor cr) {
        // A null cursor is ignored, and exceptions from close are printed, never thrown.
        if (cr != null) {
            try {
                cr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
