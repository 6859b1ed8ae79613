package com.welbera.smartposapi.printer;

import android.graphics.Typeface;

/**
 * 绑定TextEntity对象<br>
 * <p>
 * 其中自定义字体需要调用API设置TypeFace对象 {@link #setChnFontTypeface(Typeface)}<br>
 * {@link #setEngFontTypeface(Typeface)}也支持FontType枚举中字库
 * </p>
 */
public class TextEntity implements Cloneable {
	/**
	 * Constructors skip a null text, so this empty default stays. setText stores null as given.
	 */
	public String text = "";// 要打印的内容
    public FontLattice fontSize = FontLattice.TWENTY_FOUR;// 打印字号
    /**
     * null means "follow fontSize". getEnglishFontSize copies fontSize into this field on first
     * read.
     */
    public FontLattice englishFontSize = null;// 英文字符大小
    public boolean isBoldFont = false; // 是否为粗体
    public Align align = Align.LEFT; // 对齐方式
    public boolean isUnderLined = false; // 是否为下划线
    public float multipleHeight = 1.0f, multipleWidth = 1.0f;// 字体宽与高的放大的比例
    /**
     * -1 is a sentinel exactly matched by the getters. Any other negative value is returned as is.
     */
    public float englishMultipleWidth = -1f, englishMultipleHeight = -1f;// 英文字体宽与高的放大比例，-1表示沿用中文比例
    public FontType chineseFontType = FontType.DEFAULT;// 中文字体，默认为设备内置字体
	public FontType englishFontType = FontType.SIMSUM;// 英文字体, 默认宋体
    public boolean isItalic = false; // 斜体
    public int lineThrough = 0; // 删除线类型，0:无删除线
    /**
     * Separate from isLineBreak. No constructor touches this flag.
     */
    public boolean newline = true; // 默认打印换行
    /**
     * Not initialised explicitly, so it starts at 0.
     */
    public int offset;  // 偏移量
    public Typeface chnFontTypeface; // API自定义中文字体
	public Typeface engFontTypeface; // API自定义英文字体
    public boolean isLineBreak = true;

    public TextEntity() {
    }

   /**
    * 打印文字 
    * @param text 文字
    * @param fontSize 字号
    * @param isBoldFont 是否粗体
    * @param align  对齐方式@link Align
    * @param isLineBreak 打印后换行
    */
   public TextEntity(String text, FontLattice fontSize, boolean isBoldFont, Align align, boolean isLineBreak ) {
       if (text != null) {
           this.text = text;
       }
       // Stored as given. A null fontSize is replaced by TWENTY_FOUR only when getFontSize is
       // called. A null align stays null.
       this.fontSize = fontSize;
       this.isBoldFont = isBoldFont;
       this.align = align;
       this.isLineBreak = isLineBreak;
   }
	/**
	 * 打印文字
	 * @param text 文字
	 * @param fontSize 字号
	 * @param isBoldFont 是否粗体
	 * @param align  对齐方式@link Align
	 */
	public TextEntity(String text, FontLattice fontSize, boolean isBoldFont, Align align) {
        // Same as the five-argument form, except isLineBreak keeps its default true.
        if (text != null) {
            this.text = text;
        }
        this.fontSize = fontSize;
        this.isBoldFont = isBoldFont;
        this.align = align;
    }

	/**
	 * @param text 文字
	 * @param chineseFontType 中文字体FontType
	 * @param englishFontType 英文字体FontType
	 * @param fontSize 字号
	 * @param isBoldFont 是否粗体
	 * @param align  对齐方式@link Align
	 * @param isLineBreak 打印后换行
	 */
    public TextEntity(String text, FontType chineseFontType, FontType englishFontType, FontLattice fontSize, boolean isBoldFont, Align align, boolean isLineBreak ) {
        if (text != null) {
            this.text = text;
        }
        // A null font type keeps the DEFAULT (Chinese) or SIMSUM (English) default instead of
        // overwriting it.
        if (chineseFontType != null) {
            this.chineseFontType = chineseFontType;
        }
        if (englishFontType != null) {
        	this.englishFontType = englishFontType;
        }
        this.fontSize = fontSize;
        this.isBoldFont = isBoldFont;
        this.align = align;
        this.isLineBreak = isLineBreak;
    }

	/**
	 * @param text 文字
	 * @param chineseFontType 中文字体FontType
	 * @param englishFontType 英文字体FontType
	 * @param fontSize 字号
	 * @param isBoldFont 是否粗体
	 * @param align  对齐方式@link Align
	 */
	public TextEntity(String text, FontType chineseFontType, FontType englishFontType, FontLattice fontSize,
			boolean isBoldFont, Align align) {
        // Same as the seven-argument form, except isLineBreak keeps its default true.
        if (text != null) {
            this.text = text;
        }
        if (chineseFontType != null) {
            this.chineseFontType = chineseFontType;
        }
        if (englishFontType != null) {
        	this.englishFontType = englishFontType;
        }
        this.fontSize = fontSize;
        this.isBoldFont = isBoldFont;
        this.align = align;
    }

    /**
     * 设置要打印的内容
     * @param text text string to be printed
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param fontSize the font size to set
     */
    public void setFontSize(FontLattice fontSize) {
        this.fontSize = fontSize;
    }

    public void setEnglishFontSize(FontLattice englishFontSize) {
        this.englishFontSize = englishFontSize;
    }

    /**
     * @param isBoldFont the isBoldFont to set
     */
    public void setBoldFont(boolean isBoldFont) {
        this.isBoldFont = isBoldFont;
    }

    /**
     * @param align the align to set
     */
    public void setAlign(Align align) {
        this.align = align;
    }

    /**
     * @param isUnderLined the isUnderLined to set
     */
    public void setUnderLined(boolean isUnderLined) {
        this.isUnderLined = isUnderLined;
    }

    /**
     * @param multipleHeight the multipleHeight to set
     */
    public void setMultipleHeight(float multipleHeight) {
        this.multipleHeight = multipleHeight;
    }

    /**
     * @param multipleWidth the multipleWidth to set
     */
    public void setMultipleWidth(float multipleWidth) {
        this.multipleWidth = multipleWidth;
    }

    public void setEnglishMultipleWidth(float englishMultipleWidth) {
        this.englishMultipleWidth = englishMultipleWidth;
    }

    public void setEnglishMultipleHeight(float englishMultipleHeight) {
        this.englishMultipleHeight = englishMultipleHeight;
    }

    /**
     * @param chineseFontType the chineseFontType to set
     */
    public void setChineseFontType(FontType chineseFontType) {
        this.chineseFontType = chineseFontType;
    }

    /**
     * @param englishFontType the englishFontType to set
     */
    public void setEnglishFontType(FontType englishFontType) {
        this.englishFontType = englishFontType;
    }

    /**
     * 设置斜体
     * @param isItalic the isItalic to set
     */
    public void setItalic(boolean isItalic) {
        this.isItalic = isItalic;
    }

    /**
     * 设置删除线类型
     * @param deleteLine 0:无删除线
     */
    public void setLineThrough(int deleteLine) {
        this.lineThrough = deleteLine;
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

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the fontSize
     */
    public FontLattice getFontSize() {
        // Writes the fallback back into the field, so later reads of the public field also see
        // TWENTY_FOUR.
        if (fontSize == null) {
            fontSize = FontLattice.TWENTY_FOUR;
        }
        return fontSize;
    }

    public FontLattice getEnglishFontSize() {
        // Copies the raw fontSize field, not getFontSize(). If fontSize is still null this returns
        // null and retries on the next call. Once a value is copied it is frozen: a later
        // setFontSize no longer changes the English size.
        if (englishFontSize == null) {
            englishFontSize = fontSize;
        }
        return englishFontSize;
    }

    /**
     * @return the isBoldFont
     */
    public boolean isBoldFont() {
        return isBoldFont;
    }

    /**
     * @return the align
     */
    public Align getAlign() {
        return align;
    }

    /**
     * @return the isUnderLined
     */
    public boolean isUnderLined() {
        return isUnderLined;
    }

    /**
     * @return the multipleHeight
     */
    public float getMultipleHeight() {
        return multipleHeight;
    }

    /**
     * @return the multipleWidth
     */
    public float getMultipleWidth() {
        return multipleWidth;
    }

    public float getEnglishMultipleWidth() {
        // The inherited value is stored on first read. Example: multipleWidth 2.0, read gives 2.0
        // and stores it. After setMultipleWidth(3.0) this still returns 2.0.
        if (englishMultipleWidth == -1f) {
            englishMultipleWidth = multipleWidth;
        }
        return englishMultipleWidth;
    }

    public float getEnglishMultipleHeight() {
        // Same freezing as the width: the first read pins the current multipleHeight.
        if (englishMultipleHeight == -1f) {
            englishMultipleHeight = multipleHeight;
        }
        return englishMultipleHeight;
    }

    /**
     * @return the chineseFontType
     */
    public FontType getChineseFontType() {
        return chineseFontType;
    }

    /**
     * @return the englishFontType
     */
    public FontType getEnglishFontType() {
        return englishFontType;
    }

    /**
     * @return the isItalic
     */
    public boolean isItalic() {
        return isItalic;
    }

    /**
     * 获取删除线类型
     * @return lineThrough 0:无删除线
     */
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
     * Shallow copy. The clone shares the Typeface objects and enum references with the original.
     * Because the class implements Cloneable, the catch branch and null return are not reached.
     */
    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
