/*
 * Holds the notifications array of a list response; the getter returns it uncopied.
 */
package com.lanvilor.sdk.models;

public class NotificationListResponse {

   private NotificationInfo[] notifications;

   public NotificationInfo[] getNotifications() {
      return notifications;
   }
}
