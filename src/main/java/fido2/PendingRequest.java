package fido2;

import app.passkey.PasskeyClient;

/**
 * A passkey flow waiting for its ITRI user token: the service type (1 registration, 2
 * authentication), the user it is for, the session data (the display name of a registration)
 * and the callback that hears the flow's result.
 */
public class PendingRequest {
    private final int serviceType;
    private String token = "";
    private String sessionData = "";
    private PasskeyClient.PasskeyCallback authenticator;

    public PendingRequest(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getServiceType() {
        return serviceType;
    }

    public PendingRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    public PendingRequest setSessionData(String sessionData) {
        this.sessionData = sessionData;
        return this;
    }

    public String getSessionData() {
        return sessionData;
    }

    public PendingRequest setAuthenticator(PasskeyClient.PasskeyCallback authenticator) {
        this.authenticator = authenticator;
        return this;
    }

    public PasskeyClient.PasskeyCallback getAuthenticator() {
        return authenticator;
    }
}
