/*
 * Builds lists of Text items by splitting a string with a regex, and filters an existing list by a
 * case-insensitive substring query.
 */
package com.belrorio.textsplitter.util;

import com.belrorio.textsplitter.model.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListHelper {

    /**
     * Splits with flags 0, so the regex is used as-is, and keeps trailing empty pieces. For
     * example, "a,b," with "," gives three items: "a", "b" and "". Null text or regex, or a regex
     * that fails even after the backslash retry, gives an empty list.
     */
    public static List<Text> getList(String str, String regex) {

        List<Text> list = new ArrayList<Text>();
        String[] strings = TextHelper.split(str, regex, 0, false);

        if (strings != null) {
            for (String string : strings)
                list.add(new Text(string));
        }
        return list;
    }

    /**
     * A null or empty query returns the same list object, not a copy. The query is trimmed and
     * lowercased with the default locale, so "  Ab " matches "cab".
     */
    public static List<Text> getList(List<Text> list, String query) {

        if (!Globals.isValidValue(query))
            return list;

        List<Text> itemsFound = new ArrayList<Text>();
        String fixedQuery = query.trim().toLowerCase(Locale.getDefault());
        for (Text item : list) {
            String itemLowerCase = item.getValue().toLowerCase(Locale.getDefault());
            if (itemLowerCase.contains(fixedQuery)) {
                itemsFound.add(item);
            }
        }

        return itemsFound;
    }

}
