/*
 * Applies schema changes to an SQLiteDatabase one version at a time and records the outcome in a
 * shared MigrationState. upgrade passes each version above the old one, up to and including the
 * new one, to upgradeStep. upgradeStep acts only for version 2, where it runs seven SQL statements
 * built from decodeString output and names taken from SettingsColumns. downgrade passes versions
 * downward to downgradeStep, which always throws. Both methods write the direction and versions
 * into the static state only after every step has returned.
 */
package com.pelvinex.cbp.sdk.storage;

import android.database.sqlite.SQLiteDatabase;

public class DbMigrator {
    private static int seed = 245;
    private static final byte[] encodedBytes = {89, -19, -5, 70, -51, 15, -7, 43, -68, -11, -8, 9, 7, -11, 17, -3, -1,
            69, -73, -10, 83, -78, -1, -5, 84, -83, -2, 5, 0, 1, -3, -2, 15, 1, -11, -8, 15, -13, 50, -52, 19, -1, -10,
            7, 37, -84, 18, -10, 13, -20, 14, -15, 0, 11, -5, 7, -12, 83, -33, -3, 0, 36, -35, -12, 3, -9, 8, -1, 46,
            -52, 15, -19, 4, 52, -11, -8, 15, -13, 50, -52, 19, -1, -10, 7, 37, -84, 18, -10, 13, -20, 14, -15, 0, 11,
            -5, 7, -12, 83, -33, -3, 0, 36, -35, -12, 3, -9, 8, -1, 46, -68, -1, -17, 13, 6, -2, 6, -10, 5, 68, -34,
            -10, -3, 13, 34, -34, -10, -3, 13, 34};

    // Decodes a string from the encoded byte table.
    private static String decodeString(int offset, int length, int base) {
        byte[] table = encodedBytes;
        // Each unit of offset moves the start five bytes further into the table, and each unit of
        // length adds five characters to the result, so length 0 gives six characters.
        int start = offset * 5 + 4;
        int size = length * 5 + 6;
        int value = 65 - base * 33;
        byte[] out = new byte[size];
        int last = size - 1;
        int index;
        int cursor;
        if (table == null) {
            index = 0;
            cursor = start;
            cursor++;
            value = last - start;
        } else {
            index = 0;
            cursor = start;
        }
        while (true) {
            // The first character is the starting value itself, and each later one subtracts the
            // next table byte from the previous value. The byte cast keeps the low eight bits, and
            // String(byte[], 0) maps each byte to a char from 0 to 255.
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0).intern();
            }
            index++;
            byte delta = table[cursor];
            cursor++;
            value -= delta;
        }
    }

    private static void upgradeStep(SQLiteDatabase sQLiteDatabase, int i) {
        // Only version 2 has work to do; any other version falls out of the switch without
        // touching the database.
        switch (i) {
            case 2:
                // Six statements place a different SettingsColumns name between the same decoded
                // prefix and a decoded suffix; the first two share one suffix and the last four
                // share another. An SQLException from any execSQL skips the statements after it
                // and propagates out of upgrade.
                sQLiteDatabase.execSQL(decodeString(encodedBytes[113], encodedBytes[113], encodedBytes[28])+SettingsColumns.dynamicKeyName+decodeString(24, encodedBytes[28], encodedBytes[29]));
                sQLiteDatabase.execSQL(decodeString(encodedBytes[113], encodedBytes[113], encodedBytes[28])+SettingsColumns.macLeftKeyName+decodeString(24, encodedBytes[28], encodedBytes[29]));
                sQLiteDatabase.execSQL(decodeString(encodedBytes[113], encodedBytes[113], encodedBytes[28])+SettingsColumns.apiKeyName+decodeString(encodedBytes[48], encodedBytes[28], encodedBytes[29]));
                sQLiteDatabase.execSQL(decodeString(encodedBytes[113], encodedBytes[113], encodedBytes[28])+SettingsColumns.clientWalletAccountIdName+decodeString(encodedBytes[48], encodedBytes[28], encodedBytes[29]));
                sQLiteDatabase.execSQL(decodeString(encodedBytes[113], encodedBytes[113], encodedBytes[28])+SettingsColumns.vClientAppIdName+decodeString(encodedBytes[48], encodedBytes[28], encodedBytes[29]));
                sQLiteDatabase.execSQL(decodeString(encodedBytes[113], encodedBytes[113], encodedBytes[28])+SettingsColumns.vClientIdName+decodeString(encodedBytes[48], encodedBytes[28], encodedBytes[29]));
                sQLiteDatabase.execSQL(decodeString(encodedBytes[50], encodedBytes[11], encodedBytes[28]));
                break;
        }
    }

    public static void upgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // The loop starts at i + 1, so the current version's step does not run again: upgrade(db,
        // 1, 3) runs steps 2 and 3, and upgrade(db, 3, 3) runs none.
        for (int i3 = i + 1; i3 <= i2; i3++) {
            upgradeStep(sQLiteDatabase, i3);
        }
        // These assignments run only after the loop has finished, so a step that throws leaves
        // state unchanged. Nothing here clears the upgraded or downgraded flag from an earlier
        // call.
        DbMigrator.state.upgraded = true;
        DbMigrator.state.toVersion = i2;
        DbMigrator.state.fromVersion = i;
    }

    private static void downgradeStep(SQLiteDatabase sQLiteDatabase, int i) {
        // Throws for every version with a message built by decodeString, so no downgrade step
        // changes the database.
        throw new UnsupportedOperationException(decodeString(encodedBytes[28], encodedBytes[27], encodedBytes[29]));
    }

    public static void downgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        int i3 = i;
        // The loop is entered only when i > i2, and the first step then throws. The fields below
        // are set only when i <= i2.
        while (i3 > i2) {
            downgradeStep(sQLiteDatabase, i3);
            i3--;
        }
        // For example, downgrade(db, 3, 3) reaches this line and sets downgraded to true and both
        // versions to 3.
        DbMigrator.state.downgraded = true;
        DbMigrator.state.toVersion = i2;
        DbMigrator.state.fromVersion = i;
    }

    /**
     * The class's static initialization assigns this field before upgrade or downgrade can run,
     * even though it is declared last. The field is public and mutable, and its versions come from
     * the most recent call of either method that completed.
     */
    public static MigrationState state = new MigrationState();
}
