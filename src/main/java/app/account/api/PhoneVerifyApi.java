/*
 * Requests a phone verification code. buildRequest sends session, verify code, number and SDK
 * language with action 2, under the same cmd as AccountLoginApi, which uses action 3.
 * handleVerifyReply updates TelephoneLoginPlatform or shows a toast depending on status. Unless
 * parsing fails, it then forwards the status and the optional platformCode to MarsMain.
 */
package app.account.api;

import app.reply.BatchReplyHandler;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifyApi extends BatchReplyHandler
{
	public PhoneVerifyApi(int hashId)
	{
		super(hashId);
		failReply = 109; // API cmd
		successReply = 110; // expected API reply code
	}
	
	@Override
	public void onResponse(String callBackID)
	{
	}	

	@Override
	public void handleResponse()
	{
		handleVerifyReply();
	}
	
	public void handleVerifyReply()
	{
		try
		{
			String platformCode = "";
			// platformCode is read before status so both the status-5 toast and the final MarsMain
			// message can use it; it stays "" when absent.
			if (reply.has("platformCode"))
			{
				platformCode = reply.getString("platformCode");
			}
			
			int status = Integer.parseInt(reply.getString("status"));

			switch (status)
			{
				case 0:
					{
						// expiry is a count of seconds from now and is turned into an absolute
						// time, e.g. system seconds 1000 plus "300" gives 1300.
						long expirySecond = UjTools.GetSystemSeconds() + Long.parseLong(reply.getString("expiry"));
						int messageCount = Integer.parseInt(reply.getString("messageCount"));
						TelephoneLoginPlatform.Instance().SetVerifyCodeExpiry(expirySecond);
						TelephoneLoginPlatform.Instance().SetMessageCount(messageCount);
						// A successful send resets the failed-verification counter to 0.
						TelephoneLoginPlatform.Instance().SetVerifyMessageFailedCount(0);
					}
					break;
				case 9:
					{
						String tostMsg = UjTools.GetStringResource("account_is_rest");
						UjTools.SafeToast(tostMsg);
					}
					break;
				case 8:
					String mailToastMsg = UjTools.GetStringResource("MailAPI_AccountLock");
					UjTools.SafeToast(mailToastMsg);
					break;
				case 5:
					// A non-empty platformCode is appended in parentheses, e.g. "42" adds "(42)"
					// to the prompt text.
					String code = "";
					if (!platformCode.isEmpty()) 
					{
						code = "(" + platformCode + ")";
					}
					
					String inValidMsg = UjTools.GetStringResource("phone_verify_send_message_failed_prompt") + code;
					UjTools.SafeToast(inValidMsg);
					break;
				case 4:
					// Status 4 sets the message count to 20 without a toast.
					TelephoneLoginPlatform.Instance().SetMessageCount(20);
					break;
				// Any other status changes no state but is still passed to MarsMain below.
				default:
					break;
			}
			
			// status + "" turns the parsed int back into text for the message array.
			MarsMain.Instance().SendMessage("11", "2", new String[] { status + "", platformCode });
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest()
	{
		String session = args[0];
		String verifyCode = args[1];
		String telephoneNumber = args[2];

		JSONObject temp = new JSONObject();
		try
		{
			temp.put("cmd", failReply);
			temp.put("session", session);
			temp.put("action", 2);
			temp.put("verifyCode", verifyCode);
			temp.put("telephoneNumber", telephoneNumber);
			temp.put("language_code", UjTools.GetSDKLanguage());
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

		return getTransmitData(temp);
	}

	@Override
	public void onHttpError(String ServerName, int errorState)
	{
	}

}
