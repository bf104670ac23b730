/*
 * Builds the frame that hosts the Unity player's rendering surface. The constructor creates a
 * splash overlay and a surface view, and picks translucent or opaque output from the current
 * activity's theme. It then registers a SurfaceCallback and fills the frame with the surface.
 * Static getters let that callback reach the player, splash and surface view.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

class UnityFrameLayout extends FrameLayout
{
    private SplashOverlay splash;
    private UnityPlayer player;
    private UnitySurfaceView surfaceView;

    public UnityFrameLayout(Context paramContext, UnityPlayer unityPlayer)
    {
        super(paramContext);
        splash = new SplashOverlay(paramContext);
        player = unityPlayer;
        surfaceView = new UnitySurfaceView(paramContext, unityPlayer);

        Resources res = paramContext.getResources();
        String pack = paramContext.getPackageName();
        // getIdentifier returns 0 when the resource is missing, which leaves the view with id 0.
        int identifier = res.getIdentifier("unitySurfaceView", "id", pack);
        surfaceView.setId(identifier);

        int backgroundColor;

        // A translucent theme gets a translucent surface, drawn on top over a transparent frame;
        // otherwise the surface is opaque over black.
        if (isTranslucentActivity()) {
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            surfaceView.setZOrderOnTop(true);
            backgroundColor = Color.TRANSPARENT;
        } else {
            surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
            backgroundColor = Color.BLACK;
        }
        this.setBackgroundColor(backgroundColor);
        surfaceView.getHolder().addCallback(new SurfaceCallback(this));
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.setContentDescription(getContentDescription(paramContext));
        addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    static UnitySurfaceView getSurfaceView(UnityFrameLayout frame) {
        return frame.surfaceView;
    }

    private String getContentDescription(Context context) {
        Resources res = context.getResources();
        String pack = context.getPackageName();
        int identifier = res.getIdentifier("game_view_content_description", "string", pack);
        // If the string resource is missing, the identifier is 0 and getString throws
        // Resources.NotFoundException.
        return res.getString(identifier);
    }

    private boolean isTranslucentActivity() {
        Activity currentActivity = UnityPlayer.currentActivity;
        // With no current activity there is no theme to read, so opaque is assumed.
        if (null == currentActivity) {
            return false;
        }
        TypedArray typedArray = currentActivity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        // The default false applies when the theme does not set the attribute, and the array is
        // recycled after the read.
        boolean b = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return b;
    }

    static UnityPlayer getPlayer(UnityFrameLayout frame) {
        return frame.player;
    }

    static SplashOverlay getSplash(UnityFrameLayout frame) {
        return frame.splash;
    }

    void setSurfaceAlpha(float paramFloat)
    {
        surfaceView.updateAlpha(paramFloat);
    }

    public void removeSplash()
    {
        View snapshotView = splash.snapshotView;
        if (snapshotView != null && snapshotView.getParent() != null) {
            // The snapshot is removed from the player because surfaceCreated adds it there. The
            // reference is cleared either way, so the next surfaceDestroyed builds a fresh
            // snapshot view.
            player.removeView(splash.snapshotView);
        }
        splash.snapshotView = null;
    }

    public boolean isSurfaceReady()
    {
        return surfaceView != null && surfaceView.isReady();
    }
}
