/*
 * Describes one fan-page submenu entry by its menu type. It maps types 0 to 2 to an icon name and
 * a localized title, and returns an empty string for any other type.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.common.utils.UjTools;

public class SingleFanPageItem {

    //粉絲專頁子選單類型
    public int menuType;

    //是否套用已連結狀態
    public boolean enableLinkedStatus = false;
    //右側會顯示的訊息
    public String sRightMsg;

    /**
     * Leaves sRightMsg null and enableLinkedStatus false.
     */
    public SingleFanPageItem(int menuType)
    {
        this.menuType = menuType;
    }

    public SingleFanPageItem(int menuType, String sRightMsg)
    {
        this.menuType = menuType;
        this.sRightMsg = sRightMsg;
    }

    public static String getIconName(int menuType)
    {
        switch (menuType)
        {
            case 0:
                return "butn_25_11";
            case 1:
                return "butn_15_05";
            case 2:
                return "butn_16_08";
        }
        return "";
    }

    public static String getMenuTitle(int menuType)
    {
        switch (menuType)
        {
            case 0:
                // Titles are looked up by resource key through UjTools on each call rather than
                // stored.
                return UjTools.GetStringResource("platform_text_NaverCafe");
            case 1:
                return UjTools.GetStringResource("platform_text_twitter");
            case 2:
                return UjTools.GetStringResource("platform_text_fb");
        }
        return "";
    }
}
