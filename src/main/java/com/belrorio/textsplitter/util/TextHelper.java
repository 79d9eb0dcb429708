/*
 * Wraps String.split and String.replaceAll with an optional literal mode and one recovery attempt
 * for invalid patterns. Null input returns null. On an exception, each method calls itself once
 * with a backslash prepended to the pattern and the retry flag set, and a second failure is
 * printed and returns null.
 */
package com.belrorio.textsplitter.util;

import java.util.regex.Pattern;

public class TextHelper {

    /**
     * The -1 limit keeps trailing empty strings. An invalid pattern such as "*" throws, so the
     * retry uses "\*", which matches a literal star. A pattern that still fails gives null.
     */
    public static String[] split(String text, String regex, int regexFlags, boolean triedWithBackslash) {
        String[] result = null;
        if (text == null)
            return result;

        if (regex == null)
            return result;

        try {
            // 1 means the separator is taken literally
            if (regexFlags == 1) {
                regex = Pattern.quote(regex);
            }

            result = text.split(regex,-1);
        } catch (Exception e) {
            if (!triedWithBackslash) {
                StringBuilder sb = new StringBuilder(regex);
                sb.insert(0, "\\");
                result = split(text, sb.toString(), regexFlags, true);
            } else {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Only the pattern is quoted in literal mode; "$" and backslashes in the replacement keep
     * their group-reference meaning. Any exception, including one caused by the replacement,
     * triggers the single backslash retry on the pattern.
     */
    public static String replaceAll(String text, String regex, String replacement, int regexFlags, boolean triedWithBackslash) {
        String result = null;
        if (text == null)
            return result;

        if (regex == null)
            return result;

        if (replacement == null)
            return result;

        try {
            // 1 means the pattern is taken literally
            if (regexFlags == 1) {
                regex = Pattern.quote(regex);
            }

            result = text.replaceAll(regex, replacement);
        } catch (Exception e) {
            if (!triedWithBackslash) {
                StringBuilder sb = new StringBuilder(regex);
                sb.insert(0, "\\");
                result = replaceAll(text, sb.toString(), replacement, regexFlags, true);
            } else {
                e.printStackTrace();
            }
        }

        return result;
    }
}
