/*
 * Requests an order count (command 135, reply 1351) and posts the result as an app message.
 * buildRequest must run before handleResponse, because it sets mode from the fourth argument and
 * handleResponse uses mode to pick which messages to send.
 */
package app.payment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import app.net.task.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCountRequest extends BatchReplyHandler {

    private int mode = 0; // taken from the fourth request argument; 1 selects the account reply messages

    public OrderCountRequest(int serial) {
        super(serial);
        cmd = 135;
        expectedReplyCode = 1351;

    }

    @Override
    public void handleResponse() {
        try {
            // A non-zero or non-numeric status sends no message; a missing status throws and is
            // only logged.
            int status = Integer.parseInt(replyData.getString("status"));
            String orderCount = replyData.optString("orderListCount", "0");

            if (status == 0) {
                if (mode != 1) {
                    //order count.
                    MarsMain.Instance().SendMessage("3", "1", new String[]{orderCount});
                } else {

                    // With mode 1, sub-id "10" of message "2" is always sent and "22" is added
                    // when the count is positive: "3" posts both, "0" posts only "10". A
                    // non-numeric count throws after "10" was already sent.
                    MarsMain.Instance().SendMessage("2", "10", new String[]{orderCount});

                    if (Integer.parseInt(orderCount) > 0) {
                        MarsMain.Instance().SendMessage("2", "22", new String[]{orderCount});
                    }
                }
            }
        } catch (Exception e) {
            UjLog.LogErr(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public String buildRequest() {
        JSONObject request = new JSONObject();

        try {
            final String gameID = getArgument(0);
            final String serverID = getArgument(1);
            final String characterID = getArgument(2);
            final String order_action = getArgumentOrDefault(3, String.valueOf(0));

            // A non-numeric fourth argument such as "x" falls back to mode 0, and so to the
            // order-count message "3"/"1".
            try {
                mode = Integer.parseInt(order_action);
            } catch (Exception e) {
                mode = 0;
            }
            request.put("cmd", cmd);
            request.put("session", LoginMgr.Instance().GetLoginSession());
            request.put("serverID", gameID);
            request.put("characterID", serverID);
            request.put("characterName", characterID);

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }

        return getTransmitData(request);
    }


    @Override
    public void onResponse(String response) {
        // nothing
    }

    @Override
    public void onHttpError(String url, int connId) {
        // nothing
    }
}
