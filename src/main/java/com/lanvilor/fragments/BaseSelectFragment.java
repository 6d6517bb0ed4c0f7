package com.lanvilor.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that let the user pick items for a destination folder.
 */
public abstract class BaseSelectFragment extends Fragment {
    /**
     * The destination folder id, or null when none is chosen.
     */
    public abstract String getFolderId();
}
