/*
 * Maps numeric request types to network task handlers for the HTTP agent. One overload builds the
 * callback task, the other the plain requests, and every handler gets task id 1002.
 */
package app.net;

import app.net.task.NetTaskHandler;
import app.webapi.CheckEventDataRequest;
import app.webapi.GetIsBindRequest;
import app.webapi.GetNicknameRequest;
import app.webapi.LoginSessionRequest;
import app.webapi.SendTradeDataRequest;
import app.webapi.SetNicknameRequest;
import app.webapi.SvrCbRequest;

import com.pribevan.mars.core.net.HttpAgentBase;

/** @noinspection ALL*/
public class NetRequestFactory extends HttpAgentBase {
	public NetRequestFactory(String name) {
		super(name);
	}

	@Override
	public NetTaskHandler createTask(int requestType, int callbackId) {
		NetTaskHandler handler = null;
		// Only type 999 yields a handler, an SvrCbRequest carrying callbackId; any other type
		// returns null.
		if (requestType != 999) {
			return handler;
		} else {
			handler = new SvrCbRequest(1002, callbackId);
			return handler;
		}
	}

	@Override
	public NetTaskHandler createTask(int requestType) {
	 	// Types 1 to 6 each map to one request class; any other type gives null, so callers must
	 	// check the result.
	 	return switch (requestType) {
	 		case 1 -> new LoginSessionRequest(1002);
	 		case 2 -> new SendTradeDataRequest(1002);
	 		case 3 -> new CheckEventDataRequest(1002);
	 		case 4 -> new SetNicknameRequest(1002);
	 		case 5 -> new GetNicknameRequest(1002);
	 		case 6 -> new GetIsBindRequest(1002);
	 		default -> null;
	 	};
	}
}
