/*
 * Tests SmartLiteConnection under Robolectric on an SQLite file at the default path, which
 * threeRows resets to pen, O'Neil and ink. It checks parameter binding for quoted and unquoted
 * markers, paging, and the error result of bad SQL.
 */
package com.smart.connection;

import android.database.sqlite.SQLiteDatabase;

import com.smart.data.Smartset;
import com.solrorel.nikita.utility.UtilityAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmartLiteConnectionTest {

	private SmartLiteConnection lite;

	@Before
	public void threeRows() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(UtilityAndroid.getDefaultPath("lite.db"), null);
		// The file may remain from an earlier test, so the table is dropped before it is
		// recreated.
		db.execSQL("DROP TABLE IF EXISTS item");
		db.execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, qty INTEGER)");
		// The doubled quote stores the name O'Neil.
		db.execSQL("INSERT INTO item (name, qty) VALUES ('pen', 1), ('O''Neil', 5), ('ink', 9)");
		db.close();
		lite = new SmartLiteConnection();
		lite.openConnection("", "lite.db", "", "");
	}

	@Test
	public void queryPageGivesTheRowsWithQuotedAndRawParameters() {
		// The ? marker takes O'Neil as a quoted string and @? puts 9 in unquoted. With O'Neil and
		// ink (qty 9) excluded, only pen remains, and it is found under NAME, so column lookup
		// ignores case.
		Smartset set = lite.QueryPage(0, 0, "SELECT name, qty FROM item WHERE name <> ? AND qty < @? ORDER BY id", "O'Neil", "9");
		assertEquals("", set.getError());
		assertEquals(1, set.getRows());
		assertEquals("qty", set.getColName(1));
		assertEquals("pen", set.getText(0, "NAME"));

		set = lite.QueryPage(0, 0, "SELECT name FROM item WHERE name = ?", "O'Neil");
		assertEquals(1, set.getRows());
		assertEquals("O'Neil", set.getText(0, "name"));
	}

	@Test
	public void pagesAndBadSql() {
		// Page 1 of size 2 gives the first two rows and page 2 the remaining one, so pages count
		// from 1.
		Smartset first = lite.QueryPage(1, 2, "SELECT name FROM item ORDER BY id");
		assertEquals(2, first.getRows());
		assertEquals("O'Neil", first.getText(1, "name"));
		Smartset second = lite.QueryPage(2, 2, "SELECT name FROM item ORDER BY id");
		assertEquals(1, second.getRows());
		assertEquals("ink", second.getText(0, "name"));
		assertEquals("pen", lite.QueryPage(0, 2, "SELECT name FROM item ORDER BY id").getText(0, "name"));
		Smartset none = lite.QueryPage(1, 2, "SELECT name FROM item WHERE qty > 9");
		assertEquals("", none.getError());
		assertEquals(0, none.getRows());

		// Bad SQL returns an empty set carrying the driver's message instead of throwing.
		Smartset bad = lite.QueryPage(0, 0, "SELECT name FROM missing");
		assertEquals(0, bad.getRows());
		assertTrue(bad.getError(), bad.getError().contains("no such table"));
	}
}
