/*
 * Static helpers with no state of their own: typed SharedPreferences reads and writes keyed by tag
 * inside a named file, null-or-empty checks, activity and broadcast launching, share and email
 * intents, keyboard and clipboard actions, and a connectivity check. Every method takes the
 * Context or Activity it works on. Many helpers catch exceptions and fall back to a default value,
 * a printed stack trace or a "no app available" toast. Some pass exceptions through, such as
 * cancelPreferences, copyToClipboard and the int, long, float and boolean save and load overloads.
 */
package com.belrorio.textsplitter.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belrorio.textsplitter.R;

import java.util.ArrayList;
import java.util.List;

public class Globals {

    /**
     * Reads the flag stored under the premium SKU in the "inapp" file; a missing key or any
     * exception yields false.
     */
    public static boolean isPremiumUser(Context context) {
        boolean isPremium = false;
        try {
            isPremium = Globals.loadBooleanPreferences(Constants.ITEM_SKU_PREMIUM, Constants.INAPP_XML_FILENAME, context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPremium;
    }

    /**
     * Defaults to true both when the key was never saved and when reading fails, so an unknown
     * location is handled as if it were in the EEA.
     */
    public static boolean isRequestLocationInEeaOrUnknown(Context context) {
        boolean isRequestLocationInEeaOrUnknown = true;
        try {
            isRequestLocationInEeaOrUnknown = Globals.loadBooleanPreferences(Constants.IS_EEA_OR_UNKNOWN_XML_KEY, Constants.GENERAL_XML_FILENAME, context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRequestLocationInEeaOrUnknown;
    }

    // ///////////////////////////////////////////////
    // Check the value
    // ///////////////////////////////////////////////

    public static boolean isValidValue(CharSequence value) {

        // Null or zero length gives false; a CharSequence whose length() throws also counts as
        // invalid.
        if (value == null)
            return false;

        try {
            if (value.length() == 0)
                return false;
            else
                return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Chosen over the CharSequence overload for String arguments. Only emptiness is checked, so "
     * " is valid and "" is not.
     */
    public static boolean isValidValue(String value) {

        if (value == null)
            return false;

        try {
            if (value.length() == 0)
                return false;
            else
                return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for any non-empty array, even one whose elements are all null or empty.
     */
    public static boolean isValidValue(String[] value) {

        if (value == null)
            return false;

        try {
            if (value.length == 0)
                return false;
            else
                return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Picked when the argument's static type is ArrayList; the List overload below behaves the
     * same.
     */
    public static boolean isValidValue(ArrayList<?> list) {

        if (list == null)
            return false;

        try {
            if (list.size() > 0)
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidValue(List<?> list) {

        if (list == null)
            return false;

        try {
            if (list.size() > 0)
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns "" when the lookup fails, for example on an unknown resource id, so callers always
     * get a non-null string.
     */
    public static String getStringFromResources(int resource, Context context) {
        String toReturn = "";
        try {
            toReturn = context.getResources().getString(resource);
        } catch (Exception e) {
        }
        return toReturn;
    }

    /**
     * A null message is ignored; otherwise a long-duration toast is shown.
     */
    public static void showToastMessage(String showThis, Context context) {
        if (showThis == null)
            return;

        Toast toast = Toast.makeText(context, showThis, Toast.LENGTH_LONG);
        toast.show();
    }

    // Check connection
    public static boolean isConnected(Context context) {
        // Connected only when an active network exists and reports connected or connecting. No
        // active network, a null manager or any exception all give false.
        boolean connected = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager.getActiveNetworkInfo() != null)
                connected = connManager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {

        }

        return connected;
    }

    /**
     * Reads the previous value first; defaultValue is used only for that read. If anything throws,
     * the previous value is written back by recursion, but only when it is non-empty: a previous
     * "" is not restored. Returns true once commit has run without throwing, whatever commit
     * itself returned.
     */
    public static boolean savePreferences(String tag, String value, String folder, Context context, String defaultValue) {

        boolean toReturn = false;
        String previousValue = "";

        try {
            previousValue = loadStringPreferences(tag, folder, context, defaultValue);
            SharedPreferences.Editor sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE).edit();
            sharedPrefero.putString(tag, value);
            // commit writes to disk synchronously before returning.
            sharedPrefero.commit();
            toReturn = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (isValidValue(previousValue))
                savePreferences(tag, previousValue, folder, context, defaultValue);
        }
        return toReturn;
    }

    /**
     * Deletes the key, so later loads return the caller's default value.
     */
    public static void cancelPreferences(String tag, String folder, Context context) {

        SharedPreferences.Editor sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE).edit();
        sharedPrefero.remove(tag);
        sharedPrefero.commit();
    }

    /**
     * Unlike the String overload, this and the long, float and boolean overloads neither read the
     * old value nor catch exceptions.
     */
    public static void savePreferences(String tag, int value, String folder, Context context) {

        SharedPreferences.Editor sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE).edit();
        sharedPrefero.putInt(tag, value);

        sharedPrefero.commit();

    }

    public static void savePreferences(String tag, long value, String folder, Context context) {

        SharedPreferences.Editor sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE).edit();
        sharedPrefero.putLong(tag, value);

        sharedPrefero.commit();

    }

    public static void savePreferences(String tag, float value, String folder, Context context) {

        SharedPreferences.Editor sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE).edit();
        sharedPrefero.putFloat(tag, value);

        sharedPrefero.commit();

    }

    public static void savePreferences(String tag, boolean value, String folder, Context context) {

        SharedPreferences.Editor sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE).edit();
        sharedPrefero.putBoolean(tag, value);

        sharedPrefero.commit();

    }

    /**
     * Returns defaultValue when the tag is absent. The edit().commit() call holds no changes and
     * writes nothing new.
     */
    public static String loadStringPreferences(String tag, String folder, Context context, String defaultValue) {

        SharedPreferences sharedPrefero = null;

        try {
            sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE);
            sharedPrefero.edit().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sharedPrefero.getString(tag, defaultValue);
    }

    public static int loadIntPreferences(String tag, String folder, Context context, int defaultValue) {

        SharedPreferences sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE);

        return sharedPrefero.getInt(tag, defaultValue);
    }

    public static long loadLongPreferences(String tag, String folder, Context context, long defaultValue) {

        SharedPreferences sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE);

        return sharedPrefero.getLong(tag, defaultValue);
    }

    public static float loadFloatPreferences(String tag, String folder, Context context, float defaultValue) {

        SharedPreferences sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE);

        return sharedPrefero.getFloat(tag, defaultValue);
    }

    /**
     * Used by isPremiumUser and isRequestLocationInEeaOrUnknown, which supply their own defaults
     * and wrap this in try/catch.
     */
    public static boolean loadBooleanPreferences(String tag, String folder, Context context, boolean defaultValue) {

        SharedPreferences sharedPrefero = context.getSharedPreferences(folder, Context.MODE_PRIVATE);

        return sharedPrefero.getBoolean(tag, defaultValue);
    }

    /**
     * Starts whatever activity answers the action. setFlags replaces all flags, whereas the
     * class-based overload below uses addFlags. Failures, such as no matching activity, are
     * printed and swallowed.
     */
    public static void startGenericActivity(Context context, String action, Bundle bundle, int flags) {
        try {
            Intent intent = new Intent(action);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.setFlags(flags);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startGenericActivity(Context context, Bundle bundle, int flags, Class<?> toStartClassName) {
        try {
            Intent intent = new Intent(context, toStartClassName);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.addFlags(flags);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing and returns false when toRefresh is false. Otherwise it finishes the activity
     * and then starts the named class again; an exception after finish() has already run still
     * returns false.
     */
    public static boolean refreshActivity(Activity from, String packageName, String className, boolean toRefresh, Bundle bundle, int flags) {
        try {
            if (!toRefresh)
                return false;
            from.finish();
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            if (bundle != null)
                intent.putExtras(bundle);
            intent.setFlags(flags);
            from.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as the name-based overload, but the target is built from a Context and a Class.
     */
    public static boolean refreshActivity(Activity activity, boolean toRefresh, Bundle bundle, int flags, Context context, Class<?> toRefreshClassName) {
        try {
            if (!toRefresh)
                return false;

            activity.finish();
            Intent intent = new Intent(context, toRefreshClassName);
            if (bundle != null)
                intent.putExtras(bundle);
            intent.setFlags(flags);

            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any exception during sending is swallowed without logging.
     */
    public static void sendGenericBroadcast(Context context, String message, Bundle bundle) {
        try {
            Intent intent = new Intent();
            intent.setAction(message);
            if (bundle != null)
                intent.putExtras(bundle);
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * A null activity is a no-op.
     */
    public static void closeGenericActivity(Activity activity) {
        try {
            if (activity != null)
                activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The string is parsed as a URI and set as the data of the given action. If starting fails,
     * the user sees the no_app_available toast.
     */
    public static void startExternalActivity(String urlOrPhone, String action, Activity activity) {
        try {
            Intent browserIntent = new Intent(action);
            browserIntent.setData(Uri.parse(urlOrPhone));
            activity.startActivity(browserIntent);
        } catch (Exception e) {
            showToastMessage(getStringFromResources(R.string.no_app_available, activity), activity);
            e.printStackTrace();
        }
    }

    /**
     * Always opens a chooser for plain-text sharing, titled with the fixed "Share via" string.
     */
    public static void startExternalActivity(String toShare, Activity activity) {
        try {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType(Constants.PLAIN_TEXT_MIME_TYPE);
            sendIntent.putExtra(Intent.EXTRA_TEXT, toShare);
            activity.startActivity(Intent.createChooser(sendIntent, "Share via"));

        } catch (Exception e) {
            showToastMessage(
                    getStringFromResources(R.string.no_app_available, activity)
                    , activity);
            e.printStackTrace();
        }

    }

    /**
     * setData clears the type set just before it, so the mailto: scheme alone decides which apps
     * match ACTION_SENDTO. The recipients travel in EXTRA_EMAIL.
     */
    public static void startEmailActivity(Activity activity, String[] to, String subject, String body) {
        try {
            Resources res = activity.getResources();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

            activity.startActivity(Intent.createChooser(emailIntent, res.getString(R.string.send_email)));
        } catch (Exception e) {
            showToastMessage(getStringFromResources(R.string.no_app_available, activity), activity);
            e.printStackTrace();
        }
    }

    /**
     * Builds the app name followed by the version name in parentheses. When the version name is
     * null, empty or cannot be read, the result is the app name alone.
     */
    public static String getSupportEmailSubject(Context context) {
        Resources res = context.getResources();

        String versionName = "";
        String packageName = res.getString(R.string.app_name);
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (Exception e ) {
            e.printStackTrace();
        }

        if (isValidValue(versionName)) {
            return  packageName + " " + "(" + versionName + ")";
        } else {
            return  packageName;
        }
    }

    /**
     * Uses the window token of the given view; a null view means nothing is done.
     */
    public static void hideKeyboard(Activity activity, View viewToHideKeyboardFrom) {

        try {
            if (viewToHideKeyboardFrom != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewToHideKeyboardFrom.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the input method to show the keyboard for that view, with no flags.
     */
    public static void showKeyboard(Activity activity, View viewToHideKeyboardFrom) {

        try {
            if (viewToHideKeyboardFrom != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(viewToHideKeyboardFrom,0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value as plain text with the label "Copied text", then confirms with a toast.
     * Nothing here catches exceptions.
     */
    public static void copyToClipboard(String value, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied text", value);
        clipboard.setPrimaryClip(clip);
        Globals.showToastMessage(
                getStringFromResources(R.string.text_copied_to_the_clipboard, context)
                , context);
    }
}
