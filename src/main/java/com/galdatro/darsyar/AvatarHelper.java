package com.galdatro.darsyar;

/**
 * Text an avatar shows until its image loads.
 */
public class AvatarHelper {

    /**
     * The first letter of the name, or "" for no name.
     */
    public static String avatarText(String name) {
        if (name == null || name.trim().isEmpty()) return "";
        String trimmed = name.trim();
        return trimmed.substring(0, trimmed.offsetByCodePoints(0, 1)).toUpperCase();
    }
}
