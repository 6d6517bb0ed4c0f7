/*
 * Contract for an equalizer view controller that can be shown or removed.
 */
package com.lanvilor.controllers;

public interface IEqualizerViewController {
    void show();

    void remove();

}
