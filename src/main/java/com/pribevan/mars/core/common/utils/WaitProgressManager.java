/*
 * Shows a full-screen blocking wait overlay for nested operations and hides it once every show is
 * matched by a Dismiss, or when a safety timeout passes. Each show runs on the UI thread: it
 * pushes its caller onto callStack, sets the message, blocks touches on the activity window and
 * re-arms a safety task that calls dismissAll after the request timeout. Dismiss pops one entry,
 * and when the stack empties it schedules a delayed dismissAll. Two identical dialogs are kept so
 * CheckCurrentProgress can swap the one showing for the other. Destroying the activity tears down
 * the dialogs, timers and stack.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.net.NetworkDefineBase;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import monitor.ActivityLifecycleTracker;
import monitor.MarsActivityCallbacks;

public class WaitProgressManager implements MarsActivityCallbacks {

    private static WaitProgressManager instance;

    public static WaitProgressManager Instance() {
        if (instance == null) {
            instance = new WaitProgressManager();
        }
        return instance;
    }

    /**
     * Two identical overlays, each with its own message view; the code shows one only when the
     * other is hidden or is being dismissed.
     */
    private Dialog progressDialog;
    private Dialog backupDialog;
    private String progressMessage;
    private TextView messageView;
    private TextView backupMessageView;
    private UjSimpleLog log;
    /**
     * Runs both timers. dismissAll and activity destruction shut it down and set it to null, and
     * the next show or timer creates it again.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Started when the stack empties; safeDismissTask is the timeout that every show re-arms.
     */
    private ScheduledFuture delayedDismissTask;
    private ScheduledFuture safeDismissTask;
    /**
     * Holds one entry per show not yet matched by a Dismiss, either the caller's Class.method or
     * unknown; its size decides when the overlay goes away.
     */
    private final ArrayList callStack;


    WaitProgressManager() {
        progressMessage = "";
        progressDialog = null;
        messageView = null;
        scheduler = null;
        delayedDismissTask = null;
        safeDismissTask = null;
        backupDialog = null;
        backupMessageView = null;
        callStack = new ArrayList<>();
        log = new UjSimpleLog("MARS-WaitProgress");
        log.LogDebug("WaitProgress create");
        // Views and dialogs are built on the UI thread. When the constructor runs on another
        // thread this work is queued, so the dialog fields stay null until it runs.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = createProgressView();
                messageView = (TextView) view.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
                progressDialog = createDialog(view);

                View backupView = createProgressView();
                backupMessageView = (TextView) backupView.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
                backupDialog = createDialog(backupView);
            }
        });
        this.scheduler = Executors.newScheduledThreadPool(2);
        // Registers this object for the activity callbacks handled in onActivityDestroyed.
        ActivityLifecycleTracker.getInstance().addListener(this);
    }

    private Dialog createDialog(View view) {
        Dialog dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        // -1 is MATCH_PARENT for width and height, so the overlay fills the screen.
        dialog.getWindow().setLayout(-1, -1);
        // An alpha of 204 out of 255 gives a black backdrop at 80 percent opacity.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(204, 0, 0, 0)));
        dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        // Flag 8 is FLAG_NOT_FOCUSABLE, so the overlay window does not take focus; this code never
        // clears it.
        dialog.getWindow().setFlags(8, 8);
        // Cutout mode 3 (ALWAYS) is used from API 35 and mode 1 (SHORT_EDGES) from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = 3;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
        }
        return dialog;
    }

    public void CheckCurrentProgress() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.LogDebug("CheckCurrentProgress");
                // A null scheduler means dismissAll or activity destruction has run, so no overlay
                // session is active and nothing is swapped.
                if(scheduler == null){
                    return;
                }
                // Whichever overlay is showing is closed and the other is shown with the same
                // text, so a new window replaces the old one; if neither is showing, nothing
                // happens.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    backupDialog.show();
                    log.LogDebug("CheckCurrentProgress -- show dialog backup");
                } else
                {
                    if(backupDialog.isShowing()){
                        backupDialog.dismiss();
                        progressDialog.show();
                        log.LogDebug("CheckCurrentProgress -- show dialog");
                    }
                }
            }
        });
    }

    public void ShowProgressWithMessage(final String inMessage) {
        // When the caller is already on the UI thread, runOnUiThread runs the lambda at once, and
        // the caller lookup below depends on that.
        MarsMain.Instance().GetActivity().runOnUiThread( () -> showProgressMessage(inMessage));
    }

    private void showProgressMessage(String inMessage)
    {
        // Record the caller of ShowProgressWithMessage, or "unknown" when it is not on the stack
        StackTraceElement[] stack_ = Thread.currentThread().getStackTrace();
        // Scans from the top of the stack for the ShowProgressWithMessage frame, and the next
        // frame down is its caller. That frame is present only when ShowProgressWithMessage ran on
        // the UI thread; a call posted from another thread finds none and pushes unknown.
        for (int i = 0; ; i++) {
            if(i >= stack_.length)
            {
                log.LogDebug("ShowProgressWithMessage -- from -- unknown");
                callStack.add("unknown");
                break;
            }
            if(stack_[i].getMethodName().equals("ShowProgressWithMessage"))
            {
                int nextIndex = i+1;
                String from = stack_[nextIndex].getClassName()+"."+stack_[nextIndex].getMethodName();
                log.LogDebug("Show Progress With Message"  + " -- from -- " + from);
                callStack.add(from);
                break;
            }
        }
        progressMessage = inMessage;
        log.LogDebug("Show Progress With Message: " + progressMessage);
        // Each show restarts the safety timeout, so the overlay closes at the latest one timeout
        // after the last show, even when Dismiss calls are missing.
        this.setSafeDelayDismissEnabled(true);
        // A new show cancels any pending delayed dismiss, so the overlay stays up for the new
        // operation.
        if ((this.delayedDismissTask != null) && (!this.delayedDismissTask.isDone())) {
            this.delayedDismissTask.cancel(true);
        }
        this.delayedDismissTask = null;
        if (this.scheduler == null) {
            this.scheduler = Executors.newScheduledThreadPool(2);
        }
        // Flag 16 is FLAG_NOT_TOUCHABLE on the activity window, so the window receives no touches
        // while the overlay is up; dismissAll clears it.
        MarsMain.Instance().GetActivity().getWindow().setFlags(16, 16);
        if (messageView != null) {
            messageView.setText(progressMessage);
        }
        if (backupMessageView != null) {
            backupMessageView.setText(progressMessage);
        }
        // Only the primary overlay is shown, and only when neither is up; a nested show just
        // updates the text.
        if ((!progressDialog.isShowing()) && (!backupDialog.isShowing())) {
            progressDialog.show();
            log.LogDebug("ShowProgressWithMessage -- show dialog ");
        }
    }

    /**
     * false cancels the safety task; true replaces any earlier one with a new task that fires
     * after NETWORK_UJMSDK_REQUEST_TIMEOUT milliseconds.
     */
    private void setSafeDelayDismissEnabled(boolean isEnabled) {
        if (!isEnabled) {
            if ((this.safeDismissTask != null) && (!this.safeDismissTask.isDone())) {
                this.safeDismissTask.cancel(true);
            }
        } else {
            if (this.scheduler == null) {
                this.scheduler = Executors.newScheduledThreadPool(2);
            }
            if (this.safeDismissTask != null) {
                this.safeDismissTask.cancel(true);
            }
            this.log.LogDebug("EnableSafeDelayDismiss -- " + NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT);
            this.safeDismissTask = scheduleDelayDismiss(NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT);
        }
    }

    /**
     * Runs on the caller's thread, with no hop to the UI thread. A Dismiss on an empty stack is
     * only logged. Popping to a stack that is still non-empty cancels any pending delayed dismiss,
     * so the overlay stays.
     */
    public void Dismiss(int delayDismissMillis) {
        if (callStack.size() == 0) {
            this.log.LogDebug("Dismiss -- stack is empty,  return");
        } else {
            this.log.LogDebug("Dismiss -- remove -- " + callStack.get(callStack.size() - 1));
            callStack.remove(callStack.size() - 1);
            if (callStack.size() > 0) {
                if ((this.delayedDismissTask != null) && (!this.delayedDismissTask.isDone())) {
                    this.delayedDismissTask.cancel(true);
                }
            } else {
                // The last Dismiss stops the safety timer and leaves the closing to the delayed
                // timer.
                this.setSafeDelayDismissEnabled(false);
                // The delay is clamped to the range from 500 ms to the request timeout: Dismiss(0)
                // waits 500 ms, and Dismiss(800) waits 800 ms when the timeout is larger.
                if (delayDismissMillis < 500) {
                    delayDismissMillis = 500;
                } else if (delayDismissMillis > NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT) {
                    delayDismissMillis = NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT;
                }
                this.log.LogDebug("schedule delay dismiss -- " + delayDismissMillis);
                this.delayedDismissTask = scheduleDelayDismiss(delayDismissMillis);
            }
            this.log.LogDebug("call stack list count = " + this.callStack.size());
        }
    }

    private View createProgressView() {
        int layoutId = UjTools.GetResourceId("layout", "uj_wait_dialog");
        View view = MarsMain.Instance().LayoutInflater().inflate(layoutId, null);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        return view;
    }

    /**
     * Both timers are scheduled here, with the delay in milliseconds.
     */
    private ScheduledFuture scheduleDelayDismiss(int delay) {
        if (this.scheduler == null) {
            this.scheduler = Executors.newScheduledThreadPool(2);
        }

        this.log.LogDebug("schedule delay dismiss -- add --" + delay);
        // The one-slot array lets the task compare its own future with the fields; it is filled
        // once schedule returns.
        final ScheduledFuture[] task = new ScheduledFuture[1];
        task[0] = this.scheduler.schedule(new Runnable() {
            public void run() {
                WaitProgressManager.this.log.LogDebug("run delay dismiss -- " + delay);
                // Runs on the UI thread, as the shows do; a show that came first has re-armed or
                // cancelled this task, and then the overlay stays.
                MarsMain.Instance().GetActivity().runOnUiThread(() -> {
                    if (task[0] == safeDismissTask || task[0] == delayedDismissTask) {
                        WaitProgressManager.Instance().dismissAll();
                    }
                });
            }
        }, delay, TimeUnit.MILLISECONDS);
        return task[0];
    }

    /**
     * Runs on the UI thread. It empties the whole stack whatever its depth, and it shuts down the
     * scheduler, so the next show creates a new one.
     */
    private void dismissAll() {
        if (this.scheduler != null) {
            this.scheduler.shutdown();
            this.scheduler = null;
        }
        // Entries still here had no matching Dismiss, as after a timeout, and each one is logged
        // as a warning.
        for (int i = 0; i < this.callStack.size(); i++) {
            this.log.LogWarn("pop " + (String) this.callStack.get(i));
        }
        this.callStack.clear();
        // This already runs on the UI thread, so runOnUiThread executes it at once.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                MarsMain.Instance().GetActivity().getWindow().clearFlags(16);
            }
        });
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }
        if ((this.backupDialog != null) && (this.backupDialog.isShowing())) {
            this.backupDialog.dismiss();
        }
    }


    /**
     * Stops everything without going through dismissAll: it closes both overlays, shuts down the
     * scheduler, cancels both timers and empties the stack. The dialog objects are kept, so a
     * later show reuses them.
     */
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        UjLog.LogWarn("SdkInitActivityDestroyed -- WaitProgress");
        this.log.LogDebug("onActivityDestroy -- WaitProgress");
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
            {
                this.progressDialog.dismiss();
                this.log.LogDebug("dismiss dialog ");
            }
            if ((this.backupDialog != null) && (this.backupDialog.isShowing()))
            {
                this.backupDialog.dismiss();
                this.log.LogDebug("dismiss dialog backup ");
            }
            if (this.scheduler != null)
            {
                this.log.LogDebug("shutdown scheduler ");
                this.scheduler.shutdown();
                this.scheduler = null;
            }
            // Cancels timers that are still queued, so none of them calls dismissAll after this
            // teardown.
            if ((this.delayedDismissTask != null) && (!this.delayedDismissTask.isDone())) {
                this.delayedDismissTask.cancel(true);
            }
            if ((this.safeDismissTask != null) && (!this.safeDismissTask.isDone())) {
                this.safeDismissTask.cancel(true);
            }
            this.callStack.clear();
    }
}
