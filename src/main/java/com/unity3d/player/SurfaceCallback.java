/*
 * Ties the Unity player's display to the lifecycle of a surface view. On create and on change it
 * hands the surface to the player as display 0, and on change it also sends a surface-changed
 * event. On create it re-attaches a saved snapshot view over the player. On destroy it requests a
 * copy of the last frame into a snapshot bitmap, where supported, and then detaches the surface.
 */
package com.unity3d.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

class SurfaceCallback implements SurfaceHolder.Callback
{
  final UnityFrameLayout owner;

  SurfaceCallback(UnityFrameLayout frame)
  {
    owner = frame;
  }

  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
    UnityFrameLayout.getPlayer(owner).updateGLDisplay(0, paramSurfaceHolder.getSurface());
    UnityFrameLayout.getPlayer(owner).sendSurfaceChangedEvent();
  }

  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    UnityFrameLayout.getPlayer(owner).updateGLDisplay(0, paramSurfaceHolder.getSurface());
    SplashOverlay splash = UnityFrameLayout.getSplash(owner);
    ViewGroup player = UnityFrameLayout.getPlayer(owner);
    View snapshotView = splash.snapshotView;
    // A null parent means the snapshot is not yet attached. Adding a view that already has a
    // parent would throw.
    if (snapshotView != null && snapshotView.getParent() == null) {
      player.addView(splash.snapshotView);
      player.bringChildToFront(splash.snapshotView);
    }
  }

  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    SplashOverlay splash = UnityFrameLayout.getSplash(owner);
    SurfaceView view = UnityFrameLayout.getSurfaceView(owner);
    if (PlatformSupport.NOUGAT_SUPPORT && splash.context != null) {
      if (splash.snapshotView == null) {
        splash.snapshotView = new SnapshotView(splash, splash.context);
      }
      SnapshotView snapshotView = splash.snapshotView;
      // Copy the surface contents into the snapshot view's bitmap.
      PixelCopy.request(view,
          snapshotView.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888), snapshotView,
          new Handler(Looper.getMainLooper()));
    }
    UnityFrameLayout.getPlayer(owner).updateGLDisplay(0, null);
  }
}
