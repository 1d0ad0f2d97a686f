/*
 * Subclass that declares no members of its own; it behaves as SmartConnection.
 */
package com.smart.connection;

public class SmartFileConnection extends SmartConnection {


}
