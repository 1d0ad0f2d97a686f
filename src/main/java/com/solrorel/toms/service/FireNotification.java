/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrorel.toms.service;

public class FireNotification {

}
