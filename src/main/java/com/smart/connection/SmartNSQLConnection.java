/*
 * SmartConnection subtype whose noSQLinsertSmartDB passes its arguments straight to the inherited
 * implementation and returns that result. accessFile starts null.
 */
package com.smart.connection;

import com.smart.data.Smartset;

import java.io.RandomAccessFile;

/**
 * No_SQL connection
 * 
 */
public class SmartNSQLConnection extends SmartConnection {

	RandomAccessFile accessFile = null;

	@Override
	public Smartset noSQLinsertSmartDB(String smartid, String[] keys,
			Object[] values) {

		return super.noSQLinsertSmartDB(smartid, keys, values);
	}
}
