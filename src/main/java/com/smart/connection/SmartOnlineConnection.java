/*
 * SmartConnection subtype whose isSmartConnection always answers true.
 */
package com.smart.connection;

/**
 * online connection
 * 
 */
public class SmartOnlineConnection extends SmartConnection {

	@Override
	public boolean isSmartConnection() {
		return true;
	}

}
