/*
 * Shows the user agreement, the privacy policy or both in a web view and asks the player to agree
 * or decline. The constructor and updateArgs read which documents to show and optional URLs.
 * setupViews binds the buttons and calls showReadmeType, which loads a page and keeps the agree
 * button disabled until a countdown finishes or the page is scrolled to the bottom; the countdown
 * starts when the page finishes loading. Every agree and decline path ends in handleDecision.
 * Accepting the agreement moves on to the privacy policy when both are requested. Accepting the
 * last document either records acceptance and opens frame 111, or closes and logs in. Declining
 * clears the stored update times. UJConfirmAgreement's action picks the acceptance path and is
 * reset to ACTION_AGREEMENT_NONE afterwards.
 */
package app.view;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import app.agreement.AgreementUrlProvider;
import app.agreement.PlayerDataStore;
import app.login.layout.LoginMessageHub;
import app.storage.PreferenceStore;
import webview.chrome.DefaultWebChromeClient;

import java.util.Locale;

public class ReconfirmAgreementView extends pribevan.marssdk.ujgeneric.WebPageBase{

    private enum ReadmeType{None, Agreement, Privacy};
    private final int countdownSeconds = 5;

    private boolean showAgreement = false;
    private boolean showPrivacy = false;
    private String agreementUrl = "";
    private String privacyUrl = "";

    private UJWebViewBase webView = null;
    private Button agreeButton = null;
    private Button declineButton = null;
    private TextView countdownText = null;

    /**
     * Document currently on screen. recordAcceptance and clearUpdateTime use it to pick which
     * per-player time to write; with None, recordAcceptance writes nothing.
     */
    private ReadmeType readmeType = ReadmeType.None;

    /**
     * Sends message 0 to LoginMessageHub, the same call closeReadme makes.
     */
    private View.OnClickListener backClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginMessageHub.getInstance().sendMessage(0, null);
        }
    });


    View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Any non-down event, for any key, is reported as handled, so key-up events never
            // reach other handlers. Only key-down events are examined further.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK){

                // Whichever dialog button is pressed, the readme closes, because buttonType is not
                // checked.
                UjMaterialAlertDialog.AlertDialogEvent aEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                        closeReadme();
                    }
                };

                String content =  UjTools.GetStringResource("closeWebview");

                UjMaterialAlertDialog.getInstance().createDefaultDialog("", content, aEvent).show();

                return true;
            }
            // Other keys on key-down are left to the view's normal handling.
            return false;
        }
    };

    UJWebViewBase.OnBottomReachedListener pageLoadCallback = new UJWebViewBase.OnBottomReachedListener() {
        @Override
        public void onBottomReached(WebView webView) {
            UjLog.LogDebug("onBottomReached");
            // Reaching the bottom unlocks the agree button early. The timer is canceled so its
            // onFinish does not run later, and the same button state that onFinish sets is applied
            // here.
            countdownTimer.cancel();
            countdownText.setVisibility(View.INVISIBLE);

            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }

    };

    /**
     * Runs for MarsDefine.AGREEMENT_COUNTDOWN seconds and ticks once a second. It is started from
     * the web view client's onPageFinished in showReadmeType, not when the page is built.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(MarsDefine.AGREEMENT_COUNTDOWN*1000, 1000L) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: with 4600 ms remaining it displays "(4s)".
            countdownText.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000L));
        }

        @Override
        public void onFinish() {
            // When the time runs out, the player may agree even without scrolling to the bottom.
            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            countdownText.setVisibility(View.INVISIBLE);
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }

    };

    public ReconfirmAgreementView(Object[] args) {
        super("view_reconfirm_agreement", args);
        closable = false;

        // Arguments are positional: [0] show agreement and [1] show privacy (Boolean), [2]
        // agreement URL and [3] privacy URL (String). Missing entries keep the defaults above. An
        // entry of another type fails the cast, and a null at [0] or [1] fails on unboxing.
        if (null != args) {
            if (args.length > 0) {
                showAgreement = (Boolean) args[0];
            }

            if (args.length > 1) {
                showPrivacy = (Boolean) args[1];
            }

            if (args.length > 2) {
                agreementUrl = (String) args[2];
            }

            if (args.length > 3) {
                privacyUrl = (String) args[3];
            }
        }

        UjLog.LogInfo("ReadmeFrameView : , " + showAgreement + ", " + showPrivacy);

        initialize();
    }

    private void closeReadme() {
        LoginMessageHub.getInstance().sendMessage(0, null);
    }

    private void recordAcceptance() {
        // Copies the update time UJConfirmAgreement currently holds into the player's store, for
        // the document just accepted.
        if (readmeType == ReadmeType.Agreement) {
            PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID()).setAgreementUpdateTime(UJConfirmAgreement.getInstance().getUserUpdateTime());
        }
        else if (readmeType == ReadmeType.Privacy) {
            PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(UJConfirmAgreement.getInstance().getPrivacyUpdateTime());
        }
    }

    private void clearUpdateTime(ReadmeType readmeType) {
        // Without login info nothing is cleared, including the shared preference below.
        if (!LoginMgr.Instance().HasInfoForLogin()) {
            UjLog.LogWarn("clear last update time failed!!!");
            return;
        }

        // A readmeType of None matches no case, so only the shared preference is reset.
        switch (readmeType) {
            case Agreement:
                PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID()).setAgreementUpdateTime(Long.valueOf("0"));
                break;
            case Privacy:
                PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(Long.valueOf("0"));
                break;

        }

        // Zeroed for every document type, after the per-player time.
        PreferenceStore.getInstance().putValue("Mars_UserRule_UpdateTime", Long.valueOf("0"));
    }

    private void handleDecision(boolean isAccepted) {
        if (isAccepted) {
            if (readmeType == ReadmeType.Agreement && showPrivacy) {
                // Agreement accepted; the privacy policy still has to be confirmed
                if (UJConfirmAgreement.getInstance().getAction() == UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL) {
                    // The agreement time is stored at this point only on the user-center path. The
                    // login path never calls recordAcceptance.
                    recordAcceptance();
                }
                showReadmeType(ReadmeType.Privacy);
                // Returning here skips the action reset at the end of the method, so when the
                // privacy policy is accepted next, the same action picks the path again.
                return;
            }
            else {
                // Final acceptance. From the user-center path, acceptance is recorded and frame
                // 111 is shown. From any other action, the page closes and login continues by hash
                // account ID, passing the account's new-account flag.
                switch (UJConfirmAgreement.getInstance().getAction()) {
                    case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL:
                        recordAcceptance();
                        LoginMessageHub.getInstance().postSwitchFrame(111, false, true, false, null);
                        break;
                    default:
                        closeReadme();
                        LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                        break;
                }
            }
        }
        else {
            // Declining closes the page, zeroes the stored update time for the document on screen,
            // and resets UJConfirmAgreement.
            closeReadme();
            clearUpdateTime(readmeType);
            UJConfirmAgreement.getInstance().reset();
        }

        // Reached after every decline and every final acceptance.
        UJConfirmAgreement.getInstance().setAction(UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_NONE);
    }

    View.OnClickListener agreeClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleDecision(true);
        }
    });

    /**
     * Unlike agreeClickListener, this listener is not passed through wrapClickListener.
     */
    View.OnClickListener declineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleDecision(false);
        }
    };

    View.OnKeyListener backDeclineKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back on the web view counts as declining, with no confirmation dialog as in
                // backKeyListener.
                handleDecision(false);
                return true;
            }

            return false;
        }
    };

    private void showReadmeType(ReadmeType readmeType) {
        UjLog.LogDebug("RequestShowPanel: " + readmeType.toString());
        this.readmeType = readmeType;

        // Cancels the previous document's countdown so it cannot re-enable the agree button for
        // the new one. The button stays disabled and the countdown visible until the new page
        // finishes loading.
        countdownTimer.cancel();
        agreeButton.setText(UjTools.GetStringResource("readme_agree"));
        declineButton.setText(UjTools.GetStringResource("readme_decline"));
        agreeButton.setEnabled(false);
        countdownText.setVisibility(View.VISIBLE);

        if (readmeType ==  ReadmeType.Agreement) {
            String defaultUrl = AgreementUrlProvider.getInstance().getAgreementUrl(UjTools.GetSDKLanguage());

            String url;

            // An empty URL from the arguments means the provider's URL for the current SDK
            // language is used.
            if (agreementUrl.equals("")) {
                url = defaultUrl;
            }
            else {
                url = agreementUrl;
            }

            webView.loadUrl(url);
            String title = UjTools.GetStringResource("readmetitle_agreement");
            setViewTitle(title);
        }
        else if (readmeType ==  ReadmeType.Privacy) {
            String defaultUrl = AgreementUrlProvider.getInstance().getPrivacyUrl(UjTools.GetSDKLanguage());

            String url;

            if (privacyUrl.equals("")) {
                url = defaultUrl;
            }
            else {
                url = privacyUrl;
            }

            webView.loadUrl(url);
            String title = UjTools.GetStringResource("readmetitle_privacy");
            setViewTitle(title);
        }

        // A fresh client is installed on each call. Its onPageFinished starts the countdown, so
        // the wait counts from page load.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                countdownTimer.start();
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new DefaultWebChromeClient());
    }

    @Override
    protected void refresh() {
        setupViews();
    }

    @Override
    protected void updateArgs(Object[] args) {
        super.updateArgs(args);

        if (null != args) {
            if (args.length > 0) {
                showAgreement = (Boolean) args[0];
            }

            if (args.length > 1) {
                showPrivacy = (Boolean) args[1];
            }

            if (args.length > 2) {
                agreementUrl = (String) args[2];
            }

            if (args.length > 3) {
                privacyUrl = (String) args[3];
            }
        }

        // The agreement takes priority. The privacy policy is shown first only when the agreement
        // is not requested.
        if (showAgreement) {
            showReadmeType(ReadmeType.Agreement);
        }
        else if (showPrivacy) {
            showReadmeType(ReadmeType.Privacy);
        }

        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        webView = (UJWebViewBase) findViewByName("webview");
        if (null == webView) {
            UjLog.LogErr("!!!!! webView not found");
        }
        webView.getSettings().setJavaScriptEnabled(true);

        agreeButton = (Button) findViewByName("readme_ask_agree");
        declineButton = (Button) findViewByName("readme_ask_decline");
        countdownText = (TextView) findViewByName("text_countdown");
        countdownText.setVisibility(View.VISIBLE);
        agreeButton.setEnabled(false);

        // Back and exit buttons are hidden, and the navigation exit listener below treats exit as
        // declining.
        setBackButtonVisibility(View.INVISIBLE);
        setExitButtonVisibility(View.INVISIBLE);

        setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onNavigationClick() {
                super.onNavigationClick();
                handleDecision(false);
            }
        });

        // The buttons, the bottom-reached listener and the back-key listener are bound only when
        // at least one document is requested.
        if (showAgreement || showPrivacy) {
            this.agreeButton.setOnClickListener(agreeClickListener);
            this.declineButton.setOnClickListener(declineClickListener);
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
            agreeButton.setEnabled(false);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));

            webView.setOnBottomReachedListener(pageLoadCallback, 10);
            webView.setOnKeyListener(backDeclineKeyListener);
            webView.setVerticalFadingEdgeEnabled(true);
            webView.setHorizontalFadingEdgeEnabled(true);
        }

        UjLog.LogDebug("ReadmeFrameView: " + String.valueOf(showAgreement) + ", " + String.valueOf(showPrivacy));
        if (showAgreement) {
            showReadmeType(ReadmeType.Agreement);
        }
        else if (showPrivacy) {
            showReadmeType(ReadmeType.Privacy);
        }

        refreshLayout();
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    protected void onHide() {
        // Canceling keeps onTick and onFinish from touching the views after the page is hidden.
        // Clearing both flags means a later setupViews without new arguments shows no document.
        countdownTimer.cancel();
        showPrivacy = false;
        showAgreement = false;
    }

}
