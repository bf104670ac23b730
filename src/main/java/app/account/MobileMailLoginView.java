/*
 * Shows the mail login form, filled in with an account passed in args[0]. A login tap validates
 * the address and password, marks the failing fields, and only when both pass calls
 * LoginMgr.LoginByMobileMailAccount with the lower-cased address. The account field carries that
 * value across rebuilds: the constructor and onArgsReceived update it through readAccount before
 * onCreateView copies it into the mail field.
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
 * Mobile-mail login (ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN). args[0], when given, is the
 * mail account to fill in.
 */
public class MobileMailLoginView extends BaseFrame {
    /**
     * Starts empty, so with no args each rebuild clears the mail field instead of filling it.
     */
    private String account = "";
    private TextInputLayout mailLayout;
    private TextInputLayout passwordLayout;
    private MaterialButton loginButton;

    public MobileMailLoginView(Object[] args) {
        super("login_input_email_login", args);
        // Read before show() so the first onCreateView already has the account to fill in.
        readAccount(args);
        show();
    }

    private void readAccount(Object[] args) {
        // Null args, an empty array or a null first element leave the current account unchanged,
        // so later args without an account keep the earlier one; any other object is used through
        // toString.
        if (args != null && args.length > 0 && args[0] != null) {
            account = args[0].toString();
        }
    }

    @Override
    protected void showContent() {
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] args) {
        readAccount(args);
        onCreateView();
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();

        setTitle(UjTools.GetStringResource("title_mail_login"));

        mailLayout = (TextInputLayout) findView("inputFieldLayoutMail");
        passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");
        loginButton = (MaterialButton) findView("loginButton");

        // Every rebuild replaces whatever the user had typed in the mail field with account.
        mailLayout.getEditText().setText(account);
        loginButton.setOnClickListener(loginClickListener);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    private final View.OnClickListener loginClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mail = mailLayout.getEditText().getText().toString();
            String password = passwordLayout.getEditText().getText().toString();

            // The same checks as MobileMailPlatform.LoginEmailAccount, shown on the fields.
            mailLayout.setError(UjTools.IsEmailAddress(mail) ? null : UjTools.GetStringResource("MailFormatError"));
            passwordLayout.setError(UjTools.CheckPasswordFormat(password) ? null : UjTools.GetStringResource("PasswordFormatError"));
            if (mailLayout.getError() != null || passwordLayout.getError() != null)
                return;

            LoginMgr.Instance().LoginByMobileMailAccount(mail.toLowerCase(Locale.ROOT), password);
        }
    });
}
