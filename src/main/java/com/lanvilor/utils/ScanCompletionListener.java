/*
 * Type of MediaScanner's listener; it declares no methods.
 */
package com.lanvilor.utils;

public interface ScanCompletionListener {
}
