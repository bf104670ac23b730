/*
 * Base for the login dialog's frames, each built from a layout named by the frame's ID. The
 * constructor stores the args and layout name, records the root FrameLayout in a shared static
 * field, and installs the back-key and touch listeners on rootView. init reinstalls the key
 * handler. onShown re-fetches the root layout, lets LoginLayoutUpdater adapt it for the SDK
 * company, then calls the subclass's showContent. The back key first dismisses an open alert
 * dialog. With ENABLE_ANOTHER_PROMO_REVIEW_RULE on, it then steps back through
 * AccountDialogManager's frames or closes. Otherwise it asks for confirmation before posting
 * message 0. A touch on the root hides the soft keyboard.
 */
package pribevan.marssdk.ujcast;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameBase;

import app.ui.AccountDialogManager;

import app.ui.LoginLayoutUpdater;

public abstract class BaseFrame extends FrameBase {
    Object[] arguments;
    String frameId;
    /**
     * This field is static; it holds the root layout of the frame most recently built or shown.
     */
    static FrameLayout rootLayout;
    /**
     * Logs every key event at error level, consumes all but key-down events, and on back moves
     * focus to the root view while leaving the event unconsumed.
     */
    protected static View.OnKeyListener rootKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            UjLog.LogErr("Key down:"+keyCode);

            // Returning true for up and other actions consumes them, so only key-down events reach
            // the back logic below.
            if(keyEvent.getAction() != KeyEvent.ACTION_DOWN) return true;

            if(keyCode == KeyEvent.KEYCODE_BACK) {
                view.getRootView().requestFocus();
            }
            return false;
        }
    };
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int key, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;

            // When backKeyEnabled is false the event is only logged and passed on unhandled.
            if(backKeyEnabled == false){
                UjLog.LogDebug("enabledBackKeyEvent:"+backKeyEnabled);
                return false;
            }

            if (key == KeyEvent.KEYCODE_BACK) {
                // An open alert dialog takes the back press first, and nothing else happens on
                // that press.
                if (UjMaterialAlertDialog.getInstance().isShowing() == true) {
                    UjMaterialAlertDialog.getInstance().dismiss();
                } else {
                    // Under this flag there is no confirmation. Back goes to the previous frame if
                    // there is one, and otherwise posts message 0 directly.
                    if(MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE) {
                        if (AccountDialogManager.getInstance().hasPreviousFrames()) {
                            UjLog.LogDebug("switch prev frame:");
                            AccountDialogManager accountDialogManager = AccountDialogManager.getInstance();
                            // printBackStack runs before goBack.
                            accountDialogManager.printBackStack();
                            AccountDialogManager.getInstance().goBack();
                        } else {
                            UjLog.LogDebug("close frame:");
                            AccountDialogManager.getInstance().postMessage(0, null);
                        }
                        return false;
                    }
                    UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            // Only the positive button posts message 0. Any other button posts
                            // nothing.
                            if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                AccountDialogManager.getInstance().postMessage(0, null);
                            }
                        }
                    };
                    String msg = UjTools.GetStringResource("closeLoginFrame");
                    UjMaterialAlertDialog.getInstance().createDefaultDialog("", msg, alertDialogEvent).show();
                }
            }
            // Back handling still returns false, so the event is not marked consumed.
            return false;
        }
    };
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the touch still reaches other handlers after the keyboard is
            // hidden.
            BaseFrame.this.hideSoftInput(v);
            return false;
        }
    };

    private void SetOnOrientationChangeListener(View.OnLayoutChangeListener listener) {
        if (listener != null) {
            this.rootView.addOnLayoutChangeListener(listener);
        }

    }

    private void SetOnTouchListener(View.OnTouchListener listener) {
        if (listener != null) {
            this.rootView.setOnTouchListener(listener);
        }

    }

    private void hideSoftInput(View v) {
        // The activity's InputMethodManager hides the keyboard for the touched view's window.
        // Focus then moves to that view.
        InputMethodManager imm = (InputMethodManager) MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.requestFocus();
    }

    public void SetOnKeyListener(View.OnKeyListener listener) {
        if (listener != null) {
            this.rootView.setOnKeyListener(listener);
        }

    }

    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View rootView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        }
    };
    private MaterialTextView versionText;

    private String versionPrefix = "ver.";

    public BaseFrame(String layoutName, Object[] args) {
        super(layoutName);
        this.arguments = args;
        // The layout name doubles as the root view's ID name. Each new frame overwrites the shared
        // static field.
        rootLayout = (FrameLayout) findView(layoutName);
        this.frameId = layoutName;
        SetOnKeyListener(this.keyListener);
        SetOnTouchListener(this.touchListener);
        setupVersionText();
    }

    @Override
    protected void onArgsReceived(Object[] args) {

    }

    protected void onCreateView() {
        setupVersionText();
    }

    @Override
    protected void onHidden() {
    }

    protected abstract void showContent();

    @Override
    protected void onShown() {
        // The field is re-read because another frame may have replaced the shared static since
        // this one was built.
        rootLayout = (FrameLayout) findView(this.frameId);
        LoginLayoutUpdater.getInstance().switchLayout(rootLayout, UjTools.GetSDKCompany(), this.frameId);
        this.showContent();
    }

    public void setupVersionText() {
        versionText = (MaterialTextView) findView("marsVersionTextView");

        // An empty version string or a layout without the version view leaves the text untouched.
        if(MarsDefine.VERSION.isEmpty() || versionText == null){
            return;
        }

        // Shows the version without its leading part.
        String[] versionParts = MarsDefine.VERSION.split("\\.", 2);

        if (versionParts.length > 1) {
            versionText.setText(String.format("%s%s", versionPrefix, versionParts[1]));
        }
    }

    @Override
    public void init(){
        super.init();
        // Reattaches this frame's back-key handler after the base initialization.
        rootView.setOnKeyListener(keyListener);
    }

    private boolean backKeyEnabled = true;


    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    protected void onRelease() {
    }
}
