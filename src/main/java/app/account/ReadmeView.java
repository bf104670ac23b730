/*
 * Shows the user agreement, the privacy policy or both in a web view and records the player's
 * answer. Positional parameters, read in the constructor and again in onArgsReceived, choose which
 * documents to show and can supply their URLs. onCreateView binds the views and listeners, then
 * showPanel loads the first requested document and resets the buttons. The agree button stays
 * disabled until a countdown, started when the page finishes loading, runs out or until the page
 * is scrolled to the bottom. When both documents are requested, agreeing to the agreement moves on
 * to privacy. The final agree opens the user center or logs in, depending on the pending action,
 * while a decline closes the panel and clears stored times.
 */
package app.account;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.data.PlayerDataStore;
import app.data.PrefsDictionary;
import app.prefs.PrefsStore;
import app.ui.AccountDialogManager;
import app.webview.UjWebChromeClient;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;

import java.util.Locale;

import pribevan.marssdk.ujcast.WebViewFrame;

public class ReadmeView extends WebViewFrame {

    private final int frameId2 = 5;
    /**
     * Stays None until showPanel first runs. recordAgreement and clearUpdateTime touch per-player
     * times only for Agreement or Privacy, so a choice made while it is None records or clears no
     * per-player time.
     */
    private enum AgreementType{None,Agreement,Privacy}

    private boolean showAgreement = false;
    private boolean showPrivacy = false;
    /**
     * An empty value means that showPanel uses the stored default URL for the current SDK
     * language.
     */
    private String agreementUrl = "";
    private String privacyUrl = "";
    private UJWebViewBase webView4 = null;
    private Button agreeButton = null;
    private Button declineButton = null;
    private TextView countdownView = null;
    private AgreementType currentType = AgreementType.None;

    private View.OnClickListener closeListener = throttleClick(new View.OnClickListener() {
        public void onClick(View v) {
            AccountDialogManager.getInstance().postMessage(0, null);
        }
    });

    View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int kc, KeyEvent e) {

            if (e.getAction() != KeyEvent.ACTION_DOWN)
                return true;

            if((kc == KeyEvent.KEYCODE_BACK)) {
                    final UjMaterialAlertDialog.AlertDialogEvent confirmClose = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType btn) {
                            closePanel();
                        }
                    };

                    String confirmStr = UjTools.GetStringResource("closeWebview");

                    UjMaterialAlertDialog.getInstance().createDefaultDialog("", confirmStr, confirmClose).show();

                return true;
            }
            return false;
        }
    };

    View.OnClickListener agreeListener = throttleClick(new View.OnClickListener() {
        public void onClick(View v) {
            handleChoice(true);
        }

    });

    /**
     * Unlike agreeListener, this listener is not wrapped in throttleClick.
     */
    View.OnClickListener declineListener = new View.OnClickListener() {
        public void onClick(View v) {
            handleChoice(false);
        }
    };

    /**
     * Attached to the web view. Every event that is not a key-down is consumed, and Back on
     * key-down counts as a decline, so backing out of the page still goes through handleChoice.
     */
    View.OnKeyListener declineKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int kc, KeyEvent e) {
            if(e.getAction() != KeyEvent.ACTION_DOWN) return true;
            if(kc == KeyEvent.KEYCODE_BACK) {
                handleChoice(false);
                return true;
            }
            return false;
        }
    };

    /**
     * Reaching the bottom ends the wait early: the timer is cancelled so onFinish never runs,
     * and the countdown label is hidden here instead.
     */
    UJWebViewBase.OnBottomReachedListener pageBottomCallback = new UJWebViewBase.OnBottomReachedListener() {
        @Override
        public void onBottomReached(WebView view) {
            UjLog.LogDebug("onBottomReached");
            countdownTimer.cancel();
            countdownView.setVisibility(View.INVISIBLE);
            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }
    };

    /**
     * Counts AGREEMENT_COUNTDOWN seconds in one-second ticks. onPageFinished in showPanel starts
     * it, and showPanel, the bottom-reached callback and onRelease cancel it. Integer division
     * truncates, so 9600 ms remaining is shown as (9s).
     */
    private CountDownTimer countdownTimer = new CountDownTimer(MarsDefine.AGREEMENT_COUNTDOWN * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            countdownView.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000));
        }

        // Ends in the same state as reaching the bottom of the page: agree is enabled and the
        // countdown label is hidden.
        public void onFinish() {
            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            countdownView.setVisibility(View.INVISIBLE);
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }
    };

    public ReadmeView(Object[] params) {
        super("view_reconfirm_agreement", params);

        closeConfirmed = false;
        // The parameters are positional: [0] show agreement, [1] show privacy (both boxed
        // booleans), [2] agreement URL and [3] privacy URL. A missing trailing entry keeps its
        // default of false or empty. An entry of the wrong type throws ClassCastException, and a
        // null boolean entry throws NullPointerException on unboxing.
        if(params!= null){
            if(params.length > 0)
                showAgreement = (boolean)params[0];
            if(params.length > 1)
                showPrivacy = (boolean)params[1];
            if(params.length > 2)
                agreementUrl = (String)params[2];
            if(params.length > 3)
                privacyUrl = (String)params[3];
        }
        UjLog.LogInfo("ReadmeFrameView : , " + showAgreement + ", " + showPrivacy);

        show();
    }

    /**
     * Posts message 0 to the dialog manager, the same message that closeListener posts.
     */
    private void closePanel(){
        AccountDialogManager.getInstance().postMessage(0, null);
    }

    /**
     * Copies the update time held by UJConfirmAgreement for the document now shown into the
     * logged-in player's data store. It does nothing while currentType is None.
     */
    private void recordAgreement() {
        if(currentType == AgreementType.Agreement) {
            PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID()).setUserRuleUpdateTime(
                    UJConfirmAgreement.getInstance().getUserUpdateTime());
        }
        else if(currentType == AgreementType.Privacy) {
            PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID())
                    .setPrivacyUpdateTime(UJConfirmAgreement.getInstance().getPrivacyUpdateTime());
        }
    }

    /**
     * Without login info there is no player ID to store under, so the method returns before
     * changing anything, including the shared preference key. Otherwise the per-player time for
     * the given type is set to 0, and the global Mars_UserRule_UpdateTime key is set to 0 for any
     * type, None included.
     */
    private void clearUpdateTime(AgreementType type) {
        if(!LoginMgr.Instance().HasInfoForLogin()){
            UjLog.LogWarn("clear last update time failed!!!");
            return;
        }
        switch (type){
            case Privacy:
                PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(Long.valueOf("0"));
                break;
            case Agreement:
                PlayerDataStore.forPlayer(LoginMgr.Instance().GetPlayerID()).setUserRuleUpdateTime(Long.valueOf("0"));
                break;
        }
        PrefsDictionary.getInstance().putLong("Mars_UserRule_UpdateTime",Long.valueOf("0"));
    }

    /**
     * An agree on the agreement page while privacy is also requested records the agreement and
     * switches to privacy. It returns early, which keeps the pending action for the final step.
     * Any other agree follows UJConfirmAgreement's action: the user-center action records and
     * switches to the user center frame, and any other action closes the panel and logs in by hash
     * account ID without recording. A decline closes the panel, clears the current type's time and
     * resets UJConfirmAgreement. Every path that does not return early then sets the action to
     * NONE.
     */
    private void handleChoice(boolean isAgree){
        if(isAgree){
            if(currentType == AgreementType.Agreement && showPrivacy) {
                recordAgreement();
                showPanel(AgreementType.Privacy);
                return;
            }
            else {
                // agree
                switch (UJConfirmAgreement.getInstance().getAction()) {
                    case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL: {
                        recordAgreement();
                        AccountDialogManager.getInstance().postSwitchFrame(ViewDefine.FRAME_ID_USER_CENTER, false, true, false, null);
                        break;
                    }
                    default: {
                        closePanel();
                        LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                        break;
                    }
                }
            }
        }
        else{
            // decline
            closePanel();
            clearUpdateTime(currentType);
            UJConfirmAgreement.getInstance().reset();
        }
        UJConfirmAgreement.getInstance().setAction(UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_NONE);
    }

    /**
     * The page state is reset before loading. The timer is cancelled so a countdown left from the
     * previous document cannot enable agree, agree is disabled and the countdown label is shown.
     * The WebViewClient is installed after loadUrl and starts the timer again on every
     * onPageFinished. With None, nothing is loaded and the title stays as it was.
     */
    private void showPanel(AgreementType showType) {
        UjLog.LogDebug("RequestShowPanel: " + showType.toString());
        currentType = showType;
        countdownTimer.cancel();
        agreeButton.setText(UjTools.GetStringResource("readme_agree"));
        declineButton.setText(UjTools.GetStringResource("readme_decline"));
        agreeButton.setEnabled(false);
        countdownView.setVisibility(View.VISIBLE);
        String url;
        if (showType == AgreementType.Agreement) {
            String defUrl = PrefsStore.getInstance().getAgreementUrl(UjTools.GetSDKLanguage());
            url = agreementUrl.equals("") ? defUrl : agreementUrl;
            webView4.loadUrl(url);
            setTitle(UjTools.GetStringResource("readmetitle_agreement"));
        }
        else if (showType == AgreementType.Privacy) {
            String defUrl = PrefsStore.getInstance().getPrivacyUrl(UjTools.GetSDKLanguage());
            url = privacyUrl.equals("") ? defUrl : privacyUrl;
            webView4.loadUrl(url);
            setTitle(UjTools.GetStringResource("readmetitle_privacy"));
        }

        WebViewClient wbvClie = new WebViewClient() {
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            }

            public void onPageFinished(WebView webview, String url) {
                countdownTimer.start();
            }
        };
        webView4.setWebViewClient(wbvClie);
        webView4.setWebChromeClient(new UjWebChromeClient());
    }

    @Override
    protected void showWebContent()
    {
        // Rebuilds the whole view, which also loads the first requested document.
        onCreateView();
    }

    @Override
    protected void onArgsReceived(Object[] params)
    {
        // Later arguments overwrite the same four fields under the constructor's positional rules;
        // entries that are not supplied keep their earlier values.
        super.onArgsReceived(params);

        if(params!= null){
            if(params.length > 0)
                showAgreement = (boolean)params[0];
            if(params.length > 1)
                showPrivacy = (boolean)params[1];
            if(params.length > 2)
                agreementUrl = (String)params[2];
            if(params.length > 3)
                privacyUrl = (String)params[3];
        }
        // onArgsReceived shows the panel and then onCreateView shows it again, so the page loads twice
        // per refresh.
        if(showAgreement)
            showPanel(AgreementType.Agreement);
        else if(showPrivacy)
            showPanel(AgreementType.Privacy);

        onCreateView();
    }

    @Override
    protected void onCreateView(){
        super.onCreateView();

        // All view references are looked up again on each call, so the listeners and showPanel
        // below work on the views findView returns now.
        webView4 = (UJWebViewBase) findView("webview");
        if(webView4 == null) UjLog.LogErr("!!!!! webView not found");
        webView4.getSettings().setJavaScriptEnabled(true);

        agreeButton = (Button) findView("readme_ask_agree");
        declineButton = (Button) findView("readme_ask_decline");
        countdownView = (TextView) findView("text_countdown");
        countdownView.setVisibility(View.VISIBLE);
        agreeButton.setEnabled(false);

        setNavButtonsVisibility(View.INVISIBLE);

        setExitVisibility(View.INVISIBLE);

        // The navigation exit button counts as a decline, not as a plain close.
        setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onButtonClick() {
                super.onButtonClick();
                handleChoice(false);
            }
        });

        // The agree and decline listeners, the bottom-reached callback (passed with 10 as its
        // second argument) and the decline key listener are attached only when at least one
        // document is requested.
        if(showAgreement || showPrivacy) {
            agreeButton.setOnClickListener(agreeListener);
            declineButton.setOnClickListener(declineListener);
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
            agreeButton.setEnabled(false);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            webView4.setOnBottomReachedListener(pageBottomCallback, 10);
            webView4.setOnKeyListener(declineKeyListener);
            webView4.setVerticalFadingEdgeEnabled(true);
            webView4.setHorizontalFadingEdgeEnabled(true);
        }

        UjLog.LogDebug("ReadmeFrameView: " + showAgreement + ", " + showPrivacy);
        if(showAgreement)
            showPanel(AgreementType.Agreement);
        else if(showPrivacy)
            showPanel(AgreementType.Privacy);

        applyLayout();
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    protected void onRelease(){
        // Cancelling stops any further onTick and onFinish calls. Both show flags are cleared,
        // while the URLs and currentType keep their values.
        super.onRelease();
        countdownTimer.cancel();
        showPrivacy = false;
        showAgreement = false;
    }
}
