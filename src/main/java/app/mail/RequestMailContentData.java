/*
 * Builds the content request from the session, the SDK language and the type, then shows the
 * reply. handleResponse moves to the UI thread, reads mode, subtitle and msg from the reply, and
 * lists them in an alert dialog with a single confirm button.
 */
package app.mail;

import app.reply.BatchReplyHandler;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches mail content of the type in args[0] with command 131 and shows it in a dialog.
 */
public class RequestMailContentData  extends BatchReplyHandler {
    public RequestMailContentData(int dwTaskID) {
        super(dwTaskID);

        failReply = 131;
        successReply = 1311;
    }

    @Override
    public String buildRequest(){
        String type = args[0];

        JSONObject jsonObjSend = new JSONObject();
        try {
            // cmd reuses failReply, so the request carries 131.
            jsonObjSend.put("cmd", failReply);
            jsonObjSend.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObjSend.put("language_code", UjTools.GetSDKLanguage());
            jsonObjSend.put("type", type);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return getTransmitData(jsonObjSend);
    }

    @Override
    public void onHttpError(String szName, int dwStatus){}
    @Override
    public void onResponse(String szMsg){}

    @Override
    public void handleResponse() {
        // 透過 Activity 調用 UI 執行緒
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These start as null: if one getString throws, it and the fields after it stay
                // null, and the dialog prints the word null for them.
                String mode = null;
                String subTitle = null;
                String msg = null;
                try {
                    mode = reply.getString("mode");
                    subTitle = reply.getString("subtitle");
                    msg = reply.getString("msg");
                } catch (JSONException e) {
                    // Inside the anonymous Runnable, this.getClass() is the Runnable's own class,
                    // so the log tag is not RequestMailContentData.
                    UjLog.LogErr(this.getClass().getSimpleName(), e);
                }
                // The dialog is built and shown even when reading the reply failed.
                MaterialAlertDialogBuilder alertDialogBuilder = UjTools.CreateMarsAlertDialogBuilder();
                alertDialogBuilder.setTitle("MSDK Server Mail TEST");
                alertDialogBuilder.setMessage("伺服器模式：" + mode + "\n" +
                        "信件主旨：" +  subTitle + "\n\n" +
                        "信件內容：" + msg);
                // A null listener means the confirm button just dismisses the dialog.
                alertDialogBuilder.setPositiveButton("確認", null);
                alertDialogBuilder.show();
            }
        });
    }
}
