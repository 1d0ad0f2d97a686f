/*
 * Opens an Android SQLite database file and runs raw SQL through it, returning each result as a
 * Smartset. Before a query runs, its ? placeholders are filled in textually from string
 * parameters. runQuery reads the column names, then either every row or one page of rows, then the
 * column types from the first row into an Nson info object. Any failure becomes a Smartset that
 * carries only the exception message. openConnection must be called before querying, because it is
 * the only place mConn is set; the user and password are stored but are not used to open the file.
 */
package com.smart.connection;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrorel.nikita.utility.UtilityAndroid;
import com.smart.data.Nson;
import com.smart.data.Smartset;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class SmartLiteConnection extends SmartConnection {

	private SQLiteDatabase mConn;
	private String urlConnection = "";
	private String usrConnection = "";
	private String pwdConnection = "";

	public SmartConnection openConnection(String path,String database, String user,
			String password) {
		pwdConnection = password;
		usrConnection = user;
		urlConnection = database;
		try {
			// A path that starts with "/" is used as given. A blank name falls back to data.db and
			// any other name is resolved through UtilityAndroid.getDefaultPath.
			if (!urlConnection.startsWith("/")) {
				if (urlConnection.trim().equals("")) {
					urlConnection = UtilityAndroid.getDefaultPath("data.db");
				} else {
					urlConnection = UtilityAndroid.getDefaultPath(database);
				}
			}
			// CREATE_IF_NECESSARY creates a missing file. If opening fails, the exception is only
			// printed and this object is still returned. isClosed then reports true when mConn is
			// null, because the isOpen call throws inside its try.
			mConn = SQLiteDatabase.openDatabase(urlConnection, null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (Exception e) {
			
			
			e.printStackTrace();

		}
		return this;

	}

	@Override
	public void closeConnection() {
		try {
			mConn.close();

		} catch (Exception e) {
		}
	}

	public boolean isClosed() {
		try {
			return !mConn.isOpen();

		} catch (Exception e) {
			return true;
		}
	}

	@Override
	public int getDatabaseCore() {
		return CORE_SQLITE;
	}

	public Smartset QueryPage(int page, int rowperpage, String query,
			String... parameters) {
		return runQuery(page, rowperpage, query, parameters);

	}

	/**
	 * Flattens the Nson parameter list into strings in order. An object contributes its "val"
	 * entry, an array contributes its first element, and anything else contributes its own
	 * toString.
	 */
	public Smartset QueryPage(String query, Nson parameter, int page,
			int rowperpage) {
		String[] param = new String[parameter.size()];
		for (int col = 0; col < parameter.size(); col++) {
			if (parameter.getData(col).isNsonObject()) {
				param[col] = parameter.getData(col).getData("val").toString();
			} else if (parameter.getData(col).isNsonArray()) {
				param[col] = parameter.getData(col).getData(0).toString();
			} else {
				param[col] = parameter.getData(col).toString();
			}
		}
		return runQuery(page, rowperpage, query, param);

	}

	// <-------------------------------- PRIVATE AREA ----------------------->

	private Smartset runQuery(int page, int rowperpage, String query,
			String... parameters) {

		List<String> header = new ArrayList<String>();
		List<List<String>> data = new ArrayList<List<String>>();

		Nson info = Nson.newObject();

		// "@?" inserts the parameter as is, "?" inserts it as an escaped quoted string
		if (parameters != null && query.contains("?")
				&& parameters.length >= 1) {

			StringBuffer sb = new StringBuffer();
			int start = query.indexOf("?");
			int col = 0;
			while (start >= 0) {
				// Trace: for "a=? and b=@?" with {"x","5"}, the segment "a=" does not end in @ and
				// yields "a='x'". The segment " and b=@" has its @ dropped and yields " and b=5",
				// so the query becomes "a='x' and b=5".
				String v = query.substring(0, start);

				if (v.endsWith("@")) {
					sb.append(v.substring(0, v.length() - 1));
					query = query.substring(start + 1);
					start = query.indexOf("?");
					sb.append(parameters[col]);
				} else {
					sb.append(v);
					query = query.substring(start + 1);
					start = query.indexOf("?");
					sb.append("'").append(StringEscapeUtils.escapeSql(parameters[col])).append("'");
				}
				col++;
			}
			sb.append(query);
			query = sb.toString();
		}
		Cursor curr;
		int col;
		try {
			// Selection args are null because the values are already inlined into the SQL.
			curr = mConn.rawQuery(query, null);

			for (col = 0; col < curr.getColumnCount(); col++) {
				header.add(curr.getColumnName(col));
			}

			// A rowperpage of zero or less returns every row, and info carries no paging keys.
			if (rowperpage <= 0) {
				while (curr.moveToNext()) {
					List<String> field = new ArrayList<String>();
					for (col = 0; col < curr.getColumnCount(); col++) {
						field.add(curr.getString(col));
					}
					data.add(field);
				}
			} else {
				try {

					int page_max = 0;
					int rows = curr.getCount();

					// This is a ceiling division: 25 rows at 10 per page gives 2 + 1 = 3 pages.
					// The page is then clamped to 1..page_max. With 0 rows, page_max is 0 and the
					// page becomes 1, and the loop reads nothing.
					page_max = rows / rowperpage
							+ ((rows % rowperpage) > 0 ? 1 : 0);

					if (page >= page_max)
						page = page_max;

					if (page <= 0)
						page = 1;

					// Page 3 at 10 per page reads rows 20 through min(30, 25) - 1 = 24.
					for (int row = rowperpage * (page - 1); row < Math.min(
							((page - 1) * rowperpage) + rowperpage, rows); row++) {
						curr.moveToPosition(row);

						List<String> field = new ArrayList<String>();
						for (col = 0; col < curr.getColumnCount(); col++) {
							field.add(curr.getString(col));
						}
						data.add(field);
					}
					info = Nson.newObject().setData("nfid", "Nson")
							.setData("mode", "paging").setData("rows", rows)
							.setData("row", rowperpage).setData("page", page);
				} catch (Exception e) {
					curr.close();
					return new Smartset(e.getMessage());
				}
			}

			try {
				if (!(info instanceof Nson))
					info = Nson.newObject();

				// column types are read from a row, so the cursor goes back to the first one
				curr.moveToFirst();

				Nson metatype = Nson.newArray();
				Nson metasize = Nson.newArray();
				// Types come only from the first row, so a NULL in that row maps to STRING through
				// getTypeName's default. If reading types throws, info is left without metadata
				// and the query still succeeds.
				for (col = 0; col < curr.getColumnCount(); col++) {
					metatype.addData(getTypeName(curr.getType(col)));
					metasize.addData(0);
				}

				info.setData("metadata", Nson.newObject()
						.setData("type", metatype)
						.setData("size", metasize));
			} catch (Exception e) {

			}

			// core is set after the metadata try, so it is present even when metadata could not be
			// read.
			info.setData("core", getDatabaseCore());

			curr.close();
			return new Smartset(header, data, info);
		} catch (Exception e) {
			return new Smartset(e.getMessage());
		}

	}

	/**
	 * Maps Cursor field-type constants to names. FIELD_TYPE_NULL and any unknown value both give
	 * "STRING".
	 */
	private String getTypeName(int itype) {
		String stype;

		switch (itype) {
		case Cursor.FIELD_TYPE_BLOB:
			stype = "BLOB";
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			stype = "FLOAT";
			break;
		case Cursor.FIELD_TYPE_INTEGER:
			stype = "INTEGER";
			break;
		case Cursor.FIELD_TYPE_STRING:
			stype = "STRING";
			break;
		default:
			stype = "STRING";
			break;
		}
		return stype;
	}

}
