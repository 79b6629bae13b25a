package app.util;

/**
 * custom-built utility class for common String manipulation
 */
public final class StringUtils {
    /**
     * Checks to see if a String is null or blank.
     *
     * @param s string to check
     * @return true if the string is blank, whitespaces no matter how many spaces are used, else false.
     */
    public static boolean isBlank(String s) {
        // trim removes only characters up to and including the space character, so "\t " counts as
        // blank.
        return (s == null || s.trim().isEmpty());
    }

    /**
     * Returns the string as is for a count of one, otherwise with an 's' appended.
     *
     * @param stringToPluralize String to add an 's' to at the end
     * @param number count that decides between singular and plural
     * @return String that is singular or plural
     */
    public static String pluralize(String stringToPluralize, int number) {
        // Only a count of exactly 1 stays singular, so 0 gives "items" and -1 also gets the "s".
        return (number == 1) ? stringToPluralize : stringToPluralize + "s";
    }

    public static String orEmpty(String s) {
        // Never returns null; blank input becomes "".
        return defaultIfBlank(s, "");
    }

    public static String defaultIfBlank(String s, String defaultValue) {
        // Returns the original string untrimmed when it is not blank.
        return isBlank(s) ? defaultValue : s;
    }

    /**
     * Checks to see if a String is null or has no characters; whitespace is not trimmed.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
