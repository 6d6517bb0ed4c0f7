/*
 * Contract for app-specific logic: a setup hook given the props controller, and opening a cursor's
 * file in a preview target.
 */
package com.lanvilor.controllers;

import android.os.Bundle;

import com.lanvilor.activities.Previewable;
import com.lanvilor.core.ContentsCursor;

public interface IAppLogic {

    void onInit(AppPropsController appPropsController);

    void openPreview(Previewable previewable, ContentsCursor cursor, Bundle extras);

}
