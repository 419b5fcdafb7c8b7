/*
 * Base fragment that stores a MainMenuListener handed in from outside and whose onBackPressed
 * returns true unless overridden.
 */
package com.galdatro.darsyar.fragment;

import com.galdatro.DorfakFragment;
import com.galdatro.darsyar.domain.MainMenuListener;

public class VTFragment extends DorfakFragment {
    public MainMenuListener mainMenuListener;
    public void setMainMenuListener(MainMenuListener mainMenuListener) {
        this.mainMenuListener=mainMenuListener;
    }
    public boolean onBackPressed(){return true;}
}
