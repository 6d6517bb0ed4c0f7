/*
 * Relays choice-mode callbacks from the items view to FavouritesFragment, which uses
 * updateActionMode to keep its action mode and navigation in step.
 */
package com.lanvilor.fragments;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvilor.views.items.ItemsView;

class FavouritesChoiceListener implements ItemsView.ChoiceModeListener {

    final FavouritesFragment fragment;

    FavouritesChoiceListener(FavouritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMultipleChoiceStarted() {
        FavouritesFragment.updateActionMode(fragment);
    }

    @Override
    public void onChoiceModeChanged(ItemsView.ChoiceMode mode) {
        if (mode == ItemsView.ChoiceMode.MULTIPLE_CHOICE) {
            // The mode is started first, so the following updateActionMode call invalidates it
            // instead of starting another.
            fragment.actionMode = ((AppCompatActivity) fragment.getActivity()).
                    startSupportActionMode(fragment.actionModeCallback);
        }

        FavouritesFragment.updateActionMode(fragment);
    }
}
