/*
 * Holds package-visible integer fields for a style's position, size, margins and padding.
 */
package com.smart.data;

/**
 * This class definitions css style attribute
 * 
 */
public class Style {

	int x;
	int y;

	int width;
	int height;

	int marginbottom;
	int marginleft;
	int marginright;
	int margintop;

	int paddingbottom;
	int paddingleft;
	int paddingright;
	int paddingtop;

	public void createStyle(String style) {

	}
}
