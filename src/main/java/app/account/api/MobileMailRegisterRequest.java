/*
 * Registers a mobile-mail account. buildRequest takes the session, account and password from args
 * and sends them in a JSON header under command 80. handleResponse then parses the reply. A
 * non-zero status goes to ReplyHandler. Otherwise the reply's code goes to MailErrorHandler, and
 * if it equals StatusCodes.Code1 a toast is shown; on the login UI a confirm dialog also opens,
 * and its button shows the mobile-mail login frame.
 */
package app.account.api;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewDefine;

import app.ui.AccountDialogManager;
import app.reply.BatchReplyHandler;
import app.reply.MailErrorHandler;
import app.reply.ReplyHandler;
import app.reply.StatusCodes;

import org.json.JSONObject;

public class MobileMailRegisterRequest extends BatchReplyHandler
{
	private String mobileMailAccount = "";

	// Construct
    public MobileMailRegisterRequest(int cmdCode) 
	{
        super(cmdCode);
    
        // failReply is also the command code that buildRequest writes into the header's "cmd"
        // field.
        failReply = 80;
        successReply = 801;
    }
	@Override
    public void handleResponse() 
	{
        handleReply();
    }
	
    public void handleReply() 
	{
        try 
		{
			// A missing "status" key ends in the JSON catch below, but a non-numeric one throws
			// NumberFormatException, which is not caught here.
			int status = Integer.parseInt(reply.getString("status"));
            if (status != 0)
			{
                ReplyHandler.handleStatus(reply);
                return;
            }
			
			String code = reply.getString("code");
			
			UjLog.LogInfo("API Reply Code : "+code);
			// Every success code reaches showError, Code1 included, before the Code1 branch below
			// runs.
			MailErrorHandler.showError(MobileMailPlatform.CREATE_ACCOUNT, code);
			
			if (code.equals(StatusCodes.Code1))
			{
				UjTools.SafeToast(UjTools.GetStringResource("mailauthtoast"));
				
				// Away from the login UI, only the toast is shown.
				if (LoginMgr.Instance().IsLoginUI())
				{
					UjMaterialAlertDialog.AlertDialogEvent tmpEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
						@Override
                		public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
							// The frame opens only after the user presses the dialog's button, and
							// it opens asynchronously.
							AccountDialogManager.getInstance().showFrameAsync(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN);
						}
					};
					String text = UjTools.GetStringResource("mailgoregist");
					// The dialog has an empty title and a single confirm button, so the callback
					// ignores the button type.
					UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", text, tmpEvent).show();
				}
			}
        }
        catch (org.json.JSONException ex)
        {
            // A JSON error is only printed, and the user gets no message.
            UjLog.printStackTrace(ex);
        }
    }

	@Override
	public void onResponse(String response)
	{

	}

	@Override
	public void onHttpError(String what, int status)
	{

	}

	@Override
	public String buildRequest()
	{
		String session = args[0];
        // The account is kept in a field, while the password stays local to this method.
        mobileMailAccount = args[1];
		String mobileMailPassword = args[2];
		 
		UjLog.LogInfo("UJAccount : " + mobileMailAccount);
		// The password itself is never written to the log.
		UjLog.LogInfo("UJPassword : ******");
		
		JSONObject header = new JSONObject();
        try
		{
            header.put("cmd", failReply);
			header.put("session", session);
            header.put("mobilemailaccount", mobileMailAccount);
			header.put("mobilemailpassword", mobileMailPassword);
        }
        catch (org.json.JSONException ex)
        {
            UjLog.printStackTrace(ex);
        }
		
		// The header is sent even if a put failed, and in that case it lacks the fields after the
		// failing one.
		return getTransmitData(header);
	}
}
