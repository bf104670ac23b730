/*
 * Sends one numbered command to the server and routes the batch of replies that comes back.
 * buildRequest packs the command, the login session and the comma-joined args into JSON for
 * getTransmitData. When the exchange finishes, onComplete decrypts responseText and hands it to
 * dispatchReply. dispatchReply walks the numbered entries under SVRCB: it gives reply 56 entries
 * to ReplyHandler, drops reply 51 entries and forwards the rest through MarsMain.
 */
package app.mars;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

import app.reply.ReplyHandler;
import app.reply.BatchReplyHandler;

public class NetMessage extends BatchReplyHandler {

    /**
     * Sent as the "cmd" value of every request. It comes from the constructor's second argument;
     * the first goes to the base class.
     */
    private int command;

    public NetMessage(int nHandle, int nReplyOption) {
        super(nHandle);
        this.command = nReplyOption;
    }

    /**
     * A JSONException stops the walk, and later entries are then not handled; the exception is
     * only logged. It is raised by a missing SVRCB, an entry that is not an object, or an entry
     * with no integer reply.
     */
    public void dispatchReply(String rawMessage) {
        try {
            JSONObject jSvr = new JSONObject(rawMessage);
            JSONObject jCB = jSvr.getJSONObject("SVRCB");

            // entries are keyed "0", "1", ... until the first missing index
            boolean bDone = false;
            for (int i = 0; !bDone; ++i) {
                if (jCB.has(Integer.toString(i))) {
                    JSONObject jData = jCB.getJSONObject(Integer.toString(i));

                    // Entries with reply 51 are dropped without any call.
                    if (jData.getInt("reply") != 51) {
                        if (jData.getInt("reply") == 56) {
                            ReplyHandler.handleReply(jData);
                            // Later entries in SVRCB are still dispatched.
                            continue;
                        } else {
                            // Any other reply, for example 12, is forwarded whole as its JSON text
                            // in a one-element array.
                            MarsMain.Instance().SendMessage("1", "9", new String[]{jData.toString()});
                        }
                    }
                } else {
                    bDone = true;
                }
            }

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onResponse(String tag) {

    }

    @Override
    public void onHttpError(String msg, int code) {

    }

    @Override
    public void onComplete() {
        // Decryption comes first, so the log line and dispatchReply both see the decrypted text,
        // which replaces responseText.
        this.responseText = NetworkDefine.Decrypt_Reply(this.responseText);

        UjLog.LogInfo("ResData : " + this.responseText);

        this.dispatchReply(this.responseText);
    }

    @Override
    public void handleResponse() {
    }

    @Override
    public String buildRequest() {

        // Each argument is followed by a comma, so args {"a", "b"} give "a,b," and no args give an
        // empty string.
        String param = "";
        for (String s : args) {
            param += s;
            param += ",";
        }

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("cmd", this.command);
            jReq.put("session", LoginMgr.Instance().GetLoginSession());
            jReq.put("data", param);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return this.getTransmitData(jReq);
    }
}
