/*
 * Turns a failed passkey or password operation into one numeric status plus details for callers.
 * The constructor stores an action (1 is reported as creation and anything else as authentication,
 * as the message format shows) and a starting status. It then may override that status: Credential
 * Manager exceptions are mapped by exception type, public-key DOM exceptions by their DomError
 * type, and Fido2Client.Fido2ApiException by HTTP code. The predicates and toJsonObject read the
 * resulting state, and clientData is the only field a caller can change afterwards.
 */
package app.passkey;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.fido2.UjWebAuthDomErrorType;

import fido2.Fido2Client;

import androidx.credentials.exceptions.CreateCredentialCancellationException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialInterruptedException;
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import androidx.credentials.exceptions.domerrors.DomError;

import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException;
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException;

import org.json.JSONObject;

public class PasskeyError {
    private final int action;
    private final String message;
    private final Exception cause;
    private String clientData;
    /**
     * The -1 never survives construction, because the three-argument constructor assigns commError
     * before any mapping runs.
     */
    private int errorStatus = -1;
    private boolean credentialError = false;
    private DomError credentialException = null;
    /**
     * Stays UNKNOWN_ERROR unless mapDomError runs, which happens only for a public-key DOM
     * exception cause.
     */
    private UjWebAuthDomErrorType domErrorType = UjWebAuthDomErrorType.UNKNOWN_ERROR;

    public PasskeyError(int action, Exception error) {
        // Starts from 139004. Only the type or HTTP mapping in the other constructor can replace
        // it.
        this(action, 139004, error);
    }

    public PasskeyError(int action, int commError, Exception error) {
        this.action = action;
        // error must not be null, because getMessage is called on it here. message and cause must
        // be set before mapCredentialError runs, because mapDomError reads both through
        // isUserCanceled.
        this.message = error.getMessage();

        this.errorStatus = commError;
        this.cause = error;
        if (cause instanceof CreateCredentialException || cause instanceof GetCredentialException) {
            credentialError = true;
            mapCredentialError(action, error);
        } else if (error instanceof Fido2Client.Fido2ApiException) {
            var httpCode = ((Fido2Client.Fido2ApiException) error).getHttpCode();
            // Example: 404 gives 139019, 401 gives 139018, and 500 or 302 give 139017. The result
            // replaces commError.
            this.errorStatus = (httpCode == 404) ? 139019 : (httpCode >= 400 && httpCode < 500) ? 139018 : 139017;
        }
    }

    private void mapCredentialError(int action, Exception e) {
        String error = String.format("Passkey %s failed due to credential error: %s", action == 1 ? "creation" : "authentication", e.getMessage());
        if (cause instanceof GetCredentialInterruptedException || cause instanceof CreateCredentialInterruptedException) {
            this.errorStatus = 139001;
        } else if (cause instanceof GetCredentialProviderConfigurationException || cause instanceof CreateCredentialProviderConfigurationException) {
            this.errorStatus = 139005;
        } else if (cause instanceof GetCredentialUnsupportedException || cause instanceof CreateCredentialUnsupportedException) {
            this.errorStatus = 139002;
        } else if (cause instanceof GetPublicKeyCredentialDomException) {
            // GetPublicKeyCredentialDomException and CreatePublicKeyCredentialDomException both carry a DomError, which decides the final status.
            var domError = ((GetPublicKeyCredentialDomException) e).getDomError();
            mapDomError(action, domError);
        } else if (cause instanceof CreatePublicKeyCredentialDomException) {
            var domError = ((CreatePublicKeyCredentialDomException) e).getDomError();
            mapDomError(action, domError);
        } else if (cause instanceof NoCredentialException) {
            this.errorStatus = 139003;
        } else {
            // Passkey creation/get failed (Credential error)
            this.errorStatus = (action == 1) ? 139011 : (action == 2) ? 139010 : errorStatus;
        }
    }

    private void mapDomError(int action, DomError e) {
        // The DomError subclass's simple name is the lookup key. domErrorType must be set before
        // isUserCanceled is called below, because that method compares against it.
        this.domErrorType = UjWebAuthDomErrorType.fromKey(e.getClass().getSimpleName());
        this.credentialException = e;
        // A cancelled NOT_ALLOWED error falls through to the generic DOM failure codes
        if (this.domErrorType == UjWebAuthDomErrorType.NOT_ALLOWED_ERROR && !isUserCanceled()) {
            this.errorStatus = 139016;
        }
        else if (this.domErrorType == UjWebAuthDomErrorType.NOT_SUPPORTED_ERROR) {
            this.errorStatus = 139002;
        }
        else if (this.domErrorType == UjWebAuthDomErrorType.NOT_FOUND_ERROR) {
            this.errorStatus = 139003;
        }
        else if (this.domErrorType == UjWebAuthDomErrorType.INVALID_STATE_ERROR && action == 1) {
            this.errorStatus = 139014;
        } else {
            // Passkey creation/get failed (DOM error)
            this.errorStatus = (action == 1) ? 139013 : (action == 2) ? 139012 : errorStatus;
        }
    }

    public int getAction() {
        return action;
    }

    public String getClientData() {
        return clientData;
    }

    public void setClientData(String clientData) {
        this.clientData = clientData;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public boolean hasCredentialException() {
        return cause instanceof GetPublicKeyCredentialDomException || cause instanceof CreatePublicKeyCredentialDomException;
    }

    public Exception getCause() {
        return cause;
    }

    public boolean isUserCanceled() {
        if (cause != null) {
            // GetCredentialCancellationException and CreateCredentialCancellationException causes always count as canceled.
            if (cause instanceof GetCredentialCancellationException || cause instanceof CreateCredentialCancellationException) {
                return true;
            } else if (hasCredentialException() && message != null && (message.contains("canceled".toLowerCase()) || message.contains("canceled".toUpperCase()))) {
                return this.domErrorType == UjWebAuthDomErrorType.NOT_ALLOWED_ERROR;
            }
        }

        return false;
    }

    public boolean isNotSupported() {
        // 139002 comes from GetCredentialUnsupportedException or CreateCredentialUnsupportedException causes as well as from a NOT_SUPPORTED DOM error.
        return errorStatus == 139002;
    }

    public boolean isInvalidState() {
        // mapDomError sets 139014 only for an INVALID_STATE DOM error with action 1.
        return errorStatus == 139014;
    }

    public boolean isHttpError() {
        // True for every Fido2ApiException cause, whatever its HTTP code and whatever status was
        // derived from it.
        return cause instanceof Fido2Client.Fido2ApiException;
    }

    public String getErrorMessage() {
        return message;
    }

    public JSONObject toJsonObject() {
        var json = new JSONObject();
        try {
            json.put("action", this.action);
            json.put("errorStatus", this.errorStatus);
            // Android's JSONObject removes the key when the value is null, so a null message
            // leaves errorMessage out instead of writing null.
            json.put("errorMessage", message);
            // Check if there is a sub-error within the cause
            if (this.credentialError) {
                // This is present only for CreateCredentialException or GetCredentialException causes.
                json.put("credentialErrorType", cause.getClass().getSimpleName());
            }
            if (hasCredentialException()) {
                // Written only for public-key DOM exception causes, the only causes for which
                // mapDomError has run.
                json.put("domErrorType", this.domErrorType.toString());
            }
        } catch (Exception e) {
            // On failure the keys written so far are still returned, so the JSON may be partial.
            UjLog.LogWarn("UjFIDO2Error toJsonObject failed: " + e.getMessage());
        }
        return json;
    }

    public boolean isSecurityError() {
        // In mapCredentialError, 139005 comes from the provider-configuration exception types.
        return this.errorStatus == 139005;
    }

    @Override
    public String toString() {
        return "UjFIDO2Error: " + this.toJsonObject().toString();
    }
}
