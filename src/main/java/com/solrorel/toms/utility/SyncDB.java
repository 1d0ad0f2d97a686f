/*
 * Declares an empty class with no fields or methods.
 */
package com.solrorel.toms.utility;

public class SyncDB {

}
