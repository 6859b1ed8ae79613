/*
 * Renders PDF pages with PDFBox: the constructor reads every byte from the descriptor into one
 * PDDocument, each page that openPage builds shares it, and render draws that page over the pixels
 * the bitmap already holds.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for what Robolectric lacks: a working android.graphics.pdf.PdfRenderer. The document is read
 * from the descriptor with Apache PDFBox, which renders each page into the app's bitmap.
 */
@Implements(PdfRenderer.class)
public class PdfRendererShadow {
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;
    private ParcelFileDescriptor input;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        PageShadow shadow = Shadow.extract(page);
        shadow.document = document;
        shadow.index = index;
        return page;
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
        input.close();
    }

    /** A page: its size in points, rendered by PDFBox on top of what the bitmap holds. */
    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return Math.round(size(true));
        }

        @Implementation
        protected int getHeight() {
            return Math.round(size(false));
        }

        /** Without a transform the page is scaled to fill the bitmap, as on a device. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            // destClip and renderMode are ignored, and the bitmap's format is not checked, whereas
            // Android draws only inside a non-null destClip and rejects a bitmap that is not
            // ARGB_8888.
            int w = destination.getWidth(), h = destination.getHeight();
            int[] argb = new int[w * h];
            destination.getPixels(argb, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, argb, 0, w);
            BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = page.createGraphics();
            g.setBackground(new Color(0, true));
            if (transform == null) {
                new PDFRenderer(document).renderPageToGraphics(index, g, w / size(true), h / size(false));
            } else {
                float[] v = new float[9];
                transform.getValues(v);
                g.transform(new AffineTransform(v[0], v[3], v[1], v[4], v[2], v[5]));
                new PDFRenderer(document).renderPageToGraphics(index, g);
            }
            image.createGraphics().drawImage(page, 0, 0, null);
            image.getRGB(0, 0, w, h, argb, 0, w);
            destination.setPixels(argb, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
        }

        private float size(boolean width) {
            PDRectangle box = document.getPage(index).getCropBox();
            boolean turned = document.getPage(index).getRotation() % 180 != 0;
            return width != turned ? box.getWidth() : box.getHeight();
        }
    }
}
