/*
 * Shows the screen where a six-character verification code is entered for one of three flows:
 * Email, Phone or MoJoy. The flow comes from the static verifyCodeType, which must be set before
 * the frame is built. The constructor installs a callback for that flow into the matching static
 * slot. onCreateView then binds the views, picks the cell row and target address, and starts the
 * resend countdown. A hidden VerifyCodeEditText holds the typed code, which is mirrored into six
 * display cells; when the sixth character arrives, doVerify sends the code to the flow's platform.
 * The callbacks react to the replies: a new send clears the input and restarts the countdown, a
 * failure clears the input, and a success posts message 0 to the dialog manager unless isLocked is
 * true.
 */
package com.pribevan.mars.view.frame.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.common.SMSProxyActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeEditText;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeTextView;

import java.util.Locale;

import app.ui.AccountDialogManager;

import pribevan.marssdk.ujcast.BaseFrame;

public class VerifyCodeFrameView extends BaseFrame {

    /* [Static Value]*/
    public static VerifyCodeType verifyCodeType;
    /**
     * Installed only by the Phone flow; passing an SMS code to it fills the input through setCode.
     */
    public static SmsCodeListener smsCodeListener;

    /* [Properties]*/
    private String emailCodeViewPrefix = "emailVerifyCodeTextView_";
    private String phoneCodeViewPrefix = "phoneVerifyCodeTextView_";
    private MaterialTextView addressInfoTextView;
    private MaterialButton regetButton;
    private MaterialButton reEnterEmailButton;
    /**
     * Address used by the resend button, read from the flow's cache in onCreateView.
     */
    public String targetAddress;
    private VerifyCodeEditText codeInputEditText;
    private VerifyCodeTextView[] emailCodeTextViews;
    private VerifyCodeTextView[] phoneCodeTextViews;
    /**
     * Points at either the email or the phone cell array, depending on the flow; set to null only
     * in the default branch of onCreateView.
     */
    private VerifyCodeTextView[] codeTextViews;
    private VerifyCodeTextView emailPrefixTextView;
    /**
     * refreshCodeViews moves the cell highlight only while this is true.
     */
    private boolean codeInputFocused = false;
    /**
     * Countdown length in seconds, as prepared by loadResendTime, which adds one to any non-zero
     * platform value.
     */
    private long resendTime = 0;
    private CountDownTimer resendTimer = null;
    /**
     * Becomes true when the countdown finishes or a Phone send is cancelled. In the Phone flow the
     * back button refuses to leave while it is false.
     */
    private boolean resendEnabled = false;
    private ConstraintLayout emailVerifyCodeLayout;
    private ConstraintLayout phoneVerifyCodeLayout;

    public enum VerifyCodeType {
        Email,
        Phone,
        MoJoy,
    }

    public interface SmsCodeListener {
        void onSmsCode(String code);
    }

    public VerifyCodeFrameView(Object[] parameter) {
        super("view_verify_code", parameter);
        setupCallbacks();
        show();
    }

    /**
     * Each case replaces only its own flow's static callback. The callbacks use view fields
     * assigned in onCreateView, so they expect that method to have run before any event arrives.
     */
    private void setupCallbacks() {
        switch (VerifyCodeFrameView.verifyCodeType) {
            case Email:
                MailVerify.Callback = new MailVerify.VerifyCallback() {
                    @Override
                    public void onVerifySuccess() {
                        // On success the flag is cleared and message 0 posted only when isLocked
                        // is false; if frame 121 is present, nothing happens.
                        if (!isLocked()) {
                            // Login ui handler
                            LoginMgr.Instance().SetIsUJLoginUI(false);
                            AccountDialogManager.getInstance().postMessage(0, null);
                        }
                    }

                    @Override
                    public void onVerifyCodeSending() {
                        // A new send refreshes the prefix from MailVerify's cache, empties the
                        // input and restarts the countdown with a freshly loaded resend time.
                        updateEmailPrefix();
                        codeInputEditText.setText("");
                        restartResendTimer();
                    }

                    @Override
                    public void onVerifyFailed() {
                        codeInputEditText.setText("");
                    }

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
                break;

            case Phone:
                TelephoneVerify.Callback = new TelephoneVerify.VerifyCallback() {
                    @Override
                    public void onBindTimeout() { }

                    @Override
                    public void onVerifyCodeFailed() { }

                    @Override
                    public void onVerifyCodeSending() {
                        codeInputEditText.setText("");
                        restartResendTimer();
                    }

                    @Override
                    public void onBindSucceeded() {
                        if (!isLocked()) {
                            // Login ui handler
                            LoginMgr.Instance().SetIsUJLoginUI(false);
                            AccountDialogManager.getInstance().postMessage(0, null);
                        }
                    }

                    @Override
                    public void onBindFailed() {
                        codeInputEditText.setText("");
                    }

                    @Override
                    public void onNumberRepeated() { }

                    @Override
                    public void onVerifyCodeCancelled() {
                        // A cancelled send clears the input, stops any countdown and re-enables
                        // resend at once. It closes the SMS proxy activity if one is open. If
                        // TelephoneVerify reports a lock and frame 121 is absent, it also leaves
                        // through the same path as a success.
                        codeInputEditText.setText("");
                        if (resendTimer != null) {

                            resendTimer.cancel();
                            resendTimer = null;
                        }

                        String text = UjTools.GetStringResource("verifyCode_Reget");
                        regetButton.setText(text);

                        regetButton.setEnabled(true);
                        resendEnabled = true;

                        if (SMSProxyActivity.getInstance() != null) SMSProxyActivity.getInstance().finish();

                        if ((TelephoneVerify.Instance().GetLockStatus())) {
                            if (isLocked() == false) {

                                // Login ui handler
                                LoginMgr.Instance().SetIsUJLoginUI(false);
                                AccountDialogManager.getInstance().postMessage(0, null);
                            }
                        }
                    }

                    @Override
                    public void onStatusUpdated() {
                        if (TelephoneVerify.Instance().GetLockStatus()) {
                            isLocked();
                        } else {
                            regetButton.setEnabled(true);
                        }
                    }
                };
                smsCodeListener = new SmsCodeListener() {
                    @Override
                    public void onSmsCode(String code) {
                        UjLog.LogErr("SMS Callback Call! " + code);
                        codeInputEditText.setCode(code);
                    }
                };
                break;
            case MoJoy:
                MoJoyMailVerify.Callback = new MoJoyMailVerify.VerifyCallback() {
                    @Override
                    public void onVerifyFailed() {
                        codeInputEditText.setText("");
                    }

                    @Override
                    public void onCodeRepeated() {
                        UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
                    }

                    @Override
                    public void onSendingCode() {
                        updateMoJoyPrefix();
                        codeInputEditText.setText("");
                        restartResendTimer();
                    }

                    @Override
                    public void onStatusChanged() { }

                    @Override
                    public void onLocked() {
                        UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
                    }

                    @Override
                    public void onVerifySuccess() {
                        if (!isLocked()) {
                            // Login ui handler
                            LoginMgr.Instance().SetIsUJLoginUI(false);
                            AccountDialogManager.getInstance().postMessage(0, null);
                        }
                    }
                };
                break;
        }
    }

    /**
     * An empty suffix restores the plain label; otherwise the countdown text, such as " (42)", is
     * appended.
     */
    private void updateRegetText(String timeString) {
        String text = UjTools.GetStringResource("verifyCode_Reget");
        if (!timeString.equals("")) {
            text += timeString;
        }
        regetButton.setText(text);
    }

    /**
     * The old timer must be cancelled and nulled first: startResendTimer only creates a timer when
     * none exists, and otherwise logs an error and calls back into this method.
     */
    private void restartResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }

        loadResendTime();
        startResendTimer();
    }

    private void updateEmailPrefix() {
        emailPrefixTextView.setText(MailVerify.GetPrefixCache());
    }

    private void updateMoJoyPrefix() {
        emailPrefixTextView.setText(MoJoyMailVerify.GetPrefixCache());
    }

    /**
     * With a resend time of 0 no timer is created and the buttons are left as they are.
     */
    private void startResendTimer() {

        if (resendTimer == null) {

            if (resendTime > 0) {

                UjLog.LogInfo("[Verify Code View] - Timer create.");
                regetButton.setEnabled(false);

                switch (verifyCodeType) {
                    case Phone:
                        break;
                    case MoJoy:
                    case Email:
                        reEnterEmailButton.setVisibility(View.INVISIBLE);
                        break;
                }
                resendEnabled = false;
                // Runs for (resendTime + 1) seconds with one tick per second. For example, a
                // platform value of 60 becomes 61 in loadResendTime, giving a 62000 ms timer. If
                // the first tick arrives with tickCount 1, the label shows " (60)"; later ticks
                // count down, and Math.max keeps the value from going below 00.
                resendTimer = new CountDownTimer((resendTime + 1) * 1000, 1000) {

                    int tickCount = 0;
                    int remainingSeconds = 0;
                    final String timerFormat = " (%02d)";

                    @Override
                    public void onTick(long millisUntilFinished) {

                        tickCount++;
                        remainingSeconds = Math.max(0 ,(int) resendTime - tickCount);
                        if (verifyCodeType == VerifyCodeType.Email) {
                            // Stores the epoch second at which the countdown reaches zero,
                            // computed as the remaining seconds plus the current time in seconds.
                            // The email entry frame checks whether this value is non-zero.
                            MailVerifyPlatform._tmpTime = remainingSeconds + (System.currentTimeMillis() / 1000);
                        } else if (verifyCodeType == VerifyCodeType.MoJoy) {
                            MoJoyPlatform._tmpTime = remainingSeconds + (System.currentTimeMillis() / 1000);
                        }
                        String timeText = String.format(Locale.getDefault(), timerFormat, remainingSeconds);
                        updateRegetText(timeText);
                    }

                    @Override
                    public void onFinish() {

                        updateRegetText("");
                        regetButton.setEnabled(true);
                        resendEnabled = true;

                        // Phone shows a timeout toast and closes the SMS proxy activity. Email and
                        // MoJoy bring back the re-enter button that was hidden while counting
                        // down.
                        switch (verifyCodeType) {
                            case Phone:
                                String verifyTimeOutMessage = UjTools.GetStringResource("verifyCode_timeout");
                                TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                                UjTools.SafeToast(verifyTimeOutMessage);
                                if (SMSProxyActivity.getInstance() != null) SMSProxyActivity.getInstance().finish();
                                break;
                            case MoJoy:
                            case Email:
                                reEnterEmailButton.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }.start();
            } else {
                UjLog.LogInfo("[VerifyCodeView] - Timer is not init, because resend time is zero.");
            }
        } else {
            UjLog.LogErr("[VerifyCodeView] - CountDownTimer init error maybe already have instance!");
            restartResendTimer();
        }
    }

    /**
     * Phone takes the code expiry time as its countdown, while Email and MoJoy take their resend
     * time. A non-zero value gets one extra second, so 30 becomes 30 + 1 = 31.
     */
    private void loadResendTime() {
        switch (verifyCodeType) {

            case MoJoy:
                resendTime = MoJoyPlatform.Instance().GetVerifyCodeResendTime();
                break;
            case Email:
                resendTime = MailVerifyPlatform.Instance().GetVerifyCodeResendTime();
                break;
            case Phone:
                resendTime = TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                break;

            default:
                UjLog.LogErr("[VerifyCodeView] - Resend time set error, because Verify Code Type value is not define !");
                break;
        }

        if (resendTime != 0) resendTime += 1;
    }

    private void doVerify(String code) {
        // Hides the soft keyboard through toggleSoftInput whenever the input method manager is
        // active, before the code is checked.
        InputMethodManager imm = (InputMethodManager)MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        String log = "";

        // Only a code of exactly six characters is sent to the flow's platform; any other length
        // is logged and dropped.
        if (code.length() == 6) {

            switch (verifyCodeType) {

                case Phone:
                    TelephoneVerifyPlatform.Instance().RequestVerify(code);
                    break;
                case Email:
                    MailVerifyPlatform.Instance().RequestVerify(code);
                    break;
                case MoJoy:
                    MoJoyPlatform.Instance().RequestVerify(code);
                    break;

                default:
                    log = "[VerifyCodeView] - doVerify Verify Code Type value is not define !";
                    UjLog.LogErr(log);
                    break;
            }

            return;
        }

        log = "[VerifyCodeView] - doVerify code length is not 6";
        UjLog.LogErr(log);
    }

    private void setupListeners() {
        codeInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshCodeViews();
                // The LengthFilter set in onCreateView caps the input at six characters, so this
                // fires only when it holds exactly six.
                if (s.length() >= 6) {
                    doVerify(s.toString());
                }
            }
        });

        codeInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                codeInputFocused = b;
                if (codeInputFocused) {
                    refreshCodeViews();
                } else {
                    // When focus is lost every cell is unhighlighted. On focus gain,
                    // refreshCodeViews highlights the next empty cell.
                    for (VerifyCodeTextView viewCell : codeTextViews) {
                        viewCell.setFocus(false);
                    }
                }
            }
        });

        regetButton.setOnClickListener(throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = targetAddress;
                // Refuses to resend when the address is empty or is the literal "Error", showing a
                // toast instead.
                if (str.equals("") || str.equals("Error")) {
                    UjLog.LogErr("[VerifyCodeView] - targetAddress is empty.");
                    UjTools.SafeToast("Error ! address is empty.");
                    return;
                }

                switch (verifyCodeType) {

                    case Phone:
                        TelephoneVerifyPlatform.Instance().RequestSendVerifyCode(targetAddress);
                        break;
                    case MoJoy:
                        MoJoyPlatform.Instance().RequestSendVerifyCode(targetAddress);
                        break;
                    case Email:
                        MailVerifyPlatform.Instance().RequestSendVerifyCode(targetAddress);
                        break;

                    default:
                        UjLog.LogErr("[VerifyCodeView] - Reget button click exception, because Verify Code Type value is not define !");
                        break;
                }
            }
        }));

        reEnterEmailButton.setOnClickListener(throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back when the email entry frame is already in the stack; otherwise it
                // replaces the current frame with a new one.
                if (AccountDialogManager.getInstance().hasFrame(ViewDefine.FRAME_ID_EMAIL_VERIFY)) {
                    AccountDialogManager.getInstance().goBack();
                } else {
                    AccountDialogManager.getInstance().replaceFrame(ViewDefine.FRAME_ID_EMAIL_VERIFY);
                }
            }
        }));

        setButtonClickListener("btnTitleBarBack", throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back acts only when earlier frames exist, and it is checked only while the phone
                // or email entry frame is in the stack. Phone stays while the countdown runs.
                // Otherwise a flow stays when an expiry check it reaches is positive and isLocked
                // is true. For example, in the Email flow a MailVerify expiry of 0 with a positive
                // MoJoy expiry and frame 121 present still keeps the user here.
                if (AccountDialogManager.getInstance().hasPreviousFrames()) {
                    if (AccountDialogManager.getInstance().hasFrame(ViewDefine.FRAME_ID_MOBILE_PHONE_VERTIFY) || AccountDialogManager.getInstance().hasFrame(ViewDefine.FRAME_ID_EMAIL_VERIFY)) {
                        // Phone falls through to the Email check, Email falls through to the MoJoy check.
                        switch (verifyCodeType) {
                            case Phone:
                                if (!resendEnabled) {
                                    isLocked();
                                    return;
                                }
                            case Email:
                                if (MailVerify.Instance().GetVerifyCodeExpiryTime() > 0 && isLocked()) return;
                            case MoJoy:
                                if (MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime() > 0 && isLocked()) return;
                                break;
                        }
                    }
                    AccountDialogManager.getInstance().goBack();
                }
            }
        }));
    }

    /**
     * True when the dialog manager holds frame ID 121 anywhere, not only as the current frame.
     */
    private boolean isLocked() {
        return AccountDialogManager.getInstance().hasFrame(Integer.valueOf(121));
    }

    private void refreshCodeViews () {
        String code = codeInputEditText.getText().toString();
        for (int i = 0; i < 6; i++) {
            if (codeInputFocused) {
                // The highlighted cell is the next empty one. A length of 5 or less selects cell
                // at that index, while a full code of 6 maps to 999, which matches no cell. For
                // example, "123" highlights cell 3, and "123456" highlights none.
                codeTextViews[i].setFocus((code.length() + 1 <= 6 ? code.length() : 999) == i);
            }
            // Cell i shows the i-th character of the code, or stays blank past its end.
            codeTextViews[i].setText( (i < code.length()) ? String.valueOf(code.charAt(i)) : "");
        }
    }

    @Override
    protected void showContent() {
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] parameter) {
        onCreateView();
    }

    @Override
    protected void onCreateView () {
        // Runs from both showContent and onArgsReceived, so views are looked up and listeners
        // added again on each run.
        super.onCreateView();

        // 【標題】
        String titleString = UjTools.GetStringResource("verifyCode_view_title");
        setTitle(titleString);

        addressInfoTextView = (MaterialTextView) findView("addressInfoTextView");

        regetButton = (MaterialButton) findView("buttonRegetCode");
        reEnterEmailButton = (MaterialButton) findView("buttonReEnterEmail");

        // Init verify code input filed
        codeInputEditText = (VerifyCodeEditText) findView("verify_code_input_filed");

        // Init verify code views
        emailCodeTextViews = new VerifyCodeTextView[6];
        phoneCodeTextViews = new VerifyCodeTextView[6];

        for (int i = 0; i < 6; i++) {
            String emailIDString = emailCodeViewPrefix + i;
            String phoneIDString = phoneCodeViewPrefix + i;

            emailCodeTextViews[i] = (VerifyCodeTextView) findView(emailIDString);
            phoneCodeTextViews[i] = (VerifyCodeTextView) findView(phoneIDString);
        }

        emailPrefixTextView = (VerifyCodeTextView) findView("emailVerifyCodePrefixTextView");

        emailVerifyCodeLayout = (ConstraintLayout) findView("Email_VerifyCode_ConstraintLayout");
        phoneVerifyCodeLayout = (ConstraintLayout) findView("Phone_VerifyCode_ConstraintLayout");

        codeInputEditText.setCursorVisible(false);
        // The cursor is hidden and input is capped at six characters, because the typed code is
        // shown in the six cells.
        codeInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        setupListeners();
        loadResendTime();
        // On a repeat run the old timer still exists, so startResendTimer logs an error and
        // restarts the countdown from the full resend time.
        startResendTimer();

        // Email and MoJoy share the email cell row and the prefix view and hide the phone layout.
        // Phone hides the email layout and the re-enter button.
        switch (verifyCodeType) {

            case Email:
                emailPrefixTextView.setLineWhite();
                TextView codeDashMarkTextView = (TextView) findView("dashMarkTextView");
                phoneVerifyCodeLayout.setVisibility(View.INVISIBLE);
                codeTextViews = emailCodeTextViews;
                targetAddress = MailVerify.GetEmailAddressCache();
                updateEmailPrefix();
                break;
            case Phone:
                emailVerifyCodeLayout.setVisibility(View.INVISIBLE);
                reEnterEmailButton.setVisibility(View.INVISIBLE);
                codeTextViews = phoneCodeTextViews;
                String phoneAddress = TelephoneVerify.GetPhoneNumberCache();
                targetAddress = phoneAddress;
                break;
            case MoJoy:
                emailPrefixTextView.setLineWhite();
                TextView dashMarkTextView = (TextView) findView("dashMarkTextView");
                phoneVerifyCodeLayout.setVisibility(View.INVISIBLE);
                codeTextViews = emailCodeTextViews;
                targetAddress = MoJoyMailVerify.GetEmailAddressCache();
                updateMoJoyPrefix();
                break;

            default:
                UjLog.LogErr("Error, The Verify Code Type value is not define !");
                codeTextViews = null;
                targetAddress = "";
                break;
        }

        // An empty address is shown as a placeholder message rather than left blank.
        String addressText = targetAddress.equals("") ? "Load address cache failed." : targetAddress;
        addressInfoTextView.setText(addressText);
    }

    @Override
    protected void onRelease () {
        super.onRelease();
        // Cancelling the timer on release stops its ticks from updating views of a frame that is
        // gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }
}
