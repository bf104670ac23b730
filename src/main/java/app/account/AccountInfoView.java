/*
 * Shows the quick-login account screen: the player ID, the one-click password either masked or in
 * plain text, and a start button that sends the login's access token, session and pass key and
 * then moves the login flow on. The constructor looks up the views, wires the listeners, sets the
 * title and calls show(). Later, showContent matches the label sizes and draws the password. The
 * passwordVisible flag is shared by the toggle button and updatePasswordText, and every redraw of
 * the password goes through that method. A separate screenshot path checks storage permissions on
 * the UI thread before it captures the screen.
 */
package app.account;

import android.Manifest;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

import app.login.reply.HashedAccountLogin;
import app.ui.AccountDialogManager;
import pribevan.marssdk.ujcast.BaseFrame;

public class AccountInfoView extends BaseFrame {

    /**
     * Starts false, so the first draw in showContent is masked; each tap of the toggle button
     * flips it, and it is never reset while this object lives.
     */
    private boolean passwordVisible = false;
    private final MaterialButton passwordVisibilityButton;
    private final MaterialButton startButton;
    private final MaterialTextView accountText;
    private final MaterialTextView warnText;
    private final MaterialTextView passwordText;

    public AccountInfoView(Object[] params) {
        super("view_account_info", params);

        // Only the first parameter is read, through toString; it is kept as text and set back to
        // null in onRelease.
        if (params != null && params.length > 0) {
            accountId = params[0].toString();
        }
        accountText = (MaterialTextView) findView("accountValue");
        passwordText = (MaterialTextView) findView("passwordValue");
        warnText = (MaterialTextView) findView("textWarnMsg");
        startButton = (MaterialButton) findView("btnStartGame");
        passwordVisibilityButton = (MaterialButton) findView("passwordVisibilityButton");

        // The warning stays visible only while the account is bound to no platform. INVISIBLE
        // keeps the view's space in the layout, so the rows below do not move.
        if (LoginMgr.Instance().IsBindAnyPlatform())
            warnText.setVisibility(View.INVISIBLE);
        startButton.setOnClickListener(startGameListener);
        // The order matters: the flag flips first and the text is redrawn from the new value. The
        // icon is then swapped to show the opposite action: visibility_off while the password is
        // shown, visibility while it is masked.
        passwordVisibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                updatePasswordText();
                passwordVisibilityButton.setIcon(UjTools.GetImageResource(passwordVisible ? "ic_baseline_visibility_off_24" : "ic_baseline_visibility_24"));
            }
        });

        accountText.setText(LoginMgr.Instance().GetPlayerID());

        setNavButtonsVisibility(View.INVISIBLE);
        setExitVisibility(View.INVISIBLE);

        setTitle(UjTools.GetStringResource("main_quick_login"));
        show();
    }

    /**
     * Reads the password from the login manager on every call instead of keeping a copy. When
     * masked, one ● is added per character, so the mask still shows the length: an 8-character
     * password is drawn as eight dots.
     */
    private void updatePasswordText() {
        if (passwordVisible)
            passwordText.setText(LoginMgr.Instance().GetOneClickPassword());
        else {
            String stars = LoginMgr.Instance().GetOneClickPassword();
            String extra = "";
            for (int i = 0; i < stars.length(); i++) {
                extra += "●";
            }
            passwordText.setText(extra);
        }
    }

    String accountId = null;

    /**
     * Wrapped by the base frame's throttleClick before it is attached to the start button in the
     * constructor.
     */
    View.OnClickListener startGameListener = throttleClick(new View.OnClickListener() {
        public void onClick(View v) {
            // The three values go out in a fixed order (access token, login session, pass key)
            // under message "1", "1", so the receiver depends on that order.
            MarsMain.Instance().SendMessage("1", "1", new String[] {
                    LoginMgr.Instance().GetAccessToken(),
                    LoginMgr.Instance().GetLoginSession(),
                    LoginMgr.Instance().GetPassKey()  });

            UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
            // If a post-login action is pending, the dialog manager steps back one frame, but only
            // if it has earlier frames, and then the action runs. With no action, message 0 is
            // posted, which is the same message ReadmeView's closePanel posts.
            if(LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
                if(AccountDialogManager.getInstance().hasPreviousFrames())
                    AccountDialogManager.getInstance().goBack();

                HashedAccountLogin.runPostLoginAction();
            }
            else
                AccountDialogManager.getInstance().postMessage(0, null);
        }
    });

    View.OnClickListener screenshotListener = throttleClick(new View.OnClickListener() {
        public void onClick(View v) {

            // With ENABLE_EXTERNAL_STORAGES off, an empty permission array is passed on in place
            // of the two storage permissions.
            String[] permissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ? new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE } : new String[] {};

            checkPermissionsAndCapture(permissions);
        }
    });

    /**
     * All of the work is posted to the activity's UI thread because every branch may show a dialog
     * or a toast. Below Android 6.0 (API 23), where permissions are not requested at run time, or
     * when CheckPermissions passes, it captures at once and shows the warning toast. Otherwise an
     * explanation dialog comes first, and only its positive button starts the real request. The
     * request's callbacks capture on confirm, only log on cancel, and on denial offer a dialog
     * whose positive button opens the permission settings.
     */
    public void checkPermissionsAndCapture(String[] perm) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionManager.Instance().CheckPermissions(perm)) {
                    UjTools.Screenshot("", false);
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    return;
                }

                // The callbacks are built up front so that the dialog handler below can hand them
                // to RequestPermissions.
                PermissionManager.PermissionRequestCallbacks cbs = new PermissionManager.PermissionRequestCallbacks() {
                    public void OnCancel(String[] perms) {
                        UjLog.LogInfo("permission request OnCancel");
                    }

                    public void OnConfirm(String[] perms) {
                        UjLog.LogInfo("permission request OnConfirm");
                        UjTools.Screenshot("", false);
                        UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    }

                    public void OnDenied(String[] perms) {
                        UjMaterialAlertDialog.AlertDialogEvent handler = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType btn) {
                                if(btn == UjMaterialAlertDialog.ButtonType.Positive)
                                    PermissionManager.Instance().OpenPermissionSetting();
                            }
                        };

                        String tips = UjTools.GetStringResource("gotopermissionsetting");

                        UjMaterialAlertDialog.getInstance().createPermissionDialog(tips, handler).show();
                    }
                };

                if (PermissionManager.Instance().CheckPermissions(perm)) {
                    UjTools.Screenshot("", false);
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                }
                else {
                    UjMaterialAlertDialog.AlertDialogEvent handler = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType btn) {
                            if(btn == UjMaterialAlertDialog.ButtonType.Positive) {
                                PermissionManager.Instance().RequestPermissions(perm, cbs, true);
                            }
                        }
                    };

                    String tips_need = UjTools.GetStringResource("needpermission");

                    UjMaterialAlertDialog.getInstance().createPermissionDialog(tips_need, handler).show();
                }
            }
        });
    }

    @Override
    public void showContent()
    {
        // getTextSize returns pixels, so COMPLEX_UNIT_PX is needed. Passing the value with the
        // default sp unit would scale it a second time and the labels would not match the account
        // text.
        float textSize = accountText.getTextSize();
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((MaterialTextView) findView("accountTitle")).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ((MaterialTextView) findView("passwordTitle")).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The static flag is cleared each time this content is shown, before the password is
        // drawn.
        LoginMgr.ShowSuccessFrame = false;
        // Draws the password according to the current flag, which means masked the first time.
        updatePasswordText();
    }

    @Override
    protected void onArgsReceived(Object[] params) {}

    @Override
    public void onHidden() {}

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Only accountId is cleared here; the password flag and the view references keep their values.
     */
    @Override
    public void onRelease(){
        accountId = null;
    }
}
