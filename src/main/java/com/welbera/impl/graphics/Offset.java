/*
 * Holds a mutable pair of X and Y offsets, both initialised to zero.
 */
package com.welbera.impl.graphics;

public class Offset {
    /**
     * X偏移
     */
    public int offsetX=0;

    /**
     * Y偏移
     */
    public int offsetY=0;
}
