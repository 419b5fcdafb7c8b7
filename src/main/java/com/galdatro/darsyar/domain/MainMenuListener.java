package com.galdatro.darsyar.domain;

/**
 * Reports a chosen main menu item by its screen id (MainActivity.INDEX_*) and its data.
 */
public interface MainMenuListener {
    public void onMainMenuItemSelected(int id, String data);
}
