/*
 * Shows the password-change form for a mail account. A send tap checks the address and both the
 * current and the new password, marks every failing field with its own error text, and only when
 * all three pass calls LoginMgr.ModifyMobileMailAccountPassword with the lower-cased address and
 * both passwords as typed. onCreateView reruns on showContent and onArgsReceived, refetching the
 * three fields and the button and rebinding the listener; the args are never read.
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
 * Mobile-mail password change (ViewDefine.FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD), for a
 * logged-in player.
 */
public class MobileMailModifyView extends BaseFrame {
    private TextInputLayout mailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout newPasswordLayout;
    private MaterialButton sendButton;

    public MobileMailModifyView(Object[] args) {
        super("login_input_email_modifypassword", args);
        // sendClickListener is assigned by this point, because field initializers run before the
        // constructor body.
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

        setTitle(UjTools.GetStringResource("title_change_pwd"));

        mailLayout = (TextInputLayout) findView("inputFieldLayoutMail");
        passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");
        newPasswordLayout = (TextInputLayout) findView("inputFieldLayoutNewPassword");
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
            String newPassword = newPasswordLayout.getEditText().getText().toString();

            // The same checks as MobileMailPlatform.ModifyEmailAccountPassword, shown on the fields.
            mailLayout.setError(UjTools.IsEmailAddress(mail) ? null : UjTools.GetStringResource("MailFormatError"));
            passwordLayout.setError(UjTools.CheckPasswordFormat(password) ? null : UjTools.GetStringResource("PasswordFormatError"));
            // The new password has its own error text but the same format rule as the current one;
            // nothing here compares the two, so an unchanged password still goes to the server.
            newPasswordLayout.setError(UjTools.CheckPasswordFormat(newPassword) ? null : UjTools.GetStringResource("NewPasswordFormatError"));
            // All three errors are set before this test, so a tap with a bad address and a bad new
            // password shows both at once.
            if (mailLayout.getError() != null || passwordLayout.getError() != null || newPasswordLayout.getError() != null)
                return;

            LoginMgr.Instance().ModifyMobileMailAccountPassword(mail.toLowerCase(Locale.ROOT), password, newPassword);
        }
    });
}
