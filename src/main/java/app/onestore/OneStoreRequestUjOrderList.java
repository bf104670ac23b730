/*
 * Asks the server for the order list of one character with action 3 and reports to
 * PassRequestUJOrderListResult. buildRequest takes the server id, character id and character name
 * from args[0] to args[2]. handleResponse passes a non-zero status back as its only string, or on
 * status 0 passes the orderListCount field as its only string. onResponse and onHttpError do
 * nothing, so a cancelled or failed request reports no result.
 */
package app.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.BatchReplyHandler;

public class OneStoreRequestUjOrderList extends BatchReplyHandler {
    public OneStoreRequestUjOrderList(int nOption) {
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
                UJOneStoreInterface.Instance().PassRequestUJOrderListResult(nStatus, new String[] { "" + nStatus });
            } else {
                // orderListCount is passed on as a string, not converted to a number. If it is
                // missing, the JSONException is logged and no result is passed.
                szOrderListCount = this.replyData.getString("orderListCount");

                UJOneStoreInterface.Instance().PassRequestUJOrderListResult(nStatus, new String[] { szOrderListCount });
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String s) {

    }

    @Override
    public void onHttpError(String s, int i) {

    }

    @Override
    public String buildRequest() {

        // args must hold at least three values in this order; fewer throw
        // ArrayIndexOutOfBoundsException.
        String szServerID = args[0];
        String szCharacterID = args[1];
        String szCharacterName = args[2];

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("cmd", this.defaultCode);
            jReq.put("session", LoginMgr.Instance().GetLoginSession());

            jReq.put("action", 3);

            jReq.put("serverID", szServerID);
            jReq.put("characterID", szCharacterID);
            jReq.put("characterName", szCharacterName);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return this.getTransmitData(jReq);
    }
}
