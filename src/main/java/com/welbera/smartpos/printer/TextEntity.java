/*
 * TextEntity holds the formatting for one piece of printed text: the string, the main and English
 * font lattice sizes, the scale factors, alignment, font types and typefaces, and the
 * line-handling flags. Callers fill it through a constructor or the setters, then call
 * convert2EvretecTextEntity or convert2SuTextEntity to get the matching printer SDK entity, with
 * each enum mapped by its own convert method. Some getters fill defaults lazily and write them
 * back into the field. The converters read the fields directly, so those defaults reach the SDK
 * only if the getter has already run.
 */
package com.welbera.smartpos.printer;

import android.graphics.Typeface;

public class TextEntity {
	public String text = "";
	public FontLattice fontsize = FontLattice.TWENTY_FOUR;
	/**
	 * Null means the English size follows fontsize; getEngfontsize resolves this on first read.
	 */
	public FontLattice engfontsize = null;
	public boolean isBoldFont = false;
	public Align align = Align.LEFT;
	public boolean isUnderLined = false;
	public float multipleHeight = 1;
	public float multipleWidth = 1;
	/**
	 * -1 means the English width follows multipleWidth. The check is an exact float compare, which
	 * works because -1 is exactly representable. Setting -1 again restores the fallback until the
	 * next getEngMultipeWidth call.
	 */
	public float engMultipeWidth = -1;
	public float engMultipeHeight = -1;
	public FontType chnFontType = FontType.DEFAULT;
	public FontType engFontType = FontType.SIMSUM;
	public boolean isItalic = false;
	public int lineThrough = 0;
	public boolean newline = true;
	public int offset = 0;
	public Typeface chnFontTypeface = null;
	public Typeface engFontTypeface = null;
	public boolean isLineBreak = true;
	private boolean autoTrunc = false;

	//加了反色有用
	private boolean colorInvert = false;
	//加了围边框有用
	private boolean shapeInvert = false;

	public TextEntity() {
		super();
	}

	public TextEntity(String text, FontLattice fontsize, boolean isBoldFont, Align align) {
		super();
		// A null text keeps the "" default, so no constructor leaves text null, though
		// setText(null) still can.
		if (text != null) {
			this.text = text;
		}
		// fontsize is stored even when null; getFontsize substitutes TWENTY_FOUR when it is read.
		this.fontsize = fontsize;
		this.isBoldFont = isBoldFont;
		this.align = align;
	}

	public TextEntity(String text, FontLattice fontsize, boolean isBoldFont, Align align, boolean isLineBreak) {
		super();
		if (text != null) {
			this.text = text;
		}
		this.fontsize = fontsize;
		this.isBoldFont = isBoldFont;
		this.align = align;
		this.isLineBreak = isLineBreak;
	}

	public TextEntity(String text, FontType chnFontType, FontType engFontType, FontLattice fontsize, boolean isBoldFont, Align align) {
		super();
		if (text != null) {
			this.text = text;
		}
		// A null font type keeps the field default: DEFAULT for Chinese, SIMSUM for English.
		if (chnFontType != null) {
			this.chnFontType = chnFontType;
		}
		if (engFontType != null) {
			this.engFontType = engFontType;
		}
		this.fontsize = fontsize;
		this.isBoldFont = isBoldFont;
		this.align = align;
	}

	public TextEntity(String text, FontType chnFontType, FontType engFontType, FontLattice fontsize, boolean isBoldFont, Align align,
					  boolean isLineBreak) {
		super();
		if (text != null) {
			this.text = text;
		}
		if (chnFontType != null) {
			this.chnFontType = chnFontType;
		}
		if (engFontType != null) {
			this.engFontType = engFontType;
		}
		this.fontsize = fontsize;
		this.isBoldFont = isBoldFont;
		this.align = align;
		this.isLineBreak = isLineBreak;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFontsize(FontLattice fontsize) {
		this.fontsize = fontsize;
	}

	public void setEngfontsize(FontLattice engfontsize) {
		this.engfontsize = engfontsize;
	}

	public void setBoldFont(boolean isBoldFont) {
		this.isBoldFont = isBoldFont;
	}

	public void setAlign(Align align) {
		this.align = align;
	}

	public void setUnderLined(boolean isUnderLined) {
		this.isUnderLined = isUnderLined;
	}

	public void setMultipleHeight(float multipleHeight) {
		this.multipleHeight = multipleHeight;
	}

	public void setMultipleWidth(float multipleWidth) {
		this.multipleWidth = multipleWidth;
	}

	public void setEngMultipeWidth(float engMultipeWidth) {
		this.engMultipeWidth = engMultipeWidth;
	}

	public void setEngMultipeHeight(float engMultipeHeight) {
		this.engMultipeHeight = engMultipeHeight;
	}

	public void setChnFontType(FontType chnFontType) {
		this.chnFontType = chnFontType;
	}

	public void setEngFontType(FontType engFontType) {
		this.engFontType = engFontType;
	}

	public void setItalic(boolean isItalic) {
		this.isItalic = isItalic;
	}

	public void setLineThrough(int lineThrough) {
		this.lineThrough = lineThrough;
	}

	public void setNewline(boolean newline) {
		this.newline = newline;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setChnFontTypeface(Typeface chnFontTypeface) {
		this.chnFontTypeface = chnFontTypeface;
	}

	public void setEngFontTypeface(Typeface engFontTypeface) {
		this.engFontTypeface = engFontTypeface;
	}

	public void setLineBreak(boolean isLineBreak) {
		this.isLineBreak = isLineBreak;
	}

	public void setAutoTrunc(boolean autoTrunc) {
		this.autoTrunc = autoTrunc;
	}

	public String getText() {
		return text;
	}

	public FontLattice getFontsize() {
		// The default is written into the field, so after this call the converters see TWENTY_FOUR
		// rather than null.
		if (fontsize == null) {
			fontsize = FontLattice.TWENTY_FOUR;
		}
		return fontsize;
	}

	public FontLattice getEngfontsize() {
		if (engfontsize == null) {
			// This copies the resolved main size once. For example, with fontsize null and
			// engfontsize null, one call sets both to TWENTY_FOUR. A later setFontsize then leaves
			// engfontsize at its old value.
			engfontsize = this.getFontsize();
		}
		return engfontsize;
	}

	public boolean isBoldFont() {
		return isBoldFont;
	}

	public Align getAlign() {
		return align;
	}

	public boolean isUnderLined() {
		return isUnderLined;
	}

	public float getMultipleHeight() {
		return multipleHeight;
	}

	public float getMultipleWidth() {
		return multipleWidth;
	}

	public float getEngMultipeWidth() {
		// Example: multipleWidth 2 and engMultipeWidth -1 returns 2 and stores 2. A later
		// setMultipleWidth(3) leaves the English width at 2 unless it is reset to -1.
		if (engMultipeWidth == -1) {
			engMultipeWidth = multipleWidth;
		}
		return engMultipeWidth;
	}

	public float getEngMultipeHeight() {
		// Same fallback as the width: a -1 height is replaced by multipleHeight and stored on
		// first read.
		if (engMultipeHeight == -1) {
			engMultipeHeight = multipleHeight;
		}
		return engMultipeHeight;
	}

	public FontType getChnFontType() {
		return chnFontType;
	}

	public FontType getEngFontType() {
		return engFontType;
	}

	public boolean isItalic() {
		return isItalic;
	}

	public int getLineThrough() {
		return lineThrough;
	}

	public boolean isNewline() {
		return newline;
	}

	public int getOffset() {
		return offset;
	}

	public Typeface getChnFontTypeface() {
		return chnFontTypeface;
	}

	public Typeface getEngFontTypeface() {
		return engFontTypeface;
	}

	public boolean isLineBreak() {
		return isLineBreak;
	}

	/**
	 * autoTrunc is read only through this getter; neither converter copies it into an SDK entity.
	 */
	public boolean isAutoTrunc(){return autoTrunc;}

	/**
	 * Builds a new SDK entity field by field from the raw fields, not from the getters. A null
	 * enum stays null in the target instead of being given a default, and the two Typeface objects
	 * are passed as the same references.
	 */
	protected com.evretec.smartposapi.printer.TextEntity convert2EvretecTextEntity() {
		com.evretec.smartposapi.printer.TextEntity mEvretecTextEntity = new com.evretec.smartposapi.printer.TextEntity();
		mEvretecTextEntity.setText(text);
		mEvretecTextEntity.setFontsize(fontsize == null ? null : fontsize.convert2EvretecEnum());
		// engfontsize may still be null here unless getEngfontsize ran earlier, in which case it
		// holds the resolved size.
		mEvretecTextEntity.setEngfontsize(engfontsize == null ? null : engfontsize.convert2EvretecEnum());
		mEvretecTextEntity.setBoldFont(isBoldFont);
		mEvretecTextEntity.setAlign(align == null ? null : align.convert2EvretecEnum());
		mEvretecTextEntity.setUnderLined(isUnderLined);
		mEvretecTextEntity.setMultipleHeight(multipleHeight);
		mEvretecTextEntity.setMultipleWidth(multipleWidth);
		// The English multipliers go out as stored, so they can still be -1 if their getters were
		// never called.
		mEvretecTextEntity.setEngMultipeHeight(engMultipeHeight);
		mEvretecTextEntity.setEngMultipeWidth(engMultipeWidth);
		mEvretecTextEntity.setChnFontType(chnFontType == null ? null : chnFontType.convert2EvretecEnum());
		mEvretecTextEntity.setEngFontType(engFontType == null ? null : engFontType.convert2EvretecEnum());
		mEvretecTextEntity.setItalic(isItalic);
		mEvretecTextEntity.setLineThrough(lineThrough);
		mEvretecTextEntity.setNewline(newline);
		mEvretecTextEntity.setOffset(offset);
		mEvretecTextEntity.setChnFontTypeface(chnFontTypeface);
		mEvretecTextEntity.setEngFontTypeface(engFontTypeface);
		mEvretecTextEntity.setLineBreak(isLineBreak);
		return mEvretecTextEntity;
	}

	/**
	 * Carries the same field list as convert2EvretecTextEntity. A field added to one must be added
	 * to the other.
	 */
	protected com.welbera.smartposapi.printer.TextEntity convert2SuTextEntity() {
		com.welbera.smartposapi.printer.TextEntity mSucsiTextEntity = new com.welbera.smartposapi.printer.TextEntity();
		mSucsiTextEntity.setText(text);
		// The target uses its own setter names and enums. Each value is mapped through
		// convert2SuEnum, and null still maps to null.
		mSucsiTextEntity.setFontSize(fontsize == null ? null : fontsize.convert2SuEnum());
		mSucsiTextEntity.setEnglishFontSize(engfontsize == null ? null : engfontsize.convert2SuEnum());
		mSucsiTextEntity.setBoldFont(isBoldFont);
		mSucsiTextEntity.setAlign(align == null ? null : align.convert2SuEnum());
		mSucsiTextEntity.setUnderLined(isUnderLined);
		mSucsiTextEntity.setMultipleHeight(multipleHeight);
		mSucsiTextEntity.setMultipleWidth(multipleWidth);
		// As in the other converter, a -1 English multiplier is passed on unresolved.
		mSucsiTextEntity.setEnglishMultipleHeight(engMultipeHeight);
		mSucsiTextEntity.setEnglishMultipleWidth(engMultipeWidth);
		mSucsiTextEntity.setChineseFontType(chnFontType == null ? null : chnFontType.convert2SuEnum());
		mSucsiTextEntity.setEnglishFontType(engFontType == null ? null : engFontType.convert2SuEnum());
		mSucsiTextEntity.setItalic(isItalic);
		mSucsiTextEntity.setLineThrough(lineThrough);
		mSucsiTextEntity.setNewline(newline);
		mSucsiTextEntity.setOffset(offset);
		mSucsiTextEntity.setChnFontTypeface(chnFontTypeface);
		mSucsiTextEntity.setEngFontTypeface(engFontTypeface);
		// Like autoTrunc, colorInvert and shapeInvert are not copied here, so they only affect
		// code that reads this object directly.
		mSucsiTextEntity.setLineBreak(isLineBreak);
		return mSucsiTextEntity;
	}

	public boolean isColorInvert() {
		return colorInvert;
	}

	/**
	 * This flag is kept only on this object; neither converter passes it to an SDK entity.
	 */
	public void setColorInvert(boolean colorInvert) {
		this.colorInvert = colorInvert;
	}

	public boolean isShapeInvert() {
		return shapeInvert;
	}

	/**
	 * Like colorInvert, this flag is kept only on this object and is read back through
	 * isShapeInvert.
	 */
	public void setShapeInvert(boolean shapeInvert) {
		this.shapeInvert = shapeInvert;
	}
}
