/*
 * Wraps SQLiteOpenHelper so a database file can be opened by name and version; both lifecycle
 * callbacks only log, so no schema is created and no upgrade is applied here.
 */
package com.ixtetra.sqlite_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenhelper extends SQLiteOpenHelper {
    public DBOpenhelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("zwwx_log","DBOpenhelper onCreate!!!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("zwwx_log","DBOpenhelper onUpgrade!!!");
    }

}
