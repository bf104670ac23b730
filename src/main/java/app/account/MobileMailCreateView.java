/*
 * Shows the mail-account creation form. On a send tap it checks the address and password, marks
 * each field that fails with its error text, and only when both pass calls
 * LoginMgr.CreateMobileMailAccount. showContent and onArgsReceived both rerun onCreateView, which
 * looks the fields up again and rebinds the listener, so the fields follow the current layout.
 */
package app.account;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

import pribevan.marssdk.ujcast.BaseFrame;

import java.util.Locale;

/**
 * Mobile-mail account creation (ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_CREATE).
 */
public class MobileMailCreateView extends BaseFrame {
    private TextInputLayout mailLayout;
    private TextInputLayout passwordLayout;
    private MaterialButton sendButton;

    public MobileMailCreateView(Object[] args) {
        super("login_input_email_create", args);
        // Runs in the constructor body, after the field initializers, so sendClickListener is
        // already assigned by the time anything reached from show() reads it.
        show();
    }

    @Override
    protected void showContent() {
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] args) {
        onCreateView();
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();

        setTitle(UjTools.GetStringResource("title_mail_create"));

        mailLayout = (TextInputLayout) findView("inputFieldLayoutMail");
        passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");
        sendButton = (MaterialButton) findView("sendButton");

        sendButton.setOnClickListener(sendClickListener);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    private final View.OnClickListener sendClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mail = mailLayout.getEditText().getText().toString();
            String password = passwordLayout.getEditText().getText().toString();

            // The same checks as MobileMailPlatform.CreateEmailAccount, shown on the fields.
            mailLayout.setError(UjTools.IsEmailAddress(mail) ? null : UjTools.GetStringResource("MailFormatError"));
            // Both fields are set before the test below, so one tap shows every problem at once
            // instead of stopping at the first.
            passwordLayout.setError(UjTools.CheckPasswordFormat(password) ? null : UjTools.GetStringResource("PasswordFormatError"));
            if (mailLayout.getError() != null || passwordLayout.getError() != null)
                return;

            LoginMgr.Instance().CreateMobileMailAccount(mail.toLowerCase(Locale.ROOT), password);
        }
    });
}
