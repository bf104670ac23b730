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
        FrameBase frame;
        switch (frameId) {
            case 999:
                frame = new VerifyCodeFrameView(args);
                break;
            case 101:
                frame = new MobileMailCreateView(args);
                break;
            case 102:
                frame = new MobileMailLoginView(args);
                break;
            case 103:
                frame = new MobileMailForgotView(args);
                break;
            case 105:
                frame = new MobileMailModifyView(args);
                break;
            case 109:
                frame = new LoginMainScreen(args);
                break;
            case 110:
                frame = new AccountInfoView(args);
                break;
            case 111:
                frame = new UserCenterView(args);
                break;
            case 123:
                frame = new PhoneVerifyFrame(args);
                break;
            case 128:
                frame = new EmailVerifyFrame(args);
                break;
            case 114:
                frame = new AccountLoginView(args);
                break;
            case 115:
                frame = new ReadmeView(args);
                break;
            case 119:
                frame = new ChangePasswordScreen(args);
                break;
            case 120:
                frame = new WebViewScreen(args);
                break;
            case 121:
                frame = new AccountManagementView(args);
                break;
            case 122:
                frame = new AccountBindingView(args);
                break;
            case 124:
                frame = new FanPageScreen(args);
                break;
            case 125:
                frame = new EmbeddedWebView(args);
                break;
            case 126:
                frame = new SimpleWebView(args);
                break;
            case 127:
                frame = new EmailVerifyFrameView(args);
                break;
            case 129:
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
