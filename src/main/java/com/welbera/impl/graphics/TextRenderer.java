/*
 * Turns printer text entities into measured rows of words and paints them onto a white bitmap.
 * layoutEntities splits each entity's text into runs by code point, builds a TextPaint per run
 * from its font type and lattice size, and fills LineAttr rows, breaking text wherever
 * StaticLayout says the remaining row width is exceeded. The returned rows are then passed to
 * renderLines, which sizes the bitmap, draws each row and optionally turns the result by 180
 * degrees. Typefaces resolve only after loadSystemFonts or setAppFonts has filled the cached
 * fields. The row list and its index live in fields that each layoutEntities call resets, so one
 * instance holds one layout at a time.
 */
package com.welbera.impl.graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.welbera.smartposapi.printer.Align;
import com.welbera.smartposapi.printer.FontLattice;
import com.welbera.smartposapi.printer.FontType;
import com.welbera.smartposapi.printer.TextEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRenderer {

    public static final String SIMSUN_PATH = "system/fonts/simsun.ttc";// 宋体
    public static final String SIMKAI_PATH = "system/fonts/SIMKAI.TTF";// 楷体
    public static final String MSGOTHIC_PATH = "system/fonts/MSGOTHIC.TTC";// 日语
    public static final String MSYH_PATH = "system/fonts/MSYH.TTF";// 微软雅黑
    public static final String IMPACT_PATH = "system/fonts/IMPACT_REGULAR.TTF";
    public static final String AVENIR_PATH = "system/fonts/AVENIR_NEXT_CONDENSED_BLOD.TTF";
    public static final String FZZDX_PATH = "system/fonts/fzzdx.ttf";
    public static final String FZZDXCT_PATH = "system/fonts/fzzdxct.ttf";

    private static final String LOG_TAG = TextRenderer.class.getSimpleName();

    /**
     * Rows built by layoutEntities; startNewLine appends and increments together, so lineIndex
     * always names the last row once layout has started.
     */
    private List<LineAttr> lines = null;
    private int lineIndex = -1;

    /**
     * Cached typefaces filled by loadSystemFonts and setAppFonts; any font that fails to load
     * stays null, and a null passed to Paint.setTypeface falls back to the default typeface.
     */
    private Typeface simsunTypeface = null;
    private Typeface simkaiTypeface = null;
    private Typeface fzzdxTypeface = null;
    private Typeface msgothicTypeface = null;
    private Typeface msyhTypeface = null;// 微软雅黑
    private Typeface impactTypeface = null;
    private Typeface avenirTypeface = null;
    private Typeface appChnTypeface = null;
    private Typeface appEngTypeface = null;

    /**
     * Runs two passes with the same wrapping rule: the first only sums row heights to size the
     * bitmap, the second draws. width is the bitmap width, itemSpacing is added between rows, and
     * the result is null if rotation runs out of memory.
     */
    public Bitmap renderLines(List<LineAttr> linesAttrList, int width, int itemSpacing, boolean print180) {

        int i, j;

        int linesAttrListSize = (linesAttrList == null ? 0 : linesAttrList.size());
        Log.d(LOG_TAG, "getDrawBitmap: linesAttrListSize = " + linesAttrListSize);

        // A 6 px top margin plus one row height per row; lineHeight stays 24 until a row reports a
        // positive height, and it then carries over to later rows without one.
        float height = 6;

        float end = 0;
        float lineHeight = 24;
        for (i = 0; i < linesAttrListSize; i++) {
            LineAttr lineAttr = linesAttrList.get(i);
            if (lineAttr.height > 0) {
                lineHeight = lineAttr.height;
            }

            // A row adds height when it is the first, is flagged lineBreak, or does not fit after
            // the previous row's end. Example at width 384: previous row offset 0, width 200 gives
            // end 200; a row of width 250 reaches 450 > 384 and goes lower, while one of width 150
            // shares the same y.
            if (i == 0) {
                height += lineHeight + itemSpacing;
            } else {
                if (lineAttr.lineBreak) {
                    height += lineHeight + itemSpacing;
                } else {
                    if (lineAttr.width + end > width) {
                        height += lineHeight + itemSpacing;
                    }
                }
            }
            end = lineAttr.offset + lineAttr.width;
        }


        // Half the last row height is left as a bottom margin; three rows of 24 with spacing 0
        // give 6 + 72 + 12 = 90 px.
        height += lineHeight / 2;
        // RGB_565 has no alpha, so the bitmap is erased to white first and anything left undrawn
        // prints blank.
        Bitmap bmp = Bitmap.createBitmap(width, (int) height, Bitmap.Config.RGB_565);    //建立位图
        bmp.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        // 横坐标
        float x = 0;
        // Drawing starts 2 px down, and lineHeight restarts at 24 so this pass makes the same row
        // decisions as the sizing pass.
        float y = 2;
        // 绘制时行高重新从默认值开始
        lineHeight = 24;
        float endx = 0;
        for (i = 0; i < linesAttrListSize; i++) {
            LineAttr lineAttr = linesAttrList.get(i);

            // y advances by the height held from earlier rows, because lineHeight is only updated
            // further down for the current row.
            if (i > 0) {
                if (lineAttr.lineBreak || (lineAttr.width + endx > width)) {
                    y += lineHeight + itemSpacing;
                }
            }

            endx = lineAttr.offset + lineAttr.width;

            if (lineAttr.height > 0) {
                lineHeight = lineAttr.height;
            }
            // The row's offset is the default x; CENTER and RIGHT replace it using the row's total
            // measured width. Example: width 384, row width 100 gives x 142 for centre and 284 for
            // right.
            x = lineAttr.offset;

            if (lineAttr.align == Align.CENTER) {
                x = (width - lineAttr.width) / 2;
            }

            if (lineAttr.align == Align.RIGHT) {
                x = width - lineAttr.width;
            }

            StringBuffer sb = new StringBuffer();
            boolean isArabic = false;
            if (lineAttr.words.size() > 0) {

                // Detection stops at the first word containing text in the ranges containsArabic
                // tests, and one such word sends the whole row down the single-drawText branch.
                for (WordAttr wordsAttr : lineAttr.words) {
                    isArabic = containsArabic(wordsAttr.text);
                    if (isArabic) {
                        Log.d(LOG_TAG, "wordsAttr.text = " + wordsAttr.text + ", Is Arabic !");
                        break;
                    } else {
                        Log.d(LOG_TAG, "wordsAttr.text = " + wordsAttr.text + ", Not Arabic !");
                    }
                }

                // 基线位置
                float textY = y + lineAttr.baseline;
                if (isArabic) {
                    Log.d(LOG_TAG, "isArabic=" + isArabic);
                    // All words of the row are joined and drawn with the first word's paint, so
                    // the other words' styles and line-through settings do not take part here.
                    TextPaint text = lineAttr.words.get(0).paint;
                    paint.setTypeface(text.getTypeface());
                    paint.setTextSize(text.getTextSize());
                    paint.setTextScaleX(text.getTextScaleX());
                    paint.setFakeBoldText(text.isFakeBoldText());
                    paint.setUnderlineText(text.isUnderlineText());
                    paint.setTextSkewX(text.getTextSkewX());
                    paint.setLetterSpacing(text.getLetterSpacing());
                    float xs = lineAttr.offset;

                    // Position comes from Paint.Align rather than measured width: with width 384
                    // and offset 0, CENTER anchors at 192 and RIGHT at 384.
                    paint.setTextAlign(Paint.Align.LEFT);
                    if (lineAttr.align == Align.CENTER) {
                        xs = (int) (width - xs) / 2;
                        paint.setTextAlign(Paint.Align.CENTER);
                    }
                    if (lineAttr.align == Align.RIGHT) {
                        xs = width - lineAttr.offset;
                        paint.setTextAlign(Paint.Align.RIGHT);
                    }
                    for (WordAttr wordsAttr : lineAttr.words) {
                        sb.append(wordsAttr.text);
                    }
                    canvas.drawText(sb.toString(), xs, textY, paint);
                } else {
                    // Each word is drawn left-aligned at the running x, which then advances by
                    // that word's measured width.
                    for (j = 0; j < lineAttr.words.size(); j++) {
                        WordAttr wordsAttr = lineAttr.words.get(j);
                        int lineThrough = wordsAttr.lineThroughStyle;
                        TextPaint text = wordsAttr.paint;
                        paint.setTextAlign(Paint.Align.LEFT);
                        paint.setTypeface(text.getTypeface());
                        paint.setTextSize(text.getTextSize());
                        paint.setTextScaleX(text.getTextScaleX());
                        paint.setFakeBoldText(text.isFakeBoldText());
                        paint.setUnderlineText(text.isUnderlineText());
                        paint.setTextSkewX(text.getTextSkewX());
                        paint.setLetterSpacing(text.getLetterSpacing());

                        sb.append(wordsAttr.text);
                        canvas.drawText(wordsAttr.text, x, textY, paint);

                        // The strike line sits a third of the text size above the baseline; any
                        // positive style draws a 2 px solid line, and style 2 makes it dashed with
                        // 4 px on and 2 px off.
                        float lineY = (textY - (text.getTextSize() / 3));
                        float endX = x + wordsAttr.width;
                        if (lineThrough > 0) {
                            Paint p1 = new Paint();  //前景画笔
                            p1.setStyle(Paint.Style.FILL);
                            p1.setColor(Color.BLACK);
                            p1.setStrokeWidth(2);      //设置画笔宽度
                            if (lineThrough == 2) {
                                p1.setPathEffect(new DashPathEffect(new float[]{4, 2, 4, 2}, 0));
                            }
                            p1.setAntiAlias(true);     //抗锯齿
                            canvas.drawLine(x, lineY, endX, lineY, p1);   //划线
                        }
                        x = endX;
                    }
                }
                // sb gathers the row's text for logging only.
                Log.d(LOG_TAG, sb.toString());
            } else {
                // A row without words draws nothing but still took up height above.
                Log.d(LOG_TAG, "\\n");
            }
        }

        canvas.save();
        canvas.restore();
        //已经将结果绘制在 bmp 上
        return rotateBitmap(bmp, print180 ? 180 : 0);
    }

    /**
     * 旋转
     */

    private Bitmap rotateBitmap(final Bitmap origin, final int alp) {
        final int width = origin.getWidth();
        final int height = origin.getHeight();
        // Rotating about the centre keeps width and height unchanged at 0 and 180 degrees.
        final Matrix matrix = new Matrix();
        // 设置旋转角度
        matrix.setRotate(alp, width / 2F, height / 2F);
        // The source bitmap is recycled in finally whatever happens, so callers must not use the
        // one passed in; an OutOfMemoryError yields null.
        try {
            return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != origin) {
                origin.recycle();
            }
        }
    }

    /**
     * Returns null for a null or empty list; otherwise replaces the stored rows and returns them.
     */
    public List<LineAttr> layoutEntities(List<TextEntity> lines, int width, int itemSpacing) {

        int linesSize = (lines == null ? 0 : lines.size());

        if (lines == null || linesSize <= 0) {

            return null;
        }

        this.lines = new ArrayList<LineAttr>();
        lineIndex = -1;

        float fontSpacing = 0;
        // itemSpacing is scaled into the ems that setLetterSpacing expects; an itemSpacing of 10
        // gives about 0.394 em.
        fontSpacing = itemSpacing * 0.039370078f;

        // 遍历所有行
        for (int i = 0; i < linesSize; i++) {
            TextEntity textEntity = lines.get(i);
            // Only the first entity opens a row here; later rows open when an entity has newline
            // set, and they take the next entity's offset, alignment and lineBreak. Without
            // newline, the next entity keeps filling the current row.
            if (i == 0) {
                startNewLine(width, textEntity);
            }

            // 分割脚本
            String text = textEntity.text;
            // Carriage returns become spaces so that only '\n' is handled as a forced break in
            // layoutText.
            text = text.replaceAll("\r", " ");

            // Each run gets its own paint, because its flag picks the English or Chinese font
            // settings in createPaint.
            List<TextSegment> segments = splitByScript(text);

            for (TextSegment segment : segments) {

                TextPaint paint = createPaint(textEntity, segment.arabic);
                paint.setLetterSpacing(fontSpacing);
                layoutText(width, paint, segment.text, textEntity);
            }

            if (textEntity.newline && i < (linesSize - 1)) {
                textEntity = lines.get(i + 1);
                startNewLine(width, textEntity);
            }
        }

        return this.lines;
    }

    /**
     * 开始新行
     */
    private void startNewLine(int width, TextEntity line) {

        // Offset, lineBreak and alignment are copied from the entity, and renderLines later uses
        // them to place the row.
        lines.add(new LineAttr(width));
        lineIndex++;
        lines.get(lineIndex).offset = line.offset;
        lines.get(lineIndex).lineBreak = line.isLineBreak;
        lines.get(lineIndex).align = line.align;
    }

    /**
     * 布局中的文本。利用 StaticLayout 计算当前行能容纳的字符数，超出宽度的部分换到新行继续布局。
     *
     * @param txtEntity 原文本
     */
    private void layoutText(int width, TextPaint paint, String txtEntity, TextEntity line) {

        // Recursive: a leading '\n' opens a row and continues after it; otherwise as much text as
        // fits the current row's remaining width is added and the rest recurses. Example: if the
        // break falls after "hello " the end index is 6, so "hello " is added, a new row starts,
        // and "world" is laid out next.
        int start = 0;
        int end = txtEntity.length();

        int index = txtEntity.indexOf('\n');
        if (index == 0) {
            // 新增附属行
            startNewLine(width, line);
            // 跳过第一个字符
            layoutText(width, paint, txtEntity.substring(1), line);
        } else {
            // 判断
            int avaiableWidth = lines.get(lineIndex).remainingWidth();
            // A full row is closed before measuring, so the break is measured against a fresh
            // row's width.
            if (avaiableWidth <= 0) {
                // 新增附属行
                startNewLine(width, line);
                avaiableWidth = lines.get(lineIndex).remainingWidth();
            }

            // Returns the text length when everything fits on one line, otherwise the end of the
            // first wrapped line.
            index = measureBreakIndex(txtEntity, paint, avaiableWidth);

            // Whole text fits, so it becomes a single word and recursion stops here.
            if (index == end) {
                // 源文本都不需要换行，直接布局、退出递归
                WordAttr word = new WordAttr(paint, txtEntity, line.lineThrough);
                // 源文本可能在添加时已经出现换行风格了。
                if (!lines.get(lineIndex).addWord(word)) {
                    // 新增条目
                    startNewLine(width, line);
                    lines.get(lineIndex).addWord(word);
                }
            } else {
                // 需要换行，布局，继续递归
                WordAttr word = new WordAttr(paint, txtEntity.substring(start, index), line.lineThrough);
                // 源文本可能在添加时已经出现换行风格了。
                if (!lines.get(lineIndex).addWord(word)) {
                    // 新增条目
                    startNewLine(width, line);
                    // After a partial word is placed the row is treated as full, so a new row
                    // opens before the remainder recurses.
                    lines.get(lineIndex).addWord(word);
                } else {
                    // 换行
                    startNewLine(width, line);
                }
                // 跳过已经布局的文本
                layoutText(width, paint, txtEntity.substring(index), line);
            }
        }
    }

    /**
     * 测量源文本断点，即需要换行的位置。
     *
     * @param text  源文本
     * @param paint 画笔
     * @param width 最大宽度
     * @return 断点索引
     */
    private int measureBreakIndex(String text, TextPaint paint, int width) {
        // Spacing multiplier 1, extra 0 and no font padding keep the measurement to glyph
        // advances; only the first line's end is used.
        int index = 0;
        StaticLayout measureLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);
        if (measureLayout.getLineCount() == 1) {
            // 一行即可容纳全部文本
            index = text.length();
        } else if (measureLayout.getLineCount() > 1) {
            // 取第一行的结束位置
            index = measureLayout.getLineEnd(0);
        }

        return index;
    }

    /**
     * 创建画笔
     * */
    private TextPaint createPaint(TextEntity textEntity, boolean isArabic) {
        // Text size is the lattice size times the height multiple, and the horizontal scale is
        // width multiple divided by height multiple. Example: lattice 24, height 2, width 1 gives
        // text size 48 and scale 0.5, so glyphs are twice as tall at normal width.
        float cnHeight = textEntity.multipleHeight;
        float cnWidth = textEntity.multipleWidth;
        float enWidth = textEntity.getEnglishMultipleWidth();
        float enHeight = textEntity.getEnglishMultipleHeight();
        int cnFontSize = getFontSizeForLattice(textEntity.getFontSize());
        int enFontSize = getFontSizeForLattice(textEntity.getEnglishFontSize());
        int cnTextSize = (int) (cnFontSize * cnHeight);
        float cnScartX = (float) ((1.0 / cnHeight) * cnWidth);
        TextPaint paint = new TextPaint();
        paint.setFakeBoldText(textEntity.isBoldFont);
        paint.setUnderlineText(textEntity.isUnderLined);
        // Italic is imitated with a -0.25 skew; otherwise the paint's default skew is kept.
        paint.setTextSkewX(textEntity.isItalic ? -0.25f : paint.getTextSkewX());
        // The run flag selects the English font type, multiples and size, otherwise the Chinese
        // ones; a typeface set on the entity takes precedence over the font type lookup.
        if (isArabic) {
            if (textEntity.engFontTypeface == null) {
                Typeface mTf = getTypefaceForType(textEntity.englishFontType, true);
                paint.setTypeface(mTf);
            } else {
                paint.setTypeface(textEntity.engFontTypeface);
            }
            float enScartX = (float) ((1.0 / enHeight) * enWidth);
            paint.setTextSize((int) (enFontSize * enHeight));
            paint.setTextScaleX(enScartX);
        } else {
            if (textEntity.chnFontTypeface == null) {
                Typeface mTf = getTypefaceForType(textEntity.chineseFontType, false);
                paint.setTypeface(mTf);
            } else {
                paint.setTypeface(textEntity.chnFontTypeface);
            }
            paint.setTextSize(cnTextSize);
            paint.setTextScaleX(cnScartX);
        }
        return paint;
    }

    /**
     * With a null AssetManager the paths are read as files, otherwise as assets. A null path or a
     * load failure leaves any earlier typeface in that field as it was.
     */
    public void setAppFonts(AssetManager mgr, String pathOthers,
                            String pathEng) {
        Log.d(LOG_TAG, "setFontsDefineByApp: " + pathOthers + ", " + pathEng);
        Log.d(LOG_TAG, "setFontsDefineByApp: AssetManager " + (mgr == null ? "is null" : "not null"));
        if (pathOthers != null) {
            try {
                if (mgr == null) {
                    appChnTypeface = Typeface.createFromFile(pathOthers);
                } else {
                    appChnTypeface = Typeface.createFromAsset(mgr, pathOthers);
                }
                Log.d(LOG_TAG, "setFontsDefineByApp: pathOthers = " + pathOthers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(LOG_TAG, "setFontsDefineByApp: " + (appChnTypeface == null ? "appSelfDefineChnTypeface is null." : "appSelfDefineChnTypeface not null."));

        if (pathEng != null) {
            try {
                if (mgr == null) {
                    appEngTypeface = Typeface.createFromFile(pathEng);
                } else {
                    appEngTypeface = Typeface.createFromAsset(mgr, pathEng);
                }
                Log.d(LOG_TAG, "setFontsDefineByApp: pathEng = " + pathEng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(LOG_TAG, "setFontsDefineByApp: " + (appEngTypeface == null ? "appSelfDefineEngTypeface is null." : "appSelfDefineEngTypeface not null."));
        // Only logs whether the English typeface is the platform default.
        if (Typeface.DEFAULT == appEngTypeface) {
            Log.d(LOG_TAG, "setFontsDefineByApp: pathEng == Typeface.DEFAULT, " + appEngTypeface);
        } else {
            Log.d(LOG_TAG, "setFontsDefineByApp: pathEng != Typeface.DEFAULT, " + appEngTypeface);
        }
        Log.d(LOG_TAG, "setFontsDefineByApp: " + (appEngTypeface == null ? "appSelfDefineEngTypeface is null." : "appSelfDefineEngTypeface not null."));
    }

    /**
     * Each font loads on its own; a missing file only logs and leaves that field null, without
     * stopping the others.
     */
    public void loadSystemFonts() {

        try {
            simsunTypeface = Typeface.createFromFile(SIMSUN_PATH);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        try {
            simkaiTypeface = Typeface.createFromFile(SIMKAI_PATH);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        try {
            fzzdxTypeface = Typeface.createFromFile(TextRenderer.FZZDX_PATH);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        try {
            msgothicTypeface = Typeface.createFromFile(MSGOTHIC_PATH);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        try {
            msyhTypeface = Typeface.createFromFile(MSYH_PATH);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        try {
            impactTypeface = Typeface.createFromFile(IMPACT_PATH);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        try {
            avenirTypeface = Typeface.createFromFile(AVENIR_PATH);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 获取字符类型
     * <p/>
     *
     * @return Typeface
     */
    private Typeface getTypefaceForType(FontType fontType, boolean isEnFont) {
        // A fallback is chosen before the switch: English tries simsun, then fzzdx; Chinese uses
        // DEFAULT. A matching case replaces it even when the loaded font is null.
        Typeface tf = null;
        Log.d(LOG_TAG, "getFontTypeFace: fontType = " + fontType + ", " + isEnFont);
        if (isEnFont) {
            tf = simsunTypeface;
            if (tf == null) {
                tf = fzzdxTypeface;
            }
        } else {
            tf = Typeface.DEFAULT;
        }
        // A null fontType makes the enum switch throw NullPointerException, which is caught here,
        // so the fallback is returned.
        try {
            switch (fontType) {
                case SIMKAI:// 楷体
                    tf = simkaiTypeface;
                    break;
                case SIMSUM:// 宋体
                    tf = simsunTypeface;
                    break;
                case FZZDX:// 华文中宋
                    tf = fzzdxTypeface;
                    break;
                case DEFAULT:
                    tf = Typeface.DEFAULT;
                    break;
                case MSYH:// 雅黑字体
                    tf = msyhTypeface;
                    break;
                // MSGOTHIC, IMPACT_REGULAR and AVENIR_NEXT_CONDENSED_BLOD apply only to English
                // runs; Chinese runs keep DEFAULT for them.
                case MSGOTHIC:// 日语字体
                    if (isEnFont)
                        tf = msgothicTypeface;
                    break;
                case APP_SELF_DEFINE:
                    // The app typeface replaces the fallback only once setAppFonts has loaded it.
                    if (isEnFont) {
                        if (appEngTypeface != null) {
                            tf = appEngTypeface;
                        }
                    } else {
                        if (appChnTypeface != null) {
                            tf = appChnTypeface;
                        }
                    }
                    break;
                case IMPACT_REGULAR:
                    if (isEnFont)
                        tf = impactTypeface;
                    break;
                case AVENIR_NEXT_CONDENSED_BLOD:
                    if (isEnFont)
                        tf = avenirTypeface;
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return tf;
    }

    /**
     * 获取字符尺寸
     * <p/>
     *
     * @return int
     */
    private int getFontSizeForLattice(FontLattice fontLattice) {
        // Maps each lattice to that many pixels of text size; null or any unlisted value gives 24.
        int fontSize = 24;
        if (null != fontLattice) {
            switch (fontLattice) {
                case THIRTY:
                    fontSize = 30;
                    break;
                case TWENTY:
                    fontSize = 20;
                    break;
                case TWENTY_SIX:
                    fontSize = 26;
                    break;
                case TWENTY_EIGHT:
                    fontSize = 28;
                    break;
                case FORTY:
                    fontSize = 40;
                    break;
                case THIRTY_TWO:
                    fontSize = 32;
                    break;
                case TWENTY_TWO:
                    fontSize = 22;
                    break;
                case FORTY_FOUR:
                    fontSize = 44;
                    break;
                case FORTY_EIGHT:
                    fontSize = 48;
                    break;
                case THIRTY_SIX:
                    fontSize = 36;
                    break;
                case EIGHTEEN:
                    fontSize = 18;
                    break;
                case SIXTEEN:
                    fontSize = 16;
                    break;
                case EIGHT:
                    fontSize = 8;
                    break;
                default:
                    break;
            }
        }
        return fontSize;
    }

    /**
     * True when the code point lies in one of four inclusive ranges: U+0600–U+06FF, U+0750–U+077F,
     * U+08A0–U+08FF or U+0900–U+097F.
     */
    private static boolean isArabicCodePoint(int codePoint) {

        int arabic_start = new String("\u0600").codePointAt(0);
        int arabic_end = new String("\u06FF").codePointAt(0);
        int arabic_supplement_start = new String("\u0750").codePointAt(0);
        int arabic_supplement_end = new String("\u077F").codePointAt(0);
        int arabic_extended_A_start = new String("\u08A0").codePointAt(0);
        int arabic_extended_A_end = new String("\u08FF").codePointAt(0);
        int deva_start = new String("\u0900").codePointAt(0);
        int deva_end = new String("\u097F").codePointAt(0);

        return (codePoint >= arabic_start && codePoint <= arabic_end) ||
                (codePoint >= arabic_supplement_start && codePoint <= arabic_supplement_end) ||
                (codePoint >= arabic_extended_A_start && codePoint <= arabic_extended_A_end) ||
                (codePoint >= deva_start && codePoint <= deva_end);
    }

    /**
     * 判断语言是否为阿拉伯文
     */
    private static boolean containsArabic(String text) {
        // Same four ranges as isArabicCodePoint; true if any single char of the text falls in one
        // of them. The patterns are compiled again on every call.
        Pattern p = Pattern.compile("[\u0600-\u06FF]");
        Pattern p2 = Pattern.compile("[\u0750-\u077F]");
        Pattern p3 = Pattern.compile("[\u08A0-\u08FF]");
        Pattern p4 = Pattern.compile("[\u0900-\u097F]");
        Matcher m = p.matcher(text);
        Matcher m2 = p2.matcher(text);
        Matcher m3 = p3.matcher(text);
        Matcher m4 = p4.matcher(text);

        if (m.find() || m2.find() || m3.find() || m4.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断语言是否为中文
     * @param text
     * @return  boolean
     */
    private static boolean containsChinese(String text) {
        // True if any char lies between U+4E00 and U+9FA5.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(text);

        if (m.find()) {
            return true;
        }
        return false;
    }

    private static boolean isDigits(String text) {
        // matches() with a star means the empty string also counts as digits.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(text);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    private static boolean containsLatinLetters(String text) {
        // True if at least one ASCII letter appears anywhere.
        Pattern p = Pattern.compile("[a-zA-Z]+");
        Matcher m = p.matcher(text);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * One run of text from splitByScript, with the flag that chooses English font settings in
     * createPaint.
     */
    private static class TextSegment {
        private String text;
        private boolean arabic = false;

        public TextSegment(String text, boolean arabic) {
            this.text = text;
            this.arabic = arabic;
        }
    }

    /**
     * Walks by code point so surrogate pairs stay whole, and cuts the text into alternating runs
     * of code points below 0xFF (flag true) and all others (flag false). Example: "AB中文1" gives
     * ("AB", true), ("中文", false), ("1", true).
     */
    private List<TextSegment> splitByScript(String text) {
        List<TextSegment> segments = new ArrayList<TextSegment>();

        TextSegment segment;
        boolean arabic = false;
        StringBuffer sBuffer = new StringBuffer();

        int length = text.length();
        int codePoint;

        for (int i = 0; i < length; i += Character.charCount(codePoint)) {

            codePoint = text.codePointAt(i);
            String item = new String(Character.toChars(codePoint));

            if (i == 0) {
                sBuffer = new StringBuffer();
                sBuffer.append(item);

                // The comparison is strict, so 0xFF itself joins the false group.
                if((long)codePoint<(long)0xFF){
                    arabic = true;
                }else{
                    arabic = false;
                }
            } else {
                if((long)codePoint<(long)0xFF){
                    if (arabic) {
                        sBuffer.append(item);
                    } else {
                        arabic = true;
                        segment = new TextSegment(sBuffer.toString(), false);
                        segments.add(segment);
                        sBuffer = new StringBuffer();
                        sBuffer.append(item);
                    }
                }else { // 其他语种
                    if (arabic) {
                        arabic = false;
                        segment = new TextSegment(sBuffer.toString(), true);
                        segments.add(segment);
                        sBuffer = new StringBuffer();
                        sBuffer.append(item);
                    } else {
                        sBuffer.append(item);
                    }
                }
            }
        }
        // The last run is flushed with the current flag; empty text yields one empty segment
        // flagged false.
        segment = new TextSegment(sBuffer.toString(), arabic);
        segments.add(segment);
        return segments;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 行属性
     */
    public static class LineAttr {
        /**
         * width is the sum of the words' widths, height that of the tallest word, and baseline is
         * taken from that tallest word's metrics.
         */
        private List<WordAttr> words = new ArrayList<WordAttr>();
        private Align align = Align.LEFT;
        private float width = 0;

        private float height = 0;

        private float baseline = 0;
        // 行首偏移
        private int offset = 0;

        /**
         * 是否换行
         */
        boolean lineBreak = true;

        /**
         * 最大宽度
         */
        private final int maxWidth;

        /**
         * 创建行属性
         *
         * @param maxWidth 最大宽度
         */
        public LineAttr(int maxWidth) {
            // maxWidth is fixed at creation and bounds remainingWidth.
            this.maxWidth = maxWidth;
        }

        /**
         * 添加字符对象
         *
         * @param word 字符对象
         */
        public boolean addWord(WordAttr word) {
            // Always returns true. Baseline is recomputed only when a taller word arrives: height
            // 24, top -22, bottom 6 gives (24 - 6 + 22) / 2 = 20.
            words.add(word);
            width += word.width;
            if (height < word.height) {
                height = word.height;
                // 计算基线位置
                Paint.FontMetrics fontMetrics = word.paint.getFontMetrics();
                baseline = (height - fontMetrics.bottom - fontMetrics.top) / 2.0f;
            }
            return true;

        }

        /**
         * 剩余宽度
         *
         * @return int
         */
        public int remainingWidth() {
            // Truncated to int: 384 - 10 - 200.5 gives 173, and zero or less tells layoutText to
            // start a new row.
            return (int) (maxWidth - offset - width);
        }
    }

    /**
     * 字属性
     */
    private static class WordAttr {
        private TextPaint paint;
        private String text;
        private int lineThroughStyle;
        private float width, height;

        /**
         * 创建字属性
         *
         * @param paint 画笔
         * @param text  文本
         */
        public WordAttr(TextPaint paint, String text, int lineThroughStyle) {
            this.paint = paint;
            this.text = text;
            // width is the paint's advance, which includes letter spacing and scale, while height
            // is the larger of text size and the ink bounds height.
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            width = paint.measureText(text);
            height = Math.max(paint.getTextSize(), bounds.height());
            this.lineThroughStyle = lineThroughStyle;
        }

    }

}
