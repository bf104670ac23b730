/*
 * Sends a plain account login request and handles the success reply. It stores the returned
 * account and player ids and the new-account flag in LoginMgr, then continues to
 * LoginByHashAccountId. The session string is built as accountId,reservel,1,NOREGID,pwc from the
 * three call arguments, and the cmd sent is failReply, 41.
 */
package app.account.api;

import app.reply.ReplyHandler;
import app.reply.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReply extends BatchReplyHandler {

  public LoginReply(int id) {
    super(id);
    failReply = 41;
    successReply = 42;
  }

  @Override
  public void handleResponse() {
    applyLoginReply();
    // A non-zero status has already been passed to ReplyHandler.handleStatus, so nothing more
    // happens here.
    if (status != 0) {
      return;
    }

    LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
  }

  public void applyLoginReply() {
    try {

      status = Integer.parseInt(reply.getString("status"));
      if (status != 0) {
        ReplyHandler.handleStatus(reply);
        return;
      }

      LoginMgr.Instance().SetAccountID(reply.getString("0"));
      LoginMgr.Instance().SetPlayerID(reply.getString("1"));
      LoginMgr.Instance().SetIsNewAccount(reply.getString("2"));

      LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
      
      // platformId is required here. A missing key throws before the Sys account and player ids
      // are set, though the non-Sys ids above are already stored.
      platformId = reply.getString("platformId");

      LoginMgr.Instance().SetSysAccount(reply.getString("0"));
      LoginMgr.Instance().SetSysPlayerID(reply.getString("1"));

      UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
      UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());

      UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());

    } catch (final JSONException e) {
      UjLog.LogErr(this.getClass().getSimpleName(), e);
    }

  }

  @Override
  public void onResponse(String data) {
  }

  @Override
  public String buildRequest() {
    final String accountId = args[0];
    final String reservel = args[1];
    final String pwc = args[2];

    final JSONObject data = new JSONObject();
    try {
      data.put("cmd", failReply);
      StringBuilder strBuffer = new StringBuilder();
      strBuffer.append(accountId);
      strBuffer.append(",");
      strBuffer.append(reservel);
      strBuffer.append(",");
      // For A1, r and p the session becomes A1,r,1,NOREGID,p.
      strBuffer.append("1");
      strBuffer.append(",");
      strBuffer.append("NOREGID");
      strBuffer.append(",");
      strBuffer.append(pwc);

      data.put("session", strBuffer.toString());
    } catch (final JSONException e) {
      UjLog.LogErr(this.getClass().getSimpleName(), e);
    }

    return getTransmitData(data);
  }

  @Override
  public void onHttpError(String data, int type) {
  }

  int status;
  String platformId = null;
  String extraToken = null;

}
