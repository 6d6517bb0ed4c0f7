package com.lanvilor.adapters.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holders shared by the sectioned adapters.
 */
public final class ViewHolders {

    private ViewHolders() {
    }

    /** Holds an empty view, for parts of a section that show nothing. */
    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(ViewGroup parent) {
            super(new View(parent.getContext()));
        }
    }
}
