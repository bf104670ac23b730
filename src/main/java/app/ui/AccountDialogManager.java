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
    private static AccountDialogManager instance;
    FrameManager.MessageCallback onNewAccountCallback = new FrameManager.MessageCallback() {
        @Override
        public void onMessage(StringArrayHolder data) {
            destroy();
        }
    };
    FrameManager.MessageCallback onTryCallback = new FrameManager.MessageCallback() {
        @Override
        public void onMessage(StringArrayHolder data) {
            refreshFrames();
        }
    };
    FrameManager.MessageCallback emptyCallback = new FrameManager.MessageCallback() {
        @Override
        public void onMessage(StringArrayHolder data) {

        }
    };

    public AccountDialogManager() {
        handlers[0] = onNewAccountCallback;
        handlers[1] = onTryCallback;
        handlers[2] = emptyCallback;
    }

    public static AccountDialogManager getInstance() {
        if (instance == null) {
            instance = new AccountDialogManager();
        }
        return instance;
    }

    public void postMessage(int what, String[] data) {
        StringArrayHolder stringArrayHolder = new StringArrayHolder(data);
        Message msg = getHandler().obtainMessage(what, stringArrayHolder);
        msg.sendToTarget();
    }

    @Override
    public FrameBase createFrame(int frameId, Object[] args) {
        FrameBase _frame;
        switch (frameId) {
            case 999:
                _frame = new VerifyCodeFrameView(args);
                break;
            case 101:
                _frame = new MobileMailCreateView(args);
                break;
            case 102:
                _frame = new MobileMailLoginView(args);
                break;
            case 103:
                _frame = new MobileMailForgotView(args);
                break;
            case 105:
                _frame = new MobileMailModifyView(args);
                break;
            case 109:
                _frame = new LoginMainScreen(args);
                break;
            case 110:
                _frame = new AccountInfoView(args);
                break;
            case 111:
                _frame = new UserCenterView(args);
                break;
            case 123:
                _frame = new PhoneVerifyFrame(args);
                break;
            case 128:
                _frame = new EmailVerifyFrame(args);
                break;
            case 114:
                _frame = new AccountLoginView(args);
                break;
            case 115:
                _frame = new ReadmeView(args);
                break;
            case 119:
                _frame = new ChangePasswordScreen(args);
                break;
            case 120:
                _frame = new WebViewScreen(args);
                break;
            case 121:
                _frame = new AccountManagementView(args);
                break;
            case 122:
                _frame = new AccountBindingView(args);
                break;
            case 124:
                _frame = new FanPageScreen(args);
                break;
            case 125:
                _frame = new EmbeddedWebView(args);
                break;
            case 126:
                _frame = new SimpleWebView(args);
                break;
            case 127:
                _frame = new EmailVerifyFrameView(args);
                break;
            case 129:
                _frame = new ExtraFrameView(args);
                break;
            case 4:
                _frame = new WebBillingView(args);
                break;
            default:
                _frame = null;
        }
        return _frame;
    }

    public void showDeleteAccountDialog() {
        Context context = MarsMain.Instance().GetContext();
        MaterialAlertDialogBuilder builder = UjTools.CreateMarsAlertDialogBuilder();
        final int dialogLayoutId = UjTools.GetResourceId("layout", "delete_acc_custom_dialog");
        View view = LayoutInflater.from(context).inflate(dialogLayoutId, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.show();
        DeleteAccountView deleteAccountDialogController = new DeleteAccountView(alertDialog, view);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deleteAccountDialogController.onDestroy();
            }
        });
    }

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
        MarsMain.Instance().GetActivity().runOnUiThread(r);
    }
}
