/*
 * Adds setters that take this package's FontLattice, Align and FontType. Each converts its
 * argument by name through su() and calls the base setter. A null argument is passed on as null
 * rather than converted, and float multipliers go through unchanged.
 */
package com.evretec.smartposapi.printer;

/**
 * One text item to print: the su806 entity, with the setters under the names this backend's callers use.
 */
public class TextEntity extends com.welbera.smartposapi.printer.TextEntity {

    public void setFontsize(FontLattice fontsize) {
        setFontSize(fontsize == null ? null : fontsize.su());
    }

    public void setEngfontsize(FontLattice engfontsize) {
        setEnglishFontSize(engfontsize == null ? null : engfontsize.su());
    }

    public void setAlign(Align align) {
        // The argument's type here is the welbera Align, so this call resolves to the base class's
        // setAlign and does not recurse.
        setAlign(align == null ? null : align.su());
    }

    public void setEngMultipeHeight(float engMultipeHeight) {
        setEnglishMultipleHeight(engMultipeHeight);
    }

    public void setEngMultipeWidth(float engMultipeWidth) {
        setEnglishMultipleWidth(engMultipeWidth);
    }

    public void setChnFontType(FontType chnFontType) {
        setChineseFontType(chnFontType == null ? null : chnFontType.su());
    }

    public void setEngFontType(FontType engFontType) {
        setEnglishFontType(engFontType == null ? null : engFontType.su());
    }
}
