/*
 * Provides a static null-or-whitespace string test that Storage uses to reject blank tokens.
 */
package com.norlanex.link.common;

public class StringUtils {
    /**
     * null または空白のみの文字列かを判定する
     */
    public static boolean isBlank(String value) {
        if (value == null) return true;
        if (value.trim().isEmpty()) return true;

        return false;
    }
}
