/*
 * Keeps one full-screen dialog and swaps registered FrameBase screens into it by integer id,
 * creating missing ones through the subclass's createFrame. Each switch goes through switchFrame
 * on the UI thread under the plugin sync lock. That method updates a back stack of ids, marks
 * older frames hidden or destroyed, hides and releases them, and sets the dialog content to the
 * chosen frame's root view. registeredFrames, backStack and currentFrameId are the shared state,
 * and id 0 means no current frame. A main-looper handler routes messages by their what value into
 * a table of 256 callbacks.
 */
package com.pribevan.mars.core.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.plugin.PluginBase;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import message.StringArrayHolder;
import message.SystemGcHelper;

public abstract class FrameManager {

    private int currentFrameId = 0;   // current dialog frame id
    /**
     * Used as a stack: push, peekFirst and removeFirst all work at the head, so the most recently
     * left frame comes first.
     */
    private Deque backStack = null;  // queue for back to previous frame
    private Map<Integer, FrameBase> registeredFrames = null;    // registered frame map
    /**
     * Scratch list of ids that removeDestroyedFrames reuses, so entries are never removed from the
     * map while it is being iterated.
     */
    private List dismissList = null;

    private Dialog dialog;

    private Map frameCache = null;

    private Map handlerMap = null;

    public interface MessageCallback {
        void onMessage(StringArrayHolder message);
    }

    /**
     * Indexed by Message.what. Every slot starts as fallbackHandler, so what must lie between 0
     * and 255, and an unassigned code only prints a notice.
     */
    protected MessageCallback[] handlers = null;

    protected MessageCallback fallbackHandler = new MessageCallback() {
        @Override
        public void onMessage(StringArrayHolder message) {
            System.out.println("!!!None process message");
        }
    };

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread sends the
     * message.
     */
    private final FrameHandler messageHandler = new FrameHandler(Looper.getMainLooper(), this);

    public FrameManager() {
        // init data
        registeredFrames = new HashMap<Integer, FrameBase>();
        dismissList = new ArrayList();

        frameCache = new HashMap();

        handlerMap = new HashMap();
        backStack = new ArrayDeque<Integer>();

        handlers = new MessageCallback[256];
        for (int i = 0; i < 256; i++) {
            handlers[i] = fallbackHandler;
        }
    }

    /**
     * Collects destroyed ids first and removes them in a second pass, because removing from
     * registeredFrames while its entry iterator is open would throw
     * ConcurrentModificationException. Each removed frame is released. The dialog is dismissed
     * only when at least one frame was removed, and dismissing also fires the listener showFrame
     * set, which releases the frame last shown there.
     */
    private void removeDestroyedFrames() {

        Iterator iterator = registeredFrames.entrySet().iterator();

        if (registeredFrames.size() <= 0) {
            return;
        }

        if (dismissList.size() > 0) {
            dismissList.clear();
        }

        while (iterator.hasNext()) {
            Map.Entry<Integer, FrameBase> entry = (Map.Entry) iterator.next();

            if (entry != null) {
                FrameBase frame = entry.getValue();
                if (frame != null) {

                    // check if frame is destroyed
                    if (frame.isDestroyed()) {
                        dismissList.add(entry.getKey());
                    }
                }
            } else {
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");
            }

        }

        if (dismissList.size() <= 0) {
            return;
        }


        for (int i = 0; i < dismissList.size(); i++) {
            int id = (int) dismissList.get(i);
            FrameBase frame = registeredFrames.get(id);

            if (frame != null) {
                frame.release();
            }

            removeFrame(id);
        }


        dismissList.clear();
        getDialog().dismiss();
    }

    /**
     * Hides frames marked hidden or destroyed but keeps them registered; every caller runs
     * removeDestroyedFrames right after to unregister the destroyed ones.
     */
    private void hideHiddenFrames() {

        Iterator iterator = registeredFrames.entrySet().iterator();

        if (registeredFrames.size() <= 0) {
            return;
        }

        while (iterator.hasNext()) {
            Map.Entry<Integer, FrameBase> entry = (Map.Entry) iterator.next();

            if (entry != null) {

                FrameBase frame = entry.getValue();

                if (frame != null) {
                    // check if frame is hidden
                    if (frame.isHidden() || frame.isDestroyed()) {
                        frame.hide();
                    }
                }
            } else {
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");
            }

        }


    }

    /**
     * Returns null when currentFrameId is 0 or its frame has been removed.
     */
    public FrameBase getCurrentFrame() {
        return registeredFrames.get(currentFrameId);
    }

    /**
     * Called by switchFrame when no frame is registered under frameId; returning null means
     * nothing is shown.
     */
    public abstract FrameBase createFrame(int frameId, Object[] args);

    /**
     * Returns TRUE only when the back stack is non-empty and frameId is registered; otherwise it
     * does nothing and returns FALSE.
     */
    public Boolean popToFrame(Integer frameId) {
        Boolean isResult = Boolean.FALSE;

        //check if has a previous frame
        if (this.hasPreviousFrames() && this.hasFrame(frameId)) {

            while (currentFrameId != frameId) {
                goBack();
            }

            isResult = true;

        }

        return isResult;

    }

    /**
     * Reads the head id without removing it. The switch has pushToStack false, so switchFrame pops
     * the head when it matches. destroyPrevious true releases the frame being left, or, if the
     * target has to be created again, marks every non-persistent frame destroyed.
     */
    public void goBack() {
        if (backStack.isEmpty()) {
            UjLog.LogWarn("BackToPreviousFrame: frameQueue is empty.");
        } else {
            Integer id = (Integer) backStack.getFirst();
            FrameManager.this.postSwitchFrame(id, false, true, false, null);
        }
    }

    /**
     * Each frame shows itself when built, so the dialog only shows it. A Dialog keeps one dismiss
     * listener, so this replaces the previous frame's.
     */
    public void showFrame(int frameId, FrameBase frame, Object[] args) {
        if (frame != null) {
            getDialog().setContentView(frame.getRootView());
            getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    frame.release();
                }
            });
            // A new layout listener is added to the shared decor view on every call, each one
            // bound to this frame and these args.
            getDialog().getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A listener whose frame is no longer the registered one detaches itself.
                    if (registeredFrames.get(frameId) != frame) {
                        view.removeOnLayoutChangeListener(this);
                        return;
                    }
                    int orientation = view.getResources().getConfiguration().orientation;
                    // The first layout after showing, or after release reset the value to 0, only
                    // records the orientation. A later change, e.g. portrait (1) to landscape (2)
                    // while this frame is current, rebuilds the layout with the original args and
                    // puts the new root into the dialog, because showWithArgs replaces rootView.
                    if (frame.lastOrientation != 0) {
                        if (frame.lastOrientation != orientation && currentFrameId == frameId) {
                            frame.showWithArgs(args);
                            getDialog().setContentView(frame.getRootView());
                        }
                    }
                    frame.lastOrientation = orientation;
                }
            });
            // The frame is registered and made current only after the dialog is shown; a null
            // frame leaves all state unchanged.
            getDialog().show();
            WaitProgressManager.Instance().CheckCurrentProgress();

            currentFrameId = frameId;
            registeredFrames.put(frameId, frame);
        }
    }

    /**
     * Switches to the current id without pushing or destroying, which takes the registered-frame
     * path and rebuilds that frame with the new args. The shared alert dialog is recreated as
     * well.
     */
    public void recreate(Object[] args) {
        this.postSwitchFrame(this.getCurrentFrameId(), true, false, false, args);
        UjMaterialAlertDialog.getInstance().recreate();
    }

    public boolean hasFrame(int frameId) {
        return registeredFrames.containsKey(frameId);
    }

    public void removeFrame(int frameId) {
        registeredFrames.remove(frameId);
    }

    public boolean hasPreviousFrames() {
        return backStack.size() > 0 ? true : false;
    }

    public Handler getHandler() {
        return messageHandler;
    }

    public int getCurrentFrameId() {
        return currentFrameId;
    }

    /**
     * Built on first use and reused for every frame. It uses a translucent fullscreen theme and is
     * not cancelable, so back presses and outside touches do not dismiss it. The cutout mode
     * depends on the SDK level, and a black background at alpha 150 of 255 dims the screen. System
     * UI flags are copied from the activity only when the dialog is created.
     */
    public Dialog getDialog() {
        if (dialog == null) {
            dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            ColorDrawable back = null;
            back = new ColorDrawable(Color.BLACK);
            back.setAlpha(150);
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        }
        return dialog;
    }

    /**
     * Holds the manager weakly so pending messages do not keep it alive; a message arriving after
     * the manager is collected is dropped. msg.obj must be a StringArrayHolder or null.
     */
    private static class FrameHandler extends Handler {
        private final WeakReference frameRef;

        public FrameHandler(Looper looper, FrameManager frame) {
            super(looper);
            frameRef = new WeakReference(frame);
        }

        @Override
        public void handleMessage(Message msg) {
            FrameManager frame = (FrameManager) frameRef.get();
            if (frame != null) {
                StringArrayHolder data = (StringArrayHolder) msg.obj;
                frame.handlers[msg.what].onMessage(data);
            }
        }
    }

    /**
     * Clears the back stack, marks each non-persistent frame destroyed, then hides and unregisters
     * those frames; persistent frames stay registered. Errors in the hide and remove steps are
     * logged, so the background GC request and the closing MarsMain message are still sent.
     */
    public void destroy() {
        clearQueue();
        if (registeredFrames.size() > 0) {
            Iterator iterator = registeredFrames.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, FrameBase> entry = (Map.Entry) iterator.next();
                if (entry != null) {
                    FrameBase frame = entry.getValue();
                    if (frame != null) {
                        if (frame.isPersistent() == false) {
                            frame.markDestroyed();
                        }
                    }
                } else {
                    System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                }
            }
            try {
                hideHiddenFrames();
                removeDestroyedFrames();
                currentFrameId = 0;
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        }
        SystemGcHelper.runGcInBackground();
        MarsMain.Instance().SendMessage("1", "14", new String[0]);
    }

    public void clearQueue() {
        backStack.clear();
    }

    /**
     * Hides older frames and pushes the current id so goBack can return to it.
     */
    public void showFrameAsync(final int frameId) {
        postSwitchFrame(frameId, true, false, true, null);
    }

    /**
     * Activity.runOnUiThread runs the switch at once when called on the UI thread; from any other
     * thread it posts the switch and returns first. Either way the switch holds the plugin sync
     * lock, so it cannot overlap other work that holds that lock.
     */
    public void postSwitchFrame(final int frameId, final boolean hidePrevious, final boolean destroyPrevious, final boolean pushToStack, final Object[] args) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (PluginBase.Instance().GetSyncLock()) {
                    switchFrame(frameId, hidePrevious, destroyPrevious, pushToStack, args);
                }
            }
        });
    }

    /**
     * hidePrevious marks older frames hidden. destroyPrevious releases the current frame when the
     * target exists, or marks non-persistent frames destroyed when it must be created. pushToStack
     * records the current id. Example: showFrameAsync(5) from frame 3 pushes 3; a later goBack
     * switches to 3 with pushToStack false and pops 3 from the head.
     */
    private void switchFrame(int frameId, boolean hidePrevious, boolean destroyPrevious, boolean pushToStack, Object[] args) {
        // Re-applies the current SDK language on every switch, before any frame builds its views.
        int sdkLanguage = UjTools.GetSDKLanguage();
        UjTools.SetSDKLanguage(sdkLanguage, false);
        // Id 0 means no frame is showing, so it is never pushed.
        if (pushToStack && currentFrameId != 0) {
            backStack.push(currentFrameId);
        }

        if (hasFrame(frameId)) {
            // check if we can remove top element
            if (!pushToStack && backStack.isEmpty() == false && (Integer) backStack.peekFirst() == frameId) {
                backStack.removeFirst();
            }

            FrameBase previousFrame = null;

            previousFrame = registeredFrames.get(frameId);

            if (!getDialog().isShowing()) {
                getDialog().show();
                WaitProgressManager.Instance().CheckCurrentProgress();
            }

            // showWithArgs inflates a new root view, so the dialog content has to be set after it,
            // not before.
            previousFrame.show();
            previousFrame.showWithArgs(args);
            getDialog().setContentView(previousFrame.getRootView());

            // currentFrameId still holds the old id here, so this unregisters and releases the
            // frame being left.
            if (destroyPrevious && registeredFrames.containsKey(currentFrameId)) {

                FrameBase curFrame = registeredFrames.get(currentFrameId);
                if (curFrame != null) {
                    registeredFrames.remove(currentFrameId);
                    curFrame.release();
                }

            } else if (hidePrevious && registeredFrames.containsKey(currentFrameId)) {
            }

            currentFrameId = frameId;
        } else {
            // A frame that is returned to leaves the back stack even when it has to be created again.
            if (!pushToStack && backStack.isEmpty() == false && (Integer) backStack.peekFirst() == frameId) {
                backStack.removeFirst();
            }
            // destroy all previous frames if we want
            if (registeredFrames.size() > 0) {
                Iterator iterator = registeredFrames.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, FrameBase> entry = (Map.Entry) iterator.next();
                    if (entry != null) {
                        FrameBase frame = entry.getValue();
                        if (frame != null) {
                            // Non-persistent frames are destroyed only when destroyPrevious is
                            // set; in every other case hidePrevious decides whether a frame is
                            // marked hidden.
                            if ((frame.isPersistent() == false) & destroyPrevious) {
                                frame.markDestroyed();
                            } else if (hidePrevious) {
                                frame.markHidden();
                            }

                        }
                    } else {
                        System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                    }
                }
            }
            try {
                // If any frame is released, the removal step dismisses the dialog; showFrame shows
                // it again for the new frame.
                hideHiddenFrames();
                removeDestroyedFrames();

                // create new frame
                FrameBase frame = createFrame(frameId, args);

                if (frame != null) {
                    // The marks stay on the new frame, so a later switch that creates a frame
                    // hides or releases this one even if that switch passes false for both flags.
                    if (hidePrevious) {
                        frame.markHidden();
                    }
                    if (destroyPrevious) {
                        frame.markDestroyed();
                    }
                    showFrame(frameId, frame, args);
                }

            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        }
    }

    public void showFrameWithArgs(final int frameId, final Object[] args) {
        postSwitchFrame(frameId, true, false, true, args);
    }

    /**
     * With at least two ids stacked, goes back one frame and then opens frameId on top of it, so
     * frameId takes the current frame's place in the history. Otherwise it switches with
     * destroyPrevious and no push.
     */
    public void replaceFrame(Integer frameId) {
        if (backStack.size() > 1) {
            goBack();
            showFrameAsync(frameId);
        } else {
            postSwitchFrame(frameId, false, true, false, null);
        }
    }

    /**
     * Logs ids from the head, the most recently pushed, down to the oldest.
     */
    public void printBackStack() {
        UjLog.LogErr("!!!!! [PrintCurrentPreviousFrames]");
        UjLog.LogErr("!!!!! ===================");
        Object[] frameIds = backStack.toArray();
        for (Object frameId : frameIds) {
            UjLog.LogErr("!!!!! " + frameId.toString());
        }
        UjLog.LogErr("!!!!! ===================");
    }

    /**
     * Rebuilds every registered frame's views with its last args, then puts the current frame's
     * new root into the dialog, because each rebuild replaced the old root.
     */
    protected void refreshFrames() {
        if (registeredFrames.size() > 0) {
            Iterator iterator = registeredFrames.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, FrameBase> entry = (Map.Entry) iterator.next();
                if (entry != null) {
                    FrameBase frame = entry.getValue();
                    if (frame != null) {
                        frame.showWithArgs(frame.getPendingArgs());
                    }
                } else {
                    System.out.println("!!!Update frame error, _registerFrame has null data.");
                }
            }
        }
        SystemGcHelper.runGcInBackground();
        if (this.getCurrentFrame() != null) {
            getDialog().setContentView(this.getCurrentFrame().getRootView());
        }

    }
}
