/*
 * Maps a login platform ID to image names for its icon, sign-in button and small icon, to a
 * display name, and to whether the current account is bound to it. The static lookups take any ID,
 * and the instance methods apply them to the ID given at construction. Unknown IDs get an empty
 * string from every lookup except the small icon, which falls back to a default name.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

public class SinglePlatformItem {

    public int platformID;

    public SinglePlatformItem(int platformID)
    {
        this.platformID = platformID;
    }

    /**
     * Covers IDs 1, 3, 6, 9, 18, 21, 22 and 23; for example, ID 9 gives "butn_08_06".
     */
    public static String getPlatformIconName(int platformID)
    {
        switch (platformID)
        {
            case 1:
                return "butn_08_03";
            case 3:
                return "butn_08_01";
            case 6:
                return "butn_08_04";
            case 9:
                return "butn_08_06";
            case 18:
                return "butn_08_05";
            case 21:
                return "butn_08_02";
            case 22:
                return "butn_08_08";
            case 23:
                return "butn_08_07";
            //TODO: 尚未加入的類型需補上icon
        }
        return "";
    }

    public static String getPlatformSignInWithImgName(int platformID)
    {
        switch (platformID)
        {
            case 1:
                return "butn_26_03";
            case 3:
                return "butn_26_02";
            case 6:
                return "butn_26_04";
            case 9:
                // ID 9 uses a name outside the butn_26 series that the other IDs use.
                return "butn_07_2_2_font";
            case 18:
                return "butn_26_07";
            case 21:
                return "butn_26_05";
            case 22:
                return "butn_26_06";
            case 23:
                return "butn_26_01";
            //TODO: 尚未加入的類型需補上icon
        }
        return "";
    }

    /**
     * There is no case for ID 9, so it takes the fallback: getPlatformSmallIconName(9) returns
     * "butn_27_01", as do unknown IDs such as 2.
     */
    public static String getPlatformSmallIconName(int platformID)
    {
        switch (platformID)
        {
            case 1:
                return "butn_27_04";
            case 3:
                return "butn_27_02";
            case 6:
                return "butn_27_05";
            case 18:
                return "butn_27_06";
            case 21:
                return "butn_27_03";
            case 22:
                return "butn_27_08";
            case 23:
                return "butn_27_07";
            //TODO: 尚未加入的類型需補上icon
        }

        return "butn_27_01";
    }

    /**
     * Binding state is read from LoginMgr on each call and is not cached in the item.
     */
    public boolean isLinked()
    {
        return LoginMgr.Instance().IsBindPlatform(platformID);
    }

    public String getPlatformIconName()
    {
        // Delegates to the static lookup with this item's ID.
        return getPlatformIconName(this.platformID);
    }

    public String getPlatformSmallIconName()
    {
        return getPlatformSmallIconName(this.platformID);
    }

    //已連結時顯示圖案名稱
    public String getPlatformLinkedImage() {return "butn_25_17";}
    //未連結時顯示圖案名稱
    public String getPlatformNotLinkedImage() {return "butn_25_19";}


    /**
     * Most IDs resolve through a string-resource key after the switch. IDs 9 and 23 return fixed
     * literals, and unknown IDs return an empty string; both skip the lookup.
     */
    public String getPlatformName()
    {
        String code;
        switch (platformID)
        {
            case 1://Facebook
                code = "platform_text_fb";
                break;
            case 3://Google
                code = "platform_text_google";
                break;
            case 6://Twitter
                code = "platform_text_twitter";
                break;
            case 9://Guest
                return "Guest";
            case 18://手機驗證
                code = "title_phone_vertify";
                break;
            case 21://Game Center
                code = "platform_text_gamecenter";
                break;
            case 22://DMM
                code = "platform_text_dmm";
                break;
            case 23://Apple ID
                return "Apple";
            //TODO: 尚未加入的類型需補上Text
            default:
                return "";
        }

        return UjTools.GetStringResource(code);
    }

    public String getPlatformSignInWithImgName()
    {
        return getPlatformSignInWithImgName(platformID);
    }
}
