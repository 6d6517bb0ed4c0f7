/*
 * Models one folder as a mutable bean. It holds id, name, description, parent id and path strings,
 * a modification Date, an access string, two long counts, owner and permission strings, a folder
 * link, a status and two boolean flags. equals and hashCode both cover all sixteen fields in
 * declaration order, so changing any field of an instance already used as a HashSet element or
 * HashMap key changes its hash. getModified and setModified pass the Date reference through
 * without copying, so edits to that Date have the same effect.
 */
package com.lanvilor.sdk.models;

import java.util.Arrays;
import java.util.Date;

import util.EqualityUtils;

public class FolderInfo extends BaseModel {
   private String id;
   private String name;
   private String description;
   private String parentId;
   private String path;
   private Date modified;
   private String access;
   /**
    * Stored as given: no setter checks the range, so zero and negative counts are kept.
    */
   private long numChildren;
   private long numFiles;
   private String ownerId;
   private String permissions;
   /**
    * Primitive booleans that read false until set, so an unset flag looks the same as an explicit
    * false.
    */
   private boolean passwordProtected;
   private String folderLink;
   private String status;
   private boolean hasMembers;
   /**
    * Kept apart from permissions; equals and hashCode treat the two strings as independent fields.
    */
   private String userPermissions;

   /**
    * Walks the sixteen fields in declaration order, one nested if each, and returns at the first
    * mismatch; true comes only from the innermost branch, after userPermissions matches. A new
    * field needs a nested check here and an entry in hashCode.
    */
   public boolean equals(Object o) {
      boolean result;
      if(this == o) {
         result = true;
      } else if(o != null && FolderInfo.class == o.getClass()) {
         String value = this.id;
         FolderInfo other = (FolderInfo)o;
         String otherValue = other.id;
         result = EqualityUtils.equalObjects(value, otherValue);
         if(result) {
            value = this.name;
            otherValue = other.name;
            result = EqualityUtils.equalObjects(value, otherValue);
            if(result) {
               value = this.description;
               otherValue = other.description;
               result = EqualityUtils.equalObjects(value, otherValue);
               if(result) {
                  value = this.parentId;
                  otherValue = other.parentId;
                  result = EqualityUtils.equalObjects(value, otherValue);
                  if(result) {
                     value = this.path;
                     otherValue = other.path;
                     result = EqualityUtils.equalObjects(value, otherValue);
                     if(result) {
                        Date ownModified = this.modified;
                        Date otherModified = other.modified;
                        result = EqualityUtils.equalObjects(ownModified, otherModified);
                        if(result) {
                           value = this.access;
                           otherValue = other.access;
                           result = EqualityUtils.equalObjects(value, otherValue);
                           if(result) {
                              // The two counts go through equalLongs and the two flags through
                              // equalBooleans; every other field, the Date included, goes through
                              // equalObjects.
                              long count = this.numChildren;
                              long otherCount = other.numChildren;
                              result = EqualityUtils.equalLongs(count, otherCount);
                              if(result) {
                                 count = this.numFiles;
                                 otherCount = other.numFiles;
                                 result = EqualityUtils.equalLongs(count, otherCount);
                                 if(result) {
                                    value = this.ownerId;
                                    otherValue = other.ownerId;
                                    result = EqualityUtils.equalObjects(value, otherValue);
                                    if(result) {
                                       value = this.permissions;
                                       otherValue = other.permissions;
                                       result = EqualityUtils.equalObjects(value, otherValue);
                                       if(result) {
                                          boolean flag = this.passwordProtected;
                                          boolean otherFlag = other.passwordProtected;
                                          result = EqualityUtils.equalBooleans(flag, otherFlag);
                                          if(result) {
                                             value = this.folderLink;
                                             otherValue = other.folderLink;
                                             result = EqualityUtils.equalObjects(value, otherValue);
                                             if(result) {
                                                value = this.status;
                                                otherValue = other.status;
                                                result = EqualityUtils.equalObjects(value, otherValue);
                                                if(result) {
                                                   flag = this.hasMembers;
                                                   otherFlag = other.hasMembers;
                                                   result = EqualityUtils.equalBooleans(flag, otherFlag);
                                                   if(result) {
                                                      value = this.userPermissions;
                                                      otherValue = other.userPermissions;
                                                      result = EqualityUtils.equalObjects(value, otherValue);
                                                      if(result) {
                                                         // Reached only after all sixteen comparisons
                                                         // succeed.
                                                         result = true;
                                                         return result;
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // Any failed comparison falls out of the nested ifs to here.
         result = false;
      } else {
         // o is null or of another runtime class.
         result = false;
      }

      return result;
   }

   public String getAccess() {
      return this.access;
   }

   public String getDescription() {
      return this.description;
   }

   public String getFolderLink() {
      return this.folderLink;
   }

   public String getId() {
      return this.id;
   }

   /**
    * Returns the stored Date, not a copy; mutating it changes this folder's equals and hashCode
    * results.
    */
   public Date getModified() {
      return this.modified;
   }

   public String getName() {
      return this.name;
   }

   public long getNumChildren() {
      return this.numChildren;
   }

   public long getNumFiles() {
      return this.numFiles;
   }

   public String getOwnerId() {
      return this.ownerId;
   }

   public String getParentId() {
      return this.parentId;
   }

   public String getPath() {
      return this.path;
   }

   public String getPermissions() {
      return this.permissions;
   }

   public String getStatus() {
      return this.status;
   }

   public String getUserPermissions() {
      return this.userPermissions;
   }

   public int hashCode() {
      // Uses the same sixteen fields as equals, in declaration order. The longs and booleans are
      // boxed so that Arrays.hashCode can mix them, and each null reference contributes 0.
      Object[] values = new Object[]{this.id, this.name, this.description, this.parentId, this.path, this.modified, this.access, Long.valueOf(this.numChildren), Long.valueOf(this.numFiles), this.ownerId, this.permissions, Boolean.valueOf(this.passwordProtected), this.folderLink, this.status, Boolean.valueOf(this.hasMembers), this.userPermissions};
      return Arrays.hashCode(values);
   }

   public boolean isHasMembers() {
      return this.hasMembers;
   }

   public boolean isPasswordProtected() {
      return this.passwordProtected;
   }

   public void setAccess(String access) {
      this.access = access;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setFolderLink(String folderLink) {
      this.folderLink = folderLink;
   }

   public void setHasMembers(boolean hasMembers) {
      this.hasMembers = hasMembers;
   }

   public void setId(String id) {
      this.id = id;
   }

   /**
    * Keeps the caller's Date reference, so later edits to it show through this folder.
    */
   public void setModified(Date modified) {
      this.modified = modified;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * Any long is accepted, including negatives.
    */
   public void setNumChildren(long numChildren) {
      this.numChildren = numChildren;
   }

   /**
    * Stored independently of numChildren; nothing here relates the two counts.
    */
   public void setNumFiles(long numFiles) {
      this.numFiles = numFiles;
   }

   public void setOwnerId(String ownerId) {
      this.ownerId = ownerId;
   }

   public void setParentId(String parentId) {
      this.parentId = parentId;
   }

   /**
    * Only the flag is stored; no password value is held in this class.
    */
   public void setPasswordProtected(boolean passwordProtected) {
      this.passwordProtected = passwordProtected;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public void setPermissions(String permissions) {
      this.permissions = permissions;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public void setUserPermissions(String userPermissions) {
      this.userPermissions = userPermissions;
   }
}
