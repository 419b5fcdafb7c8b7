package com.galdatro.utils;

import java.util.Random;

/**
 * Chart colours: a random pick from a fixed palette of distinct, readable colours.
 */
public class ColorHelper {
    private static final int[] PALETTE = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA,
            0xFF00ACC1, 0xFFD81B60, 0xFF6D4C41, 0xFF3949AB, 0xFF7CB342, 0xFFFDD835, 0xFF546E7A};
    private static final Random RANDOM = new Random();

    public static int randomStaticColor() {
        return PALETTE[RANDOM.nextInt(PALETTE.length)];
    }
}
