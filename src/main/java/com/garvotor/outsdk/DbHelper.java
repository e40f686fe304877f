/*
 * Opens the SDK's SQLite database, which has one table of name/value rows. open() must be called
 * before query(), because query uses the database handle that open() stores.
 */
package com.garvotor.outsdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SDK 数据库
 */
public final class DbHelper extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        super(context, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // 第三列存放值
        db.execSQL("CREATE TABLE " + DbConstants.STORED_VALUE_TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final void open() {
        db = getWritableDatabase();
    }

    /**
     * Returns every row and column of the table in the database's default order. Without an
     * earlier open() the handle is null and this throws.
     */
    public final Cursor query(String table) {
        return db.query(table, null, null, null, null, null, null);
    }
}
