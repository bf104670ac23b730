/*
 * Shows the forgotten-password form. A send tap checks only the mail address, shows the format
 * error on the field when it fails, and otherwise passes the lower-cased address to
 * LoginMgr.ForgotMobileMailAccountPassword. Each showContent or onArgsReceived reruns
 * onCreateView, which refetches the field and button and rebinds the listener; the args are not
 * read.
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
 * Forgotten mobile-mail password (ViewDefine.FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD): the
 * server mails a new password.
 */
public class MobileMailForgotView extends BaseFrame {
    private TextInputLayout mailLayout;
    private MaterialButton sendButton;

    public MobileMailForgotView(Object[] args) {
        super("login_input_email_forgot", args);
        // The constructor body runs after sendClickListener is assigned, so anything reached from
        // show() sees a non-null listener.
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

        setTitle(UjTools.GetStringResource("title_mail_forgot"));

        mailLayout = (TextInputLayout) findView("inputFieldLayoutMail");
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

            // The same check as MobileMailPlatform.ForgotEmailAccountPassword, shown on the field.
            mailLayout.setError(UjTools.IsEmailAddress(mail) ? null : UjTools.GetStringResource("MailFormatError"));
            // getError is non-null exactly when the check above failed, because setError(null)
            // clears it; a valid address also wipes an error left from an earlier tap.
            if (mailLayout.getError() != null)
                return;

            LoginMgr.Instance().ForgotMobileMailAccountPassword(mail.toLowerCase(Locale.ROOT));
        }
    });
}
