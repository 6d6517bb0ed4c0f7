/*
 * Gson maps the JSON keys new, read and seen; _new avoids the keyword.
 */
package com.lanvilor.sdk.models;

import com.google.gson.annotations.SerializedName;

public class NotificationsStatus {
   @SerializedName("new")
   public long _new;
   public long read;
   public long seen;
}
