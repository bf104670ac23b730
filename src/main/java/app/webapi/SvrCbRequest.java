/*
 * Sends a session-bound command and dispatches the entries of the server callback reply.
 * buildRequest packs the constructor's cmd, the LoginMgr session and the comma-joined args, and
 * getTransmitData from the base class prepares the payload. On completion the reply is decrypted
 * with NetworkDefine.Decrypt_Reply, then parseReply walks the numbered entries.
 */
package app.webapi;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

import app.reply.BatchReplyHandler;
import app.reply.ReplyHandler;

public class SvrCbRequest extends BatchReplyHandler {
	private int additionalCmd;

	public SvrCbRequest(int error, int cmd) {
		super(error);
		this.additionalCmd = cmd;
	}

	/**
	 * Forwards each numbered entry under "SVRCB" in key order. A reply of 56 goes to ReplyHandler;
	 * later entries are still forwarded.
	 */
	public void parseReply(String reply) {
		try {
			JSONObject jObject = new JSONObject(reply);
			jObject = jObject.getJSONObject("SVRCB");
			Boolean isEnd = false;
			int i = 0;
			String key = "";
			// Entries are keyed "0", "1", ... until a key is missing
			while(isEnd == false){
				key = Integer.toString(i);
				if(jObject.has(key)){
					JSONObject entry = jObject.getJSONObject(key);
					// An entry without an integer "reply" throws JSONException, which ends the
					// walk and drops the entries after it. Reply 51 entries are skipped without
					// any action.
					if(entry.getInt("reply") == 51){
						i++;
						continue;
					}
					else if(entry.getInt("reply") == 56){
						ReplyHandler.handleReply( entry);
						i++;
						continue;
					}
					// All other entries go to MarsMain as message "1", "9", with the entry's JSON
					// text as the only argument.
					MarsMain.Instance().SendMessage("1", "9", new String[] { entry.toString() });
				}
				else{
					isEnd = true;
				}
				i++;
			}
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void onComplete() {
		handleResponse();
	}

	@Override
	public void handleResponse() {
		// responseText is replaced by its decrypted form, so any later read of the field sees the
		// decrypted text.
		this.responseText = NetworkDefine.Decrypt_Reply(this.responseText);
		UjLog.LogInfo("ResData : " + this.responseText);
		this.parseReply(this.responseText);
	}

	@Override
	public void onResponse(String response) {
	}

	@Override
	public void onHttpError(String response, int expt) {
	}

	@Override
	public String buildRequest() {
		String sum = "";
		// Each arg is followed by a comma, so {"a","b"} gives "a,b," and empty args give an empty
		// string.
		for (String arg : args) {
			sum += arg;
			sum += ",";
		}

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", this.additionalCmd);
			jObject.put("session", LoginMgr.Instance().GetLoginSession());
			jObject.put("data", sum);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return getTransmitData(jObject);
	}
}
