package com.galdatro.darsyar.domain;

/**
 * Reports a chosen main menu item by its position and title.
 */
public interface MainMenuListener {
    public void onMainMenuItemSelected(int position, String title);
}
