package com.lanvilor.controllers;

/**
 * Receives taps on the items of the search floating menu, by position in the menu.
 */
public interface FabItemClickListener {
    void onItemClick(int position);
}
