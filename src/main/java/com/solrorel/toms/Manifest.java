/*
 * Holds the messaging permission name as a compile-time string constant.
 */
package com.solrorel.toms;

public final class Manifest {
  
  public static final class permission {
    /**
     * For c2dm
     */
    public static final String C2D_MESSAGE = "com.solrorel.toms.permission.C2D_MESSAGE";
  }
}
