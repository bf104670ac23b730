/*
 * Base for a screen that inflates a named layout resource into its own root view. It offers
 * helpers to look up child views by resource name, throttle clicks, tint pressed image buttons and
 * wire the back and exit navigation. The constructor and reloadLayout run the same steps in the
 * same order: inflate, find the navigation views, tag the navigation images, run init, then set up
 * navigation. showWithArgs rebuilds the whole view tree, so anything holding the old root view has
 * to call getRootView again. Subclasses supply the lifecycle hooks, and FrameManager reads the
 * state set by markHidden and markDestroyed to decide which frames to hide or release.
 */
package com.pribevan.mars.core.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;

import app.smile.SmileBuilder;
import app.ui.AccountDialogManager;

public abstract class FrameBase {

    /**
     * Null before loadLayout runs and after release; findView, show and hide check for null and
     * return or log instead of touching it.
     */
    protected View rootView = null;

    public interface Slot {
    }

    /**
     * init rebuilds this as 256 entries that all point at the one shared emptySlot instance.
     */
    protected Slot[] slots;
    protected Slot emptySlot = new Slot() {
    };

    /**
     * Starts as OPEN; markHidden and markDestroyed move it to HIDE or DESTROY, and no method in
     * this class sets it back to OPEN.
     */
    private ViewDefineBase.FRAME_FLAG frameState = ViewDefineBase.FRAME_FLAG.OPEN;

    protected MaterialTextView titleText;
    private ImageView iconView;

    /**
     * Semi-transparent black (alpha 119 of 255); applied with SRC_ATOP, it darkens only the pixels
     * the pressed image actually draws.
     */
    public final int pressedColor = Color.argb(119, 0, 0, 0);

    /**
     * Every listener made by throttleClick and throttleItemClick shares this lock and
     * lastClickTime, so one accepted click suppresses clicks on all of them until clickIntervalMs
     * has passed.
     */
    protected final Object clickLock = new Object();
    protected long clickIntervalMs = 1000;
    protected long lastClickTime = 0;

    /**
     * Orientation last recorded by FrameManager's layout listener; 0 means not yet recorded, so
     * the next layout pass only stores a value and never triggers a rebuild.
     */
    public int lastOrientation = 0;

    public String layoutName = "";
    private View navBackView;
    private View navExitView;
    private AppCompatImageView navBackImage;
    private AppCompatImageView navExitImage;

    /**
     * Args from the latest showWithArgs, kept so refreshFrames can rebuild the frame with the same
     * arguments.
     */
    private Object[] pendingArgs = null;

    /**
     * Bounds of the button in parent coordinates, captured on ACTION_DOWN; later events are tested
     * against them to tell whether the finger is still over the button.
     */
    private Rect pressBounds;

    /**
     * init is overridable and is called from here, so a subclass override runs before that
     * subclass's own field initializers and constructor body.
     */
    public FrameBase(String layoutName) {
        loadLayout(layoutName);
        navBackImage = (AppCompatImageView) findView("navigationBackImage");
        navExitImage = (AppCompatImageView) findView("navigationExitImage");
        navBackView = findView("navigationBackView");
        navExitView = findView("navigationExitView");
        // The tags mark which image belongs to the back button and which to the exit button; a
        // layout may lack either image, hence the null checks.
        if (navBackImage != null) navBackImage.setTag(NavigationButtonOnTouchListener.ButtonType.Back);
        if (navExitImage != null) navExitImage.setTag(NavigationButtonOnTouchListener.ButtonType.Exit);
        init();
        setupNavigation();
    }

    /**
     * The name is stored first so reloadLayout can inflate the same layout again. Inflating with a
     * null parent drops the root element's layout_ attributes; the view is placed later, e.g.
     * through Dialog.setContentView.
     */
    private void loadLayout(String layoutName) {
        if (MarsMain.Instance().LayoutInflater() == null) {
            UjLog.LogErr("!!!!! LayoutInflater is null");
        }
        this.layoutName = layoutName;
        int layoutID = UjTools.GetResourceId("layout", layoutName);
        rootView = MarsMain.Instance().LayoutInflater().inflate(layoutID, null);
    }

    /**
     * Replaces rootView with a fresh inflation and reruns the constructor's setup, so all state
     * held in the old views is lost and init resets the slots.
     */
    private void reloadLayout() {
        loadLayout(layoutName);
        navBackImage = (AppCompatImageView) findView("navigationBackImage");
        navExitImage = (AppCompatImageView) findView("navigationExitImage");
        navBackView = findView("navigationBackView");
        navExitView = findView("navigationExitView");
        if (navBackImage != null) navBackImage.setTag(NavigationButtonOnTouchListener.ButtonType.Back);
        if (navExitImage != null) navExitImage.setTag(NavigationButtonOnTouchListener.ButtonType.Exit);
        init();
        setupNavigation();
    }

    public View getRootView() {
        return rootView;
    }

    public abstract boolean isPersistent();

    /**
     * Wraps a listener so it fires only when more than clickIntervalMs has passed since the last
     * accepted click. With 1000 ms, clicks at 5000, 5800 and 6001 ms run, are dropped and run; a
     * click at exactly 6000 would be dropped because the test is strictly greater.
     */
    public View.OnClickListener throttleClick(View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (clickLock) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime > lastClickTime + clickIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        listener.onClick(v);
                    }
                }
            }
        };
    }

    /**
     * Gives an ImageButton a pressed look: it darkens on down, re-tints or clears as the finger
     * moves in or out of the press bounds, and on up clears the tint and calls callback only for a
     * release inside. The view must be an ImageButton or the cast fails. It returns true only when
     * the callback accepts an in-bounds release; every other event returns false, so the view's
     * own handling continues.
     */
    public View.OnTouchListener createTouchListener(final Handler.Callback callback) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ImageButton imageButton = (ImageButton) view;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressBounds = new Rect(
                            view.getLeft(),
                            view.getTop(),
                            view.getRight(),
                            view.getBottom());
                    tint(imageButton.getDrawable(), pressedColor);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearTint(imageButton.getDrawable());
                    // Event coordinates are relative to the view, so adding getLeft and getTop
                    // converts them to the parent coordinates pressBounds was taken in.
                    if (pressBounds.contains(
                            view.getLeft() + (int) event.getX(),
                            view.getTop() + (int) event.getY())) {
                        if (callback.handleMessage(null)) return true;
                    } else {
                        pressBounds = null;
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!pressBounds.contains(
                            view.getLeft() + (int) event.getX(),
                            view.getTop() + (int) event.getY())) {
                        clearTint(imageButton.getDrawable());
                    } else {
                        tint(imageButton.getDrawable(), pressedColor);
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    clearTint(imageButton.getDrawable());
                }
                return false;
            }
        };
    }

    /**
     * Unchecked cast: T is inferred from the assignment target, so a wrong type surfaces as a
     * ClassCastException in the caller. An id with no matching view yields null.
     */
    public <T extends View> T findView(String name) {
        return (T) findView("id", name);
    }

    /**
     * type is the resource type name, such as "id". Once rootView is gone, for example after
     * release, this returns null without a lookup.
     */
    public View findView(String type, String name) {
        if (rootView == null) {
            System.out.println("GetComponent [" + name + "] is null.");
            return null;
        } else {
            int resID = UjTools.GetResourceId(type, name);
            return rootView.findViewById(resID);
        }
    }

    /**
     * Uses the same gate and timestamp as throttleClick, so a list item click and a button click
     * less than clickIntervalMs apart suppress each other.
     */
    public UJRViewAdapterBase.OnItemClickListener throttleItemClick(UJRViewAdapterBase.OnItemClickListener listener) {
        return new UJRViewAdapterBase.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, UJRViewHolder holder, int position) {
                synchronized (clickLock) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime > lastClickTime + clickIntervalMs) {
                        lastClickTime = System.currentTimeMillis();
                        listener.onItemClick(itemView, holder, position);
                    }
                }
            }
        };
    }

    /**
     * onRelease runs first so subclasses can still reach their views. Afterwards findView returns
     * null, and lastOrientation is reset so a later layout pass records the orientation afresh
     * instead of rebuilding.
     */
    public void release() {
        onRelease();
        slots = null;
        emptySlot = null;
        rootView = null;
        lastOrientation = 0;
    }

    protected abstract void onRelease();

    protected abstract void onArgsReceived(Object[] args);

    /**
     * Affects only the title and icon views init found; a view missing from the layout is skipped.
     */
    protected void setTitleVisibility(int visibility) {
        if (titleText != null) {
            titleText.setVisibility(visibility);
        }
        if (iconView != null) {
            iconView.setVisibility(visibility);
        }
    }

    /**
     * invalidateSelf asks for a redraw so that adding or removing the filter shows at once.
     */
    public void clearTint(Drawable drawable) {
        drawable.clearColorFilter();
        drawable.invalidateSelf();
    }

    public void tint(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        drawable.invalidateSelf();
    }

    /**
     * A missing id makes findView return null; the resulting NullPointerException is caught and
     * logged, so setup goes on without that button.
     */
    protected void setButtonClickListener(String id, View.OnClickListener listener) {
        try {
            Button button = (Button) findView(id);
            button.setOnClickListener(listener);
        } catch (NullPointerException e) {
            UjLog.LogErr(e.getMessage());
        }
    }

    /**
     * With withIcon, SmileBuilder places a fixed image resource before the text in one styled
     * value. Without a title view the call does nothing.
     */
    protected void setTitleText(String string, boolean withIcon) {
        if (titleText == null) return;
        if (withIcon) {
            Drawable img = UjTools.GetImageResource("butn_03_24x24");
            SmileBuilder builder = new SmileBuilder();
            builder.addSmile(img).addText(string);
            titleText.setText(builder.getBuilder());
        } else {
            titleText.setText(string);
        }
    }

    protected void setTitle(String string) {
        setTitleText(string, false);
    }

    protected abstract void onShown();

    protected abstract void onHidden();

    protected boolean isDestroyed() {
        return frameState == ViewDefineBase.FRAME_FLAG.DESTROY;
    }

    protected boolean isHidden() {
        return frameState == ViewDefineBase.FRAME_FLAG.HIDE;
    }

    /**
     * Runs from the constructor and on every reload. emptySlot is recreated if release cleared it,
     * then all 256 slots are reset to it, discarding any slots filled earlier.
     */
    public void init() {
        UjLog.LogDebug("FrameBase - Init");

        if (emptySlot == null) {
            emptySlot = new Slot() {
            };
        }
        slots = new Slot[256];
        for (int i = 0; i < 256; ++i) {
            slots[i] = emptySlot;
        }

        // The transparent background lets the dialog's dimmed window show through, and the root
        // view takes focus.
        rootView.setBackgroundColor(0x00000000);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        titleText = (MaterialTextView) findView("textTitleBar");
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
        }
        iconView = (ImageView) findView("imgUJIcon");
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
        }
    }

    protected void setIconVisibility(int visibility) {
        if (iconView != null) {
            iconView.setVisibility(visibility);
        }
    }

    /**
     * args are stored before the reload so getPendingArgs already returns them while init runs.
     * onArgsReceived runs only after the new views exist.
     */
    public void showWithArgs(Object[] args) {
        pendingArgs = args;
        reloadLayout();
        onArgsReceived(args);
    }

    public Object[] getPendingArgs() {
        return pendingArgs;
    }

    protected void markDestroyed() {
        frameState = ViewDefineBase.FRAME_FLAG.DESTROY;
    }

    protected void markHidden() {
        frameState = ViewDefineBase.FRAME_FLAG.HIDE;
    }

    /**
     * Focus is requested again because the root may have lost it while hidden. onShown runs only
     * when a root view exists.
     */
    public void show() {
        if (rootView == null) {
            UjLog.LogErr("View visible fail - _view is null");
        } else {
            rootView.setVisibility(View.VISIBLE);
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();

            onShown();
        }
    }

    /**
     * GONE takes the root out of layout. onHidden is skipped once the view has been released.
     */
    public void hide() {
        if (rootView == null) {
            UjLog.LogErr("View hide fail - _view is null");
        } else {
            rootView.setVisibility(View.GONE);
            onHidden();
        }
    }

    /**
     * Sets both the touch area and its image, since a layout may have either one without the
     * other.
     */
    protected void setNavButtonsVisibility(int visibility) {
        if (navBackView != null) {
            navBackView.setVisibility(visibility);
        }
        if (navBackImage != null) {
            navBackImage.setVisibility(visibility);
        }
    }

    protected void setExitVisibility(int visibility) {
        if (navExitView != null) {
            navExitView.setVisibility(visibility);
        }
        if (navExitImage != null) {
            navExitImage.setVisibility(visibility);
        }
    }

    /**
     * The listener receives the image even if it is null. Nothing is attached when the layout has
     * no back touch area.
     */
    protected void setNavigationBackButtonListener(NavigationButtonOnTouchListener listener) {
        if (navBackView != null) {
            listener.setImageView(navBackImage);
            navBackView.setOnTouchListener(listener);
        }
    }

    protected void setNavigationExitButtonListener(NavigationButtonOnTouchListener listener) {
        if (navExitView != null) {
            listener.setImageView(navExitImage);
            navExitView.setOnTouchListener(listener);
        }
    }

    /**
     * The back button is wired only if AccountDialogManager has previous frames when this runs,
     * and the check repeats at click time because that stack may have emptied since. Otherwise the
     * back controls become INVISIBLE, which keeps their space in the layout. Exit posts message 0
     * with no payload to AccountDialogManager.
     */
    protected void setupNavigation() {
        if (AccountDialogManager.getInstance().hasPreviousFrames()) {
            setNavigationBackButtonListener(new NavigationButtonOnTouchListener() {
                @Override
                public void onButtonClick() {
                    super.onButtonClick();
                    if (AccountDialogManager.getInstance().hasPreviousFrames()) {
                        AccountDialogManager.getInstance().goBack();
                    }
                }
            });
        } else {
            setNavButtonsVisibility(View.INVISIBLE);
        }

        setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onButtonClick() {
                super.onButtonClick();
                AccountDialogManager.getInstance().postMessage(0, null);
            }
        });
    }
}
