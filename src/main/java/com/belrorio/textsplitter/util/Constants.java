/*
 * Holds app-wide constants: SharedPreferences file names and keys, the selection broadcast action,
 * default colour and button styles, the share MIME type, in-app product ids, store and policy
 * links, and the drawable names of the button styles.
 */
package com.belrorio.textsplitter.util;

public class Constants {

    /**
     * File names passed as the folder argument of the Globals preference helpers. The premium flag
     * lives in the "inapp" file and the EEA flag in the "preferences" file.
     */
    final public static String GENERAL_XML_FILENAME = "preferences";
    final public static String INAPP_XML_FILENAME = "inapp";

    final public static String TEXT_XML_KEY = "text";
    final public static String SPLIT_REGEX_XML_KEY = "split_regex";
    final public static String REPLACE_ALL_REGEX_XML_KEY = "replace_all_regex";
    final public static String REPLACEMENT_XML_KEY = "replacement_regex";

    /**
     * Action sent by ListTextsAdapter when a row's checkbox is tapped; its extras are "SELECTED"
     * and "POSITION".
     */
    final public static String BROADCAST_ACTION_SELECTION_STATUS_CHANGED = "com.belrorio.textsplitter.SELECTION_STATUS_CHANGED";
    public static final String IS_EEA_OR_UNKNOWN_XML_KEY = "is_eea_or_unknown";

    // COLORS
    final public static String COLOR_DEFAULT = "green";
    final public static String STYLE_DEFAULT = "blue";
    /**
     * Uses the qualified name because BUTTON_CIRCLE_STYLE is declared further down; that constant
     * is a compile-time constant, so the value resolves to "500_circle_drawable".
     */
    final public static String INCREMENT_BUTTON_STYLE_DEFAULT = Constants.BUTTON_CIRCLE_STYLE;

    final public static String PLAIN_TEXT_MIME_TYPE = "text/plain";

    final public static String ADS_PUBLISHER_IDS = "pub-XXXXXXXXXXXXXXXX";

    /**
     * Google Play's reserved test product id, which always completes as purchased.
     */
    final public static String ITEM_SKU_TEST = "android.test.purchased";
    /**
     * Also used by Globals.isPremiumUser as the boolean key in the "inapp" preferences file.
     */
    final public static String ITEM_SKU_PREMIUM = "com.belrorio.textsplitter.inapp.premium";

    public final static String APP_PACKAGE_NAME = "com.belrorio.textsplitter";

    public final static String SUPPORT_EMAIL = "support@mail.example";
    /**
     * The market: scheme opens the store app directly, while WEB_APP_LINK is the https form of the
     * same listing.
     */
    public final static String PLAY_STORE_APP_LINK = "market://details?id=" + Constants.APP_PACKAGE_NAME;
    public final static String WEB_APP_LINK = "https://play.google.com/store/apps/details?id=" + Constants.APP_PACKAGE_NAME;
    public final static String DEVELOPER_CONSOLE_LINK = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    public final static String TERMS_AND_CONDITIONS_LINK = "https://policies.example/p/terms-and-conditions.html";
    public final static String PRIVACY_LINK = "https://policies.example/p/privacy-policy-general.html";

    public static final String BUTTON_CIRCLE_STYLE = "500_circle_drawable";
    public static final String BUTTON_ROUNDED_SQUARE_STYLE = "500_rounded_square_drawable";
    public static final String BUTTON_SQUARE_STYLE = "500_square_drawable";

}
