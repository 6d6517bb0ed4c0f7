/*
 * Declares the current page as text, whether a link exists, and back and forward link positions.
 */
package com.lanvilor.reader.pdf;

public interface IPaginationController {

    String getCurrentPage();

    boolean hasLink();

    int getLinkBack();

    int getLinkForvard();

}
