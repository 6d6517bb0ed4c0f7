/*
 * Describes one member entry: id, type, value, status, permissions and a nested UserProfile.
 * equals and hashCode both cover all six fields, in different orders, and toString prints them all
 * in a fixed layout. user has a getter but no setter in this class, while every other field has
 * both.
 */
package com.lanvilor.sdk.models;

import app.dispatch.FilterFactory;
import text.MessageBuilder;
import util.EqualityUtils;

import java.util.Arrays;

public class MemberInfo extends BaseModel {
   private String id;
   private String type;
   private String value;
   private String status;
   private UserProfile user;
   private String permissions;

   /**
    * Checks id, permissions, status, type, user and value in that order and stops at the first
    * mismatch; the UserProfile is handed to equalObjects whole.
    */
   public boolean equals(Object o) {
      boolean result;
      if(this == o) {
         // Requires the exact runtime class, so null or a subclass yields false.
         result = true;
      } else if(o != null && MemberInfo.class == o.getClass()) {
         String ownValue = this.id;
         MemberInfo other = (MemberInfo)o;
         String otherValue = other.id;
         result = EqualityUtils.equalObjects(ownValue, otherValue);
         if(result) {
            ownValue = this.permissions;
            otherValue = other.permissions;
            result = EqualityUtils.equalObjects(ownValue, otherValue);
            if(result) {
               ownValue = this.status;
               otherValue = other.status;
               result = EqualityUtils.equalObjects(ownValue, otherValue);
               if(result) {
                  ownValue = this.type;
                  otherValue = other.type;
                  result = EqualityUtils.equalObjects(ownValue, otherValue);
                  if(result) {
                     UserProfile ownUser = this.user;
                     UserProfile otherUser = other.user;
                     result = EqualityUtils.equalObjects(ownUser, otherUser);
                     if(result) {
                        ownValue = this.value;
                        otherValue = other.value;
                        result = EqualityUtils.equalObjects(ownValue, otherValue);
                        if(result) {
                           result = true;
                           return result;
                        }
                     }
                  }
               }
            }
         }

         // Any field mismatch lands here.
         result = false;
      } else {
         result = false;
      }

      return result;
   }

   public String getId() {
      return this.id;
   }

   public String getPermissions() {
      return this.permissions;
   }

   public String getStatus() {
      return this.status;
   }

   public String getType() {
      return this.type;
   }

   public UserProfile getUser() {
      return this.user;
   }

   public String getValue() {
      return this.value;
   }

   public int hashCode() {
      // Hashes the six fields in declaration order; a null user or string adds 0 through
      // Arrays.hashCode.
      Object[] values = new Object[]{this.id, this.type, this.value, this.status, this.user, this.permissions};
      return Arrays.hashCode(values);
   }

   public void setId(String id) {
      this.id = id;
   }

   public void setPermissions(String permissions) {
      this.permissions = permissions;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public void setType(String type) {
      this.type = type;
   }

   public void setValue(String value) {
      this.value = value;
   }

   /**
    * Each appendField call gets one field value, a quote character and the label of the next
    * field, which chains the four quoted string fields. user is appended unquoted through
    * StringBuilder.append(Object), which prints "null" for a null user. permissions is appended
    * directly, followed by its closing quote and the brace.
    */
   public String toString() {
      StringBuilder builder = MessageBuilder.builderOf("Sdk4Member{id='");
      String fieldValue = this.id;
      FilterFactory.appendField(builder, fieldValue, '\'', ", type='");
      fieldValue = this.type;
      FilterFactory.appendField(builder, fieldValue, '\'', ", value='");
      fieldValue = this.value;
      FilterFactory.appendField(builder, fieldValue, '\'', ", status='");
      fieldValue = this.status;
      FilterFactory.appendField(builder, fieldValue, '\'', ", user=");
      builder.append(this.user);
      String label = ", permissions='";
      builder.append(label);
      fieldValue = this.permissions;
      builder.append(fieldValue);
      label = "\'";
      // append returns the same builder, so this reassignment keeps the same object.
      builder = builder.append(label);
      label = "}";
      builder.append(label);
      return builder.toString();
   }
}
