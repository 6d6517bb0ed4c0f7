// Stand-in for MuPDF's com.artifex.mupdf.fitz.Document (the native renderer is not available
// here). Written from the callers; it hands on to Apache PDFBox, which opens the file, counts its
// pages and reads its outline (an EPUB is first laid out into PDF pages, see EpubLayout). A file
// that can't be opened throws the unchecked exception that the callers already catch as a failed
// open.
package com.artifex.mupdf.fitz;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Document {
    final PDDocument pdf;

    protected Document(PDDocument pdf) {
        this.pdf = pdf;
    }

    public static Document openDocument(String path) {
        try {
            File file = new File(path);
            return new Document(EpubLayout.isEpub(file) ? EpubLayout.layOut(file) : Loader.loadPDF(file));
        } catch (IOException e) {
            throw new RuntimeException("Cannot open document: " + e.getMessage(), e);
        }
    }

    public int countPages() {
        return pdf.getNumberOfPages();
    }

    public Page loadPage(int number) {
        if (number < 0 || number >= countPages()) {
            throw new IndexOutOfBoundsException("No page " + number);
        }
        return new Page(this, number);
    }

    /**
     * The table of contents, each entry with its zero-based page; null when the file has none.
     */
    public Outline[] loadOutline() {
        synchronized (pdf) {
            PDOutlineNode root = pdf.getDocumentCatalog().getDocumentOutline();
            return root == null ? null : outlineOf(root);
        }
    }

    private Outline[] outlineOf(PDOutlineNode node) {
        List<Outline> entries = new ArrayList<>();
        for (PDOutlineItem item : node.children()) {
            int page = -1;
            try {
                page = item.findDestinationPage(pdf) == null ? -1
                        : pdf.getPages().indexOf(item.findDestinationPage(pdf));
            } catch (IOException e) {
                // an entry whose target can't be read keeps page -1
            }
            entries.add(new Outline(item.getTitle(), page, item.hasChildren() ? outlineOf(item) : null));
        }
        return entries.toArray(new Outline[0]);
    }

    public void destroy() {
        try {
            pdf.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
