// Part of the stand-in for MuPDF's fitz Document (the native engine also reads EPUB): an EPUB is
// read with epublib and its text laid out into PDF pages with Apache PDFBox, one chapter after the
// other, with an outline entry for each chapter that the book's table of contents names. The
// reader then pages, draws and searches it as any PDF.
package com.artifex.mupdf.fitz;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EpubLayout {
    private static final float WIDTH = 300, HEIGHT = 400, MARGIN = 20, SIZE = 12, LEADING = 16;

    private EpubLayout() {
    }

    /** True for a ZIP whose name ends in .epub, the form MuPDF opens as a book. */
    static boolean isEpub(File file) {
        return file.getName().toLowerCase().endsWith(".epub");
    }

    static PDDocument layOut(File file) throws IOException {
        Book book;
        try (InputStream in = new FileInputStream(file)) {
            book = new EpubReader().readEpub(in);
        }
        Map<String, String> titles = new HashMap<>();
        // Only the top-level entries of the book's table of contents become outline entries here,
        // and their nested entries are dropped, unlike MuPDF, which keeps the nested table of
        // contents.
        for (TOCReference reference : book.getTableOfContents().getTocReferences()) {
            if (reference.getResource() != null) {
                titles.put(reference.getResource().getHref(), reference.getTitle());
            }
        }
        // Every chapter is set in plain Helvetica at one fixed size on small fixed pages, with
        // images and styles left out, unlike MuPDF, which lays out the chapter's HTML with its
        // CSS, fonts and images.
        PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        PDDocument pdf = new PDDocument();
        PDDocumentOutline outline = new PDDocumentOutline();
        for (SpineReference spine : book.getSpine().getSpineReferences()) {
            Resource resource = spine.getResource();
            String html = new String(resource.getData(), StandardCharsets.UTF_8);
            List<String> lines = wrap(plainText(html), font);
            int perPage = (int) ((HEIGHT - 2 * MARGIN) / LEADING);
            for (int first = 0; first < Math.max(lines.size(), 1); first += perPage) {
                PDPage page = new PDPage(new PDRectangle(WIDTH, HEIGHT));
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.beginText();
                    content.setFont(font, SIZE);
                    content.setLeading(LEADING);
                    content.newLineAtOffset(MARGIN, HEIGHT - MARGIN - SIZE);
                    for (String line : lines.subList(first, Math.min(first + perPage, lines.size()))) {
                        content.showText(line);
                        content.newLine();
                    }
                    content.endText();
                }
                String title = titles.get(resource.getHref());
                if (first == 0 && title != null) {
                    PDOutlineItem chapter = new PDOutlineItem();
                    chapter.setTitle(title);
                    chapter.setDestination(page);
                    outline.addLast(chapter);
                }
            }
        }
        pdf.getDocumentCatalog().setDocumentOutline(outline);
        return pdf;
    }

    /** The text of an XHTML chapter: head and tags dropped, the common entities read, characters the font lacks as '?'. */
    private static String plainText(String html) {
        String text = html.replaceAll("(?is)<head.*?</head>", " ").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
        StringBuilder plain = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Characters outside printable Latin-1 become '?' in this stub, where MuPDF draws them
            // with its own fonts.
            plain.append(Character.isWhitespace(c) ? ' ' : c < 32 || (c > 126 && c < 160) || c > 255 ? '?' : c);
        }
        return plain.toString().trim();
    }

    private static List<String> wrap(String text, PDType1Font font) throws IOException {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" +")) {
            String longer = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.getStringWidth(longer) / 1000 * SIZE > WIDTH - 2 * MARGIN) {
                lines.add(line.toString());
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(longer);
            }
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }
}
