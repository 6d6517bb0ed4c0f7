/*
 * Renders the first page of a PDF into a preview bitmap with MuPDF, handing out one shared
 * instance from getInstance. createPreview opens the document, draws page 0 scaled to fit the
 * requested width, and then destroys both the page and the document. Errors while opening or
 * drawing are logged and give a null bitmap. A static lock serialises all preview work, so only
 * one document at a time is open through this class.
 */
package com.lanvilor.reader.pdf;

import app.ui.PreviewFactory;

import android.graphics.Bitmap;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;
import com.lanvilor.utils.Log;

public class PdfThumbnail implements PreviewFactory {

    private static final String TAG = PdfThumbnail.class.getSimpleName();
    private static PdfThumbnail mInstance;
    private static final Object mSyncObj = new Object();

    public static PdfThumbnail getInstance() {
        if (mInstance == null) {
            synchronized (PdfThumbnail.class) {
                if (mInstance == null) {
                    mInstance = new PdfThumbnail();
                }
            }
        }
        return mInstance;
    }

    private Document openDocument(final String path) {
        Document doc = null;
        try {
            doc = Document.openDocument(path);
        } catch (Throwable t) {
            Log.error(TAG, t.getMessage(), t);
        }
        return doc;
    }

    private Bitmap createBitmap(final Document doc,
                                final int width,
                                final int height) {
        Bitmap bitmap;
        // Only page 0 is drawn. The page loads before the try, so the finally block destroys only
        // a page that actually loaded.
        final Page page = doc.loadPage(0);
        try {
            // Scales the page so its width matches width; the output height follows the page's own
            // aspect ratio.
            final Matrix scale = AndroidDrawDevice.fitPageWidth(page, width);
            bitmap = AndroidDrawDevice.drawPage(page, scale);
        } finally {
            page.destroy();
        }
        return bitmap;
    }

    @Override
    public Bitmap createPreview(String src, int maxSize) {
        Bitmap bitmap = null;

        // The whole open, draw and destroy sequence runs under the lock.
        synchronized (mSyncObj) {
            final Document pdfDocument = openDocument(src);

            try {
                if (pdfDocument != null) {
                    bitmap = createBitmap(pdfDocument, maxSize, maxSize);
                }
            } catch (Exception ex) {
                Log.error(TAG, ex.getMessage(), ex);
            } finally {
                if (pdfDocument != null) {
                    pdfDocument.destroy();
                }
            }
        }

        return bitmap;
    }
}
