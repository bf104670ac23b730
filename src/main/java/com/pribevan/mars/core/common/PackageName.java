/*
 * Named string constants for several apps, grouped by app.
 */
package com.pribevan.mars.core.common;

public class PackageName {
    /**
     * The bare app package id.
     */
    public static final String FACEBOOK = "com.facebook.katana";
    /**
     * Activity class names that live inside the Facebook package above. When used as an explicit
     * intent component, each must be paired with that package id.
     */
    public static final String FACEBOOK_GROUP = "com.facebook.composer.shareintent.ShareToGroupsAlias";
    public static final String FACEBOOK_PROFILE = "com.facebook.timeline.stagingground.Fb4aProfilePictureShareActivityAlias";
    public static final String FACEBOOK_INPIRATIONCAMERA_SHARE = "com.facebook.inspiration.platformsharing.activity.InpirationCameraShareDefaultAlias";
    public static final String FACEBOOK_IMPLICIT_SHARE = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";


    /**
     * The Twitter package id, followed by composer and direct-message activity class names inside
     * it.
     */
    public static final String TWITTER = "com.twitter.android";
    public static final String TWITTER_composer = "com.twitter.composer.ComposerActivity";
    public static final String TWITTER_DM = "com.twitter.app.dm.DMActivity";

    /**
     * LINE's app id is the first entry; the share and keep values are separate ids.
     */
    public static final String LINE = "jp.naver.line.android";
    public static final String LINE_SHARE = "com.linecorp.line.share";
    public static final String LINE_KEEP = "com.linecorp.linekeep";


    public static final String GOOGLE_GMS = "com.google.android.gms";
    public static final String GOOGLE_GMS_NEARBY = "com.google.android.gms.nearby";

    /**
     * Instagram's package id, then its feed, story and direct share handler activities.
     */
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String INSTAGRAM_SHARE = "com.instagram.share.handleractivity.ShareHandlerActivity";
    public static final String INSTAGRAM_STORY = "com.instagram.share.handleractivity.StoryShareHandlerActivity";
    public static final String INSTAGRAM_DIRECT = "com.instagram.direct.share.handler.DirectExternalMediaShareActivityPhoto";

}
