/*
 * Shows a player ID and password login form and sends valid input to
 * LoginMgr.LoginByPlayerIDWithPassword. onCreateView runs from both showContent and
 * onArgsReceived. It looks up the fields, sets autofill hints on API 26 and above, and attaches
 * watchers that clear a field's error after each edit. The login button checks both fields and
 * marks every failing one before it stops. The back button goes back through AccountDialogManager
 * when LoginMgr has info for login, and otherwise opens the account login panel.
 */
package app.account;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.ui.AccountDialogManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Objects;

import pribevan.marssdk.ujcast.BaseFrame;

public class AccountLoginView extends BaseFrame {
    private TextInputLayout accountLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText accountInput;
    private TextInputEditText passwordInput;
    private MaterialButton loginButton;

    public AccountLoginView(Object[] args) {
        super("view_account_login", args);
        show();
    }

    @Override
    public void showContent() {
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] args) {
        onCreateView();
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    protected void onCreateView() {
        super.onCreateView();

        setTitle(UjTools.GetStringResource("title_acc_login"));

        accountLayout = (TextInputLayout) findView("inputFieldLayoutAccount");
        passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");
        accountInput = (TextInputEditText) findView("inputFieldAccount");
        passwordInput = (TextInputEditText) findView("inputFieldPassword");
        loginButton = (MaterialButton) findView("loginButton");

        // Autofill hints need Android O or later, so older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            accountInput.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
            passwordInput.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        }

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error left by a failed attempt, so the message disappears as
                // soon as the user types.
                accountLayout.setError(null);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password field clears its own error in the same way, independent of the
                // account field.
                passwordLayout.setError(null);
            }
        });

        // Both click listeners are wrapped in throttleClick, so repeated taps do not start several
        // logins.
        loginButton.setOnClickListener(loginClickListener);
        setButtonClickListener("_rootBtnBack", backClickListener);
    }

    @Override
    public boolean isPersistent() {
        // Returning false lets the manager destroy this frame when a switch destroys the previous
        // frames; a plain switch only hides it.
        return false;
    }

    View.OnClickListener loginClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // requireNonNull throws when a field has no Editable, so null is never passed on to
            // the format checks.
            String account = Objects.requireNonNull(accountInput.getText()).toString();
            String password = Objects.requireNonNull(passwordInput.getText()).toString();

            // Both checks run even when the first one fails, so a single tap can show errors on
            // both fields.
            boolean isLegal = true;

            if(!UjTools.CheckPlayerIdFormat(account))
            {
                accountLayout.setError(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
                isLegal = false;
            }

            if(!UjTools.CheckPasswordFormat(password))
            {
                passwordLayout.setError(UjTools.GetStringResource("PasswordFormatError"));
                isLegal = false;
            }

            if(!isLegal)
                return;

            // Reached only when both format checks pass; this view does not wait for a result.
            LoginMgr.Instance().LoginByPlayerIDWithPassword(account,password);
        }
    });

    private final View.OnClickListener backClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With info for login, the dialog manager goes back a step; otherwise the account
            // login panel is opened instead.
            if (LoginMgr.Instance().HasInfoForLogin()) {
                AccountDialogManager.getInstance().goBack();
            } else {
                MarsPlatform.OpenLoginAccountPanel();
            }
        }
    });
}
