/*
 * Empty class with no fields or methods; it serves only as a type.
 */
package com.lordador.clsskernel;

public class ClssCRLData {
}
