/*
 * Waits for one incoming SMS through Google Play services' SMS User Consent flow, asks the user
 * for consent to read it, and hands the digits in that message to VerifyCodeFrameView's static
 * listener. onCreate registers the broadcast receiver, starts the consent request and starts a
 * one-second countdown. The receiver launches the consent screen, and onActivityResult extracts
 * the code. A result, or the countdown reaching zero, finishes the activity. onDestroy unregisters
 * the receiver, closes the progress dialog, stops the timer and clears the static instance.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import java.util.Timer;
import java.util.TimerTask;

public class SMSProxyActivity extends Activity {
    private Timer timer;
    /**
     * The count is decremented before each display, so the first tick at 0 s shows 10 and the tick
     * at 10 s shows 0 and finishes the activity.
     */
    private int remainingSeconds = 11; //11秒倒數
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the SMS-retrieved broadcast is handled, and a non-success status is ignored,
            // which leaves the countdown to end the activity.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    // Get consent intent
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    try {
                        // Start activity to show consent dialog to user
                        startActivityForResult(consentIntent, 11);
                    } catch (ActivityNotFoundException e) {
                        onFinish();
                    }
                }
            }
        }
    };

    private static SMSProxyActivity instance = null;
    public static SMSProxyActivity getInstance() {
        return instance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 /* 讀取簡訊請求代碼 */) {
            if (resultCode == Activity.RESULT_OK) {
                // 取得發送簡訊的內容
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);

                // 提取出簡訊中的數字
                StringBuilder sb = new StringBuilder(6);

                for (int i = 0; i < message.length(); i++) {
                    char c = message.charAt(i);
                    // This keeps characters strictly between '/' and ':', which are the ASCII
                    // digits 0-9. For "Code 123456, valid 5 min" it yields "1234565", since every
                    // digit in the text is kept.
                    if (c > '/' && c < ':')
                        sb.append(c);
                }
                VerifyCodeFrameView.SmsCodeListener listener = VerifyCodeFrameView.smsCodeListener;
                if (listener != null) listener.onSmsCode(sb.toString());

            } else if(resultCode == Activity.RESULT_CANCELED) {
                UjTools.SafeToast(UjTools.GetStringResource("phone_sms_not_allow_read"));
            }
            onFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        if (!UjTools.IsGooglePlayServicesAvailable(this)) onFinish();

        IntentFilter smsFilter =
                new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Passing SmsRetriever.SEND_PERMISSION means only a sender holding that permission can
        // deliver this broadcast to the receiver.
        registerReceiver(smsReceiver,
                smsFilter,
                SmsRetriever.SEND_PERMISSION,
                null);

        SmsRetrieverClient client = SmsRetriever.getClient(this);
        client.startSmsUserConsent(null);
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the counter and the progress dialog
                // are updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainingSeconds--;
                        String tip = UjTools.GetStringResource("phone_waiting_sms") + " ... " + remainingSeconds;
                        // The progress dialog is dismissed and shown again each second so that its
                        // message carries the new count.
                        WaitProgressManager.Instance().Dismiss(0);
                        WaitProgressManager.Instance().ShowProgressWithMessage(tip);
                        if (remainingSeconds <= 0) {
                            onFinish();
                            // This resolves to the enclosing TimerTask's cancel, so no further
                            // ticks run after finishing.
                            cancel(); // 停止定時器
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000); // 0s時開始，每s執行一次
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
        unregisterReceiver(smsReceiver);
        WaitProgressManager.Instance().Dismiss(0);
        if (timer != null)
            timer.cancel();
    }

    public void onFinish()
    {
        finish();
    }
}
