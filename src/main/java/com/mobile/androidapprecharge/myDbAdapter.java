/*
 * Wraps a local SQLite table whose only column is an autoincrement integer id: getData2 reads
 * every id and delete removes one by id. The nested helper creates the table on first open and, on
 * a version change, drops and recreates it, so stored rows are lost.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class myDbAdapter {

    myDbHelper myhelper;

    public myDbAdapter(Context context) {
        myhelper = new myDbHelper(context);
    }

    public Cursor getData2() {
        // Opening the database runs the helper's onCreate if the file doesn't exist yet.
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String[] columns = {myDbHelper.UID};
        // With no selection or ordering, every row is returned in unspecified order; the caller
        // closes the cursor.
        return db.query(myDbHelper.TABLE_NAME, columns, null, null, null, null, null);
    }

    public int delete(String id) {
        SQLiteDatabase db = myhelper.getWritableDatabase();
        String[] whereArgs = {id};
        // Returns the count of rows removed, 0 when no id matches; the id is bound as an argument.
        return db.delete(myDbHelper.TABLE_NAME, myDbHelper.UID + " = ?", whereArgs);
    }

    static class myDbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "myDatabase";
        private static final String TABLE_NAME = "myTable";
        private static final int DATABASE_Version = 1;
        private static final String UID = "Id";
        private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
                + " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT);";
        private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public myDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_Version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(DROP_TABLE);
            onCreate(db);
        }
    }
}
