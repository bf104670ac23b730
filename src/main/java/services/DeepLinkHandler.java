/*
 * Dispatches deep-link strings by the first scheme substring found, checked in the order
 * ujgoogleplay, browser, close, and returns whether it acted.
 */
package services;

import android.content.Intent;
import android.net.Uri;

import app.ui.AccountDialogManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.GooglePlatform;

import java.util.Set;

public abstract class DeepLinkHandler {

	public static boolean handleDeepLink(String deepLink) {
		if (deepLink != null && !deepLink.isEmpty()) {
			if (deepLink.contains("ujgoogleplay://")) {
				Uri uri = Uri.parse(deepLink);
				Set<String> queryParameterNames = uri.getQueryParameterNames();
				// This message is posted before the itemid check, so a link without itemid still
				// sends it yet returns false.
				AccountDialogManager.getInstance().postMessage(0, null);
				if (queryParameterNames.contains("itemid")) {
					String productId = uri.getQueryParameter("itemid");
					GooglePlatform.Instance().DoPurchase(productId, "from third web billing");
					return true;
				}
			} else if (deepLink.contains("browser://")) {
				String url = deepLink.replace("browser://?url=", "");
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				MarsMain.Instance().GetContext().startActivity(intent);
				return true;
			} else if (deepLink.contains("close://")) {
				AccountDialogManager.getInstance().postMessage(0, null);
				return true;
			}
		}
		return false;
	}

	public static void handleCloseLink(String deepLink) {
		if (deepLink != null && !deepLink.isEmpty()) {
			if (deepLink.contains("close://")) {
				AccountDialogManager.getInstance().postMessage(0, null);
			}
		}
	}

}
