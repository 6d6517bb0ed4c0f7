/*
 * Describes one notification: id, type, status, sender, a created Date, title and body. equals and
 * hashCode cover all seven fields in declaration order, and toString prints them in that order.
 * Every field has a getter and a setter. getCreated and setCreated pass the Date reference through
 * without copying, so mutating it alters equality and hash.
 */
package com.lanvilor.sdk.models;

import app.dispatch.FilterFactory;
import text.MessageBuilder;
import util.EqualityUtils;

import java.util.Arrays;
import java.util.Date;

public class NotificationInfo extends BaseModel {
   private String id;
   private String type;
   private String status;
   private String sender;
   private Date created;
   private String title;
   private String body;

   /**
    * Walks the seven fields in declaration order through EqualityUtils.equalObjects and returns
    * true only from the innermost branch, after body matches.
    */
   public boolean equals(Object o) {
      boolean result;
      if(this == o) {
         // Compares with getClass, so null or any other runtime class, subclasses included, gives
         // false.
         result = true;
      } else if(o != null && NotificationInfo.class == o.getClass()) {
         String value = this.id;
         NotificationInfo other = (NotificationInfo)o;
         String otherValue = other.id;
         result = EqualityUtils.equalObjects(value, otherValue);
         if(result) {
            value = this.type;
            otherValue = other.type;
            result = EqualityUtils.equalObjects(value, otherValue);
            if(result) {
               value = this.status;
               otherValue = other.status;
               result = EqualityUtils.equalObjects(value, otherValue);
               if(result) {
                  value = this.sender;
                  otherValue = other.sender;
                  result = EqualityUtils.equalObjects(value, otherValue);
                  if(result) {
                     Date ownCreated = this.created;
                     Date otherCreated = other.created;
                     result = EqualityUtils.equalObjects(ownCreated, otherCreated);
                     if(result) {
                        value = this.title;
                        otherValue = other.title;
                        result = EqualityUtils.equalObjects(value, otherValue);
                        if(result) {
                           value = this.body;
                           otherValue = other.body;
                           result = EqualityUtils.equalObjects(value, otherValue);
                           if(result) {
                              result = true;
                              return result;
                           }
                        }
                     }
                  }
               }
            }
         }

         // Reached when any field differs.
         result = false;
      } else {
         result = false;
      }

      return result;
   }

   public String getBody() {
      return this.body;
   }

   public Date getCreated() {
      return this.created;
   }

   public String getId() {
      return this.id;
   }

   public String getSender() {
      return this.sender;
   }

   public String getStatus() {
      return this.status;
   }

   public String getTitle() {
      return this.title;
   }

   public String getType() {
      return this.type;
   }

   public int hashCode() {
      // Uses the same seven fields as equals; Arrays.hashCode treats null entries as 0.
      Object[] values = new Object[]{this.id, this.type, this.status, this.sender, this.created, this.title, this.body};
      return Arrays.hashCode(values);
   }

   public void setBody(String body) {
      this.body = body;
   }

   public void setCreated(Date created) {
      this.created = created;
   }

   public void setId(String id) {
      this.id = id;
   }

   public void setSender(String sender) {
      this.sender = sender;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setType(String type) {
      this.type = type;
   }

   /**
    * Chains appendField for the quoted fields, giving each call the value, a quote and the next
    * label. created has no quotes and is appended through StringBuilder.append(Object), so it
    * prints Date.toString() or "null".
    */
   public String toString() {
      StringBuilder builder = MessageBuilder.builderOf("Sdk4Notification{id='");
      String fieldValue = this.id;
      FilterFactory.appendField(builder, fieldValue, '\'', ", type='");
      fieldValue = this.type;
      FilterFactory.appendField(builder, fieldValue, '\'', ", status='");
      fieldValue = this.status;
      FilterFactory.appendField(builder, fieldValue, '\'', ", sender='");
      fieldValue = this.sender;
      FilterFactory.appendField(builder, fieldValue, '\'', ", created=");
      Date createdValue = this.created;
      builder.append(createdValue);
      // Because created was appended directly, the next label ", title='" has to be appended by
      // hand before title goes to appendField.
      String label = ", title='";
      builder.append(label);
      fieldValue = this.title;
      FilterFactory.appendField(builder, fieldValue, '\'', ", body='");
      fieldValue = this.body;
      // body is the last field, so its closing quote and the brace are appended directly instead
      // of through appendField.
      return builder.append(fieldValue).append('\'').append('}').toString();
   }
}
