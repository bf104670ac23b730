/*
 * Builds account-related frames on demand from a frame id, relays string-array messages through
 * the inherited handler, and shows two Material dialogs, one for deleting and one for restoring an
 * account. The constructor fills the inherited handlers array with three callbacks: slot 0 calls
 * destroy(), slot 1 calls refreshFrames(), and slot 2 ignores its message. postMessage supplies
 * the message code and the wrapped payload. Each dialog follows the same order: inflate a layout
 * looked up by name, show it, wrap the shown dialog and its view in a controller, then call the
 * controller's onDestroy when the dialog is dismissed.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.core.view.FrameManager;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.frame.login.EmailVerifyFrame;
import com.pribevan.mars.view.frame.login.EmailVerifyFrameView;
import com.pribevan.mars.view.frame.login.PhoneVerifyFrame;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import app.account.AccountBindingView;
import app.account.AccountInfoView;
import app.account.AccountLoginView;
import app.account.AccountManagementView;
import app.account.ChangePasswordScreen;
import app.account.FanPageScreen;
import app.account.LoginMainScreen;
import app.account.MobileMailCreateView;
import app.account.MobileMailForgotView;
import app.account.MobileMailLoginView;
import app.account.MobileMailModifyView;
import app.account.ReadmeView;
import app.account.UserCenterView;
import app.account.WebViewScreen;
import app.frame.ExtraFrameView;
import webview.EmbeddedWebView;
import webview.SimpleWebView;
import webview.WebBillingView;

import account.DeleteAccountView;
import account.RestoreAccountView;
import message.StringArrayHolder;

public class AccountDialogManager extends FrameManager {
    /**
     * Shared instance, created on the first getInstance call and never reset in this class.
     */
    private static AccountDialogManager instance;
    /**
     * Slot 0 handler: ignores the payload and calls destroy() on this manager.
     */
    FrameManager.MessageCallback onNewAccountCallback = new FrameManager.MessageCallback() {
        @Override
        public void onMessage(StringArrayHolder data) {
            destroy();
        }
    };
    /**
     * Slot 1 handler: ignores the payload and calls refreshFrames().
     */
    FrameManager.MessageCallback onTryCallback = new FrameManager.MessageCallback() {
        @Override
        public void onMessage(StringArrayHolder data) {
            refreshFrames();
        }
    };
    /**
     * Slot 2 handler: accepts a message and does nothing with it.
     */
    FrameManager.MessageCallback emptyCallback = new FrameManager.MessageCallback() {
        @Override
        public void onMessage(StringArrayHolder data) {

        }
    };

    /**
     * Field initializers run before this body, so all three callbacks are non-null when stored;
     * the inherited handlers array must hold at least three entries or an
     * ArrayIndexOutOfBoundsException is thrown here.
     */
    public AccountDialogManager() {
        handlers[0] = onNewAccountCallback;
        handlers[1] = onTryCallback;
        handlers[2] = emptyCallback;
    }

    /**
     * Returns the shared instance and creates it on first use; the constructor stays public, so
     * instances built directly are separate from this one.
     */
    public static AccountDialogManager getInstance() {
        if (instance == null) {
            instance = new AccountDialogManager();
        }
        return instance;
    }

    /**
     * Wraps data in a StringArrayHolder, attaches it as the message object under code what, and
     * queues it on the handler from getHandler(); sendToTarget returns at once, so the callback
     * runs later on that handler's thread rather than inside this call.
     */
    public void postMessage(int what, String[] data) {
        StringArrayHolder stringArrayHolder = new StringArrayHolder(data);
        Message msg = getHandler().obtainMessage(what, stringArrayHolder);
        msg.sendToTarget();
    }

    /**
     * Each case passes args unchanged to a new frame; the ViewDefine ids must be compile-time
     * constants that differ from each other and from the literal 4, or this switch will not
     * compile. Unknown ids return null, so callers must check the result.
     */
    @Override
    public FrameBase createFrame(int frameId, Object[] args) {
        FrameBase frame;
        switch (frameId) {
            case ViewDefine.FRAME_ID_VERIFY_CODE_VIEW:
                frame = new VerifyCodeFrameView(args);
                break;
            case ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_CREATE:
                frame = new MobileMailCreateView(args);
                break;
            case ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN:
                frame = new MobileMailLoginView(args);
                break;
            case ViewDefine.FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD:
                frame = new MobileMailForgotView(args);
                break;
            case ViewDefine.FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD:
                frame = new MobileMailModifyView(args);
                break;
            case ViewDefine.FRAME_ID_LOGIN_MAIN:
                frame = new LoginMainScreen(args);
                break;
            case ViewDefine.FRAME_ID_LOGIN_SUCCESS:
                frame = new AccountInfoView(args);
                break;
            case ViewDefine.FRAME_ID_USER_CENTER:
                frame = new UserCenterView(args);
                break;
            case ViewDefine.FRAME_ID_MOBILE_PHONE_VERTIFY:
                frame = new PhoneVerifyFrame(args);
                break;
            case ViewDefine.FRAME_ID_MOJOY_EMAIL_VERIFY:
                frame = new EmailVerifyFrame(args);
                break;
            case ViewDefine.FRAME_ID_LOGIN_INPUT:
                frame = new AccountLoginView(args);
                break;
            case ViewDefine.FRAME_ID_README:
                frame = new ReadmeView(args);
                break;
            case ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD:
                frame = new ChangePasswordScreen(args);
                break;
            case ViewDefine.FRAME_ID_OPEN_URL:
                frame = new WebViewScreen(args);
                break;
            case ViewDefine.FRAME_ID_ACCOUNT_MANGEMENT:
                frame = new AccountManagementView(args);
                break;
            case ViewDefine.FRAME_ID_ACCOUNT_BINDING:
                frame = new AccountBindingView(args);
                break;
            case ViewDefine.FRAME_ID_FAN_PAGE:
                frame = new FanPageScreen(args);
                break;
            case ViewDefine.FRAME_ID_SIWA_WEB_VIEW:
                frame = new EmbeddedWebView(args);
                break;
            case ViewDefine.FRAME_ID_TWITTER_LOGIN_WEB_VIEW:
                frame = new SimpleWebView(args);
                break;
            case ViewDefine.FRAME_ID_EMAIL_VERIFY:
                frame = new EmailVerifyFrameView(args);
                break;
            case ViewDefine.FRAME_ID_GIFT_CODE:
                frame = new ExtraFrameView(args);
                break;
            case 4:
                frame = new WebBillingView(args);
                break;
            default:
                frame = null;
        }
        return frame;
    }

    /**
     * Runs directly on the calling thread, unlike showRestoreAccountDialog, so callers need to be
     * on the UI thread.
     */
    public void showDeleteAccountDialog() {
        Context context = MarsMain.Instance().GetContext();
        MaterialAlertDialogBuilder builder = UjTools.CreateMarsAlertDialogBuilder();
        // The view is inflated with no parent, so it stays unattached until builder.setView hands
        // it to the dialog.
        final int dialogLayoutId = UjTools.GetResourceId("layout", "delete_acc_custom_dialog");
        View view = LayoutInflater.from(context).inflate(dialogLayoutId, null);
        builder.setView(view);
        // The controller is built after show(), so it receives a dialog that is already on screen.
        AlertDialog alertDialog = builder.show();
        DeleteAccountView deleteAccountDialogController = new DeleteAccountView(alertDialog, view);
        // A cancel also ends in a dismiss, so the controller's onDestroy runs however the dialog
        // closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deleteAccountDialogController.onDestroy();
            }
        });
    }

    /**
     * Same steps as the delete dialog, but wrapped in a Runnable and handed to runOnUiThread, so
     * it can be called from any thread.
     */
    public void showRestoreAccountDialog() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Context context = MarsMain.Instance().GetContext();
                MaterialAlertDialogBuilder builder = UjTools.CreateMarsAlertDialogBuilder();
                final int dialogLayoutId = UjTools.GetResourceId("layout", "restore_acc_custom_view");
                View view = LayoutInflater.from(context).inflate(dialogLayoutId, null);
                builder.setView(view);
                AlertDialog alertDialog = builder.show();
                RestoreAccountView restoreAccountDialogController = new RestoreAccountView(alertDialog, view);
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restoreAccountDialogController.onDestroy();
                    }
                });
            }
        };
        // runOnUiThread runs r immediately when already on the UI thread and otherwise queues it,
        // so the dialog may appear after this method returns.
        MarsMain.Instance().GetActivity().runOnUiThread(r);
    }
}
