package com.draletor.DraleTor.map.sdk.util;

import java.util.regex.Pattern;

/**
 * Color validation utilities.
 */
public final class ColorUtils {

    /**
     * Checks whether an integer fits within a single color component range.
     *
     * @param color color component value.
     * @return {@code true} when the value lies in the 8-bit range.
     */
    public static boolean isColorComponent(int color) {
        return 0 <= color && color <= 255;
    }

    /**
     * Validates a hex color string using the {@code #RRGGBB} or {@code #AARRGGBB} syntax.
     *
     * @param color color string.
     * @return {@code true} when the string matches a supported hex format.
     */
    public static boolean isHexColor(String color) {
        if (color == null) return false;
        String strPat6 = "#[0-9a-fA-F]{6}";
        String strPat8 = "#[0-9a-fA-F]{8}";
        return Pattern.matches(strPat6, color) || Pattern.matches(strPat8, color);
    }
}
