/*
 * Asks the server to create a store order and reports the outcome to UJOneStoreInterface through
 * PassCreateOrderResult. buildRequest sends action 1 with the item, server, character and extra
 * fields taken from args. handleResponse reads the reply's status, while onResponse and
 * onHttpError report -1 instead. Like the other store requests, it uses command code 0x6F and
 * expects reply code 0x70.
 */
package app.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.BatchReplyHandler;

public class OneStoreCreateOrder extends BatchReplyHandler {

    public OneStoreCreateOrder(int nOption) {
        super(nOption);
        defaultCode = 0x6F;
        expectedReplyCode = 0x70;
    }

    @Override
    public void handleResponse() {
        int nStatus;
        String szProductID;
        String szUjOrderID;

        try {
            // A status of 0 means success. Any other value is passed back as the only result
            // string, so status 5 gives {"5"}.
            nStatus = Integer.parseInt(this.replyData.getString("status"));

            if (nStatus != 0) {
                // Status 67041 still reaches the interface but shows no failure toast.
                if (nStatus != 67041) {
                    UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + nStatus);
                }
                UJOneStoreInterface.Instance().PassCreateOrderResult(nStatus, new String[] { "" + nStatus });
            } else {
                // If either field is missing, the JSONException is logged and no result is passed.
                szProductID = this.replyData.getString("productId");
                szUjOrderID = this.replyData.getString("ujOrderId");

                UJOneStoreInterface.Instance().PassCreateOrderResult(nStatus, new String[] { szProductID, szUjOrderID });
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String tag) {
        // Cancel and error pass "-1" as the code, as a failed send does in RequestCreateOrder.
        UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[] { "-1" });
    }

    @Override
    public void onHttpError(String msg, int code) {
        UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[] { "-1" });
    }

    @Override
    public String buildRequest() {

        // args must hold at least five values in this order; fewer throw
        // ArrayIndexOutOfBoundsException.
        String szItemID = args[0];
        String szServerID = args[1];
        String szCharacterID = args[2];
        String szCharacterName = args[3];
        String szExtraInformation = args[4];

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("cmd", this.defaultCode);
            jReq.put("session", LoginMgr.Instance().GetLoginSession());

            jReq.put("action", 1);

            // The item id is sent as a number, so "1001" goes out as 1001. A non-numeric id throws
            // NumberFormatException, which this catch does not handle.
            jReq.put("itemId", Integer.valueOf(szItemID));
            jReq.put("serverID", szServerID);
            jReq.put("characterID", szCharacterID);
            jReq.put("characterName", szCharacterName);
            jReq.put("extraInformation", szExtraInformation);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return this.getTransmitData(jReq);
    }
}
