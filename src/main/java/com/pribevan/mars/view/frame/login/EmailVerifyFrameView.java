/*
 * Lets the user type an email address, checks it as they type, and on a send tap asks the mail
 * platform to send a verification code to it. The field's text watcher and the send listener share
 * the input layout's error state: the listener refuses to send while any error is shown. The frame
 * also puts its own callback into the shared MailVerify.Callback slot. When that callback reports
 * the code is being sent, it switches VerifyCodeFrameView to the Email flow and opens that frame.
 * On release the slot is cleared only if it still holds this frame's callback.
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
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.view.ViewDefine;

import app.ui.AccountDialogManager;

import pribevan.marssdk.ujcast.BaseFrame;

public class EmailVerifyFrameView extends BaseFrame {
    /* [Properties]*/
    private TextInputEditText emailEditText;
    private MaterialTextView titleTextView;
    private TextInputLayout emailInputLayout;
    private MaterialButton sendButton;
    /**
     * Kept so clearCallback can tell whether the shared MailVerify slot still holds this frame's
     * callback or one installed later by another screen.
     */
    private MailVerify.VerifyCallback ownCallback;
    /**
     * Reads emailEditText and emailInputLayout, which onCreateView assigns before it sets this
     * listener on the send button.
     */
    private View.OnClickListener sendClickListener = throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The text watcher leaves an empty field without an error, so an empty field gets the
            // format error here. The next line then stops on any error, whether it was set here or
            // by the watcher.
            if (emailEditText.getText().toString().equals("")) emailInputLayout.setError(UjTools.GetStringResource("MailFormatError"));
            if (emailInputLayout.getError() != null) return;

            boolean IsEmailVerifyLocked = MailVerifyPlatform.Instance().GetLockStatus();
            // While the platform reports a lock, nothing is sent. If earlier frames exist and the
            // current frame ID is 127, the dialog steps back one frame.
            if (IsEmailVerifyLocked) {
                if (AccountDialogManager.getInstance().hasPreviousFrames()) {
                    if (AccountDialogManager.getInstance().getCurrentFrameId() == 127) {
                        AccountDialogManager.getInstance().goBack();
                    }
                }
                return;
            }

            String enteredEmail = emailEditText.getText().toString();
            // Cached so the code screen can read it as its target address and showContent can
            // refill the field when this frame is shown again.
            MailVerify.SetEmailAddressCache(enteredEmail);

            MailVerifyPlatform.Instance().GetVerifyCodeExpiryTime();

            UjLog.LogDebug("Sending Email Verify : " + enteredEmail);

            if (enteredEmail.isEmpty()) {
                String hint = UjTools.GetStringResource("email_address_hint");
                UjTools.SafeToast(hint);

            } else {
                // The outcome comes back through MailVerify.Callback; its onVerifyCodeSending
                // event leads to onEmailVerified.
                MailVerifyPlatform.Instance().RequestSendVerifyCode(enteredEmail);
            }
        }
    });

    public EmailVerifyFrameView(Object[] parameter) {
        super("view_email_verify", parameter);
        setupCallback();
        // setupCallback runs again in showContent, so showing this frame again takes the shared
        // slot back from whichever screen replaced it.
        show();
    }

    @Override
    public void showContent() {
        setupCallback();
        onCreateView();

        // Set text to Email input field.
        String enteredEmail = MailVerify.GetEmailAddressCache();
        // Refills the field from the cached address, so a return from the code screen keeps the
        // address typed earlier; an empty cache empties the field.
        if (!enteredEmail.equals("")) {
            emailEditText.setText(enteredEmail);
        } else {
            emailEditText.setText("");
        }

        if (MailVerifyPlatform._tmpTime != 0) {
            long timeNow = System.currentTimeMillis();
        }
    }

    @Override
    protected void onArgsReceived(Object[] parameter) {
        onCreateView();
    }

    @Override
    protected void onCreateView () {
        super.onCreateView();

        emailInputLayout = (TextInputLayout) findView("emailInputLayout");
        // The edit text is taken from inside the layout, so the layout must wrap a
        // TextInputEditText for the cast to hold.
        emailEditText = (TextInputEditText) emailInputLayout.getEditText();

        sendButton = (MaterialButton) findView("btnSendVerify");

        titleTextView = (MaterialTextView) findView("textEmailVerfiyTitle");

        // 【標題】
        String titleContent = UjTools.GetStringResource("title_email_verify");
        setTitle(titleContent);

        titleContent = UjTools.GetStringResource("verifyCode_title_msg_email");
        titleTextView.setText(titleContent);

        sendButton.setOnClickListener(sendClickListener);

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = null;
                if (!UjTools.IsEmailAddress(s.toString()) && !s.toString().equals("")) {
                    text = UjTools.GetStringResource("MailFormatError");
                    emailInputLayout.setError(text);
                } else {
                    emailInputLayout.setError(text);
                }
            }
            @Override public void afterTextChanged(Editable s) { }
        });
    }

    private void setupCallback() {
        // Replaces the shared MailVerify callback. The code screen installs its own callback when
        // it is built, and this frame's release then leaves that callback in place.
        MailVerify.Callback = ownCallback = new MailVerify.VerifyCallback() {
            @Override
            public void onVerifySuccess() { }

            @Override
            public void onVerifyCodeSending() {
                onEmailVerified();
            }

            @Override
            public void onVerifyFailed() { }

            @Override
            public void onVerifyCodeRepeat() {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
            }

            @Override
            public void onVerifyCodeLocked() {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
            }

            @Override
            public void onStatusChanged() { }
        };
    }

    /**
     * The static type must be set before the frame is shown, because the new VerifyCodeFrameView
     * reads it in its constructor to pick its callbacks and layout.
     */
    private void onEmailVerified() {
        // Change view type to Email.
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Email;

        // Open Verify Code Layout.
        AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_VERIFY_CODE_VIEW);
    }

    private void clearCallback () {
        if (MailVerify.Callback == ownCallback) MailVerify.Callback = null;
    }

    @Override
    protected void onRelease () {
        super.onRelease();
        clearCallback();
    }
}
