/*
 * Fourteen named font sizes. Declaration order is not size order, so ordinal() cannot rank sizes.
 */
package com.welbera.smartposapi.printer;

public enum FontLattice {
	SIXTEEN, TWENTY_FOUR, TWENTY_SIX, TWENTY_EIGHT, THIRTY, THIRTY_TWO, FORTY_EIGHT, EIGHT, FORTY, THIRTY_SIX, FORTY_FOUR, TWENTY, TWENTY_TWO,
	EIGHTEEN
}
