/*
 * Exposes SQLite access as static functions over raw SQLiteDatabase and Cursor handles, so a
 * caller that can only pass handles and primitives can open a file, run statements and queries,
 * and walk result rows. The caller owns every handle: a database from openDB stays open until
 * closeDB, and a cursor from query stays open until queryOff. Rows are read by first positioning
 * the cursor with a move call and then reading columns by index, while execSQL and query catch
 * failures and report them as false or null instead of throwing.
 */
package com.ixtetra.sqlite_helper;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

@SuppressLint("NewApi")
public class DataBaseHelper {

    //打开Sqlite3数据库
    public static SQLiteDatabase openDB(String file_path, int open_mode) {
        Log.e("zwwx_log", "openDB ");
        // open_mode is passed straight through as the SQLiteDatabase open flags, and no cursor
        // factory is used.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file_path, null, open_mode);
        // Write-ahead logging is switched on for every database opened here, which lets readers
        // proceed while a write is in progress.
        db.enableWriteAheadLogging(); //write-ahead日志模式
        return db;
    }

    //关闭Sqlite3数据库
    public static void closeDB(SQLiteDatabase db) {
        db.close();
    }

    //执行单条语句
    public static boolean execSQL(SQLiteDatabase db, String sql) {
        // Any exception from the statement is logged and turned into false, so the caller only
        // learns whether it succeeded, not why.
        boolean ret = true;
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e("zwwx_log", "execSQL error -> " + e.toString());
            ret = false;
        }
        return ret;
    }

    //返回数据库查询结果rows
    public static Cursor query(SQLiteDatabase db, String sql, String param) {
        String[] args = null;
        Cursor cursor = null;
        // Bind arguments arrive as one string joined by '&', e.g. "5&abc" becomes {"5", "abc"}, so
        // no single argument can contain '&'; a null param binds nothing.
        if(param != null) args = param.split("&");
        try {
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            Log.e("zwwx_log", "query error -> " + e.toString());
        }
        // On failure the error is logged and null is returned, so callers must check the cursor
        // before moving or reading it.
        return cursor;
    }

    //销毁数据库查询结果
    public static void queryOff(Cursor cursor) {
        cursor.close();
    }

    //查询结果cursor设置到首行
    public static boolean moveToFirst(Cursor cursor) {
        // Each move call returns false when the target row doesn't exist, for example on an empty
        // result, and columns should only be read after a move returned true.
        return cursor.moveToFirst();
    }

    //查询结果cursor设置到末行
    public static boolean moveToLast(Cursor cursor) {
        return cursor.moveToLast();
    }

    //查询结果cursor设置到下一行
    public static boolean moveToNext(Cursor cursor) {
        return cursor.moveToNext();
    }

    //查询结果cursor设置到指定索引位置
    public static boolean moveToPosition(Cursor cursor, int index) {
        // index is the zero-based row number; an index outside the rows returns false.
        return cursor.moveToPosition(index);
    }

    //返回查询结果列数
    public static int getColumnCount(Cursor cursor) {
        return cursor.getColumnCount();
    }

    //返回指定列字段名
    public static String getColumnName(Cursor cursor, int index) {
        return cursor.getColumnName(index);
    }

    //获得查询结果cursor行数
    public static int getCount(Cursor cursor) {
        return cursor.getCount();
    }

    //获得列字段值
    public static String getColumnValue(Cursor cursor, int index) {
        // Blob, null and unrecognised column types all yield null. Integers go through getLong and
        // floats through getDouble before being turned into text.
        String value = null;
        switch(cursor.getType(index)) {
            // Blob columns are left as null here; getBlob is the way to read them as bytes.
            case Cursor.FIELD_TYPE_BLOB:
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                // For example a stored 1.5 yields "1.5", while an INTEGER 3 yields "3" rather than
                // "3.0" because it takes the getLong branch.
                value = String.valueOf(cursor.getDouble(index));
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                value = String.valueOf(cursor.getLong(index));
                break;
            case Cursor.FIELD_TYPE_STRING:
                value = cursor.getString(index);
                break;
        }
        return value;
    }

    //获得列字段类型
    public static int getFieldType(Cursor cursor, int index) {
        return cursor.getType(index);
    }

    //获得列字段整型值
    public static int getInt(Cursor cursor, int index) {
        // Reads through Cursor.getInt, so only values within int range come back intact;
        // getColumnValue reads integers as long.
        return cursor.getInt(index);
    }

    //获得列字段浮点值
    public static double getFloat(Cursor cursor, int index) {
        // The value is read as a double, so no precision is lost to a float conversion.
        return cursor.getDouble(index);
    }

    //获得列字段字符串值
    public static String getString(Cursor cursor, int index) {
        return cursor.getString(index);
    }

    //获得列字段二进制值
    public static byte[] getBlob(Cursor cursor, int index) {
        return cursor.getBlob(index);
    }
}
