// A small working replacement for LitePal's entry point: it keeps the app's context and opens the SQLite
// database (litepal.db in the app's database dir) that LitePalSupport and DataSupport store objects in.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context aContext) {
        context = aContext.getApplicationContext();
        if (helper != null)
            helper.close();
        helper = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            // The name and version 1 are fixed here; LitePal takes both from litepal.xml.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are made as classes are first saved or read
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
