package com.jallaren.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local account database dirPath + "jallaren_user.db". The table HYUSER is created by
 * JallaRenUserDBManager.
 */
public class JallaRenBaseDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "jallaren_user.db";
    private static final int DB_VERSION = 1;

    public JallaRenBaseDbHelper(Context context, String dirPath) {
        // dirPath is joined without a separator, so it must end with "/", as in "/data/x/" +
        // "jallaren_user.db".
        super(context, dirPath + DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Version 1 with an empty upgrade: raising DB_VERSION alone changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
