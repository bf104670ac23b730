/*
 * Sends the character's signed order data with action 2 under command 115, and feeds the reply
 * into OrderStore and game messages. A non-zero status sends message "2"/"9" with that status, and
 * calls onOrderListFailed if OrderStore already holds orders. On success, if OrderStore holds no
 * orders and the server reports a positive orderListCount, message "2"/"22" carries that count.
 * onOrderListLoaded then runs in every successful case. Transport and service errors go to
 * notifyError, which does nothing.
 */
package app.payment;

import billing.google.iap.OrderStore;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import app.net.task.BatchReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	<Data> #Cmd : 115
 * 
 * 		<uccmd cmd="" session="" action="2" serverID="" characterID="" characterName=""
 * 		           signature="" originalJson=""></uccmd>
 * 	</Data>
 * 
 * 	<Data> #rcmd : 116
 * 		<uccmd status="" orderListCount=""></uccmd>
 * 	</Data>
 * 
 *  1. status : 呼叫狀態，成功: 0
 *  2. orderListCount : 訂單數量
 */
public class OrderListRequest extends BatchReplyHandler{
	
	public OrderListRequest(int birthNo)
	{
		super(birthNo);
		this.defaultCode = 115;
		this.expectedReplyCode = 116;
	}

	/* (non-Javadoc)
	 * @see app.net.task.BatchReplyHandler#handleResponse()
	 */
	@Override
	public void handleResponse()
	{
		try {
			int status = Integer.parseInt(replyData.getString("status"));
			
			if(status != 0){
				// onOrderListFailed runs only when orders are held locally; the message below is
				// sent either way.
				if ( OrderStore.getInstance().getOrderCount() > 0 ) {
					OrderStore.getInstance().onOrderListFailed();
				}
				
				MarsMain.Instance().SendMessage(
						"2",
						"9",
						new String[] {""+status });				
				// Returning here keeps onOrderListLoaded from running after a failed status.
				return;
			}
			
			// The count is read only when the store is empty, so orderListCount may be absent when
			// local orders exist. For example, an empty store with orderListCount "3" sends "3",
			// while "0" sends nothing.
			if ( OrderStore.getInstance().getOrderCount() <= 0 ) {
				
				String orderListCount = replyData.getString( "orderListCount" );
				
				if ( Integer.parseInt( orderListCount ) > 0 ) {
					MarsMain.Instance().SendMessage(
							"2",
							"22",
							new String[] {orderListCount });	
				}
				
			}

			OrderStore.getInstance().onOrderListLoaded();
			
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	// errors are not reported
	private void notifyError(int errorcode)
	{
	}
	
	@Override
	public void onServiceError() {
		UjLog.LogWarn("OnServiceError, cmd = " + cmd);
		notifyError(41008);
	}

	@Override
	public String buildRequest() {
		final JSONObject json = new JSONObject();

		try {
			// All five arguments are read inside the try. With too few, the error is printed and
			// the partly built JSON is still sent.
			String serverID = this.args[0];
			String characterID = this.args[1];
			String characterName = this.args[2];
			String signature = this.args[3];
			String originalJson = this.args[4];
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("action", 2);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("characterName", characterName);
			json.put("signature", signature);
			json.put("originalJson", originalJson);

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}catch(ArrayIndexOutOfBoundsException e){
			UjLog.printStackTrace(e);
		}
		return this.getTransmitData(json);
	}

	@Override
	public void onResponse(String data)
	{
		notifyError(41006);
	}

	@Override
	public void onHttpError(String url, int code)
	{
		notifyError(41007);
	}
}
