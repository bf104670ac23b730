/*
 * Forwards platform results to the engine through MarsMain.SendMessage on channel "105", each kind
 * under its own event code. It also sends string arrays to the Mars network agent under fixed
 * protocol numbers, keeping the argument order.
 */
package messaging;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.platform.external.ErolabsPlatform;

public class PlatformMessenger {

	private static PlatformMessenger instance = null;

	public static PlatformMessenger getInstance() {
		if (instance == null) {
			instance = new PlatformMessenger();
		}
		return instance;
	}

	private void sendToMain(String event, String[] data) {
		MarsMain.Instance().SendMessage("105", event, data);
	}

	/**
	 * Uses event "3", the same event a successful purchase uses to carry its price.
	 */
	public void reportCode(int code) {
		sendToMain("3", new String[]{code + ""});
	}

	/**
	 * With errorCode 0, only paymentState "SUCCESS" sends the price as event "3". Any other state
	 * shows a toast and sends "errorCode_token" as event "2", so 0 with token "abc" gives "0_abc".
	 * Code 67041 sends the error message as event "8", and every other code shows a toast and
	 * sends the bare code as event "2".
	 */
	public void reportPurchaseResult(int errorCode, String paymentState, String purchaseToken, String errorMessage, int price) {
		if (errorCode == 0) {
			if (paymentState.equals("SUCCESS")) {
				sendToMain("3", new String[]{price + ""});
			} else {
				String errorCodeStr = errorCode + "_" + purchaseToken;
				UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + errorCodeStr);
				sendToMain("2", new String[]{errorCodeStr});
			}
		} else if (errorCode == 67041) {
			sendToMain("8", new String[]{errorMessage});
		} else {
			String errorCodeStr = errorCode + "";
			UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + errorCodeStr);
			sendToMain("2", new String[]{errorCodeStr});
		}
	}

	public void reportStatus(String status) {
		sendToMain("7", new String[]{status});
	}

	public void sendAgentData3(String first, String second, String third) {
		NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 116, new String[]{first, second, third});
	}

	public void sendAgentData6(String first, String second, String third, String fourth, String fifth, String sixth) {
		NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 118, new String[]{first, second, third, fourth, fifth, sixth});
	}

	public void sendAgentData8(String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth) {
		NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 115, new String[]{first, second, third, fourth, fifth, sixth, seventh, eighth});
	}

	public void reportSuccess() {
		sendToMain("12", new String[]{ErolabsPlatform.EROLABS_PLATFORM_STATUS_SUCCESS});
	}
}
