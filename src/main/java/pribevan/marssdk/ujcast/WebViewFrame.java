/*
 * Base for a frame that hosts a WebView in the account dialog. onCreateView runs setupWebView,
 * which finds the "webview" view and registers this frame's page-finished listener in the static
 * BackKeyHolder slot to toggle the navigation buttons. It also attaches the back-key handler to
 * the root and the web view and makes the navigation back button walk web history and then
 * previous frames. applyLayout adds a layout listener that sets the initial scale from the view
 * size and DPI, and closes or rebuilds the frame on rotation. onShown delegates to showWebContent.
 * onRelease clears the shared slot only if it still holds this frame's listener.
 */
package pribevan.marssdk.ujcast;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;

import app.ui.AccountDialogManager;

import app.webview2.BackKeyHolder;

public abstract class WebViewFrame extends FrameBase {
    /**
     * The design size is the reference for calculateScale: its aspect ratio and height set the
     * scale.
     */
    protected int designWidth = 1600;
    protected int designHeight = 900;
    public String title;
    /**
     * The constructor sets this to true, and confirming the close dialog sets it to true again.
     */
    public boolean closeConfirmed = false;
    protected WebView webView = null;
    protected ImageButton backButton = null;
    protected String currentUrl = "";
    protected String initialUrl = "";
    String frameId;
    Object[] arguments;
    private BackKeyHolder.BackKeyListener ownPageFinishedListener = null;
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int key, KeyEvent event) {
            // Consumes every non-down event, so each back press is handled once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            if (key == KeyEvent.KEYCODE_BACK) {
                if (UjMaterialAlertDialog.getInstance().isShowing() == true) {
                    UjMaterialAlertDialog.getInstance().dismiss();
                } else {
                    if(MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE) {
                        // Under this flag, back first steps through web history, then previous
                        // frames, and only then posts message 0, all without confirmation.
                        if(webView.canGoBack()) {
                            webView.goBack();
                        }
                        else {
                            if(AccountDialogManager.getInstance().hasPreviousFrames()) {
                                AccountDialogManager.getInstance().goBack();
                            }
                            else {
                                AccountDialogManager.getInstance().postMessage(0, null);
                            }
                        }
                        return false;
                    }
                    UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            if (buttonType != UjMaterialAlertDialog.ButtonType.Positive) return;

                            // The flag is set before the close message is posted.
                            closeConfirmed = true;
                            AccountDialogManager.getInstance().postMessage(0, null);
                        }
                    };
                    String msg = UjTools.GetStringResource("closeWebview");
                    UjMaterialAlertDialog.getInstance().createDefaultDialog("", msg, alertDialogEvent).show();

                }
                // Back presses that dismiss a dialog or open the confirmation are consumed. The
                // flag branch above returns false instead.
                return true;
            }
            return false;
        }
    };
    /**
     * Uses the shorter side, so portrait and landscape give the same scale. Example: a 1920x1080
     * view with an environment DPI equal to the default gives ratio 1.2 and 1.2*100*1.778*1 - 12 ≈
     * 201.3, so the scale is 201.
     */
    private int calculateScale(int width, int height) {
        float defaultRatio = (float) this.designWidth / this.designHeight;


        float dpi = (float) UjTools.GetEnvironmentDPI() / (float) MarsDefine.DEFAULT_ENVIRONMENT_DPI;
        int temp = width > height ? height : width;
        float ratio = (float) temp / this.designHeight;

        return (int) (ratio * 100.0F * defaultRatio * dpi - 10.0F * ratio);
    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View rootView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = rootView.getWidth();
            int height = rootView.getHeight();
            // The scale is set on every layout pass, before the first-layout check below.
            WebViewFrame.this.webView.setInitialScale(WebViewFrame.this.calculateScale(width, height));
            // All-zero old bounds mean the first layout, which has nothing to compare for
            // rotation.
            if (oldBottom == 0 && oldLeft == 0 && oldRight == 0 && oldTop == 0)
                return;

            // Swapped bounds mean the screen was rotated.
            if (bottom == oldRight && right == oldBottom) {
                // The progress indicator is dismissed first. The dialog is then closed, or it
                // steps back, and if the current frame ID is then nonzero that frame is recreated
                // with this frame's arguments.
                WaitProgressManager.Instance().Dismiss(0);
                if (!AccountDialogManager.getInstance().hasPreviousFrames()) {
                    AccountDialogManager.getInstance().postMessage(0, null);
                } else {
                    AccountDialogManager.getInstance().goBack();
                    if (AccountDialogManager.getInstance().getCurrentFrameId() != 0) {
                        AccountDialogManager.getInstance().recreate(WebViewFrame.this.arguments);
                    }
                }
            }
        }
    };

    /**
     * Attaches the scale and rotation listener to the root view, once the web view is set up.
     */
    protected void applyLayout() {
        // With no rootView no listener is added, so scaling and rotation handling never run. The
        // listener uses webView, so it must be attached after setupWebView, and each call adds it
        // again.
        if (this.rootView != null) {
            this.rootView.addOnLayoutChangeListener(this.layoutChangeListener);
        }
    }

    /**
     * The handler goes on both views, so back presses reach it whether the root or the web view
     * receives them.
     */
    private void SetOnKeyListener(View.OnKeyListener listener) {
        if (listener != null) {
            if (null != this.rootView) {
                this.rootView.setOnKeyListener(listener);
            } else {
                UjLog.LogErr("Couldn't set key listener to a null webview");
            }

            if (null != this.webView) {
                this.webView.setOnKeyListener(listener);
            }
        }
    }

    public WebViewFrame(String layoutName, Object[] args) {
        super(layoutName);
        this.arguments = args;
        // Overrides the field's false initializer.
        this.closeConfirmed = true;
        this.frameId = layoutName;
    }

    private void setupWebView() {
        this.webView = (WebView) findView("webview");

        // The chained assignment also keeps a private reference, so onRelease can tell whether the
        // shared slot still holds this frame's listener.
        BackKeyHolder.pageFinishedListener = this.ownPageFinishedListener = new BackKeyHolder.BackKeyListener() {
            @Override
            public void onPageLoaded() {
                // Buttons show when web history exists and hide only when there is no history and
                // no previous frame. Otherwise their visibility stays as it was.
                if (null != webView && webView.canGoBack()) {
                    setNavButtonsVisibility(View.VISIBLE);
                } else if (null != webView && !webView.canGoBack() && !AccountDialogManager.getInstance().hasPreviousFrames()) {
                    setNavButtonsVisibility(View.INVISIBLE);
                }
            }
        };

        SetOnKeyListener(this.keyListener);
        setNavigationBackButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onButtonClick() {
                super.onButtonClick();
                // With no web history and no previous frame, the button does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (AccountDialogManager.getInstance().hasPreviousFrames()) {
                    AccountDialogManager.getInstance().goBack();
                }
            }
        });
    }

    @Override
    protected void onArgsReceived(Object[] args) {

    }

    protected WebView findWebView() {
        // Also reassigns the webView field, so later handlers use the view found here.
        return this.webView = (WebView) findView("webview");
    }

    protected void onCreateView() {
        this.setupWebView();
    }

    protected String getFrameId() {
        return this.frameId;
    }

    @Override
    protected void onHidden() {
    }

    protected abstract void showWebContent();

    @Override
    protected void onShown() {
        this.showWebContent();
    }

    /**
     * Returning false lets the manager destroy the frame when it closes.
     */
    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    protected void onRelease() {
        // Example: frame A registers, then frame B overwrites the slot. Releasing A leaves B's
        // listener in place.
        if (BackKeyHolder.pageFinishedListener == this.ownPageFinishedListener) {
            BackKeyHolder.pageFinishedListener = null;
        }
        this.ownPageFinishedListener = null;
    }
}
