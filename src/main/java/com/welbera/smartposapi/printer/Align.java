/*
 * The five alignment values print content can take: three horizontal and two vertical.
 */
package com.welbera.smartposapi.printer;

public enum Align {
	LEFT, CENTER, RIGHT, TOP, BOTTOM
}
