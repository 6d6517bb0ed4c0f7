package com.lanvilor.fragments;

import androidx.fragment.app.Fragment;

import com.lanvilor.core.ContentsCursor;

/**
 * A master fragment that shows a list of items, one of them selected.
 */
public abstract class ContentFragment extends Fragment {

    /**
     * The items shown, or null.
     */
    public abstract ContentsCursor getCursor();

    /**
     * The source id of the selected item, or null.
     */
    public abstract String getSelectedSourceId();
}
