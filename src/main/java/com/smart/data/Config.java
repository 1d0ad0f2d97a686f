/*
 * Declares a public Config class that has no members.
 */
package com.smart.data;

public class Config {

}
