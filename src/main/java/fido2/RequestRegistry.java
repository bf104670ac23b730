package fido2;

import app.passkey.PasskeyClient;

import com.pribevan.mars.net.NetworkAgentMgr;
import com.pribevan.mars.net.NetworkDefine;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the ITRI requests of the passkey flows through the MarsAgent and keeps each flow that
 * waits for its user token, by service type, until ItriUserTokenAction's reply takes it back.
 */
public class RequestRegistry {
    private static final int PROTOCOL_ITRI_REQUEST_USERTOKEN_ACTION = 124;
    private static final int PROTOCOL_ITRI_AUTHENTICATE_ACTION = 125;

    private static final Map<Integer, PendingRequest> pending = new HashMap<>();

    /** Asks for the user token (args: action, playerId). Returns 0 when the request was sent. */
    public static synchronized int registerToken(PendingRequest request) {
        pending.put(request.getServiceType(), request);
        int id = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, PROTOCOL_ITRI_REQUEST_USERTOKEN_ACTION,
                new String[]{String.valueOf(request.getServiceType()), request.getToken()});
        if (id == -1) {
            pending.remove(request.getServiceType());
            return -1;
        }
        return 0;
    }

    public static synchronized PendingRequest takePending(int actionType) {
        return pending.remove(actionType);
    }

    /** Verifies an authentication token (action 3); the result arrives through PasskeyManager.onVerifyResult. */
    public static synchronized int requestWithListener(String token, String userId, String extData, PasskeyClient.PasskeyCallback listener) {
        int id = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, PROTOCOL_ITRI_AUTHENTICATE_ACTION,
                new String[]{"3", token, "", "", extData});
        return id == -1 ? -1 : 0;
    }

    /** Deletes the credential (action 4); the result arrives through PasskeyManager.onVerifyResult. */
    public static synchronized int requestSimple(String token, String userId, String credId) {
        int id = NetworkAgentMgr.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, PROTOCOL_ITRI_AUTHENTICATE_ACTION,
                new String[]{"4", token, credId});
        return id == -1 ? -1 : 0;
    }
}
