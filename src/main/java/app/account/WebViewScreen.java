package app.account;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import app.ui.AccountDialogManager;
import pribevan.marssdk.ujcast.WebViewFrame;
import web.BackKeyHolder;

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
		// The base constructor takes the frame id from args[2], so callers must pass at least
		// three elements with Strings at 0, 1 and 2.
		super((String) args[2], args);
		closeConfirmed = false;
		initialUrl = (String) args[0];
		currentUrl = (String) args[1];
		// initView runs last so onCreateView sees initialUrl and currentUrl already set.
		initView();
	}

	@Override
	protected void refreshView() {
		onCreateView();
	}

	@Override
	protected void updateArgs(Object[] object) {
		super.updateArgs(object);
		onCreateView();
	}

	@Override
	protected void onCreateView() {
		super.onCreateView();

		if (webView == null) {
			UjLog.LogErr("!!!!! webView not found");
			return;
		}

		BackKeyHolder mywebView = new BackKeyHolder();
		// Only URLs routed through this action with the "http" prefix reach urlListener, which
		// loads them back into this same WebView.
		mywebView.registerAction("2", "http", urlListener);
		webView.setWebViewClient(mywebView);
		WebChromeClient webClient = new WebChromeClient();
		webView.setWebChromeClient(webClient);

		webView.setVerticalFadingEdgeEnabled(true);
		webView.setHorizontalFadingEdgeEnabled(true);
		// A WebView that already holds a page keeps it, so rebuilding the view after refresh or
		// new args does not jump back to initialUrl.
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
				public void onReleased() {
					super.onReleased();
					AccountDialogManager.getInstance().postMessage(0, null);
				}
			});
			setTitleText(currentUrl);
			// An empty currentUrl hides the icon but keeps its space, since INVISIBLE still takes
			// part in layout.
			if (currentUrl.length() > 0) {
				setIconVisibility(View.VISIBLE);
			} else {
				setIconVisibility(View.INVISIBLE);
			}
		} else {
			// Otherwise wire the custom imageButton if present
			backButton = (ImageButton) findViewByName("imageButton");
			if (backButton != null) {
				backButton.setOnClickListener(closeClickListener);
			}
		}
		// Reapplies the current SDK language after the view is rebuilt; the false flag is passed
		// as is.
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
	}

	@Override
	protected void onHidden() {

	}

	@Override
	protected void onRelease() {
	}

	@Override
	public boolean canBeDestroyed() {
		// Returning false keeps this frame alive so the WebView page and history survive hiding.
		return false;
	}

	View.OnClickListener closeClickListener = wrapClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AccountDialogManager.getInstance().postMessage(0, null);
		}
	});

	private BackKeyHolder.UrlAction urlListener = new BackKeyHolder.UrlAction() {
		@Override
		public void onAction(Map bundle) {
			UjLog.LogInfo("!!!!! UJWebViewClient webActBrowser => " + (String) bundle.get("url"));
			// A missing "url" key yields a null cast, which is passed straight to loadUrl.
			webView.loadUrl((String) bundle.get("url"));
		}
	};
}
