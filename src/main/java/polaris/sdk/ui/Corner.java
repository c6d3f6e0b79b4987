/*
 * Names the four rectangle corners, clockwise from the top left.
 */
package polaris.sdk.ui;

public enum Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT }
