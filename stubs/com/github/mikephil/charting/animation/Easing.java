// Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.animation.Easing), which no registry here serves.
// No animation engine: a chart asked to animate just redraws at once.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
