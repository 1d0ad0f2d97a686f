/*
 * SmartConnection subtype that declares no members of its own.
 */
package com.smart.connection;

public class SmartLogicConnection extends SmartConnection {

}
