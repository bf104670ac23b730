/*
 * Central hub for the login UI. It builds frames from numeric tags and routes string-array
 * messages to three handlers. The constructor stores those handlers in slots 0 to 2 of the
 * handlers array inherited from FrameManager. Senders wrap their strings in a StringArrayHolder
 * and post them through getHandler(). The hub can also show the delete-account and restore-account
 * dialogs, each driven by a helper that is told when its dialog closes.
 */
package app.login.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.BaseFrame;
import com.pribevan.mars.core.view.FrameManager;
import com.pribevan.mars.view.frame.login.ResetPasswordView;
import com.pribevan.mars.view.frame.login.TermsView;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;
import com.pribevan.mars.view.frame.login.VerifyPhoneView;

import app.view.ReconfirmAgreementView;
import app.message.ClientSettingsMessage;
import app.message.ExtraInfoMessage;
import app.message.ServerConfigMessage;
import app.view.AccountLoginView;
import app.view.AccountManagementView;
import app.view.BindingAccountView;
import app.view.ChangePasswordView;
import app.view.FanPageView;
import giftcode2.GiftCodeDialog;
import app.view.LoginMainView;
import app.view.PhoneVerifyMessage;
import app.view.UserCenterView;
import app.view.WebViewPage;
import app.login.dialog.DeleteAccountDialogHelper;
import app.login.dialog.RestoreAccountDialogHelper;

import message.StringArrayHolder;

/**
 * Shared as one lazily created instance, so the handlers and frames it manages belong to that
 * single object.
 */
public class LoginMessageHub extends FrameManager {

    private static LoginMessageHub instance;

    /**
     * Handler in slot 0: any message it receives tears the hub down through destroy(), and the
     * message content is ignored.
     */
    FrameManager.Handler newAccountHandler = new FrameManager.Handler() {
        @Override
        public void handle(StringArrayHolder message) {
            LoginMessageHub.this.destroy();
        }
    };

    /**
     * Handler in slot 1: any message it receives calls refreshFrames(), and the payload is
     * ignored.
     */
    FrameManager.Handler tryAccountHandler = new FrameManager.Handler() {
        @Override
        public void handle(StringArrayHolder message) {
            LoginMessageHub.this.refreshFrames();
        }
    };

    /**
     * Assigned in the constructor, not at declaration. It fills slot 2 with a handler that ignores
     * every message.
     */
    Handler emptyHandler;


    public static LoginMessageHub getInstance() {
        if (instance == null)
            instance = new LoginMessageHub();
        return instance;
    }

    /**
     * Field initializers run before this body, so newAccountHandler and tryAccountHandler are
     * already non-null when stored. The inherited handlers array must hold at least three entries,
     * or these writes throw ArrayIndexOutOfBoundsException.
     */
    public LoginMessageHub() {
        // 製作 EmptyHandler，留一個空格給父類別
        emptyHandler = new Handler() {
            @Override
            public void handle(StringArrayHolder message) {

            }
        };

        // Handler 集合
        handlers[0] = newAccountHandler;

        handlers[1] = tryAccountHandler;

        handlers[2] = emptyHandler;

    }

    /**
     * Wraps tag in a StringArrayHolder and queues it with what as the message code. Delivery
     * happens later on the handler's thread, not inside this call.
     */
    public void sendMessage(int what, String[] tag) {
        StringArrayHolder message = new StringArrayHolder(tag);
        getHandler().obtainMessage(what, message).sendToTarget();
    }

    // 創造 Frame View
    @Override
    public BaseFrame createFrame(int tag, Object[] params) {
        // Stays null for any tag without a case, so callers receive null for unknown tags.
        BaseFrame frame = null;
        // Each tag maps to exactly one view class, and params is passed through unchanged. For
        // example, tag 119 builds a LoginMainView from the same params array.
        switch (tag){
            case 122:
                frame = new AccountManagementView(params);
                break;
            case 121:
                frame = new BindingAccountView(params);
                break;
            case 119:
                frame = new LoginMainView(params);
                break;
            case 999:
                frame = new VerifyCodeFrameView(params);
                break;
            case 114:
                frame = new AccountLoginView(params);
                break;
            case 120:
                frame = new ChangePasswordView(params);
                break;
            case 123:
                frame = new ResetPasswordView(params);
                break;
            case 127:
                frame = new TermsView(params);
                break;
            case 111:
                frame = new UserCenterView(params);
                break;
            case 128:
                frame = new VerifyPhoneView(params);
                break;
            case 129:
                frame = new ReconfirmAgreementView(params);
                break;
            case 110:
                frame = new WebViewPage(params);
                break;
            case 115:
                frame = new PhoneVerifyMessage(params);
                break;
            case 124:
                frame = new FanPageView(params);
                break;
            case 126:
                frame = new ServerConfigMessage(params);
                break;
            case 4:
                frame = new ExtraInfoMessage(params);
                break;
            case 109:
                frame = new GiftCodeDialog(params);
                break;
            case 125:
                frame = new ClientSettingsMessage(params);
                break;
            }
        return frame;
    }


    /**
     * Unlike showRestoreAccountDialog, this method does not post itself to the UI thread, so
     * callers must already be on it to build and show the dialog.
     */
    public void showDeleteAccountDialog() {
        // 獲取當前的上下文
        Context context = com.pribevan.mars.core.MarsMain.Instance().GetContext();

        // 建立AlertDialog
        MaterialAlertDialogBuilder mBuilder = UjTools.CreateMarsAlertDialogBuilder();

        // 使用佈局資源
        int dialogLayoutResId = UjTools.GetResourceId("layout", "delete_acc_custom_dialog");

        // 設定佈局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied. The dialog frame then sizes the view.
        final View dialogView = inflater.inflate(dialogLayoutResId, null);
        // The view is attached before show(), so the helper created just afterwards can reach
        // controls that are already part of the visible dialog.
        mBuilder.setView(dialogView);

        // 顯示Dialog
        final AlertDialog dialog = mBuilder.show();

        // 初始化控件
        DeleteAccountDialogHelper deleteAccDialogHelper = new DeleteAccountDialogHelper(dialog,  dialogView);

        // 設置 dialog dismiss 監聽器
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Forwards every dismissal to the helper, whether the dialog is closed by a
                // button, the back key or an outside tap.
                deleteAccDialogHelper.dismiss();
            }
        });
    }


    /**
     * Wraps the whole build in runOnUiThread, so it can be called from any thread. If the caller
     * is already on the UI thread, Activity runs the code at once.
     */
    public void showRestoreAccountDialog() {
        // 確保更新 UI 的代碼運行在 UI 線程上
        com.pribevan.mars.core.MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 獲取當前的上下文
                android.content.Context context = com.pribevan.mars.core.MarsMain.Instance().GetContext();

                // 建立AlertDialog
                MaterialAlertDialogBuilder mBuilder = UjTools.CreateMarsAlertDialogBuilder();

                // 獲取布局資源ID
                int dialogLayoutResId = com.pribevan.mars.core.common.utils.UjTools.GetResourceId("layout", "restore_acc_custom_view");

                // 設定布局
                android.view.LayoutInflater inflater = android.view.LayoutInflater.from(context);
                // Same null-parent inflation as the delete dialog, so the dialog decides the
                // layout size.
                final android.view.View dialogView = inflater.inflate(dialogLayoutResId, null);
                mBuilder.setView(dialogView);

                // 顯示Dialog
                final androidx.appcompat.app.AlertDialog dialog = mBuilder.show();

                // 初始化控件
                RestoreAccountDialogHelper refreshDialogHelper = new RestoreAccountDialogHelper(dialog,  dialogView);

                // 設置 dialog dismiss 監聽器
                dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(android.content.DialogInterface dialogInterface) {
                        // Runs the helper's dismiss for every kind of close, which keeps its
                        // lifetime matched to the dialog's.
                        refreshDialogHelper.dismiss();
                    }
                });
            }
        });
    }
}
