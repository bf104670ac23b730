/*
 * Turns purchase, result and account events into outgoing messages. Local notifications go through
 * send, which forwards a message code and string arguments to MarsMain on channel "105".
 * Server-bound reports go through NetworkAgentMgr to the MarsAgent with a numeric request id.
 * Callers share a single lazily created instance.
 */
package platform.messages;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.platform.external.ErolabsPlatform;

public class MarsMessenger {

    private static MarsMessenger instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MarsMessenger getInstance() {
        if(instance == null) {
            instance = new MarsMessenger();
        }
        return instance;
    }

    private void send(String message, String[] args) {
        MarsMain.Instance().SendMessage("105", message, args);
    }

    public void sendItemCount(int output) {
        send("3", new String[] {"" + output});
    }

    public void sendResult(int errorCode, String message, int value) {
        // XXX: 0が正常値となるため、エラーがない場合はvalueに値が入ってくる
        if(errorCode == 0) {
            send("7", new String[]{"" + value});
        } else {
            send("9", new String[]{"" + errorCode, message});
        }
    }

    public void sendPurchaseResult(int errorCode, String message, int itemId, String itemName, int itemAmount) {
        // XXX: 0が正常値となるため、エラーがない場合はvalueに値が入ってくる
        if(errorCode == 0) {
            // Chooses code "10" when itemId is below itemAmount and "11" otherwise, e.g. itemId 3
            // with amount 5 sends "10", itemId 5 with amount 5 sends "11".
            if(itemId < itemAmount) {
                send("10", new String[] {itemId + "", itemName, itemAmount + ""});
            } else {
                send("11", new String[]{itemId + "", itemName, itemAmount + ""});
            }
        } else {
            send("9", new String[]{"" + errorCode, message});
        }
    }

    /**
     * When resultCode is 0, key must be non-null because key.equals is called on it; any key other
     * than "0000" is still reported as a failure with code "2".
     */
    public void sendPurchaseResponse(int resultCode, String key, String errorMessage, int itemId) {
        // XXX: 0が正常値となるため、エラーがない場合はvalueに値が入ってくる
        if(resultCode == 0) {
            // OK
            if(key.equals("0000")) {
                send("3", new String[]{"" + itemId});
            } else {
                // Example: resultCode 0 with key 1234 appends 0_1234 to the failure text and sends
                // 0_1234 as the argument.
                String message = UjTools.GetStringResource("PurchaseFail") + resultCode + "_" + key;
                UjTools.SafeToast(message);
                send("2", new String[]{resultCode + "_" + key});
            }
        } else if(resultCode == 67041) {
            // Result code 67041 forwards errorMessage with code "8" and shows no toast.
            send("8", new String[]{errorMessage});
        } else {
            // failed purchase
            String code = UjTools.GetStringResource("PurchaseFail") + resultCode;
            UjTools.SafeToast(code);
            send("2", new String[]{resultCode + ""});
        }
    }

    public void sendUpdate(String assetName) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 117, new String[]{assetName, "Update"});
    }

    public void sendUpdateAndPurchase(String assetName, String productId, String price) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 117, new String[]{assetName, "Update_And_Purchase", productId, price});
    }

    public void sendPaymentCallback(String productId, String gameReceipt, String gameSignature, String sendPrice) {
        // sendPrice is placed first in the array, ahead of productId.
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 118, new String[]{sendPrice, productId, gameReceipt, gameSignature});
    }

    public void sendTransaction(String way, String userCurrency, String currencyAmount, String price, String currency, String orderID) {
        // The array order differs from the parameters: currency comes second, before userCurrency.
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 115, new String[]{way, currency, userCurrency, currencyAmount, price, orderID});
    }

    public void sendSuccess() {
        send("12", new String[]{ErolabsPlatform.EROLABS_PLATFORM_STATUS_SUCCESS});
    }

    public void sendAccountInfo(String accountID, String accountName, String accountType) {
        NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 116, new String[]{accountID, accountName, accountType});
    }
}
