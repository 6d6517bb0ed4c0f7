/*
 * Holds static helpers whose results depend on the build flavour reported by PackageUtils, and a
 * generator for new folder names that avoids names already used under the parent.
 */
package com.lanvilor.controllers;

import android.app.Activity;
import android.text.TextUtils;

import app.preview.SearchSource;

import com.lanvilor.app.R;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class CloudController {
    /**
     * Only is4shared builds get a listener; any other build throws IllegalStateException.
     */
    public static FabItemClickListener createFabListener(final Activity activity) {
        if (PackageUtils.is4shared()) {
            return new ForSharedListener(activity);
        } else {
            throw new IllegalStateException("unknown package");
        }
    }

    /**
     * is4Sync is checked first: there the search fab shows only while a non-null search source is
     * loading. is4shared builds always show it, and other builds throw.
     */
    public static boolean isVisibleSearchFab(SearchSource searchSource) {
        if (PackageUtils.is4Sync()) {
            return searchSource != null && searchSource.isLoading();
        } else if (PackageUtils.is4shared()) {
            return true;
        } else {
            throw new IllegalStateException("unknown package");
        }
    }

    /**
     * Starts from the first-name template: templateNewId, or the default when it is zero or
     * negative. With a non-empty parent id, each taken name is replaced by the advanced template
     * formatted with a counter starting at 2. Example: if the first name and the counter-2 name
     * both exist, the result uses 3. An empty parent id returns the first name without any lookup.
     */
    public static String makeNewFolderName(final String parentId, final int templateNewId,
                                           final int templateNewIdAdvanced) {
        int templateId = (templateNewId <= 0) ? R.string.new_folder_name_template_first: templateNewId;
        String folderName = PackageUtils.getString(templateId);
        if (!TextUtils.isEmpty(parentId)) {
            int counter = 2;
            boolean exists = true;
            while (exists) {
                exists = CloudItemRepository.findChildByName(parentId, folderName) != null;
                if (exists) {
                    templateId = templateNewIdAdvanced > 0 ? templateNewIdAdvanced
                            : R.string.new_folder_name_template;
                    folderName = PackageUtils.getAppContext().getString(templateId, counter);
                    ++counter;
                }
            }
        }
        return folderName;
    }
}
