/*
 * Part of the stand-in stores: the SQLite database, held in memory, that each of them keeps its
 * rows in.
 */
package cn.fenvatia.stubs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MemoryDatabase extends SQLiteOpenHelper {
    private final String[] schema;

    MemoryDatabase(Context context, String... schema) {
        super(context, null, null, 1);
        this.schema = schema;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : schema) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
