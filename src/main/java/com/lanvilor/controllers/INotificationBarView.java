/*
 * View contract that NotificationController drives: a count, a main page and an optional second
 * page, identity checks used to skip redundant updates, and an accept/reject callback.
 */
package com.lanvilor.controllers;

import android.view.View;

import com.lanvilor.client.CloudNotification;

public interface INotificationBarView {

    View getView();
    int getNotificationCount();
    void setNotificationCount(int count);
    void setCallback(NotificationController.INotificationCallback callback);
    void notifyNewNotifications();
    void updateMainPageInfo(CloudNotification notification);
    void updateSecondPageInfo(CloudNotification notification);
    boolean isCurrentNotification(CloudNotification notification);
    boolean isNextNotification(CloudNotification notification);
    void removeSecondPage();
}
