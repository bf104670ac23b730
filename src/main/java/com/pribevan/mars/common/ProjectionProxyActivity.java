/*
 * An activity that takes a single screenshot through MediaProjection. onCreate gets the projection
 * service, onStart asks the system for capture consent, and a RESULT_OK reply creates the
 * projection and calls startCapture. startCapture runs a looper thread and mirrors the full real
 * display into an ImageReader. The first frame it obtains is saved as a JPEG through MediaStore,
 * after which stopCapture stops the projection and finishes the activity. ProjectionCallback then
 * releases the display and reader and ends the looper thread. The handler and the capturing flag
 * are shared between the main thread and that looper thread.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ProjectionProxyActivity extends Activity
{
  private MediaProjection mediaProjection;
  private MediaProjectionManager projectionManager;
  private Handler handler;
  private Display display;
  private ImageReader imageReader;
  private VirtualDisplay virtualDisplay;
  private int densityDpi;
  private int width;
  private int height;

  /**
   * Matched in onActivityResult to pick out the consent reply.
   */
  private final int captureRequestCode = 100;
  /**
   * Set on the main thread and read by the frame listener on the looper thread. It becomes true
   * only once the handler exists, and false after the first saved frame, so later frames are
   * ignored.
   */
  private boolean capturing = false;

  public interface ScreenCaptureListener
  {
  }

  public void setListener(ScreenCaptureListener listener)
  {

  }

  private void startCapture()
  {
    // The latch blocks the main thread until the looper thread has assigned handler, so handler is
    // non-null when it is passed to createVirtualDisplay and the listeners.
    final CountDownLatch handlerReady = new CountDownLatch(1);
    new Thread()
    {
      @Override
      public void run()
      {
        Looper.prepare();
        handler = new Handler();
        handlerReady.countDown();

        // Runs until ProjectionCallback quits this looper after the projection stops.
        Looper.loop();
      }
    }.start();

    // Wait for the looper thread to create the handler
    try {
      // If the wait is interrupted, capturing stays false and every frame is ignored.
      handlerReady.await();
      capturing = true;
    } catch (InterruptedException e) { }


    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    display = windowManager.getDefaultDisplay();

    DisplayMetrics metrics = new DisplayMetrics();

    // getRealMetrics reports the full physical display size, so the captured image covers the
    // whole screen.
    display.getRealMetrics(metrics);

    densityDpi = metrics.densityDpi;

    UjLog.LogErr("metrics.widthPixels is " + metrics.widthPixels);
    UjLog.LogErr("metrics.heightPixels is " + metrics.heightPixels);

    width = metrics.widthPixels;
    height = metrics.heightPixels;

    // RGBA_8888 stores 4 bytes per pixel, in the byte order that ARGB_8888 bitmaps use in memory,
    // so image_2_bitmap can copy the buffer straight in. Two buffers let acquireLatestImage keep
    // only the newest frame.
    imageReader = ImageReader.newInstance(width, height,PixelFormat.RGBA_8888, 2);


    // Frames are delivered into the ImageReader surface. The name from createFileName is used only
    // as the virtual display's name.
    virtualDisplay = mediaProjection.createVirtualDisplay(
      createFileName(),
      width,
      height,
      densityDpi,
      DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
      imageReader.getSurface(),
      null,
      handler);



    imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
      @Override
      public void onImageAvailable(ImageReader reader) {
        if(capturing) {
          try {
            UjLog.LogErr("test");

            // Returns the newest frame and drops older ones, or null if none is ready. A null
            // frame leaves capturing on for the next one.
            Image image = reader.acquireLatestImage();
            if(image != null)
            {
              Bitmap bitmap = image_2_bitmap(image, Bitmap.Config.ARGB_8888);
              // The image is closed right after the copy, which returns its buffer to the reader.
              image.close();
              ContentResolver cResolver  = MarsMain.Instance().GetContext().getContentResolver();
              ContentValues values = new ContentValues();
              values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
              values.put(MediaStore.MediaColumns.DISPLAY_NAME, createFileName());
              if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                // From Android Q on, the file goes into a ScreenShots folder under Pictures. Older
                // versions use the default location.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, String.format("%s/%s/", Environment.DIRECTORY_PICTURES, "ScreenShots"));
              }
              Uri uri = cResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              OutputStream stream = cResolver.openOutputStream(uri);
              if (stream == null) {
                throw new IOException("Failed to get output stream.");
              }
              bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
              stream.close();
              // Only reached after a successful write, so a failed save leaves capturing on for
              // the next frame.
              stopCapture();
            }

          } catch (FileNotFoundException e) {
            UjLog.printStackTrace(e);
          } catch (IOException e) {
            UjLog.printStackTrace(e);
          }
        }
      }
    }, handler);


    // Registered on the handler so that onStop, and its cleanup, run on the looper thread.
    mediaProjection.registerCallback(new ProjectionCallback(), handler);
  }



  private class ProjectionCallback extends MediaProjection.Callback
  {

    @Override
    public void onStop()
    {
      // Cleanup runs on the looper thread and quits the looper last, which lets that thread end.
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (virtualDisplay != null)
          {
            virtualDisplay.release();
          }
          if (imageReader != null)
          {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
          }

          mediaProjection.unregisterCallback(ProjectionCallback.this);
          handler.getLooper().quit();
        }
      });
    }
  }

  /**
   * capturing is cleared first so that frames queued meanwhile are skipped. The projection stop is
   * posted to the looper thread, while finish closes the activity at once.
   */
  private void stopCapture()
  {

    capturing = false;

    handler.post(new Runnable() {
      @Override
      public void run() {
        if (mediaProjection != null) {
          mediaProjection.stop();
        }
      }
    });

    finish();
  }

  /**
   * Each row may be longer than width times pixelStride. Example: width 1080, pixelStride 4 and
   * rowStride 4352 give rowPadding 32. The bitmap is then 1088 wide, so the padded buffer fits,
   * and is then cropped to 1080 by height.
   */
  public static Bitmap image_2_bitmap(Image image, Bitmap.Config config) {
    int width = image.getWidth() ;
    int height = image.getHeight() ;
    Image.Plane[] planes = image.getPlanes() ;
    ByteBuffer buffer = planes[0].getBuffer() ;
    int pixelStride = planes[0].getPixelStride() ;
    int rowStride = planes[0].getRowStride() ;
    int rowPadding = rowStride - pixelStride * width ;
    new StringBuilder().append("pixelStride:").append(pixelStride).append(". rowStride:").append(rowStride).append(". rowPadding").append(rowPadding) ;
    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, config ) ;
    bitmap.copyPixelsFromBuffer(buffer);
    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

    return bitmap;

  }

  /**
   * Gives "Mars@" plus the local time formatted as yyyy-MM-dd_hh:mm:ss, with hours on a 12-hour
   * clock, plus ".jpg".
   */
  private String createFileName() {
    Date date = new Date();
    String timeString = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss", Locale.getDefault()).format(date);
    return  "Mars" + String.format("@%s.jpg", timeString);
  }


  /**
   * Uses the service obtained in onCreate. The system's reply comes back through onActivityResult.
   */
  public void ScreenCapture()
  {
    Intent intent = projectionManager.createScreenCaptureIntent();
    startActivityForResult(intent, captureRequestCode);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled or failed consent does nothing further here, and the activity stays open.
    if(Activity.RESULT_OK == resultCode && captureRequestCode == requestCode)
    {
      mediaProjection = projectionManager.getMediaProjection(resultCode, data);
      if(mediaProjection != null) {
        startCapture();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    projectionManager = (MediaProjectionManager ) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
  }


  @Override
  protected void onStart()
  {
    super.onStart();
    ScreenCapture();
  }
}
