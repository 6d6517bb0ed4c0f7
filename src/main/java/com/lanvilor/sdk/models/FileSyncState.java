/*
 * Pairs a FileInfo array with a history hash string; equality needs both the hash and every array
 * element to match, in order.
 */
package com.lanvilor.sdk.models;

import java.util.Arrays;

import util.EqualityUtils;

public class FileSyncState {
   private FileInfo[] files;
   private String historyHash;

   public boolean equals(Object o) {
      boolean result;
      if(this == o) {
         result = true;
      } else if(o != null && FileSyncState.class == o.getClass()) {
         FileSyncState other = (FileSyncState)o;
         String hash = this.historyHash;
         String otherHash = other.historyHash;
         result = EqualityUtils.equalObjects(hash, otherHash);
         if(!result) {
            result = false;
         } else {
            FileInfo[] ownFiles = this.files;
            FileInfo[] otherFiles = other.files;
            // Arrays.equals compares the lengths and then each element with its equals, in order;
            // two null arrays are equal.
            result = Arrays.equals(ownFiles, otherFiles);
            if(!result) {
               result = false;
            } else {
               result = true;
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   public int hashCode() {
      int result = this.historyHash != null ? this.historyHash.hashCode() : 0;
      // Uses only the array length, not the element hashes, so equal states always hash alike; a
      // null array adds -1. For example, a null hash and 3 files give 0*31 + 3 = 3.
      result = 31 * result + (this.files != null ? this.files.length : -1);
      return result;
   }

   public FileInfo[] getFiles() {
      return this.files;
   }

   public String getHistoryHash() {
      return this.historyHash;
   }

   public void setFiles(FileInfo[] files) {
      this.files = files;
   }

   public void setHistoryHash(String historyHash) {
      this.historyHash = historyHash;
   }
}
