package com.dd.catablackcar.listeners;

/**
 * Implemented by screens that rebuild themselves when the drawer's dark-theme switch changes.
 * isFromMenuTheme tells whether the current view was built because of such a change.
 */
public interface IOnThemeChangeListener {

    void onThemeChange();

    boolean isFromMenuTheme();
}
