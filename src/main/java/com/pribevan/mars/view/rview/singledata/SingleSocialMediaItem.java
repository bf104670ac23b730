/*
 * Wraps one social link and picks a circular icon name from its platform name, returning an empty
 * string for names it does not know.
 */
package com.pribevan.mars.view.rview.singledata;

import app.social.SocialLink;

public class SingleSocialMediaItem {
    public final SocialLink socialMediaData;

    public SingleSocialMediaItem(SocialLink socialMediaData) {
        this.socialMediaData = socialMediaData;
    }

    public String getIconName()
    {
        // A String switch compares with equals and is case-sensitive; a null platformName throws
        // NullPointerException.
        switch (socialMediaData.platformName)
        {
            case "Facebook":
                return "msdk_platform_circle_facebook";
            case "Twitter":
                return "msdk_platform_circle_x";
            case "NaverCafe":
                return "msdk_platform_circle_navercafe";
        }
        return "";
    }

}
