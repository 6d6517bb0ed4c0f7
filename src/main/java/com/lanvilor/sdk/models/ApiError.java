/*
 * Carries an error's code string, message and cause, and splits the code into an integer status
 * part and an integer additional part. The constructors that take a code, and setCode, parse it at
 * once. The no-argument constructor leaves statusCode at -1, so the first call to getStatusCode or
 * getAdditionalCode does the parsing. Equality and hashing depend on code alone, so errors that
 * differ only in message or cause compare equal.
 */
package com.lanvilor.sdk.models;

import android.text.TextUtils;

import java.util.Arrays;

import text.MessageBuilder;
import util.EqualityUtils;

public class ApiError extends BaseModel {
   private String code;
   private String message;
   private String cause;

   /**
    * -1 means the code has not been parsed yet; parseFullCode overwrites it, starting from 0.
    */
   protected int statusCode = -1;
   protected int additionalCode;

   /**
    * Splits the full code ("status.additional" or "status,additional") into its parts.
    */
   private void parseFullCode(String fullCode) {
      // Both parts are reset to 0 first, so a null code, an empty part or a failed parse leaves 0
      // and never an earlier value. For example, "404.2" gives 404 and 2, and "404,x" gives 404
      // and 0. "x.2" gives 0 and 0, because the exception skips the second part.
      this.statusCode = 0;
      this.additionalCode = 0;
      if (fullCode != null) {
         String[] arr = fullCode.split("[\\.,]");
         if (arr.length > 0) {
            try {
               this.statusCode = TextUtils.isEmpty(arr[0]) ? 0 : Integer.parseInt(arr[0]);
               if (arr.length > 1) {
                  this.additionalCode = TextUtils.isEmpty(arr[1]) ? 0 : Integer.parseInt(arr[1]);
               }
            } catch (NumberFormatException e) {
               // parts that could not be parsed keep their current values
            }
         }
      }
   }

   public ApiError() {
   }

   public ApiError(String code, String message) {
      this(code, message, null);
   }

   public ApiError(String code, String message, String cause) {
      this.code = code;
      parseFullCode(code);
      this.message = message;
      this.cause = cause;
   }

   public String getMessage() {
      return message;
   }

   public String getCode() {
      return code;
   }

   public String getCause() { return cause; }

   /**
    * Status part of the code, parsed on first use.
    */
   public int getStatusCode() {
      if (statusCode == -1) {
         parseFullCode(code);
      }
      return statusCode;
   }

   /**
    * Additional part of the code, parsed on first use.
    */
   public int getAdditionalCode() {
      if (statusCode == -1) {
         parseFullCode(code);
      }
      return additionalCode;
   }

   public void setCause(String cause) {
      this.cause = cause;
   }

   public void setCode(String code) {
      this.code = code;
      parseFullCode(code);
   }

   public void setMessage(String message) {
      this.message = message;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || ApiError.class != o.getClass()) {
         return false;
      }

      ApiError other = (ApiError) o;
      // Only code decides equality, which matches hashCode below.
      return EqualityUtils.equalObjects(code, other.code);

   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(new Object[] { code });
   }

   @Override
   public String toString() {
      final StringBuilder sb = MessageBuilder
            .builderOf("Sdk4Error{code=").append(code)
            .append(", message='").append(message).append('\'')
            .append('}');
      return sb.toString();
   }

}
