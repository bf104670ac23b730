/*
 * Holds the string keys that name each linked sign-in platform; MobileMailPlatform reads
 * MAIL_UJ_PLATFORM_NAME from the bound-platform JSON lists.
 */
package com.pribevan.mars.platform;

/**
 * Platform name (id) definition.
 */
public class PlatformDefine {
	// platform name
	public static final String FACEBOOK_PLATFORM_NAME = "_FB_";
	public static final String TWITTER_PLATFORM_NAME = "_TW_";
	public static final String GAMECENTER_PLATFORM_NAME = "_GC_";
	public static final String GOOGLE_PLATFORM_NAME = "_GO_";
	public static final String APPLE_PLATFORM_NAME = "_APPLE_";
	public static final String MAIL_UJ_PLATFORM_NAME = "_UJ_MM_";
	public static final String FACEBOOK_UJ_PLATFORM_NAME = "_UJ_FB_";

	public static final String DMM_PLATFORM_NAME = "_DMM_";

}
