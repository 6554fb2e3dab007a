/*
 * Tests DataBaseHelper's static wrappers against a real SQLite file under Robolectric. The first
 * test opens the file with CREATE_IF_NECESSARY, checks write-ahead logging, runs SQL with bound
 * arguments and reads each column type as text. It also checks that failing SQL gives false or
 * null instead of throwing. The second test only checks that DBOpenhelper creates its database
 * file.
 */
package com.ixtetra.sqlite_helper;

import static com.ixtetra.sqlite_helper.DataBaseHelper.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void helperRunsSqlAndReadsEveryColumnType() {
        // A fresh app sandbox has no databases folder, and "x" only serves to reach its parent.
        context.getDatabasePath("x").getParentFile().mkdirs();
        SQLiteDatabase db = openDB(context.getDatabasePath("game.db").getPath(), SQLiteDatabase.CREATE_IF_NECESSARY);
        Cursor mode = query(db, "PRAGMA journal_mode", null);
        assertTrue(moveToFirst(mode));
        assertEquals("wal", getColumnValue(mode, 0));
        queryOff(mode);
        assertTrue(execSQL(db, "CREATE TABLE t (i INTEGER, f REAL, s TEXT, b BLOB, n TEXT)"));
        // 5000000000 is beyond int range, so reading it back as "5000000000" shows integers are
        // read as longs. Row 3 has a null blob and is filtered out by the query.
        assertTrue(execSQL(db, "INSERT INTO t VALUES (1, 1.5, 'a', x'0102', NULL), (5000000000, 2.5, 'b', x'03', NULL), (3, 0, 'c', NULL, NULL)"));
        // The single argument "a&b" binds "a" and "b" to the two placeholders, so rows a and b
        // match and the count is 2.
        Cursor c = query(db, "SELECT * FROM t WHERE s = ? OR s = ? ORDER BY i", "a&b");
        assertEquals(2, getCount(c));
        assertTrue(moveToFirst(c));
        assertEquals("1", getColumnValue(c, 0));
        assertEquals("1.5", getColumnValue(c, 1));
        assertEquals("a", getColumnValue(c, 2));
        // A blob column reads as null text, and its bytes come from getBlob.
        assertNull(getColumnValue(c, 3));
        assertEquals(Cursor.FIELD_TYPE_BLOB, getFieldType(c, 3));
        assertArrayEquals(new byte[] {1, 2}, getBlob(c, 3));
        assertNull(getColumnValue(c, 4));
        assertEquals(Cursor.FIELD_TYPE_NULL, getFieldType(c, 4));
        assertTrue(moveToNext(c));
        assertEquals("b", getColumnValue(c, 2));
        assertEquals("5000000000", getColumnValue(c, 0));
        assertFalse(moveToNext(c));
        queryOff(c);
        // A statement on a missing table gives false, and a query on it gives null.
        assertFalse(execSQL(db, "INSERT INTO nowhere VALUES (1)"));
        assertNull(query(db, "SELECT * FROM nowhere", null));
        closeDB(db);
    }

    @Test
    public void openHelperOpensDatabaseFile() {
        DBOpenhelper helper = new DBOpenhelper(context, "open.db", null, 1);
        assertTrue(helper.getWritableDatabase().isOpen());
        assertTrue(context.getDatabasePath("open.db").exists());
        helper.close();
    }
}
