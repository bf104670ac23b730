/*
 * Shows a web page in the frame named by the third constructor arg, loads the first arg as the
 * start URL, and on embedded and fullscreen frames shows the second as the title. Each
 * onCreateView, run on first display and on new args, installs a BackKeyHolder client whose url
 * callback loads the url it is given. It also enables JavaScript and DOM storage and wires a close
 * control that posts message 0 to AccountDialogManager.
 */
package app.account;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import app.ui.AccountDialogManager;
import app.webview2.BackKeyHolder;
import pribevan.marssdk.ujcast.WebViewFrame;

import java.util.Map;

/**
 * WebView screen.
 */
public class WebViewScreen extends WebViewFrame {

	/**
	 * Creates a WebViewScreen.
	 * @param args args[0]=initialUrl, args[1]=currentUrl, args[2]=frameId
	 */
	public WebViewScreen(Object[] args) {
		super((String) args[2], args);
		closeConfirmed = false;
		initialUrl = (String) args[0];
		currentUrl = (String) args[1];
		// show() runs last so onCreateView sees initialUrl and currentUrl already set.
		show();
	}

	@Override
	protected void showWebContent() {
		onCreateView();
	}

	@Override
	protected void onArgsReceived(Object[] object) {
		super.onArgsReceived(object);
		onCreateView();
	}

	@Override
	protected void onCreateView() {
		super.onCreateView();

		// Every later step uses webView, so a frame without one only logs and stops.
		if (webView == null) {
			UjLog.LogErr("!!!!! webView not found");
			return;
		}

		BackKeyHolder mywebView = new BackKeyHolder();
		// URLs passed to urlListener are loaded in this same WebView.
		mywebView.registerCallback("2", "http", urlListener);
		webView.setWebViewClient(mywebView);
		WebChromeClient webClient = new WebChromeClient();
		webView.setWebChromeClient(webClient);

		webView.setVerticalFadingEdgeEnabled(true);
		webView.setHorizontalFadingEdgeEnabled(true);
		// A WebView that already has a URL keeps its page, so rebuilding on new args does not
		// reset navigation; only an empty one loads initialUrl.
		if ((webView.getUrl() != null)
				&& !webView.getUrl().isEmpty()) {
			UjLog.LogErr("!!!!! webView reload Url :" + webView.getUrl());
		} else {
			UjLog.LogErr("!!!!! webView getUrl isEmpty");
			webView.loadUrl(initialUrl);
		}

		applyLayout();

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// For embedded/fullscreen views, the navigation bar has the close button
		if (getFrameId().equals("view_webview_embedded") || getFrameId().equals("view_webview_fullscreen")) {
			setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
				@Override
				public void onButtonClick() {
					super.onButtonClick();
					AccountDialogManager.getInstance().postMessage(0, null);
				}
			});
			setTitle(currentUrl);
			// The title icon shows only for a non-empty currentUrl.
			if (currentUrl.length() > 0) {
				setIconVisibility(View.VISIBLE);
			} else {
				setIconVisibility(View.INVISIBLE);
			}
		} else {
			// Otherwise wire the custom imageButton if present
			backButton = (ImageButton) findView("imageButton");
			// Frames without an imageButton get no close control from here.
			if (backButton != null) {
				backButton.setOnClickListener(closeClickListener);
			}
		}
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
	}

	@Override
	protected void onHidden() {

	}

	@Override
	protected void onRelease() {
		super.onRelease();
	}

	@Override
	public boolean isPersistent() {
		// Returning false lets the manager destroy this frame when a switch destroys the previous
		// frames; a plain switch only hides it.
		return false;
	}

	/**
	 * Throttled with the base frame's throttleClick; it posts the same message 0 as the navigation
	 * exit button.
	 */
	View.OnClickListener closeClickListener = throttleClick(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AccountDialogManager.getInstance().postMessage(0, null);
		}
	});

	private BackKeyHolder.UrlAction urlListener = new BackKeyHolder.UrlAction() {
		@Override
		public void onParams(Map bundle) {
			UjLog.LogInfo("!!!!! UJWebViewClient webActBrowser => " + (String) bundle.get("url"));
			webView.loadUrl((String) bundle.get("url"));
		}
	};
}
