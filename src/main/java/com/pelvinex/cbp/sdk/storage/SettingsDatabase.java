/*
 * Serves stores whose schema exists only in the calls they make. Query, insert, update and delete
 * each take the one static helper through database(). Then ensureColumns creates the table and,
 * for writes, any new column, before the statement runs. Reads, updates and deletes naming a
 * column no write has added yet return an empty cursor or 0. Upgrades and downgrades go to
 * DbMigrator.
 */
package com.pelvinex.cbp.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvinex.cbp.sdk.facade.data.Constants;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's SQLite database. The stores name their tables and columns only at run time, so a table
 * is created on its first use (with the row id column) and a column when a write first names it,
 * typed after its value. All instances on one file share one connection.
 */
public class SettingsDatabase extends SQLiteOpenHelper {
    private static final String NO_SUCH_COLUMN = "no such column: ";
    private static SettingsDatabase shared;
    private final String path;

    public SettingsDatabase(Context context) {
        super(context, Constants.DATABASE_FILE, null, StorageConfig.VERSION);
        path = context.getDatabasePath(Constants.DATABASE_FILE).getPath();
    }

    private SQLiteDatabase database() {
        synchronized (SettingsDatabase.class) {
            // The static helper is replaced when none exists, when this instance points at another
            // file, or when the file is gone from disk. The old helper is closed first, so
            // getWritableDatabase opens or creates the file anew.
            if (shared == null || !shared.path.equals(path) || !new java.io.File(path).exists()) {
                if (shared != null) shared.close();
                shared = this;
            }
            return shared.getWritableDatabase();
        }
    }

    /**
     * Nothing is created here, because tables appear on first use in ensureColumns.
     */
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
        database();
    }

    /**
     * The instance lock orders calls on this object, while database() and ensureColumns also take
     * the class lock that every instance shares.
     */
    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                     String orderBy) {
        SQLiteDatabase db = database();
        // With null values only the table is made, so querying a table never written gives an
        // empty result rather than a no-such-table error.
        ensureColumns(db, table, null);
        try {
            return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
        } catch (SQLiteException e) {
            if (!neverWritten(e)) throw e;
            return new MatrixCursor(columns != null ? columns : new String[0]);
        }
    }

    public synchronized long insert(String table, ContentValues values) {
        SQLiteDatabase db = database();
        ensureColumns(db, table, values);
        // Every key in values is a column by now. db.insert reports failure as -1 rather than
        // throwing.
        return db.insert(table, null, values);
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = database();
        ensureColumns(db, table, values);
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (SQLiteException e) {
            if (!neverWritten(e)) throw e;
            // A where clause naming a never-written column matches no row, so 0 rows are changed.
            return 0;
        }
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = database();
        ensureColumns(db, table, null);
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (SQLiteException e) {
            if (!neverWritten(e)) throw e;
            return 0;
        }
    }

    /**
     * A column no write has named yet holds nothing, so nothing matches it.
     */
    private static boolean neverWritten(SQLiteException e) {
        return e.getMessage() != null && e.getMessage().contains(NO_SUCH_COLUMN);
    }

    private void ensureColumns(SQLiteDatabase db, String table, ContentValues values) {
        synchronized (SettingsDatabase.class) {
            // Every table gets the row id column as an autoincrement integer key; the statement
            // does nothing once the table exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (\"" + EnhancedTokenInfoColumns.idColumn
                    + "\" INTEGER PRIMARY KEY AUTOINCREMENT)");
            if (values == null) return;
            Set<String> existing = new HashSet<>();
            Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            try {
                while (info.moveToNext()) existing.add(info.getString(info.getColumnIndex("name")).toLowerCase());
            } finally {
                info.close();
            }
            for (String column : values.keySet()) {
                // Names are compared lowercased, as SQLite compares column names without case.
                // Writing ATC=3 to a table without it adds column ATC as INTEGER.
                if (existing.add(column.toLowerCase())) {
                    db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\" " + type(values, column));
                }
            }
        }
    }

    /**
     * Column type after the value written (numbers compare with their text form then).
     */
    private static String type(ContentValues values, String column) {
        Object value = values.get(column);
        if (value instanceof Long || value instanceof Integer || value instanceof Boolean) return "INTEGER";
        if (value instanceof String) return "TEXT";
        if (value instanceof Float || value instanceof Double) return "REAL";
        // Null, byte arrays, Short and any other type get no declared type, so SQLite gives the
        // column no affinity.
        return "";
    }
}
