package com.pelvinex.cbp.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvinex.cbp.sdk.facade.data.Constants;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's SQLite database. The stores name their tables and columns only at run time, so a table
 * is created on its first use (with the row id column) and a column when a call first names it.
 */
public class SettingsDatabase extends SQLiteOpenHelper {
    private static final String NO_SUCH_COLUMN = "no such column: ";

    public SettingsDatabase(Context context) {
        super(context, Constants.DATABASE_FILE, null, StorageConfig.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DbMigrator.upgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DbMigrator.downgrade(db, oldVersion, newVersion);
    }

    public void init() {
        getWritableDatabase();
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                     String orderBy) {
        SQLiteDatabase db = getWritableDatabase();
        ensureColumns(db, table, columns == null ? null : Arrays.asList(columns));
        while (true) {
            try {
                return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
            } catch (SQLiteException e) {
                if (!addMissingColumn(db, table, e)) throw e;
            }
        }
    }

    public synchronized long insert(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        ensureColumns(db, table, values.keySet());
        return db.insert(table, null, values);
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        ensureColumns(db, table, values.keySet());
        while (true) {
            try {
                return db.update(table, values, whereClause, whereArgs);
            } catch (SQLiteException e) {
                if (!addMissingColumn(db, table, e)) throw e;
            }
        }
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        ensureColumns(db, table, null);
        while (true) {
            try {
                return db.delete(table, whereClause, whereArgs);
            } catch (SQLiteException e) {
                if (!addMissingColumn(db, table, e)) throw e;
            }
        }
    }

    /**
     * Adds the column a failed statement named, if it is missing; false when there is nothing to add.
     */
    private boolean addMissingColumn(SQLiteDatabase db, String table, SQLiteException e) {
        String message = e.getMessage();
        int at = message == null ? -1 : message.indexOf(NO_SUCH_COLUMN);
        if (at < 0) return false;
        String column = message.substring(at + NO_SUCH_COLUMN.length()).split("[\\s(,)]")[0];
        return ensureColumns(db, table, Arrays.asList(column));
    }

    private boolean ensureColumns(SQLiteDatabase db, String table, Collection<String> columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (\"" + EnhancedTokenInfoColumns.idColumn
                + "\" INTEGER PRIMARY KEY AUTOINCREMENT)");
        if (columns == null) return false;
        Set<String> existing = new HashSet<>();
        Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (info.moveToNext()) existing.add(info.getString(info.getColumnIndex("name")).toLowerCase());
        } finally {
            info.close();
        }
        boolean added = false;
        for (String column : columns) {
            if (column.length() > 0 && existing.add(column.toLowerCase())) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\"");
                added = true;
            }
        }
        return added;
    }
}
