/*
 * Wraps one JDBC connection and turns query results into Smartset objects. A caller opens the
 * connection with openConnection, which loads a driver and records in core whether the URL is
 * SQLite. querySQL then prepares a statement, binds each argument by its Java type and passes any
 * result set to fillSmartset, which copies one page of rows as strings. Failures do not throw:
 * connect and commit errors are stored in the error field read by getError, and query errors come
 * back as a Smartset built from the message. The noSQL methods build INSERT, UPDATE and DELETE
 * text and run it through querySQL.
 */
package com.smart.connection;

import com.smart.data.Nson;
import com.smart.data.Smartset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SmartConnection {

   public static final String CLIENT = "client";
   public static final String SERVER = "server";
   public static final String MOBILE = "mobile";
   public static final String SMARTAPP = "smartapp";
   public static final String BROWSER = "browser";
   public static final String DEFAULT = "default";

   public static final int CORE_MYSQL = 0;
   public static final int CORE_SQLSERVER = 1;
   public static final int CORE_ORACLE = 2;
   public static final int CORE_SQLITE = 4;
   public static final int CORE_SMARTQUERY = 8;

   /**
    * Null until openConnection succeeds; every method that uses it checks for null first.
    */
   private Connection conn;
   private String error;
   /**
    * Set from the URL prefix on connect; runQuery reads it through getDatabaseCore to choose the
    * result set type.
    */
   private int core = CORE_MYSQL;
   public static final String LOGIC = "logic";

   public boolean isSmartConnection() {
      return false;
   }

   public static SmartConnection getConnection() {
      return getConnection(DEFAULT);
   }

   public static SmartConnection getConnection(String name) {
      // Each call builds a new instance, so callers do not share a connection.
      return new SmartConnection().openConnection(name);
   }

   private SmartConnection openConnection(String name) {
      openConnection(LOGIC, error, error, LOGIC, error);

      return this;
   }

   /**
    * Loads the driver class that classDefault(cname) names and connects; a failure leaves conn
    * null and its message in getError().
    */
   public void openConnection(String cname, String url, String user, String pass, String options) {
      // Cleared first so getError reports only this attempt.
      error = null;
      try {
         Class.forName(classDefault(cname));
         conn = java.sql.DriverManager.getConnection(url, user, pass);
         // Only a jdbc:sqlite: URL is marked CORE_SQLITE; every other URL, SQL Server and Oracle
         // included, is recorded as CORE_MYSQL.
         core = url.startsWith("jdbc:sqlite:") ? CORE_SQLITE : CORE_MYSQL;
      } catch (Exception e) {
         error = e.getMessage();
      }
   }

   /**
    * Maps short names, ignoring case, to class names for Class.forName. A name not listed comes
    * back unchanged, as does "sqllite", so a full driver class name can be passed straight
    * through. For example "MySQL" becomes com.mysql.jdbc.Driver.
    */
   private static String classDefault(String cls) {
      if (cls.equalsIgnoreCase("mysql")) {
         cls = "com.mysql.jdbc.Driver";
      } else if (cls.equalsIgnoreCase("sqlserver")) {
         cls = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
      } else if (cls.equalsIgnoreCase("sqllite")) {
      } else if (cls.equalsIgnoreCase("oracle")) {
         cls = "oracle.jdbc.driver.OracleDriver";
      } else if (cls.equalsIgnoreCase("nikita")) {
         cls = "nikitaconnection";
      } else if (cls.equalsIgnoreCase("smartconnection")) {
         cls = "smartconnection";
      } else if (cls.equalsIgnoreCase("logicconnection")) {
         cls = "logicconnection";
      }
      return cls;
   }

   /**
    * @return the error
    */
   public String getError() {
      // Returns an empty string instead of null, so callers can compare or test length without a
      // null check.
      return (error != null) ? error : "";
   }

   public void closeConnection() {
      try {
         // Close failures are ignored, and conn keeps its reference after closing.
         if (conn != null) conn.close();
      } catch (SQLException e) {
      }
   }

   public Smartset querySQL(String query, Object... args) {
      // Page 0 with size 0 makes fillSmartset return every row.
      return querySQL(0, 0, query, args);
   }

   public Smartset querySQL(int page, int showperpage, String query, Object... args) {
      return runQuery(page, showperpage, query, args);
   }

   /**
    * Returns a Smartset holding "null" when the statement gives no rows, one holding "XConnection
    * null" when there is no connection, and one holding the SQLException message on failure.
    */
   private Smartset runQuery(int page, int showperpage, String sql, Object... arg) {
      Smartset p = new Smartset("null");
      if (conn != null) {
         ResultSet set = null;
         PreparedStatement stmt = null;
         try {
            // SQLite gets a forward-only set; other databases get a scrollable one, which lets
            // fillSmartset jump to the requested page with last and absolute.
            stmt = conn.prepareStatement(sql, getDatabaseCore() == SmartConnection.CORE_SQLITE ? ResultSet.TYPE_FORWARD_ONLY : ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            for (int i = 0; i < arg.length; i++) {
               // JDBC parameters are 1-based, so arg[0] binds to the first ? mark.
               int index = i + 1;
               Object var = arg[i];
               // The checks run in order, so Timestamp, a subclass of java.util.Date, is caught
               // before the java.util.Date branch. A plain java.util.Date is bound as a
               // java.sql.Date built from its millisecond time.
               if (var instanceof java.sql.Timestamp) stmt.setTimestamp(index, (java.sql.Timestamp) var);
               else if (var instanceof java.sql.Date) stmt.setDate(index, (java.sql.Date) var);
               else if (var instanceof java.util.Date) stmt.setDate(index, new java.sql.Date(((java.util.Date) var).getTime()));
               else if (var instanceof java.sql.Time) stmt.setTime(index, (java.sql.Time) var);
               else if (var instanceof Boolean) stmt.setBoolean(index, (Boolean) var);
               else if (var instanceof Byte) stmt.setByte(index, (Byte) var);
               else if (var instanceof Short) stmt.setShort(index, (Short) var);
               else if (var instanceof Integer) stmt.setInt(index, (Integer) var);
               else if (var instanceof Long) stmt.setLong(index, (Long) var);
               else if (var instanceof Float) stmt.setFloat(index, (Float) var);
               else if (var instanceof Double) stmt.setDouble(index, (Double) var);
               else if (var instanceof File) {
                  try {
                     stmt.setBlob(index, new java.io.FileInputStream((File) var));
                  } catch (FileNotFoundException e) {
                     // A missing file binds a stream that reports end of data on its first read,
                     // so the column gets an empty blob and the query still runs.
                     stmt.setBlob(index, new InputStream() {
                        @Override
                        public int read() throws IOException {
                           return -1;
                        }
                     });
                  }
               } else if (var instanceof InputStream) {
                  stmt.setBlob(index, (InputStream) var);
               } else if (var instanceof Reader) {
                  stmt.setNClob(index, (Reader) var);
               } else {
                  // Any other value binds as String.valueOf text; null binds as SQL NULL.
                  stmt.setString(index, var != null ? String.valueOf(var) : null);
               }
            }
            // execute() also runs writes, which return no rows; only a query gives a set.
            set = stmt.execute() ? stmt.getResultSet() : null;
            if (set != null) {
               p = fillSmartset(set, page, showperpage);
            }
         } catch (SQLException e) {
            // The early return still runs the finally block, so the statement is closed.
            return new Smartset(e.getMessage());
         } finally {
            // Closing the statement closes its result set too.
            try {
               if (stmt != null) stmt.close();
            } catch (SQLException e) {
            }
         }
      } else {
         p = new Smartset("XConnection null");
      }
      return p;
   }

   /**
    * pageRow is a 1-based page number and pageTotal the rows per page. A pageTotal of zero or less
    * returns every row, and a pageRow below 1 is treated as the first page. Each cell is read with
    * getString, and null or unreadable values are stored as empty strings. The Smartset is built
    * from the column names and these rows.
    */
   private Smartset fillSmartset(ResultSet set, int pageRow, int pageTotal) {
      try {
         List<String> hdrlabel = new ArrayList();
         List<String> hdrname = new ArrayList();
         List<String> typname = new ArrayList();
         List<Integer> typsize = new ArrayList();
         for (int i = 0; i < set.getMetaData().getColumnCount(); i++) {
            hdrlabel.add(set.getMetaData().getColumnLabel(i + 1));
            hdrname.add(set.getMetaData().getColumnName(i + 1));
            typname.add(set.getMetaData().getColumnTypeName(i + 1));
            typsize.add(set.getMetaData().getColumnDisplaySize(i + 1));
         }

         int col = 0;
         int row, ptr = 0;
         int pageSize = 0;
         int lastRow = 0;
         Vector<String> field = null;
         List<Vector<String>> data = new ArrayList();

         // A scrollable set is measured with last() and getRow(), then each wanted row is fetched
         // with absolute(). A forward-only set is read from the start, and rows outside the page
         // are skipped.
         if (set.getStatement().getResultSetType() != ResultSet.TYPE_FORWARD_ONLY) {
            set.last();
            row = set.getRow();
            // Example: 25 rows, pageRow 2 and pageTotal 10 give pageSize 10, ptr 10 and ptr_size
            // 20, so rows 11 to 20 are copied. With pageTotal 0, pageSize becomes the row count
            // and ptr is 0, so every row is copied.
            pageSize = pageTotal <= 0 ? row : pageTotal;
            if (pageSize <= 0) pageTotal = pageSize;
            ptr = pageTotal * (pageRow - 1);
            if (ptr < 0) ptr = 0;
            int ptr_size = Math.min(ptr + pageSize, row);
            while (ptr < ptr_size) {
               // absolute() is 1-based while ptr counts from 0.
               set.absolute(ptr + 1);
               field = new Vector<String>();
               for (col = 0; col < set.getMetaData().getColumnCount(); col++) {
                  try {
                     String sdata = set.getString(col + 1);
                     if (sdata == null) sdata = "";
                     field.addElement(sdata);
                  } catch (Exception e) {
                     field.addElement("");
                  }
               }
               data.add(field);
               ptr++;
            }
         } else {
            row = 0;
            pageSize = pageTotal <= 0 ? 0 : pageTotal;
            if (pageSize <= 0) pageTotal = pageSize;
            // lastRow becomes the 1-based number of the first row to keep. Example: pageRow 2 and
            // pageTotal 10 give lastRow 11, and rows 11 to 20 pass the test below. With pageTotal
            // 0, lastRow is 1 and pageSize 0 lets every row pass.
            lastRow = (pageRow - 1) * pageTotal;
            if (lastRow < 0) lastRow = 0;
            lastRow = lastRow + 1;
            // The loop reads to the end of the set even after the page is full.
            while (set.next()) {
               if (set.getRow() >= lastRow && (pageSize <= 0 || set.getRow() < lastRow + pageSize)) {
                  field = new Vector<String>();
                  for (col = 0; col < set.getMetaData().getColumnCount(); col++) {
                     try {
                        String sdata = set.getString(col + 1);
                        if (sdata == null) sdata = "";
                        field.addElement(sdata);
                     } catch (Exception e) {
                        field.addElement("");
                     }
                  }
                  data.add(field);
               }
            }
         }

         return new Smartset(hdrname, data, Nson.newObject());
      } catch (SQLException e) {
         return new Smartset(e.getMessage());
      }
   }

   public int getDatabaseCore() {
      return core;
   }

   /**
    * Commit, rollback, begin and auto-commit calls do nothing without a connection. A failed commit
    * leaves its message in getError(); the others swallow SQLException.
    */
   public void commitTransaksion() {
      try {
         if (conn != null) conn.commit();
      } catch (SQLException e) {
         error = e.getMessage();
      }
   }

   public void rollbackTransaksion() {
      try {
         if (conn != null) conn.rollback();
      } catch (SQLException e) {
      }
   }

   /**
    * Only auto-commit is switched off. Commit and rollback leave it off, so later statements stay
    * inside a transaction until setAutoCommit(true) is called.
    */
   public void beginTransaksion() {
      try {
         // A transaction starts by leaving auto-commit, which a savepoint would need first.
         if (conn != null) conn.setAutoCommit(false);
      } catch (SQLException e) {

      }
   }

   public void setAutoCommit(boolean auto) {
      try {
         if (conn != null) conn.setAutoCommit(auto);
      } catch (SQLException e) {

      }

   }


   // (CRUD) x-SQL

   public Smartset noSQLinsertSmartDB(String tablename,  String[] fields, Object[] values) {
      // Null fields or values return a Smartset holding "null" without touching the database.
      if (fields == null || values == null) {
         return new Smartset("null");
      }
      // Table and column names are appended as text, while values go through ? marks bound by
      // querySQL. One mark is written per value, not per field. Example: fields {a, b} and values
      // {1, "x"} build INSERT INTO t ( a,b) VALUES( ?,?).
      StringBuilder b = new StringBuilder("INSERT INTO ");
      b.append(tablename).append(" ( ");
      int i = 0;
      for (i = 0; i < fields.length; i++) {
         b.append((i >= 1) ? "," : "").append(fields[i]);
      }
      b.append(") VALUES( ");
      for (i = 0; i < values.length; i++) {
      b.append((i >= 1) ? "," : "").append("?");
      }
      b.append(")");
      return querySQL(b.toString(), values);
   }

   public Smartset noSQLupdateSmartDB(String tablename, String[] fields, Object[] values, String where) {
      if (fields == null || values == null) {
         return new Smartset("null");
      }
      // Each field gets one =? mark and the where text is appended as it is, so values must list
      // the field values first and then any values for ? marks in where. Example: fields {a, b}
      // with where "id=?" build UPDATE t SET a=? ,b=? WHERE id=?, which needs three values. A
      // blank where adds no WHERE, so the update applies to every row.
      StringBuilder b = new StringBuilder("UPDATE ");
      b.append(tablename).append(" SET ");
      for (int i = 0; i < fields.length; i++) {
         b.append((i >= 1) ? "," : "").append(fields[i]).append("=? ");
      }
      b.append((where != null && where.trim().length() >= 1) ? "WHERE " : "").append(where != null ? where : "");
      return querySQL(b.toString(), values);
   }

   public Smartset noSQLselectSmartDB(String tablename, String[] fields, String where) {
      // Returns a Smartset holding "null" without running any query.
      return new Smartset("null");
   }

   public void noSQLdeleteSmartDB(String tablename, String where) {
      // A null where drops the whole table. An empty or blank where gives DELETE FROM with no
      // condition, which removes every row. Where text is appended unchanged.
      if (where != null) {
         StringBuilder b = new StringBuilder("DELETE FROM ");
         b.append(tablename);
         b.append((where != null && where.trim().length() >= 1) ? " WHERE " : "").append(where);
         querySQL(b.toString());
      } else {
         querySQL("DROP TABLE " + tablename);
      }
   }

   public void noSQLcreateSmartDB(String tablename, Nson field) {
   }

   public void noSQLdropSmartDB(String tablename) {
      // Passes a null where, which makes noSQLdeleteSmartDB issue DROP TABLE.
      noSQLdeleteSmartDB(tablename, null);
   }

}
