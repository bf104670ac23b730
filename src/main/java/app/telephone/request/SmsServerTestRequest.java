/*
 * Sends a phone number from args[0], with the session and SDK language, as cmd 128. The reply's
 * number, server mode, language and message text are then shown in an alert dialog built on the
 * activity's UI thread. The response and HTTP error callbacks do nothing.
 */
package app.telephone.request;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

import app.reply.BatchReplyHandler;

public class SmsServerTestRequest extends BatchReplyHandler {

    public SmsServerTestRequest(int reqType) {
        super(reqType);

        failReply = 128;
        successReply = 1281;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void handleResponse() {
        // Shows the server's SMS test reply in a dialog
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getString throws at the first missing key, so any later fields keep their null
                // start value. For example, a missing "lan" leaves lan and telephoneNumber null,
                // and the dialog prints them as "null".
                String mode = null, msg = null, lan = null, telephoneNumber = null;
                try {
                    mode = reply.getString("mode");
                    msg = reply.getString("msg");
                    lan = reply.getString("lan");
                    telephoneNumber = reply.getString("telephoneNumber");
                } catch (JSONException e) {
                    // Inside the Runnable, getClass() is the anonymous Runnable class, so the log
                    // tag is that class's simple name and not SmsServerTestRequest.
                    UjLog.LogErr(getClass().getSimpleName(), e);
                }
                // With assertions off, a missing "telephoneNumber" stays null and is shown
                // as the text "null".
                assert telephoneNumber != null;
                // Only the exact string "0000" is replaced with the fallback text. Any other value
                // is shown as received.
                telephoneNumber = "0000".equals(telephoneNumber) ? "Error use default value" : telephoneNumber;
                MaterialAlertDialogBuilder builder = UjTools.CreateMarsAlertDialogBuilder();
                builder.setTitle("MSDK Server SMS TEST");
                // The lines appear in this order: number, mode and language, then a blank line
                // before the message text.
                builder.setMessage("手機號碼：" + telephoneNumber + "\n" + "伺服器模式：" + mode + "\n" + "號碼對應語系：" + lan + "\n\n" + "簡訊內容：" + msg);
                // With a null listener, the button only closes the dialog.
                builder.setPositiveButton("確認", null);
                builder.show();
            }
        });
    }

    @Override
    public void onHttpError(String url, int errorCode) {

    }

    @Override
    public String buildRequest() {
        String telephoneNumber = args[0];

        JSONObject js = new JSONObject();

        try {
            js.put("cmd", failReply);
            js.put("session", LoginMgr.Instance().GetLoginSession());
            js.put("telephoneNumber", telephoneNumber);
            js.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(js);
    }
}
