/*
 * Chooses theme resources by selection state: a mipmap drawable id looked up by name, and a
 * resolved colour value.
 */
package com.belrorio.textsplitter.util;

import android.content.Context;
import android.content.res.Resources;

public class ThemeHelper {

    /**
     * getIdentifier searches the "mipmap" type in this app's package and returns 0 when no
     * resource has that name; an exception also leaves 0.
     */
    public static int getImageResource(Context ctx, boolean isSelected, String iconChecked, String iconUnchecked) {

        int resource = 0;

        try {
            Resources res = ctx.getResources();
            resource = res.getIdentifier((isSelected) ? iconChecked : iconUnchecked, "mipmap", ctx.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * Returns the resolved ARGB colour, not a resource id. If resolving fails, the result is 0,
     * which is fully transparent.
     */
    public static int getTextColor(Context ctx, boolean isSelected, int colorSelected, int colorUnselected) {

        int colorId = 0;

        try {
            Resources res = ctx.getResources();
            colorId = (isSelected) ? res.getColor(colorSelected) : res.getColor(colorUnselected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorId;
    }
}
