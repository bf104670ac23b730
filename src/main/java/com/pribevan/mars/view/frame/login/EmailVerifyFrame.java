/*
 * Shows an email field that checks the address format as the user types, and on a button tap asks
 * MoJoyPlatform to send a verification code to that address. On construction and on every
 * showContent the frame puts its own VerifyCallback into the static MoJoyMailVerify.Callback slot.
 * onRelease clears that slot only while it still holds this frame's callback. When the platform
 * reports onSendingCode, the callback sets VerifyCodeFrameView to the MoJoy type and asks
 * AccountDialogManager to show the verify-code frame. The last address sent is cached in
 * MoJoyMailVerify and written back into the field when the content is shown again.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.view.ViewDefine;

import app.ui.AccountDialogManager;

import pribevan.marssdk.ujcast.BaseFrame;

public class EmailVerifyFrame extends BaseFrame {

    private MaterialTextView titleText2;
    private TextInputLayout emailLayout;
    private TextInputEditText emailInput;

    private MaterialButton sendButton;
    /**
     * Kept so that a later rebuild of the view can detach this watcher before attaching a new one.
     * This leaves exactly one validator on the field.
     */
    private TextWatcher emailWatcher;
    /**
     * Remembers which callback object this frame installed, so clearCallback can tell whether
     * another frame has replaced it since then.
     */
    private MoJoyMailVerify.VerifyCallback ownCallback;

    /**
     * The callback is registered before show() so the send result can reach this frame.
     */
    public EmailVerifyFrame(Object[] values) {
        super("view_mojoy_email_verify", values);
        initCallback();
        show();
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        emailLayout = (TextInputLayout) findView("emailInputLayout");
        emailInput = (TextInputEditText) emailLayout.getEditText();
        sendButton = (MaterialButton) findView("btnSendVerify");
        titleText2 = (MaterialTextView) findView("textEmailVerfiyTitle");

        setTitle(UjTools.GetStringResource("text_mojoyverify"));
        titleText2.setText(UjTools.GetStringResource("text_mojoyhint"));

        sendButton.setOnClickListener(sendClickListener);
        // onCreateView runs again from onArgsReceived and showContent. Without this removal, each
        // rebuild would stack another watcher on the same field.
        if (emailWatcher != null) emailInput.removeTextChangedListener(emailWatcher);
        emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as valid here so that a cleared field shows no error; the send
                // click checks for emptiness itself. For example, "abc" sets MailFormatError,
                // while "" clears it.
                if (UjTools.IsEmailAddress(s.toString()) || s.toString().equals("")) {
                    emailLayout.setError(null);
                } else {
                    emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        };
        emailInput.addTextChangedListener(emailWatcher);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        clearCallback();
    }

    @Override
    protected void onArgsReceived(Object[] values) { onCreateView(); }

    @Override
    public void showContent() {
        initCallback();
        onCreateView();

        // Both branches leave the field holding the cached address. setText fires the watcher, so
        // the format error is recomputed for the restored text.
        String email_addr = MoJoyMailVerify.GetEmailAddressCache();
        if (!email_addr.equals(""))
            emailInput.setText(email_addr);
        else {
            emailInput.setText("");
        }

        long handleTime = 0;
        if (MoJoyPlatform._tmpTime != 0) {
            handleTime = System.currentTimeMillis();
        }
    }

    /**
     * Java runs this instance field initializer right after the BaseFrame constructor returns,
     * before initCallback and show. onCreateView then attaches the wrapped listener that
     * throttleClick returns.
     */
    private View.OnClickListener sendClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (emailInput.getText().toString().equals("")) {
                emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
            }
            // This single check covers both cases: the empty-field error set just above and a
            // format error left by the watcher.
            if (emailLayout.getError() != null) return;

            // While the platform reports a lock, no code is requested. A message is posted only if
            // the account dialog is showing frame 128.
            if (MoJoyPlatform.Instance().GetLockStatus()) {
                if (AccountDialogManager.getInstance().getDialog().isShowing() && AccountDialogManager.getInstance().getCurrentFrameId() == 128) {
                    AccountDialogManager.getInstance().postMessage(0, null);
                }
            } else {
                String email = emailInput.getText().toString();
                // The address is cached before the request so that showContent can put it back
                // into the field later.
                MoJoyMailVerify.SetEmailAddressCache(email);
                MoJoyPlatform.Instance().GetVerifyCodeExpiryTime();

                UjLog.LogDebug("Sending MoJoy Email Verify : " + email);
                if (email.isEmpty()) {
                    UjTools.SafeToast(UjTools.GetStringResource("email_address_hint"));
                } else {
                    MoJoyPlatform.Instance().RequestSendVerifyCode(email);
                }
            }
        }
    });

    /**
     * The static type is set before the frame is shown, so the shared verify-code view knows that
     * the email flow opened it.
     */
    private void showEmailVerifyCode() {
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.MoJoy;
        AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_VERIFY_CODE_VIEW);
    }

    private void initCallback() {
        // The slot is a single static field, so only the most recently initialised frame receives
        // events from MoJoyMailVerify.
        MoJoyMailVerify.Callback = ownCallback = new MoJoyMailVerify.VerifyCallback() {

            @Override
            public void onVerifyFailed() {
                ;
            }

            @Override
            public void onStatusChanged() {
                ;
            }

            @Override
            public void onVerifySuccess() {
                ;
            }

            @Override
            public void onSendingCode() {
                // Reaching this callback is the only route from this frame to the verify-code
                // view.
                showEmailVerifyCode();
            }

            @Override
            public void onLocked() {
                // Lock and repeat reports are only logged; the frame's fields are left unchanged.
                UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
            }

            @Override
            public void onCodeRepeated() {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
            }

        };
    }

    private void clearCallback() {
        // The reference comparison keeps a newer frame's callback in place when this older frame
        // is released.
        if (MoJoyMailVerify.Callback == ownCallback) MoJoyMailVerify.Callback = null;
    }
}
