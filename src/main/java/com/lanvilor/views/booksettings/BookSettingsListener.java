/*
 * Marker type for the panel's listener field; it declares no methods.
 */
package com.lanvilor.views.booksettings;

public interface BookSettingsListener {

}
