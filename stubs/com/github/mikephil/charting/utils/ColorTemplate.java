// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.utils.ColorTemplate), which no registry here serves.
// Palettes of colours that tell one another apart; the values are this stand-in's own.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 80, 90), Color.rgb(250, 170, 60), Color.rgb(250, 220, 80),
            Color.rgb(110, 200, 120), Color.rgb(70, 160, 230)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(190, 40, 60), Color.rgb(240, 120, 30), Color.rgb(30, 150, 80),
            Color.rgb(40, 90, 200), Color.rgb(150, 60, 180)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 230, 220), Color.rgb(130, 190, 180), Color.rgb(80, 150, 160),
            Color.rgb(40, 100, 120), Color.rgb(20, 60, 80)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(250, 190, 190), Color.rgb(250, 230, 170), Color.rgb(190, 230, 190),
            Color.rgb(180, 210, 250), Color.rgb(220, 190, 240)};

    /** Android's light holo blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
