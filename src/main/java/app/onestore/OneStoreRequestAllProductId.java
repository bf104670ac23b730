/*
 * Requests the list of store product ids with action 4 and no arguments, and passes the result to
 * PassRequestAllProductIDResult. A non-zero status is passed alone as a string; a zero status
 * passes every value of the reply's list object. onResponse and onHttpError do nothing, so a
 * cancelled or failed request reports no result.
 */
package app.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.BatchReplyHandler;

public class OneStoreRequestAllProductId extends BatchReplyHandler {
    public OneStoreRequestAllProductId(int nOption) {
        super(nOption);
        defaultCode = 0x6F;
        expectedReplyCode = 0x70;
    }

    @Override
    public void handleResponse() {
        int nStatus;

        try {
            nStatus = Integer.parseInt(this.replyData.getString("status"));

            if (nStatus != 0) {
                UJOneStoreInterface.Instance().PassRequestAllProductIDResult(nStatus, new String[] { "" + nStatus });
            } else {
                // If the list is missing, the JSONException is logged and no result is passed.
                JSONObject jObjList = this.replyData.getJSONObject("list");
                Iterator keys = jObjList.keys();
                // The array is sized to the list's length and filled in the order keys() yields;
                // an empty list passes a zero-length array. This local args hides the inherited
                // args field inside this block.
                String[] args = new String[jObjList.length()];
                int nIdx = 0;
                while (keys.hasNext()) {
                    args[nIdx] = jObjList.getString((String) keys.next());
                    ++nIdx;
                }

                UJOneStoreInterface.Instance().PassRequestAllProductIDResult(nStatus, args);
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String tag) {

    }

    @Override
    public void onHttpError(String msg, int nErrCode) {

    }

    @Override
    public String buildRequest() {
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("cmd", this.defaultCode);
            jReq.put("session", LoginMgr.Instance().GetLoginSession());

            jReq.put("action", 4);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return this.getTransmitData(jReq);
    }
}
