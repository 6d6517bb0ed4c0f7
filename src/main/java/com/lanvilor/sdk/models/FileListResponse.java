/*
 * Holds the files array of a list response; getFiles returns it uncopied.
 */
package com.lanvilor.sdk.models;

public class FileListResponse {
   FileInfo[] files;

   public FileInfo[] getFiles() {
      return files;
   }
}
