// Stand-in for MuPDF's com.artifex.mupdf.fitz.Page (native renderer not available here): one page
// of a Document, handing on to Apache PDFBox for its size and for the text it searches.
package com.artifex.mupdf.fitz;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Page {
    final Document document;
    final int number;

    protected Page(Document document, int number) {
        this.document = document;
        this.number = number;
    }

    /**
     * The page box in points, origin at the top left.
     */
    public Rect getBounds() {
        synchronized (document.pdf) {
            PDRectangle box = document.pdf.getPage(number).getCropBox();
            return new Rect(0, 0, box.getWidth(), box.getHeight());
        }
    }

    /**
     * The page drawn by PDFBox at the given scale (pixels per point); AndroidDrawDevice copies it
     * into a Bitmap.
     */
    public java.awt.image.BufferedImage render(float scale) {
        synchronized (document.pdf) {
            try {
                return new PDFRenderer(document.pdf).renderImage(number, scale);
            } catch (IOException e) {
                throw new RuntimeException("Cannot draw page " + number, e);
            }
        }
    }

    /**
     * Every place where the needle stands on this page (ignoring case), one quad per hit, in page
     * points from the top left.
     */
    public Quad[] search(String needle) {
        final StringBuilder text = new StringBuilder();
        final List<TextPosition> positions = new ArrayList<>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> textPositions) {
                    for (TextPosition position : textPositions) {
                        String unicode = position.getUnicode();
                        for (int i = 0; i < unicode.length(); i++) {
                            text.append(unicode.charAt(i));
                            positions.add(position);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    text.append(' ');
                    positions.add(null);
                }

                @Override
                protected void writeLineSeparator() {
                    text.append(' ');
                    positions.add(null);
                }
            };
            stripper.setStartPage(number + 1);
            stripper.setEndPage(number + 1);
            synchronized (document.pdf) {
                stripper.writeText(document.pdf, new StringWriter());
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read the text of page " + number, e);
        }

        List<Quad> hits = new ArrayList<>();
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        String lowerNeedle = needle.toLowerCase(Locale.ROOT);
        for (int at = haystack.indexOf(lowerNeedle); lowerNeedle.length() > 0 && at >= 0;
             at = haystack.indexOf(lowerNeedle, at + lowerNeedle.length())) {
            float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
            for (int i = at; i < at + lowerNeedle.length(); i++) {
                TextPosition p = positions.get(i);
                if (p != null) {
                    x0 = Math.min(x0, p.getXDirAdj());
                    x1 = Math.max(x1, p.getXDirAdj() + p.getWidthDirAdj());
                    y0 = Math.min(y0, p.getYDirAdj() - p.getHeightDir());
                    y1 = Math.max(y1, p.getYDirAdj());
                }
            }
            hits.add(new Quad(x0, y0, x1, y0, x0, y1, x1, y1));
        }
        return hits.toArray(new Quad[0]);
    }

    public void destroy() {
        // a page holds nothing of its own: the document owns the PDF
    }
}
