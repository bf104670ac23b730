/*
 * Runs a change-password form: two text fields whose layouts show inline errors, and a submit
 * button that checks the input before passing it to LoginMgr.ModifyMarsPassword. setupViews looks
 * up the views and rebinds the listeners each time it runs. Both refresh and updateArgs call it,
 * so its work has to stay safe to repeat. When MarsDefine.USE_PASSWORD_MANAGER is set, submission
 * goes through saveCredential, which calls PasskeyManager first and changes the password from its
 * callbacks.
 */
package app.view;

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
import app.passkey.PasskeyError;
import app.passkey2.PasskeyManager;

import java.util.List;
import java.util.Objects;

public class ChangePasswordView extends pribevan.marssdk.ujgeneric.FormPageBase {

    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    private TextInputEditText passwordInput;
    private TextInputEditText confirmPasswordInput;
    private MaterialButton submitButton;
    /**
     * Static, so it holds the first argument of the most recently constructed instance, seen by
     * every instance.
     */
    private static String pageArg = null;
    /**
     * Set only in saveCredential's error callback, and only when the error reports a user cancel.
     */
    private boolean passwordSaved = false;
    private TextWatcher passwordWatcher;
    private TextWatcher confirmPasswordWatcher;
    /**
     * Height of the password field the first time setupViews finds it measured. Later calls scale
     * from this stored value, not from an already shrunk field, so the 80% is not applied again on
     * each refresh.
     */
    private int passwordBaseHeight;

    public ChangePasswordView(Object[] args) {
        super("view_change_pwd", args);
        // args[0] is converted with toString, so a null first element throws here. A null or empty
        // args leaves the static pageArg as it was.
        if (null != args && args.length > 0) {
            pageArg = args[0].toString();
        }
        initialize();
    }

    // Hands the new password to the credential manager, then applies the change either way
    private void saveCredential(String password, String confirmPassword) {
        UjLog.LogDebug("Showing Credential Manager dialog");
        String currentAccount = LoginMgr.Instance().GetPlayerID();
        // The new password sent on is read again from the confirm field, not taken from the
        // parameters. The click handler has already checked that it equals the password field.
        String target = Objects.requireNonNull(confirmPasswordInput.getText()).toString();
        PasskeyManager.getInstance().fetchCredentials(currentAccount, target, new PasskeyManager.PasskeyCallback() {
            @Override
            public void onSuccess(String accountId, List passkeys) {
                UjLog.LogInfo("Password saved into Credential Manager successfully.");
                LoginMgr.Instance().ModifyMarsPassword(target,confirmPassword);
            }
            @Override
            public void onError(PasskeyError error) {
                // ModifyMarsPassword runs before the cancel check, so the password changes whether
                // the PasskeyManager call succeeds, fails or is canceled. Only the cancel case
                // sets passwordSaved.
                LoginMgr.Instance().ModifyMarsPassword(target,confirmPassword);
                boolean isUserCanceled = error.isUserCanceled();
                if (isUserCanceled) {
                    passwordSaved = true;
                } else {
                    UjLog.LogInfo("Failed to save password into Credential Manager. Error code: "+error.getErrorStatus());
                }
            }
        });
    }



    @Override
    protected void refresh() {
        setupViews();
    }

    @Override
    protected void updateArgs(Object[] args) {
        super.updateArgs(args);
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setViewTitle(UjTools.GetStringResource("title_change_pwd"));
        this.passwordLayout = (TextInputLayout) findViewByName("inputFieldLayoutPassword");
        this.confirmPasswordLayout = (TextInputLayout) findViewByName("inputFieldLayoutConfirmPassword");
        this.passwordInput = (TextInputEditText) findViewByName("inputFieldPassword");
        this.confirmPasswordInput = (TextInputEditText) findViewByName("inputFieldConfirmPassword");
        this.submitButton = (MaterialButton) findViewByName("sendButton");
        // setupViews runs on every refresh and updateArgs. Removing the previous watcher first
        // keeps each field at one watcher instead of gaining one per call.
        if (this.passwordWatcher != null) {
            this.passwordInput.removeTextChangedListener(this.passwordWatcher);
        }
        this.passwordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears the error shown under the password field, so a message stays
                // only until the user types again.
                ChangePasswordView.this.passwordLayout.setError(null);
            }
        };
        this.passwordInput.addTextChangedListener(this.passwordWatcher);
        if (this.confirmPasswordWatcher != null) {
            this.confirmPasswordInput.removeTextChangedListener(this.confirmPasswordWatcher);
        }
        this.confirmPasswordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the password watcher, for the confirm field's error.
                ChangePasswordView.this.confirmPasswordLayout.setError(null);
            }
        };
        this.confirmPasswordInput.addTextChangedListener(this.confirmPasswordWatcher);
        // setOnClickListener replaces any earlier listener, so unlike the watchers this needs no
        // removal step.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = ChangePasswordView.this.passwordInput.getText().toString();
                String confirmPassword = ChangePasswordView.this.confirmPasswordInput.getText().toString();
                String requiredText = "*" + UjTools.GetStringResource("required");
                // Checks run in stages, and only the first failing stage shows errors: empty
                // fields first (both can be flagged at once), then the password format, then the
                // match. For example, a filled password with an empty confirm flags only the
                // confirm field. A badly formatted password is reported even if the confirm field
                // differs.
                if (password.equals("") || confirmPassword.equals("")) {
                    if (password.equals("")) {
                        ChangePasswordView.this.passwordLayout.setError(requiredText);
                    }
                    if (confirmPassword.equals("")) {
                        ChangePasswordView.this.confirmPasswordLayout.setError(requiredText);
                    }
                } else if (!UjTools.CheckPasswordFormat(password)) {
                    String formatError = UjTools.GetStringResource("NewPasswordFormatError");
                    ChangePasswordView.this.passwordLayout.setError(formatError);
                } else if (!confirmPassword.equals(password)) {
                    ChangePasswordView.this.confirmPasswordLayout.setError(UjTools.GetStringResource("password_not_match"));
                } else {
                    // With the flag on, ModifyMarsPassword is called from saveCredential's
                    // callbacks instead of directly here.
                    if (MarsDefine.USE_PASSWORD_MANAGER) {
                        saveCredential(password,confirmPassword);
                    } else {
                        LoginMgr.Instance().ModifyMarsPassword(password, confirmPassword);
                    }
                }
            }
        });
        TextInputEditText passwordEditText = this.passwordInput;
        // Shrinks the field to 80% of its first measured height. The cast truncates, so a measured
        // height of 101 px gives 80. Before the first layout pass nothing is measured yet, and the
        // field keeps its own height.
        if (this.passwordBaseHeight == 0) {
            this.passwordBaseHeight = passwordEditText.getMeasuredHeight();
        }
        if (this.passwordBaseHeight > 0) {
            passwordEditText.setHeight((int) (this.passwordBaseHeight * 0.8));
        }
    }

    @Override
    public void resetView() {
        // Clears both errors and both fields. setText("") also fires each watcher, which clears
        // the error again.
        this.passwordLayout.setError(null);
        this.confirmPasswordLayout.setError(null);
        this.passwordInput.setText("");
        this.confirmPasswordInput.setText("");
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public void onHide() {
    }
}
