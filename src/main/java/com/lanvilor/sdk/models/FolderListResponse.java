/*
 * Holds the folders array of a list response; getFolders returns it uncopied.
 */
package com.lanvilor.sdk.models;

public class FolderListResponse {
   private FolderInfo[] folders;

   public FolderInfo[] getFolders() {
      return folders;
   }
}
