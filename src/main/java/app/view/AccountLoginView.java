/*
 * Shows a login form for account and password, checks both formats when the login button is
 * pressed, and starts a password login through LoginMgr. setupViews runs again on refresh and on
 * new arguments; it re-binds the views and swaps in fresh text watchers that clear a field's error
 * and record whether the change looked like autofill. With USE_PASSWORD_MANAGER set, the login
 * first goes through PasskeyManager's credential fetch, but both of its outcomes log in with the
 * typed values. The back button returns to the stored login screen when login info exists, and
 * otherwise opens the platform login panel.
 */
package app.view;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.List;
import java.util.Objects;

import app.login.layout.LoginMessageHub;
import app.passkey.PasskeyError;
import app.passkey2.PasskeyManager;
import pribevan.marssdk.ujgeneric.GenericView;

public class AccountLoginView extends GenericView  {
    /**
     * Set by the watchers: true when the last edit came while the field was not focused in touch
     * mode, on API 26 or later, with an autofill type other than none.
     */
    private boolean autofillAccount = false;
    private boolean autofillPassword = false;

    private TextInputLayout accountLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText accountInput;
    private TextInputEditText passwordInput;
    private MaterialButton loginButton;
    private TextWatcher accountWatcher;
    private TextWatcher passwordWatcher;

    /**
     * setupLayout runs after the superclass constructor and after the field initializers, so both
     * click listeners already exist by then.
     */
    public AccountLoginView(Object[] args) {
        super("view_account_login", args);

        setupLayout();
    }

    @Override
    public void onRefresh() {
        setupViews();
    }

    @Override
    protected void updateArgs(Object[] args) {
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setTitle(UjTools.GetStringResource("title_acc_login"));

        accountLayout = (TextInputLayout) findView("inputFieldLayoutAccount");
        passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");

        accountInput = (TextInputEditText) findView("inputFieldAccount");
        passwordInput = (TextInputEditText) findView("inputFieldPassword");

        loginButton = (MaterialButton) findView("loginButton");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            accountInput.setAutofillHints("username");
            passwordInput.setAutofillHints("password");
        }

        // The previous watcher is detached before a new one is made, so repeated setupViews calls
        // leave one watcher per field instead of stacking them.
        accountInput.removeTextChangedListener(accountWatcher);
        accountWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                accountLayout.setError(null);
                // A change counts as manual only when the field has focus and the UI is in touch
                // mode; any other change sets the flag on API 26+ if the field accepts autofill.
                boolean isManualInput = accountInput.isFocused() && accountInput.isInTouchMode();
                autofillAccount = !isManualInput && 
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && 
                    accountInput.getAutofillType() != android.view.View.AUTOFILL_TYPE_NONE;
            }
        };
        accountInput.addTextChangedListener(accountWatcher);

        passwordInput.removeTextChangedListener(passwordWatcher);
        passwordWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setError(null);
                boolean isManualInput = passwordInput.isFocused() && passwordInput.isInTouchMode();
                autofillPassword = !isManualInput && 
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && 
                    passwordInput.getAutofillType() != android.view.View.AUTOFILL_TYPE_NONE;
            }
        };
        passwordInput.addTextChangedListener(passwordWatcher);

        loginButton.setOnClickListener(loginClickListener);

        setButtonListener("_rootBtnBack", backClickListener);
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDispose() {
    }


    /**
     * Created once per instance; setupViews attaches this same listener on every call.
     */
    View.OnClickListener loginClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // requireNonNull throws NullPointerException when a field returns no Editable.
            String account = Objects.requireNonNull(accountInput.getText()).toString();
            String password = Objects.requireNonNull(passwordInput.getText()).toString();

            // Both checks run before deciding, so each invalid field shows its error at once;
            // login starts only when both pass.
            boolean result = true;
            if (false == UjTools.CheckPlayerIdFormat(account)) {
                accountLayout.setError(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
                result = false;
            }

            if (false == UjTools.CheckPasswordFormat(password)) {
                passwordLayout.setError(UjTools.GetStringResource("PasswordFormatError"));
                result = false;
            }

            if (result) {
                if (MarsDefine.USE_PASSWORD_MANAGER) {
                    showCredentialDialog(account, password);
                } else {
                    LoginMgr.Instance().LoginByPlayerIDWithPassword(account, password);
                }
            }

        }
    });

    private final View.OnClickListener backClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(LoginMgr.Instance().HasInfoForLogin())
            {
                LoginMessageHub.getInstance().showLogin();
            }
            else
            {
                MarsPlatform.OpenLoginAccountPanel();
            }

        }
    });
    
    /**
     * Login does not depend on the credential fetch: onSuccess and onError both call
     * LoginByPlayerIDWithPassword with the same account and password.
     */
    private void showCredentialDialog(String account, String password) {
        UjLog.LogDebug("Showing Credential Manager dialog");
        
        PasskeyManager.getInstance().fetchCredentials(
            account,
            password,
            new PasskeyManager.PasskeyCallback() {
                @Override
                public void onSuccess(String clientData, List previousPasskey) {
                    LoginMgr.Instance().LoginByPlayerIDWithPassword(account, password);
                }

                @Override
                public void onError(PasskeyError error) {
                    LoginMgr.Instance().LoginByPlayerIDWithPassword(account, password);
                }
            }
        );
    }
}
