/*
 * Declares one setter through which an implementer receives a VolumeKeyHandler.
 */
package com.lanvilor.views.booksettings;

public interface KeyHandlerReceiver {

    void setKeyHandler(BookDisplayUtils.VolumeKeyHandler keyHandler);
}
