/*
 * Tests SmartConnection against a file-based SQLite database in a temporary folder and, for paging
 * and writes, also against an in-memory H2 database, expecting both to behave the same. threeRows
 * gives each test a fresh three-row item table. The loops run the same assertions for both URLs
 * and pass the URL as the assertion message, so a failure names the database.
 */
package com.smart.connection;

import com.smart.data.Smartset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SmartConnectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String url;

	@Before
	public void threeRows() throws Exception {
		// A new file for each test, so rows written by one test never reach another.
		url = "jdbc:sqlite:" + tmp.newFile("smart.db").getAbsolutePath();
		Connection c = DriverManager.getConnection(url);
		c.createStatement().executeUpdate("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, qty INTEGER, note TEXT)");
		c.createStatement().executeUpdate("INSERT INTO item (name, qty, note) VALUES ('pen', 1, NULL), ('ink', 5, 'blue'), ('pad', 9, NULL)");
		c.close();
	}

	private SmartConnection open() {
		SmartConnection conn = new SmartConnection();
		conn.openConnection("org.sqlite.JDBC", url, null, null, null);
		return conn;
	}

	@Test
	public void querySqlGivesTheRows() {
		SmartConnection conn = open();
		assertEquals("", conn.getError());
		// The placeholders take 1 and "x"; qty > 1 keeps ink (5) and pad (9), so two rows come
		// back in id order.
		Smartset set = conn.querySQL("SELECT name, qty, note FROM item WHERE qty > ? AND name <> ? ORDER BY id", 1, "x");
		assertEquals("", set.getError());
		assertEquals(2, set.getRows());
		assertEquals("note", set.getColName(2));
		assertEquals("ink", set.getText(0, "name"));
		assertEquals("blue", set.getText(0, "note"));
		// A SQL NULL reads back through getText as an empty string.
		assertEquals("", set.getText(1, "note"));
		conn.closeConnection();
	}

	@Test
	public void querySqlGivesJustThePageForwardOrScrollable() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the setup connection is
		// dropped, so SmartConnection opening the same URL still sees the table.
		String h2 = "jdbc:h2:mem:paging;DB_CLOSE_DELAY=-1";
		DriverManager.getConnection(h2, "sa", "").createStatement().executeUpdate("CREATE TABLE item AS SELECT * FROM "
				+ "(VALUES (1, 'pen'), (2, 'ink'), (3, 'pad'), (4, 'cap')) AS v (id, name)");
		Connection c = DriverManager.getConnection(url);
		// Adds a fourth SQLite row, so both databases hold pen, ink, pad and cap in id order.
		c.createStatement().executeUpdate("INSERT INTO item (name) VALUES ('cap')");
		c.close();
		for (String at : new String[] {url, h2}) {
			SmartConnection conn = new SmartConnection();
			conn.openConnection(at.equals(h2) ? "org.h2.Driver" : "org.sqlite.JDBC", at, "sa", "", null);
			// Page 2 of size 2 skips the first two rows, giving pad and cap on both databases.
			Smartset page = conn.querySQL(2, 2, "SELECT name FROM item ORDER BY id");
			assertEquals(at, "pad cap", page.getText(0, "name") + " " + page.getText(1, "name"));
			assertEquals(2, page.getRows());
		}
	}

	@Test
	public void writesStoreNullsAndARolledBackTransactionLeavesNoChange() throws Exception {
		String h2 = "jdbc:h2:mem:writes;DB_CLOSE_DELAY=-1";
		DriverManager.getConnection(h2, "sa", "").createStatement().executeUpdate("CREATE TABLE item (name VARCHAR(9), qty INT, note VARCHAR(9))");
		for (String at : new String[] {url, h2}) {
			SmartConnection conn = new SmartConnection();
			conn.openConnection(at.equals(h2) ? "org.h2.Driver" : "org.sqlite.JDBC", at, "sa", "", null);
			// Inserts null for note; the next query shows it is stored as SQL NULL rather than as
			// text.
			conn.noSQLinsertSmartDB("item", new String[]{"name", "note"}, new Object[]{"cap", null});
			assertEquals(at, 1, conn.querySQL("SELECT name FROM item WHERE name = 'cap' AND note IS NULL").getRows());
			conn.beginTransaksion();
			conn.noSQLupdateSmartDB("item", new String[]{"qty"}, new Object[]{7}, "name = 'cap'");
			conn.rollbackTransaksion();
			// After the rollback qty is still NULL, read as "", so the update inside the
			// transaction left no trace.
			assertEquals(at, "", conn.querySQL("SELECT qty FROM item WHERE name = 'cap'").getText(0, "qty"));
		}
	}

	@Test
	public void searchKeepsTheRowsWhereTheExpressionHolds() {
		Smartset set = open().querySQL("SELECT name, qty FROM item ORDER BY id");
		// The expression is evaluated over the fetched rows: pen fails qty > 1, and pad fails the
		// name test.
		Smartset found = set.search("qty > 1 && name != 'pad'");
		assertEquals(1, found.getRows());
		assertEquals("ink", found.getText(0, "name"));
	}

	@Test
	public void withoutAConnectionQuerySaysSo() {
		// Querying through getConnection when no connection has been opened returns the error text
		// XConnection null instead of throwing.
		assertEquals("XConnection null", SmartConnection.getConnection().querySQL("SELECT 1").getError());

		SmartConnection mysql = new SmartConnection();
		// The driver name mysql makes openConnection fail on the MySQL driver class. The error
		// names that class, and later queries report no connection.
		mysql.openConnection("mysql", url, null, null, null);
		assertTrue(mysql.getError(), mysql.getError().contains("com.mysql.jdbc.Driver"));
		assertEquals("XConnection null", mysql.querySQL("SELECT 1").getError());

		assertTrue(open().querySQL("SELECT * FROM missing").getError().contains("no such table"));
	}
}
