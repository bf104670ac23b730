/*
 * Maps numeric menu-entry ids, a connection flag and platform ids to drawable resource names, then
 * resolves those names through UjTools. getPlatformImageName picks one of two names per platform
 * according to PlatformImageType. getPlatformImage turns that name into a Drawable, and
 * getPlatformImageId turns it into an id. getMenuIconId and getStatusIconId both resolve their
 * names through getResourceId. An unmatched id leaves its name empty, and that empty name is still
 * passed to the lookup.
 */
package com.pribevan.mars.core.common.utils.image;

import android.graphics.drawable.Drawable;

import com.pribevan.mars.core.common.utils.UjTools;

public abstract class MarsImageManager {


    /**
     * Chooses the name variant in getPlatformImageName: Circle gives the circular name, and any
     * other value, including null, gives the plain one.
     */
    public enum PlatformImageType
    {
        Circle,
        Rectangle;
    }
    /**
     * Ids 0 to 14 each map to one icon name, e.g. id 5 gives "menu_icon_qa", which getResourceId
     * then looks up as a drawable.
     */
    public static int getMenuIconId(int id)
    {
        // Any id outside 0 to 14 keeps this empty default, and the empty name still goes to
        // getResourceId.
        String menu_icon_name = "";
        switch (id)
        {
            case 0:
                menu_icon_name = "menu_icon_bind_platform";
                break;
            case 1:
                menu_icon_name = "menu_icon_account_manager";
                break;
            case 2:
                menu_icon_name = "menu_icon_news";
                break;
            case 3:
                menu_icon_name = "menu_icon_fanpage";
                break;
            case 4:
                menu_icon_name = "menu_icon_custom_service";
                break;
            case 5:
                menu_icon_name = "menu_icon_qa";
                break;
            case 6:
                menu_icon_name = "menu_icon_privacy_policy";
                break;
            case 7:
                menu_icon_name = "menu_icon_eula";
                break;
            case 8:
                menu_icon_name = "menu_icon_change_password";
                break;
            case 9:
                menu_icon_name = "menu_icon_switch_account";
                break;
            case 10:
                menu_icon_name = "menu_icon_verify_phone";
                break;
            case 11:
                menu_icon_name = "menu_icon_verify_email";
                break;
            case 12:
                menu_icon_name = "menu_icon_verify_mojoy";
                break;
            case 13:
                menu_icon_name = "menu_icon_delete_account";
                break;
            case 14:
                menu_icon_name = "menu_icon_verify_fido2";
                break;
        }
        return getResourceId(menu_icon_name);
    }

    public static int getStatusIconId(boolean connect)
    {
        // true selects "status_icon_is_connect" and false selects "status_icon_is_not_connect",
        // both resolved as drawables.
        String menu_icon_name = connect ? "status_icon_is_connect" : "status_icon_is_not_connect";
        return getResourceId(menu_icon_name);
    }

    /**
     * Builds the same name as getPlatformImageId but loads the Drawable itself rather than
     * returning an id.
     */
    public static Drawable getPlatformImage(int platformID, PlatformImageType imageType)
    {
        return MarsImageManager.getImageResource(getPlatformImageName(platformID, imageType));
    }

    public static Drawable getImageResource(String name)
    {
        return UjTools.GetImageResource(name);
    }

    public static int getPlatformImageId(int platformID, PlatformImageType imageType)
    {
        return getResourceId(getPlatformImageName(platformID, imageType));
    }

    /**
     * Every id lookup in this class passes through here, with the resource type fixed to
     * "drawable".
     */
    public static int getResourceId(String name)
    {
        return UjTools.GetResourceId("drawable", name);
    }

    /**
     * Only platform ids 1, 3, 6, 9, 18, 21, 22 and 23 are recognised. For example, 3 with Circle
     * gives "msdk_platform_circle_google", and 3 with Rectangle gives "msdk_platform_google". Any
     * other id returns an empty string.
     */
    public static String getPlatformImageName(int platformID, PlatformImageType imageType)
    {
        String imgName = "";
        switch (platformID)
        {
            case 1:
                imgName = imageType == PlatformImageType.Circle ? "msdk_platform_circle_facebook" : "msdk_platform_facebook";
                break;
            case 3:
                imgName = imageType == PlatformImageType.Circle ? "msdk_platform_circle_google" : "msdk_platform_google";
                break;
            case 6:
                // For this case and case 18 the two names differ by more than the "circle_" part,
                // e.g. "msdk_platform_circle_x" against "msdk_platform_x_twitter".
                imgName = imageType == PlatformImageType.Circle ? "msdk_platform_circle_x" : "msdk_platform_x_twitter";
                break;
            case 9:
                imgName = imageType == PlatformImageType.Circle ? "msdk_platform_circle_guest" : "msdk_platform_guest";
                break;
            case 18:
                imgName = imageType == PlatformImageType.Circle ? "msdk_platform_circle_telephone" : "msdk_platform_cellphone";
                break;
            case 21:
                imgName = imageType == PlatformImageType.Circle ? "msdk_platform_circle_gamecenter" : "msdk_platform_gamecenter";
                break;
            case 22:
                imgName = imageType == PlatformImageType.Circle ? "msdk_platform_circle_dmm" : "msdk_platform_dmm";
                break;
            case 23:
                imgName = imageType == PlatformImageType.Circle ? "msdk_platform_circle_apple" : "msdk_platform_apple";
                break;
        }
        return imgName;
    }
}
