/*
 * Declares an empty class with no fields or methods.
 */
package com.solrorel.nikita.utility;

public class Internet {
}
