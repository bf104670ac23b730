/*
 * Holds the constants shared by plugin operations: two separator strings, plugin-type codes and
 * agent codes, plus three abstract send methods for subclasses to implement. Agent codes are
 * numeric strings, and their value is what classifies them. isExtendedPlatform and
 * isExtensionPlugin parse an agent and compare it against 100 and 200. Because those checks are
 * plain thresholds, a code above 200 passes both.
 */
package com.pribevan.mars.core.plugin;

public abstract class OperationBase {
    /**
     * Protected and non-final, so a subclass can reassign either separator string.
     */
    protected static String ItemSeparator = "@@@";
    protected static String FieldSeparator = "###";

    /**
     * PluginBase compares MarsMain's plugin type with these. Values 1 to 3 get a named log line,
     * and any other value, PLUGIN_NULL included, is logged as unknown.
     */
    public static final int PLUGIN_NULL = 0;
    public static final int PLUGIN_NATIVE = 1;
    public static final int PLUGIN_UNITY = 2;
    public static final int PLUGIN_UNREAL = 3;
    //InternalTask
    public static final String PERMISSIONMANARGER_AGENT = "0";
    /**
     * Every internal agent code below parses to 25 or less, so both range checks return false for
     * them.
     */
    public static final String PLATFORM_MARS_AGENT ="1";
    public static final String PLATFORM_GOOGLE_AGENT = "2";
    public static final String PLATFORM_PRIBEVAN_AGENT = "3";
    public static final String PLATFORM_FACEBOOK_AGENT = "4";
    public static final String PLATFORM_TWITTER_AGENT = "6";
    public static final String PLATFORM_TELEPHONE_VERIFY_AGENT = "7";
    public static final String PLATFORM_INSTAGRAM_AGENT = "8";
    public static final String PLATFORM_MOBILEMAIL_AGENT = "9";
    public static final String PLATFORM_APPLE_AGENT = "13";
    public static final String PLATFORM_TELEPHONE_LOGIN_AGENT = "11";
    public static final String PLATFORM_MAIL_VERIFY_AGENT = "14";
    public static final String PLATFORM_SELECT_PHOTO_AGENT = "15";
    public static final String PLATFORM_MOJOY_AGENT = "16";
    public static final String NOTIFICATION_AGENT = "17";
    public static final String NETWORK_STATE_AGENT = "18";
    public static final String PLATFORM_SOCIAL_MEDIA_AGENT = "19";
    public static final String GIFT_CODE_AGENT = "20";
    public static final String PlayerCharactor_AGENT = "21";
    public static final String LOG_REPORT_AGENT = "22";
    public static final String GAMECENTER_AGENT = "23";

    public static final String PLATFORM_GOOGLE_PGS_AGENT = "24";
    public static final String FIDO2_AGENT = "25";
    //Extended Platform(External Platform Agent)
    public static final String EXTENDED_PLATFORM_ONE_STORE_AGENT = "101";
    /**
     * Extended platform codes 101 to 105 pass isExtendedPlatform (above 100) but fail
     * isExtensionPlugin (200 or less).
     */
    public static final String EXTENDED_PLATFORM_DMM_AGENT = "102";
    public static final String EXTENDED_PLATFORM_DMM_APP_STORE_AGENT = "103";
    public static final String EXTENDED_PLATFORM_EROLABS_AGENT = "105";

    //Additional Features(External Plugin)
    public static final String EXTENSION_PLUGIN_ADMOB_AGENT = "201";


    /**
     * Three dispatch routes for subclasses: by agent string, by numeric platform id, or to an
     * extension plugin.
     */
    public abstract void SendMessage(String agent, String methodName, String[] parameters);
    public abstract void SendMessageWithPlatformId(int platformId, String methodName, String[] parameters);
    public abstract void SendMessageToExtensionPlugin(String agent, String methodName, String[] parameters);

    /**
     * Integer.parseInt is not guarded here, so a null or non-numeric agent throws
     * NumberFormatException. For example, "102" gives true, "25" gives false, and "201" also gives
     * true.
     */
    public static boolean isExtendedPlatform(String agent)
    {
        return Integer.parseInt(agent) > 100;
    }

    /**
     * Unlike isExtendedPlatform, a parse failure is swallowed and reported as false. For example,
     * "201" gives true, while "105", "abc" and null give false.
     */
    public static boolean isExtensionPlugin(String agent)
    {
        boolean is_extendsion = false;
        try
        {
            is_extendsion = Integer.parseInt(agent) > 200;
        }
        catch (NumberFormatException ex){

        }
        return is_extendsion;
    }
}
