/*
 * Holds an optional ExifInterface; the no-argument constructor leaves it null, so getExif may
 * return null.
 */
package app.notification.message;

import android.media.ExifInterface;

@Deprecated
public class ExifHolder {
   private ExifInterface exif = null;

   public ExifHolder() {
   }

   public ExifInterface getExif() {
      return this.exif;
   }

   public ExifHolder(ExifInterface exif) {
      this.exif = exif;
   }
}
