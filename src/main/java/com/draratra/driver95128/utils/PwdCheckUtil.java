package com.draratra.driver95128.utils;

public class PwdCheckUtil {

    /**
     * Holds at least one letter and at least one digit.
     */
    public boolean isLetterDigit(String str) {
        return str.matches(".*[a-zA-Z].*") && str.matches(".*[0-9].*");
    }

    /**
     * Holds at least one letter or digit.
     */
    public boolean isLetterOrDigit(String str) {
        return str.matches(".*[a-zA-Z0-9].*");
    }

    /**
     * Holds at least one character that is neither letter, digit nor blank.
     */
    public boolean isSpecialChar(String str) {
        return str.matches("(?s).*[^a-zA-Z0-9\\s].*");
    }
}
