/*
 * Sends a purchase's signature and original JSON to the server for checking with action 2, and
 * reports to PassVerifyOrderResult. A non-zero status shows a failure toast and is passed back as
 * the only string; status 0 passes the reply's orderListCount instead. onResponse and onHttpError
 * both report -1 with {"-1"}.
 */
package app.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.BatchReplyHandler;

public class OneStoreVerifyOrder extends BatchReplyHandler {

    public OneStoreVerifyOrder(int nOption) {
        super(nOption);
        defaultCode = 0x6F;
        expectedReplyCode = 0x70;
    }

    @Override
    public void handleResponse() {
        int nStatus;
        String szOrderListCount;

        try {
            nStatus = Integer.parseInt(this.replyData.getString("status"));

            if (nStatus != 0) {
                // Unlike order creation, this toast carries no status and is shown for every
                // non-zero status.
                UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));
                UJOneStoreInterface.Instance().PassVerifyOrderResult(nStatus, new String[] { "" + nStatus });
            } else {
                // If the field is missing, the JSONException is logged and no result is passed.
                szOrderListCount = this.replyData.getString("orderListCount");

                UJOneStoreInterface.Instance().PassVerifyOrderResult(nStatus, new String[] { szOrderListCount });
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String tag) {
        UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[] { "-1" });
    }

    @Override
    public void onHttpError(String msg, int code) {
        UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[] { "-1" });
    }

    @Override
    public String buildRequest() {

        // args[0] must be the signature and args[1] the original JSON; both are sent unchanged as
        // strings.
        String szSignature = args[0];
        String szOriginalJson = args[1];

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("cmd", this.defaultCode);
            jReq.put("session", LoginMgr.Instance().GetLoginSession());

            jReq.put("action", 2);

            jReq.put("signature", szSignature);
            jReq.put("originalJson", szOriginalJson);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return this.getTransmitData(jReq);
    }
}
