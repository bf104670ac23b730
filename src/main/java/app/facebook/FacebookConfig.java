/*
 * Holds app-wide Facebook settings in static fields; the app id, client token and app name are
 * read from string resources once, when the class is first loaded.
 */
package app.facebook;

import com.pribevan.mars.core.common.utils.UjTools;

public abstract class FacebookConfig {
    public static String appId = UjTools.GetStringResource("facebook_app_id_gameapp");
    public static String clientToken = UjTools.GetStringResource("facebook_client_token_gameapp");
    public static String appName = UjTools.GetStringResource("facebook_app_name_gameapp");
    public static String extraConfig = "";
    public static String extraSetting = "";
    public static String extraOption = "";
    // 0 while a permission or login flow is pending, 1 once it succeeded
    public static int loginState = 0;
}
