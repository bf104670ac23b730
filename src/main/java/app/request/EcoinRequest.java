/*
 * Requests the e-coin balance for a token with action 3 and reports it in one of two shapes,
 * chosen by the purchase mode given to buildRequest. For "Update_And_Purchase", buildRequest also
 * stores an item id and a count. These values go into fields that handleResponse reads later, so
 * buildRequest must be called first. The request body itself carries only the token and the
 * session.
 */
package app.request;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;
import platform.messages.MarsMessenger;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EcoinRequest extends BatchReplyHandler {

    public EcoinRequest(int instructionId) {
        super(instructionId);
    }

    {
        failReply = 302;
        successReply = 303;
    }

    private String purchaseMode;
    private String purchaseId;
    private int purchaseCount;

    @Override
    public void handleResponse() {
        try
        {
            int status = Integer.parseInt(reply.getString("status"));

            // Defaults are reported unless the status supplies a value: status 0 fills eCoin,
            // 67045 fills the result code, and 67044 keeps both defaults.
            int eCoin = 0;
            String erolabsResultCode = "";
            if (status == 0)
            {
                eCoin = Integer.parseInt(reply.getString("ecoin"));
            }
            else if (status == 67045)
            {
                erolabsResultCode = reply.getString("erolabsResultCode");
            }
            else if (status == 67044)
            {
                // reported below with the default values
            }
            else
            {
                // Any other status is handed to handleStatus, and nothing is reported to the
                // messenger.
                ReplyHandler.handleStatus(reply);
                return;
            }

            // Example: mode "Update_And_Purchase" with status 0 and ecoin "50" calls
            // sendPurchaseResult(0, "", 50, purchaseId, purchaseCount); any other mode calls
            // sendResult instead.
            if (purchaseMode.equals("Update_And_Purchase"))
            {
                MarsMessenger.getInstance().sendPurchaseResult(status, erolabsResultCode, eCoin, purchaseId, purchaseCount);
            }
            else
            {
                MarsMessenger.getInstance().sendResult(status, erolabsResultCode, eCoin);
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String json) {

    }

    @Override
    public void onHttpError(String strErrorPlatform, int e) {

    }

    @Override
    public String buildRequest() {

        String token = args[0];

        purchaseMode = args[1];
        if (purchaseMode.equals("Update_And_Purchase")) {
            purchaseId = args[2];
            // A non-numeric count throws NumberFormatException here, before the JSON body is
            // built.
            purchaseCount = Integer.parseInt(args[3]);
        }

        JSONObject request = new JSONObject();
        try {
            request.put("cmd", failReply);
            request.put("session", LoginMgr.Instance().GetLoginSession());
            int action = 3;
            request.put("action", action);
            request.put("token", token);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        String data = getTransmitData(request);
        return data;
    }
}
