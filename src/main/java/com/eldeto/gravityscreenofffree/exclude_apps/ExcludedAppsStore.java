/*
 * Keeps the excluded package names in a one-table SQLite database, adding, removing and listing
 * them, with the primary key holding each package at most once. It opens on the application
 * context, so a store created from an activity or adapter does not keep that activity.
 */
package com.eldeto.gravityscreenofffree.exclude_apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the package names the user excluded.
 */
public class ExcludedAppsStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "excluded_apps.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "excluded_apps";
    private static final String COLUMN_PACKAGE = "package_name";

    public ExcludedAppsStore(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing every stored exclusion before it is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public List<String> getExcludedPackages() {
        List<String> packages = new ArrayList<String>();
        // Sorted by package name ascending; an empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_PACKAGE}, null, null, null, null, COLUMN_PACKAGE);
        try {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return packages;
    }

    public void addExcludedPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, packageName);
        // Adding a package that is already excluded is ignored rather than failing on the primary
        // key.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeExcludedPackage(String packageName) {
        // Bound argument; removing a package that is not stored deletes nothing.
        getWritableDatabase().delete(TABLE, COLUMN_PACKAGE + " = ?", new String[]{packageName});
    }

    /** Removes every stored exclusion. */
    public void reset() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** The default is no excluded app. */
    public void resetToDefaults() {
        reset();
    }
}
