/*
 * Models one stored file as a mutable bean. It holds id, name and path strings, a long size, a
 * modification Date, owner and parent ids, type and checksum strings, status strings, an ownerOnly
 * flag, and three optional records declared below as static nested classes: ApkInfo, ExifData and
 * Id3Tag. Each of the four classes compares all of its own fields in equals, stopping at the first
 * difference, and hashes the same fields in hashCode; ApkInfo and ExifData also fold in
 * BaseModel's hashCode. Getters hand out the stored references, so mutating a returned Date or
 * array changes the owning object's equality and hash.
 */
package com.lanvilor.sdk.models;

import java.util.Arrays;
import java.util.Date;

import util.EqualityUtils;

public class FileInfo extends BaseModel {
   private String id;
   private String name;
   private long size;
   /**
    * This mutable Date is shared with callers through getModified and setModified, so changing it
    * after the FileInfo is used as a hash key changes its hashCode.
    */
   private Date modified;
   private String path;
   private String parentId;
   private String downloadPage;
   private String ownerId;
   private String mimeType;
   private String md5;
   /**
    * A primitive flag that stays false unless set; equals checks it before any other field.
    */
   private boolean ownerOnly;
   private String status;
   private String virusScanResult;
   /**
    * The three nested records may be null; equals and hashCode treat them like the string fields,
    * and Arrays.hashCode counts a null one as 0.
    */
   private Id3Tag id3;
   private ExifData exif;
   private ApkInfo apkInfo;
   private String description;

   /**
    * Checks ownerOnly, then size, then downloadPage, id, id3, exif, md5, mimeType, modified, name,
    * ownerId, parentId, status, virusScanResult, apkInfo, description and path, with one nested if
    * per field, so the first mismatch ends the walk. A new field needs its own nested check before
    * break allEqual and also an entry in hashCode; hashing it without comparing it here would let
    * equal objects hash differently.
    */
   public boolean equals(Object o) {
      boolean result;
      if(this == o) {
         result = true;
      } else if(o != null && FileInfo.class == o.getClass()) {
         boolean ownOwnerOnly = this.ownerOnly;
         FileInfo other = (FileInfo)o;
         boolean otherOwnerOnly = other.ownerOnly;
         boolean same;
         if(EqualityUtils.equalBooleans(ownOwnerOnly, otherOwnerOnly)) {
            // allEqual is a labelled block. break allEqual jumps to the true return after it,
            // while finishing the block normally means some check failed.
            allEqual: {
               long ownSize = this.size;
               long otherSize = other.size;
               same = EqualityUtils.equalLongs(ownSize, otherSize);
               if(same) {
                  String value = this.downloadPage;
                  String otherValue = other.downloadPage;
                  same = EqualityUtils.equalObjects(value, otherValue);
                  if(same) {
                     value = this.id;
                     otherValue = other.id;
                     same = EqualityUtils.equalObjects(value, otherValue);
                     if(same) {
                        // The nested records are handed whole to equalObjects, interleaved with
                        // the string fields rather than checked last.
                        Id3Tag ownId3 = this.id3;
                        Id3Tag otherId3 = other.id3;
                        same = EqualityUtils.equalObjects(ownId3, otherId3);
                        if(same) {
                           ExifData ownExif = this.exif;
                           ExifData otherExif = other.exif;
                           same = EqualityUtils.equalObjects(ownExif, otherExif);
                           if(same) {
                              value = this.md5;
                              otherValue = other.md5;
                              same = EqualityUtils.equalObjects(value, otherValue);
                              if(same) {
                                 value = this.mimeType;
                                 otherValue = other.mimeType;
                                 same = EqualityUtils.equalObjects(value, otherValue);
                                 if(same) {
                                    Date ownModified = this.modified;
                                    Date otherModified = other.modified;
                                    same = EqualityUtils.equalObjects(ownModified, otherModified);
                                    if(same) {
                                       value = this.name;
                                       otherValue = other.name;
                                       same = EqualityUtils.equalObjects(value, otherValue);
                                       if(same) {
                                          value = this.ownerId;
                                          otherValue = other.ownerId;
                                          same = EqualityUtils.equalObjects(value, otherValue);
                                          if(same) {
                                             value = this.parentId;
                                             otherValue = other.parentId;
                                             same = EqualityUtils.equalObjects(value, otherValue);
                                             if(same) {
                                                value = this.status;
                                                otherValue = other.status;
                                                same = EqualityUtils.equalObjects(value, otherValue);
                                                if(same) {
                                                   value = this.virusScanResult;
                                                   otherValue = other.virusScanResult;
                                                   same = EqualityUtils.equalObjects(value, otherValue);
                                                   if(same) {
                                                      ApkInfo ownApkInfo = this.apkInfo;
                                                      ApkInfo otherApkInfo = other.apkInfo;
                                                      same = EqualityUtils.equalObjects(ownApkInfo, otherApkInfo);
                                                      if(same) {
                                                         String ownDescription = this.description;
                                                         String otherDescription = other.description;
                                                         same = EqualityUtils.equalObjects(ownDescription, otherDescription);
                                                         // path is checked last and inline; only when it also
                                                         // matches does control break out as all-equal.
                                                         if(same && EqualityUtils.equalObjects(this.path, other.path)) {
                                                            break allEqual;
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

               // Reached by falling out of allEqual, when one of the fields from size through path
               // differed.
               same = false;
               return same;
            }

            same = true;
            return same;
         }

         // ownerOnly differed, so no other field was compared.
         same = false;
         return same;
      } else {
         // o is null or of another runtime class.
         result = false;
      }

      return result;
   }

   /**
    * Returns the stored record, not a copy, so changes made through it alter this FileInfo's
    * equality and hash.
    */
   public ApkInfo getApkInfo() {
      return this.apkInfo;
   }

   public String getDescription() {
      return this.description;
   }

   public String getDownloadPage() {
      return this.downloadPage;
   }

   public ExifData getExif() {
      return this.exif;
   }

   public String getId() {
      return this.id;
   }

   public Id3Tag getId3() {
      return this.id3;
   }

   public String getMd5() {
      return this.md5;
   }

   public String getMimeType() {
      return this.mimeType;
   }

   /**
    * Returns the stored Date, not a copy.
    */
   public Date getModified() {
      return this.modified;
   }

   public String getName() {
      return this.name;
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

   public long getSize() {
      return this.size;
   }

   public String getStatus() {
      return this.status;
   }

   public String getVirusScanResult() {
      return this.virusScanResult;
   }

   public int hashCode() {
      // Hashes all seventeen fields in declaration order, boxing size and ownerOnly so that
      // Arrays.hashCode can mix them. The order differs from equals, which only needs the same set
      // of fields. Each nested record contributes its own hashCode, or 0 when null.
      Object[] values = new Object[]{this.id, this.name, Long.valueOf(this.size), this.modified, this.path, this.parentId, this.downloadPage, this.ownerId, this.mimeType, this.md5, Boolean.valueOf(this.ownerOnly), this.status, this.virusScanResult, this.id3, this.exif, this.apkInfo, this.description};
      return Arrays.hashCode(values);
   }

   public boolean isOwnerOnly() {
      return this.ownerOnly;
   }

   public void setApkInfo(ApkInfo apkInfo) {
      this.apkInfo = apkInfo;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setDownloadPage(String downloadPage) {
      this.downloadPage = downloadPage;
   }

   public void setExif(ExifData exif) {
      this.exif = exif;
   }

   public void setId(String id) {
      this.id = id;
   }

   public void setId3(Id3Tag id3) {
      this.id3 = id3;
   }

   public void setMd5(String md5) {
      this.md5 = md5;
   }

   public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
   }

   /**
    * Keeps the caller's Date reference, so later changes to that Date show through this object.
    */
   public void setModified(Date modified) {
      this.modified = modified;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setOwnerId(String ownerId) {
      this.ownerId = ownerId;
   }

   public void setOwnerOnly(boolean ownerOnly) {
      this.ownerOnly = ownerOnly;
   }

   public void setParentId(String parentId) {
      this.parentId = parentId;
   }

   public void setPath(String path) {
      this.path = path;
   }

   /**
    * Any long is stored as given, negatives included.
    */
   public void setSize(long size) {
      this.size = size;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public void setVirusScanResult(String virusScanResult) {
      this.virusScanResult = virusScanResult;
   }

   /**
    * Holds a title, an int category and an array of screenshot ids. Both equals and hashCode also
    * consult BaseModel, through super.equals and super.hashCode.
    */
   public static class ApkInfo extends BaseModel {
      private String title;
      private int category;
      /**
       * The getter and setter share this array reference with callers, so editing its elements
       * changes the equals and hashCode results.
       */
      private String[] screenshotIds;

      /**
       * The same reference returns the initial true. Otherwise the exact class, BaseModel's
       * equals, category, title and screenshot ids must all match, checked in that order.
       */
      public boolean equals(Object o) {
         boolean result = true;
         if(this != o) {
            Class otherClass;
            if(o != null) {
               otherClass = o.getClass();
            } else {
               otherClass = null;
            }

            // Compares Class objects, so a null o, which leaves otherClass null, fails here, as
            // does any subclass.
            Class ownClass = ApkInfo.class;
            if(otherClass == ownClass) {
               // BaseModel's equals runs before any own field, so it alone can reject two ApkInfo
               // objects whose fields are identical.
               boolean superEqual = super.equals(o);
               if(!superEqual) {
                  result = false;
               } else {
                  FileInfo.ApkInfo other = (FileInfo.ApkInfo)o;
                  int ownCategory = this.category;
                  int otherCategory = other.category;
                  if(ownCategory != otherCategory) {
                     result = false;
                  } else {
                     String ownTitle = this.title;
                     String otherTitle;
                     // Compares titles null-safely: two nulls match, null against non-null does
                     // not, and a mismatch returns false at once without looking at the screenshot
                     // ids.
                     if(ownTitle != null) {
                        otherTitle = other.title;
                        if(!ownTitle.equals(otherTitle)) {
                           result = false;
                           return result;
                        }
                     } else {
                        otherTitle = other.title;
                        if(otherTitle != null) {
                           result = false;
                           return result;
                        }
                     }

                     String[] ownIds = this.screenshotIds;
                     String[] otherIds = other.screenshotIds;
                     // Arrays.equals treats two null arrays as equal. Otherwise the lengths and
                     // each element must match in order, so [a, b] differs from [b, a].
                     result = Arrays.equals(ownIds, otherIds);
                  }
               }
            } else {
               result = false;
            }
         }

         return result;
      }

      public int getCategory() {
         return this.category;
      }

      /**
       * Returns the stored array, not a copy.
       */
      public String[] getScreenshotIds() {
         return this.screenshotIds;
      }

      public String getTitle() {
         return this.title;
      }

      /**
       * Builds a chain of 31-multipliers starting from BaseModel's hash. For example, with
       * super.hashCode() 0, a null title, category 2 and null screenshotIds: 0*31 = 0, then (0 +
       * 0)*31 + 2 = 2, then 2*31 + 0 = 62.
       */
      public int hashCode() {
         int hash = super.hashCode() * 31;
         String ownTitle = this.title;
         int titleHash;
         if(ownTitle != null) {
            titleHash = ownTitle.hashCode();
         } else {
            titleHash = 0;
         }

         int combined = (hash + titleHash) * 31 + this.category;
         return combined * 31 + Arrays.hashCode(this.screenshotIds);
      }

      public void setCategory(int category) {
         this.category = category;
      }

      /**
       * Stores the caller's array itself, so later edits by the caller show here.
       */
      public void setScreenshotIds(String[] screenshotIds) {
         this.screenshotIds = screenshotIds;
      }

      public void setTitle(String title) {
         this.title = title;
      }
   }

   /**
    * All nine fields are strings, so width, height, latitude and longitude are held and compared
    * as text: "100" and "100.0" are different values.
    */
   public static class ExifData extends BaseModel {
      private String dateTimeOriginal;
      private String height;
      private String latitude;
      private String latitudeRef;
      private String longitude;
      private String longitudeRef;
      private String make;
      private String model;
      private String width;

      /**
       * Compares the nine fields in declaration order and stops at the first mismatch. Unlike
       * ApkInfo it does not call BaseModel's equals, although its hashCode does use
       * super.hashCode.
       */
      public boolean equals(Object o) {
         boolean result;
         if(this == o) {
            result = true;
         } else if(o != null && ExifData.class == o.getClass()) {
            ExifData other = (ExifData)o;
            String value = this.dateTimeOriginal;
            String otherValue = other.dateTimeOriginal;
            result = EqualityUtils.equalObjects(value, otherValue);
            if(result) {
               value = this.height;
               otherValue = other.height;
               result = EqualityUtils.equalObjects(value, otherValue);
               if(result) {
                  value = this.latitude;
                  otherValue = other.latitude;
                  result = EqualityUtils.equalObjects(value, otherValue);
                  if(result) {
                     value = this.latitudeRef;
                     otherValue = other.latitudeRef;
                     result = EqualityUtils.equalObjects(value, otherValue);
                     if(result) {
                        value = this.longitude;
                        otherValue = other.longitude;
                        result = EqualityUtils.equalObjects(value, otherValue);
                        if(result) {
                           value = this.longitudeRef;
                           otherValue = other.longitudeRef;
                           result = EqualityUtils.equalObjects(value, otherValue);
                           if(result) {
                              value = this.make;
                              otherValue = other.make;
                              result = EqualityUtils.equalObjects(value, otherValue);
                              if(result) {
                                 value = this.model;
                                 otherValue = other.model;
                                 result = EqualityUtils.equalObjects(value, otherValue);
                                 if(result) {
                                    value = this.width;
                                    otherValue = other.width;
                                    result = EqualityUtils.equalObjects(value, otherValue);
                                    if(result) {
                                       result = true;
                                    } else {
                                       result = false;
                                    }
                                 } else {
                                    result = false;
                                 }
                              } else {
                                 result = false;
                              }
                           } else {
                              result = false;
                           }
                        } else {
                           result = false;
                        }
                     } else {
                        result = false;
                     }
                  } else {
                     result = false;
                  }
               } else {
                  result = false;
               }
            } else {
               result = false;
            }
         } else {
            result = false;
         }

         return result;
      }

      public String getDateTimeOriginal() {
         return this.dateTimeOriginal;
      }

      public String getHeight() {
         return this.height;
      }

      public String getLatitude() {
         return this.latitude;
      }

      public String getLatitudeRef() {
         return this.latitudeRef;
      }

      public String getLongitude() {
         return this.longitude;
      }

      public String getLongitudeRef() {
         return this.longitudeRef;
      }

      public String getMake() {
         return this.make;
      }

      public String getModel() {
         return this.model;
      }

      public String getWidth() {
         return this.width;
      }

      /**
       * Starts from BaseModel's hash times 31. For model, make, dateTimeOriginal, width, height,
       * latitude, longitude and latitudeRef it then applies hash = (hash + fieldHash) * 31, using
       * 0 for null. Finally it adds longitudeRef's hash without a last multiply. The field order
       * differs from equals but covers the same nine fields.
       */
      public int hashCode() {
         int hash = super.hashCode() * 31;
         String value = this.model;
         // Stays 0 when longitudeRef is null.
         int lastHash = 0;
         int fieldHash;
         if(value != null) {
            fieldHash = value.hashCode();
         } else {
            fieldHash = 0;
         }

         hash = (hash + fieldHash) * 31;
         value = this.make;
         if(value != null) {
            fieldHash = value.hashCode();
         } else {
            fieldHash = 0;
         }

         hash = (hash + fieldHash) * 31;
         value = this.dateTimeOriginal;
         if(value != null) {
            fieldHash = value.hashCode();
         } else {
            fieldHash = 0;
         }

         hash = (hash + fieldHash) * 31;
         value = this.width;
         if(value != null) {
            fieldHash = value.hashCode();
         } else {
            fieldHash = 0;
         }

         hash = (hash + fieldHash) * 31;
         value = this.height;
         if(value != null) {
            fieldHash = value.hashCode();
         } else {
            fieldHash = 0;
         }

         hash = (hash + fieldHash) * 31;
         value = this.latitude;
         if(value != null) {
            fieldHash = value.hashCode();
         } else {
            fieldHash = 0;
         }

         hash = (hash + fieldHash) * 31;
         value = this.longitude;
         if(value != null) {
            fieldHash = value.hashCode();
         } else {
            fieldHash = 0;
         }

         hash = (hash + fieldHash) * 31;
         value = this.latitudeRef;
         if(value != null) {
            fieldHash = value.hashCode();
         } else {
            fieldHash = 0;
         }

         hash = (hash + fieldHash) * 31;
         value = this.longitudeRef;
         if(value != null) {
            lastHash = value.hashCode();
         }

         return hash + lastHash;
      }

      public void setDateTimeOriginal(String dateTimeOriginal) {
         this.dateTimeOriginal = dateTimeOriginal;
      }

      public void setHeight(String height) {
         this.height = height;
      }

      public void setLatitude(String latitude) {
         this.latitude = latitude;
      }

      public void setLatitudeRef(String latitudeRef) {
         this.latitudeRef = latitudeRef;
      }

      public void setLongitude(String longitude) {
         this.longitude = longitude;
      }

      public void setLongitudeRef(String longitudeRef) {
         this.longitudeRef = longitudeRef;
      }

      public void setMake(String make) {
         this.make = make;
      }

      public void setModel(String model) {
         this.model = model;
      }

      public void setWidth(String width) {
         this.width = width;
      }
   }

   /**
    * Holds five int fields, four strings and a float. length and preciseLength are stored
    * independently, and equals requires both to match.
    */
   public static class Id3Tag extends BaseModel {
      private int bitrate;
      private int samplerate;
      private int track;
      private int year;
      private String genre;
      private String album;
      private String artist;
      private String title;
      private int length;
      private float preciseLength;

      /**
       * result starts true, so the same reference and the path where every field matches both
       * return it unchanged; any failed check or foreign class sets false. The order is bitrate,
       * length, preciseLength, samplerate, track, year, album, artist, genre, title.
       */
      public boolean equals(Object o) {
         boolean result = true;
         if(this != o) {
            Class otherClass;
            if(o != null) {
               otherClass = o.getClass();
            } else {
               otherClass = null;
            }

            Class ownClass = Id3Tag.class;
            // Requires the exact class; a null o leaves otherClass null and fails here.
            if(otherClass == ownClass) {
               int value = this.bitrate;
               FileInfo.Id3Tag other = (FileInfo.Id3Tag)o;
               int otherValue = other.bitrate;
               boolean sameBitrate = EqualityUtils.equalInts(value, otherValue);
               if(sameBitrate) {
                  value = this.length;
                  otherValue = other.length;
                  boolean same = EqualityUtils.equalInts(value, otherValue);
                  if(same) {
                     float ownPreciseLength = this.preciseLength;
                     float otherPreciseLength = other.preciseLength;
                     // Uses Float.compare rather than ==, so two NaN values count as equal and
                     // 0.0f differs from -0.0f. This matches Float.hashCode, used through
                     // Float.valueOf in hashCode.
                     int comparison = Float.compare(ownPreciseLength, otherPreciseLength);
                     if(comparison == 0) {
                        same = true;
                     } else {
                        same = false;
                     }

                     if(same) {
                        value = this.samplerate;
                        otherValue = other.samplerate;
                        same = EqualityUtils.equalInts(value, otherValue);
                        if(same) {
                           value = this.track;
                           otherValue = other.track;
                           same = EqualityUtils.equalInts(value, otherValue);
                           if(same) {
                              value = this.year;
                              otherValue = other.year;
                              same = EqualityUtils.equalInts(value, otherValue);
                              if(same) {
                                 String text = this.album;
                                 String otherText = other.album;
                                 same = EqualityUtils.equalObjects(text, otherText);
                                 if(same) {
                                    text = this.artist;
                                    otherText = other.artist;
                                    same = EqualityUtils.equalObjects(text, otherText);
                                    if(same) {
                                       text = this.genre;
                                       otherText = other.genre;
                                       same = EqualityUtils.equalObjects(text, otherText);
                                       if(same) {
                                          text = this.title;
                                          otherText = other.title;
                                          same = EqualityUtils.equalObjects(text, otherText);
                                          if(same) {
                                             // All ten fields matched, so result is still the
                                             // initial true.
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

               // Some field differed.
               result = false;
            } else {
               result = false;
            }
         }

         return result;
      }

      public String getAlbum() {
         return this.album;
      }

      public String getArtist() {
         return this.artist;
      }

      public int getBitrate() {
         return this.bitrate;
      }

      public String getGenre() {
         return this.genre;
      }

      public int getLength() {
         return this.length;
      }

      public float getPreciseLength() {
         return this.preciseLength;
      }

      public int getSamplerate() {
         return this.samplerate;
      }

      public String getTitle() {
         return this.title;
      }

      public int getTrack() {
         return this.track;
      }

      public int getYear() {
         return this.year;
      }

      public int hashCode() {
         // Hashes all ten fields, boxing the ints and the float; the order differs from equals but
         // the set of fields is the same.
         Object[] values = new Object[]{Integer.valueOf(this.bitrate), Integer.valueOf(this.samplerate), Integer.valueOf(this.track), Integer.valueOf(this.year), this.genre, this.album, this.artist, this.title, Integer.valueOf(this.length), Float.valueOf(this.preciseLength)};
         return Arrays.hashCode(values);
      }

      public void setAlbum(String album) {
         this.album = album;
      }

      public void setArtist(String artist) {
         this.artist = artist;
      }

      public void setBitrate(int bitrate) {
         this.bitrate = bitrate;
      }

      public void setGenre(String genre) {
         this.genre = genre;
      }

      public void setLength(int length) {
         this.length = length;
      }

      public void setPreciseLength(float preciseLength) {
         this.preciseLength = preciseLength;
      }

      public void setSamplerate(int samplerate) {
         this.samplerate = samplerate;
      }

      public void setTitle(String title) {
         this.title = title;
      }

      public void setTrack(int track) {
         this.track = track;
      }

      public void setYear(int year) {
         this.year = year;
      }
   }
}
