package app.passkey;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.fido2.UjWebAuthDomErrorType;

import fido2.Fido2Client;

import g0.c_2;
import g0.f_2;
import g0.h_2;
import g0.j_2;
import g0.k_2;
import g0.m_2;
import g0.n_2;
import g0.o_2;
import g0.q_2;
import g0.r_2;

import h0.e_2;

import i0.a_2;
import i0.d_2;

import org.json.JSONObject;

/**
 * Action 1 means creation and any other value is formatted as authentication. errorStatus is the
 * code callers branch on through the is* helpers.
 */
public class PasskeyError {
    private final int action;
    private final String message;
    private final Exception cause;
    private String clientData;
    private int errorStatus = -1;
    private boolean credentialError = false;
    private e_2 credentialException = null;
    private UjWebAuthDomErrorType domErrorType = UjWebAuthDomErrorType.UNKNOWN_ERROR;

    public PasskeyError(int action, Exception error) {
        // This defaults the status to 139004, which survives only when no mapping below replaces
        // it.
        this(action, 139004, error);
    }

    public PasskeyError(int action, int commError, Exception error) {
        this.action = action;
        // error must be non-null; getMessage is called on it directly.
        this.message = error.getMessage();

        this.errorStatus = commError;
        this.cause = error;
        // Credential-type causes are remapped and Fido2ApiException is mapped by HTTP code. Any
        // other exception keeps commError unchanged.
        if (cause instanceof g0.e_2 || cause instanceof m_2) {
            credentialError = true;
            mapCredentialError(action, error);
        } else if (error instanceof Fido2Client.Fido2ApiException) {
            var httpCode = ((Fido2Client.Fido2ApiException) error).getHttpCode();
            // A 404 maps to 139019, other 4xx codes (for example 401) to 139018, and every other
            // code, including 5xx, to 139017.
            this.errorStatus = (httpCode == 404) ? 139019 : (httpCode >= 400 && httpCode < 500) ? 139018 : 139017;
        }
    }

    private void mapCredentialError(int action, Exception e) {
        String error = String.format("Passkey %s failed due to credential error: %s", action == 1 ? "creation" : "authentication", e.getMessage());
        // The first matching branch wins. Causes matching none of them get 139011 for action 1,
        // 139010 for action 2, and otherwise keep the incoming status.
        if (cause instanceof n_2 || cause instanceof f_2) {
            this.errorStatus = 139001;
        } else if (cause instanceof o_2 || cause instanceof h_2) {
            this.errorStatus = 139005;
        } else if (cause instanceof q_2 || cause instanceof j_2) {
            this.errorStatus = 139002;
        } else if (cause instanceof d_2) {
            // d_2 and a_2 both carry an h0.e_2 DOM error, which decides the final status.
            var domError = ((d_2) e).a();
            mapDomError(action, domError);
        } else if (cause instanceof a_2) {
            var domError = ((a_2) e).a();
            mapDomError(action, domError);
        } else if (cause instanceof r_2) {
            this.errorStatus = 139003;
        } else {
            // Passkey creation/get failed (Credential error)
            this.errorStatus = (action == 1) ? 139011 : (action == 2) ? 139010 : errorStatus;
        }
    }

    private void mapDomError(int action, e_2 e) {
        // The type comes from the DOM error's simple class name, so renaming that class changes
        // the mapping. It must be set before the check below, because isUserCanceled reads
        // domErrorType.
        this.domErrorType = UjWebAuthDomErrorType.cast(e.getClass().getSimpleName());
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

    /**
     * No constructor sets this, so it stays null until set. toJsonObject does not include it.
     */
    public void setClientData(String clientData) {
        this.clientData = clientData;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public boolean hasCredentialException() {
        // This is true only for the two cause types that went through mapDomError.
        return cause instanceof d_2 || cause instanceof a_2;
    }

    public Exception getCause() {
        return cause;
    }

    public boolean isUserCanceled() {
        if (cause != null) {
            // k_2 and c_2 causes always count as canceled.
            if (cause instanceof k_2 || cause instanceof c_2) {
                return true;
            } else if (hasCredentialException() && (message.contains("canceled".toLowerCase()) || message.contains("canceled".toUpperCase()))) {
                // Text matching accepts only all-lowercase "canceled" or all-uppercase "CANCELED".
                // Even then it counts only for a NOT_ALLOWED DOM error.
                return this.domErrorType == UjWebAuthDomErrorType.NOT_ALLOWED_ERROR;
            }
        }

        return false;
    }

    public boolean isNotSupported() {
        // 139002 comes from q_2 or j_2 causes as well as from a NOT_SUPPORTED DOM error.
        return errorStatus == 139002;
    }

    public boolean isInvalidState() {
        return errorStatus == 139014;
    }

    public boolean isHttpError() {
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
            json.put("errorMessage", message);
            // Check if there is a sub-error within the cause
            if (this.credentialError) {
                // This is present only for g0.e_2 or m_2 causes.
                json.put("credentialErrorType", cause.getClass().getSimpleName());
            }
            if (hasCredentialException()) {
                json.put("domErrorType", this.domErrorType.toString());
            }
        } catch (Exception e) {
            // On failure the object is returned with whatever fields were already put.
            UjLog.LogWarn("UjFIDO2Error toJsonObject failed: " + e.getMessage());
        }
        return json;
    }

    public boolean isSecurityError() {
        return this.errorStatus == 139005;
    }

    @Override
    public String toString() {
        // This rebuilds the JSON on every call.
        return "UjFIDO2Error: " + this.toJsonObject().toString();
    }
}
