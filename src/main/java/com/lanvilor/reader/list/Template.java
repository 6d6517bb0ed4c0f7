/*
 * Row layouts the presenter chooses from a cursor when binding items.
 */
package com.lanvilor.reader.list;

public enum Template {

    NONE,
    BOOK_LIBRARY,
    BOOK_SEARCH,
    UPLOADING,
    FOLDERS
}
