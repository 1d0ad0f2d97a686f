/*
 * Wraps one static SQLiteDatabase opened in the app folder. DBopen must run before any other
 * method, because the others use the field directly. Schema and rows are driven by small text
 * conventions: a "-" prefix marks a numeric column, and inserts and deletes take "column=value"
 * texts. Updates, deletes and raw runs log and swallow their errors, while DBquery reports errors
 * in its result.
 */
package com.solrorel.nikita.mobile;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.smart.data.Nson;
import com.solrorel.nikita.utility.UtilityAndroid;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one SQLite database. Values are always bound, never spliced into the SQL.
 */
public class XConnection {

	private static SQLiteDatabase db;

	public static void DBopen() {
		db = SQLiteDatabase.openOrCreateDatabase(UtilityAndroid.getDefaultPath("data.db"), null);
	}

	/** Creates the table with an id column, or adds the columns it lacks; "-name" is a numeric column. */
	public static void DBcreate(String table, String... columns) {
		// Every table gets an id key; the other columns are added one by one below, so an existing
		// table is widened rather than rebuilt.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
		List<String> existing = new ArrayList<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (cursor.moveToNext()) {
			// Names are compared in lower case because SQLite matches column names without regard
			// to case.
			existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
		}
		cursor.close();
		for (String column : columns) {
			String name = column.startsWith("-") ? column.substring(1) : column;
			if (!existing.contains(name.toLowerCase())) {
				// "-amount" adds amount as NUMERIC, while "name" adds name as TEXT.
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + name + "\" " + (column.startsWith("-") ? "NUMERIC" : "TEXT"));
			}
		}
	}

	/** Inserts a row given as "column=value" texts, each split at its first '='. */
	public static void DBinsert(String table, String... values) {
		ContentValues cv = new ContentValues();
		for (String value : values) {
			int eq = value.indexOf('=');
			// The key is trimmed but the value is not, so "note=a=b" stores a=b under note. Each
			// text must contain '=', or substring throws.
			cv.put(value.substring(0, eq).trim(), value.substring(eq + 1));
		}
		db.insert(table, null, cv);
	}

	public static void DBupdate(String table, ContentValues values, String where, String[] whereArgs) {
		try {
			db.update(table, values, where, whereArgs);
		} catch (Exception e) {
			Log.e("XConnection", "DBupdate", e);
		}
	}

	public static void DBdelete(String table, String where, String[] whereArgs) {
		try {
			db.delete(table, where, whereArgs);
		} catch (Exception e) {
			Log.e("XConnection", "DBdelete", e);
		}
	}

	/** Deletes the rows that match every "column=value" given, as DBinsert writes them. */
	public static void DBdelete(String table, String... values) {
		String where = "";
		String[] args = new String[values.length];
		// ("status=DMG", "track=X") gives status=? AND track=? with the args DMG and X; with no
		// texts the clause is empty and every row of the table is deleted.
		for (int i = 0; i < values.length; i++) {
			int eq = values[i].indexOf('=');
			where += (i > 0 ? " AND " : "") + values[i].substring(0, eq).trim() + "=?";
			args[i] = values[i].substring(eq + 1);
		}
		DBdelete(table, where, args);
	}

	public static void DBrun(String sql, String... args) {
		try {
			db.execSQL(sql, args);
		} catch (Exception e) {
			Log.e("XConnection", "DBrun", e);
		}
	}

	/** The rows as {"header":[names], "data":[[cells]], "error":""}; SQL NULL reads as "". */
	public static Nson DBquery(String sql) {
		Nson result = Nson.newObject();
		Nson header = Nson.newArray();
		Nson data = Nson.newArray();
		String error = "";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			for (String name : cursor.getColumnNames()) {
				header.addData(name);
			}
			while (cursor.moveToNext()) {
				Nson row = Nson.newArray();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every cell is read as text, so a NUMERIC 5 comes back as "5".
					row.addData(cursor.isNull(i) ? "" : cursor.getString(i));
				}
				data.addData(row);
			}
			cursor.close();
		} catch (Exception e) {
			// Rows read before a failure are dropped, so header and data are always empty whenever
			// error is set.
			header = Nson.newArray();
			data = Nson.newArray();
			error = String.valueOf(e.getMessage());
		}
		return result.setData("header", header).setData("data", data).setData("error", error);
	}

	public static Cursor DBexecute(String sql) {
		try {
			// The caller owns the cursor and must close it; null means the query failed.
			return db.rawQuery(sql, null);
		} catch (Exception e) {
			Log.e("XConnection", "DBexecute", e);
			return null;
		}
	}
}
