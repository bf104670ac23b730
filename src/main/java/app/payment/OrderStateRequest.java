/*
 * Asks command 115, action 1, for the state of a list of orders, and hands the result to
 * OrderStore.setOrderStates as two maps keyed by ujOrderId. buildRequest sends args[0] unchanged
 * as orderInfoList. handleResponse returns on any non-zero status. Each entry of orderStateList
 * must be an object holding state and designId strings, which are split into the two maps. Errors
 * at any stage are only logged.
 */
package app.payment;

import billing.google.iap.OrderStore;

import app.net.task.BatchReplyHandler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	<Data> #Cmd : 115
 * 
 * 		<uccmd cmd="" session="" action="" orderInfoList=""></uccmd>
 * 	</Data>
 * 
 * 	<Data> #rcmd : 116
 * 		<uccmd status="" orderStateList=""></uccmd>
 * 	</Data>
 * 
 *  1. status : 呼叫狀態，成功: 0
 *  2. orderStateList : 以json表示。每個Key代表單筆訂單，值包含 state、designId
 */
public class OrderStateRequest extends BatchReplyHandler {

	// Receive
	private static final String orderStateList = "orderStateList";
	/**
	 * Key names read inside each orderStateList entry.
	 */
	private static final String state = "state";
	private static final String designId = "designId";
	
	// Send
	private static final String orderInfoList = "orderInfoList";
	
	public OrderStateRequest(int birthNo) {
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
			// A failed status returns without calling OrderStore.
			if(status != 0)// request error
				return;	
			
			JSONObject jOrderStateList = replyData.getJSONObject(orderStateList);
			Iterator<?> it = jOrderStateList.keys();
			String ujOrderId = null;

			// The two maps share one key set: one entry per order id in the reply.
			Map<String, String> stateMap = new HashMap<String, String>();
			Map<String, String> designIdMap = new HashMap<String, String>();

			while (it.hasNext()) {
				ujOrderId = (String)it.next();
				// A missing state or designId throws, so no maps reach OrderStore if any single
				// entry is incomplete. For example, {"A1":{"state":"2","designId":"7"}} gives
				// {A1=2} and {A1=7}.
				JSONObject jOrderState = jOrderStateList.getJSONObject(ujOrderId);
				String orderState = jOrderState.getString(state);
				String designIdVal = jOrderState.getString(designId);

				stateMap.put(ujOrderId, orderState);
				designIdMap.put(ujOrderId, designIdVal);
			}

			// Reached only on status 0, and then even with two empty maps when orderStateList is
			// empty.
			OrderStore.getInstance().setOrderStates(stateMap, designIdMap);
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
			// The order list is passed on as a single prebuilt string.
			String sOrderInfoList = this.args[0];
			
			json.put("cmd", this.defaultCode);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("action", 1);
			json.put(OrderStateRequest.orderInfoList, sOrderInfoList);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		} catch(ArrayIndexOutOfBoundsException e){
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
