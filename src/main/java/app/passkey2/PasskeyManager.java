package app.passkey2;

import com.pribevan.mars.core.MarsMessageProcess;

import android.app.Activity;

import app.ui.AccountDialogManager;
import app.passkey.PasskeyClient;
import app.passkey.PasskeyError;
import fido2.Fido2Client;
import fido2.PendingRequest;
import fido2.RequestRegistry;
import app.data.PlayerDataStore;
import monitor.MarsActivityCallbacks;

import com.pribevan.mars.bridge.UjFIDO2ServiceBridge;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.view.FrameManager;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Management class for Passkey operations, providing a high-level API for passkey registration,
 * authentication, login, and deletion. Handles callback management, credential storage, and error reporting.
 */

public class PasskeyManager extends MarsMessageProcess<PasskeyManager> implements MarsActivityCallbacks {

    /** Singleton instance of PasskeyManager. */
    private static PasskeyManager instance;

    /** Client for performing Passkey WebAuthn operations. */
    private final PasskeyClient client;

    /**
     * Returns the singleton instance of PasskeyManager.
     *
     * @return The singleton instance.
     */
    public static PasskeyManager getInstance() {
        // Created on first use; every caller, including the dialog callback, shares this instance.
        if (instance == null) {
            instance = new PasskeyManager();
        }
        return instance;
    }

    /**
     * Constructor. Initializes the PasskeyClient.
     */
    public PasskeyManager() {
        // The channel ID must match the one used in sendMessage, or messages sent there will not
        // reach V_doMessageProcess.
        super("25");
        client = new PasskeyClient(MarsMain.Instance().GetContext());
        // Only logs the stored list; a read failure here must not stop construction.
        try {
            UjLog.LogDebug("Loaded allowed credentials from prefs: " + getAllowedCredentials().toString());
        } catch (Exception ex) {
            UjLog.LogWarn("Error parsing allowed credentials from prefs: " + ex.getMessage());
        }
    }

    /**
     * Sends a message to this module's channel with a callback ID and message data.
     *
     * @param callbackId The callback ID for the message.
     * @param message The message data as an array of strings.
     */
    private void sendMessage(String callbackId, String[] message) {
        MarsMain.Instance().SendMessage("25", callbackId, message);
    }

    /**
     * Retrieves the list of allowed credential IDs from preferences.
     *
     * @return JSONArray of allowed credential IDs.
     */
    private JSONArray getAllowedCredentials() {
        // Stored per player, so the list read depends on the player logged in at the time of the
        // call.
        String credsJson = PlayerDataStore.forPlayer(getCurrentPlayerId()).readCredentials("");
        JSONArray jsonArray;
        // A missing, empty or malformed stored value yields an empty array, never an exception.
        // clearAllowedCredentials relies on this by writing "", which reads back as empty.
        try {
            jsonArray = new JSONArray(credsJson);
        } catch (Exception e) {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Reports the result of a Passkey operation by sending the appropriate message.
     *
     * @param ex The PasskeyError encapsulating the result or error.
     */
    private void reportResult(PasskeyError ex) {
        // Maps the error's action and cancel state to the channel message IDs that
        // V_doMessageProcess dispatches. A cancel on action 2 sends "6" and a cancel on any other
        // action but 4 sends "3". Otherwise action 4 sends "7", action 1 sends "2" and everything else
        // sends "5".
        String errorCode;
        if (ex.isUserCanceled() && ex.getAction() != 4) {

            if (ex.getAction() == 2) {
                errorCode = "6";
                // "6" keeps clientData in element 0, since V_doMessageProcess neither parses nor
                // shifts the payload for "6" and reads element 0 as developerExtData.
                sendMessage(errorCode, new String[]{ex.getClientData()});
            } else {

                errorCode = "3";
                sendMessage(errorCode, new String[]{});
            }
        } else {
            if(ex.getAction() == 4){
                errorCode = "7";
            }else if (ex.getAction() == 1) {
                errorCode = "2";
            }else {
                errorCode = "5";
            }
            // The status goes first as a string because V_doMessageProcess parses element 0 of
            // "2", "5" and "7" as the integer msgCode and drops it. For example, action 1 with
            // status 138001 sends "2" with ["138001", msg, clientData], which arrives as msgCode
            // 138001 with errorMessage = msg.
            sendMessage(errorCode, new String[]{"" + ex.getErrorStatus(), ex.getErrorMessage(), ex.getClientData()});
        }
    }

    /**
     * Handles confirmation dialog response for passkey deletion.
     * Executes deletion if the user confirms.
     *
     * @param playerID User ID.
     * @param eventType Dialog button type clicked by the user.
     */
    private static void onDeleteConfirmed(String playerID, UjMaterialAlertDialog.ButtonType eventType) {
        // Any button other than Positive leaves the passkeys in place.
        if (eventType == UjMaterialAlertDialog.ButtonType.Positive) {
            getInstance().deletePasskey(playerID);
        }
    }

    /**
     * Requests a credential asynchronously for the given user ID and passkey callback.
     */
    private void requestCredential(String userId, PasskeyClient.PasskeyCallback pkCallback) {
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
        int serviceType = 2;
        // serviceType 2 requests an authentication token. A nonzero result fails synchronously
        // through pkCallback with status 138001.
        int result = RequestRegistry.registerToken(new PendingRequest(serviceType).setToken(userId).setAuthenticator(pkCallback));
        if (result != 0) {
            WaitProgressManager.Instance().Dismiss(0);
            UjLog.LogWarn("startCreateCredentialAsync: GetITRIToken request failed with status: " + result);
            PasskeyError errorEx = new PasskeyError(serviceType, 138001, new Exception("GetITRIToken request failed with status: " + result));
            pkCallback.onError(errorEx);
        }
    }

    /**
     * Proceeds with further actions after successful authentication based on developerExtData.
     */
    private void proceedAfterAuth(String playerID, String developerExtData) {
        FrameManager act = null;
        switch (developerExtData) {
            case "MSDK_BIND_PLATFORM_PAGE":
                UjLog.LogDebug("Proceeding with platform binding after successful authentication.");
                act = AccountDialogManager.getInstance();
                act.showFrameAsync(ViewDefine.FRAME_ID_ACCOUNT_BINDING);
                break;
            case "MSDK_MODIFY_PASSWORD_PAGE":
                UjLog.LogDebug("Proceeding with password modification after successful authentication.");
                act = AccountDialogManager.getInstance();
                act.showFrameAsync(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD);
                break;
            case "MSDK_DELETE_ACCOUNT_PAGE":
                UjLog.LogDebug("Proceeding with account deletion after successful authentication.");
                // An account already pending reset or deleted is offered restore instead of
                // deletion.
                if (LoginMgr.Instance().IsWaitingToReset() || LoginMgr.Instance().GetAccountIsDelete()) {
                    AccountDialogManager.getInstance().showRestoreAccountDialog();
                } else {
                    AccountDialogManager.getInstance().showDeleteAccountDialog();
                }
                break;
            default:
                UjLog.LogDebug("No specific action defined for developerExtData: " + developerExtData);
                break;
        }
    }


    /**
     * Starts the passkey credential creation flow for registration.
     *
     * @param pkCallback Passkey callback for registration result.
     */
    private  void startRegisterCredential(String userId, String name, PasskeyClient.PasskeyCallback pkCallback) {
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
        // Reads the stored credentials; the result is not used here.
        getAllowedCredentials();
        int serviceType = 1;
        // serviceType 1 requests a registration token, and the display name rides along as session
        // data.
        int result = RequestRegistry.registerToken(new PendingRequest(serviceType)
                .setToken(userId)
                .setSessionData(name)
                .setAuthenticator(pkCallback));
        if (result != 0) {
            WaitProgressManager.Instance().Dismiss(0);
            UjLog.LogWarn("startCreateCredentialAsync: GetITRIToken request failed with status: " + result);
            PasskeyError errorEx = new PasskeyError(serviceType, 138001, new Exception("GetITRIToken request failed with status: " + result));
            pkCallback.onError(errorEx);
        }
    }

    /**
     * Saves the list of allowed credential IDs to preferences.
     *
     * @param allowedIds List of allowed credential IDs.
     */
    private void saveAllowedCredentials(List<String> allowedIds) {
        // Overwrites the whole stored list rather than merging with earlier IDs.
        JSONArray jsonArray = new JSONArray(allowedIds);
        PlayerDataStore.forPlayer(getCurrentPlayerId()).writeCredentials(jsonArray.toString());
    }

    /**
     * Retrieves the current player ID.
     *
     * @return Current player ID string.
     */
    private String getCurrentPlayerId() {
        return LoginMgr.Instance().GetPlayerID();
    }

    /**
     * Clears the allowed credentials from preferences.
     */
    private void clearAllowedCredentials() {
        // Writes an empty string rather than "[]"; getAllowedCredentials turns the resulting parse
        // failure into an empty array.
        PlayerDataStore.forPlayer(getCurrentPlayerId()).writeCredentials("");
    }

    /**
     * Checks if the given developerExtData is MSDK-related.
     *
     * @param developerExtData Developer extension data string.
     * @return true if MSDK-related, false otherwise.
     */
    private boolean isMsdkExtData(String developerExtData) {
        return ItriUserSideApi.isActionEnabled(developerExtData);
    }

    // --------------------------- Public API Methods ---------------------------

    /**
     * Checks if the device supports Passkey.
     *
     * @return true if supported, false otherwise.
     */
    public boolean isPasskeySupported() {
        return client.isPasskeySupported();
    }

    public boolean hasAllowedCredentials() {
        JSONArray allowed = getAllowedCredentials();
        return allowed.length() > 0;
    }

    /**
     * Registers a new Passkey for the user.
     *
     * @param userId            User ID.
     * @param userDisplayName   User display name.
     * @param pkCallback        Passkey callback for registration result.
     * @throws UnsupportedOperationException if passkeys are not supported on this device.
     */
    public void registerPasskey(String userId, String userDisplayName, PasskeyCallback pkCallback) {
        // Checked before the progress dialog or any token request starts, so an unsupported device
        // gets an exception and no callback.
        if (!isPasskeySupported()) {
            throw new UnsupportedOperationException("Passkeys are only supported on Android 9 and above.");
        }
        startRegisterCredential(userId, userDisplayName, new PasskeyClient.PasskeyCallback() {
            @Override
            public void onSuccess(String sessionData, List<String> credentialId) {
                UjLog.LogInfo("[RegPassKey] successful for user: " + userId);
                // The stored list is replaced with the new IDs before the bridge hears "1" and
                // before the caller's callback runs.
                saveAllowedCredentials(credentialId);
                sendMessage("1", new String[]{});
                 if (pkCallback != null) {
                     pkCallback.onSuccess(sessionData, credentialId);
                 }
            }

            @Override
            public void onError(PasskeyError error) {
                UjLog.LogWarn("[RegPassKey] createCredentialAsync error: " + error);
                reportResult(error);
                if (pkCallback != null) {
                    pkCallback.onError(error);
                }
            }
        });
    }

    /**
     * (Re)enables Passkey authorization for the current user.
     * If already registered, prompts for deletion; otherwise, starts registration.
     *
     * @param userId                User ID.
     * @param deleteAuthorization   Whether to authenticate with the existing passkey when registration finds a duplicate.
     */
    public void togglePasskey(String userId, boolean deleteAuthorization) {

        PasskeyManager wrapper = PasskeyManager.getInstance();
        // Existing local credentials turn this into a delete prompt. Only the positive button
        // deletes; the neutral button closes without action.
        if (wrapper.hasAllowedCredentials()) {
            // Show dialogue to ask if user wants to delete existing passkeys
            UjMaterialAlertDialog.AlertDialogEvent callback = type -> onDeleteConfirmed(userId, type);
            UjMaterialAlertDialog.getInstance().createAlert(
                    UjTools.GetStringResource("text_fido2"),
                    UjTools.GetStringResource("fido2_delete_msg_title"),
                    callback
                    ).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                    .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                    .show();
        } else {
            PasskeyManager.PasskeyCallback pkCallback = new PasskeyCallback() {
                @Override
                public void onSuccess(String sessionData, List<String> credentialId) {
                    UjTools.SafeToast(UjTools.GetStringResource("fido2_register_success"));
                    if (LoginMgr.Instance().IsLoginUI()) {
                        AccountDialogManager.getInstance().postMessage(1, null);
                    }
                }

                @Override
                public void onError(PasskeyError ex) {
                    String errMsg = "";
                    UjLog.LogInfo("Passkey registration error: " + ex.toString());
                    if (ex.isUserCanceled()){
                        errMsg = UjTools.GetStringResource("fido2_user_cancelled");
                    }else if (ex.isInvalidState()) {
                        if (LoginMgr.Instance().IsLoginUI())
                        {
                            AccountDialogManager.getInstance().postMessage(1, null);
                        }
                        // A duplicate registration with deleteAuthorization set authenticates with
                        // the existing passkey instead. The credential IDs it returns are then
                        // saved as the local list.
                        if (deleteAuthorization) {
                            String devExtData = "MSDK_DELETE_AUTHORIZATION";
                            PasskeyManager.getInstance().loginWithPasskey(
                                    userId,
                                    devExtData,
                                    new PasskeyCallback() {
                                        @Override
                                        public void onError(PasskeyError ex) {

                                            String errMsg = UjTools.GetStringResource("fido2_auth_error")
                                                    + String.format(Locale.getDefault(), "[%d]", ex.getErrorStatus());
                                            UjTools.SafeToast(errMsg);
                                            UjLog.LogErr("Passkey authentication error after duplicate registration: " + ex.toString());

                                        }

                                        @Override
                                        public void onSuccess(String sessionData, List<String> credentialId) {
                                            UjLog.LogInfo("Passkey authentication successful after duplicate registration.");
                                            UjTools.SafeToast(UjTools.GetStringResource("fido2_register_success"));
                                            saveAllowedCredentials(credentialId);
                                            if (LoginMgr.Instance().IsLoginUI()) {
                                                AccountDialogManager.getInstance().postMessage(1, null);
                                            }
                                        }
                                    });

                            // Returning here skips the duplicate-passkey toast below; the nested
                            // callback reports the outcome.
                            return; // Authenticate with the existing passkey instead
                        }
                        errMsg = UjTools.GetStringResource("fido2_error_duplicate_passkey");
                    } else if (ex.isSecurityError()) {
                        errMsg = UjTools.GetStringResource("fido2_error_not_available_aos");
                    } else if (ex.isNotSupported()) {
                        errMsg = UjTools.GetStringResource("fido2_error_device_not_supported");
                    } else if (ex.isHttpError()) {
                        errMsg = UjTools.GetStringResource("fido2_itri_api_error") + String.format(Locale.getDefault(), "[%d]", ex.getErrorStatus());
                    } else{
                        errMsg = UjTools.GetStringResource("fido2_service_error") + String.format(Locale.getDefault(), "[%d]", ex.getErrorStatus());
                    }
                    UjTools.SafeToast(errMsg);
                }
            };
            // The display name is empty; it travels as session data to onTokenRetrieved as
            // displayName.
            registerPasskey(userId, "", pkCallback);
        }
    }

    /**
     * Starts a passkey authentication flow for the given user and developer extension data.
     *
     * @param userId           User ID.
     * @param developerExtData Developer extension data string.
     * @param autoVerify       Whether to auto-verify the token.
     * @param pkCallback       Passkey callback for authentication result.
     */
    public void startPasskeyAuth(String userId, String developerExtData, boolean autoVerify, PasskeyCallback pkCallback) {
        UjLog.LogDebug("Starting passkey authentication for user: " + userId);
        requestCredential(userId, new PasskeyClient.PasskeyCallback() {
            @Override
            public void onSuccess(String token, List<String> credentialId) {
                UjLog.LogInfo("[AuthPassKey] getCredentialAsync success for user: " + userId);
                UjLog.LogDebug("[AuthPassKey] developerExtData: " + developerExtData);
                // 處理不同類型的開發者擴展資料
                boolean msdk = isMsdkExtData(developerExtData);
                // Non-MSDK data is reported to the bridge as "4" with [token, developerExtData],
                // and the token is not verified here.
                if(!msdk){
                    UjTools.SafeToast(UjTools.GetStringResource("fido2_auth_success"));
                    UjLog.LogDebug("callback developerExtData: " + developerExtData);
                    sendMessage("4", new String[]{token, developerExtData});
                }else{
                    UjLog.LogDebug("Proceeding with MSDK related developerExtData.");
                    // With autoVerify, verification of MSDK data is handed to RequestRegistry
                    // together with pkCallback, so pkCallback is not called from here.
                    if (autoVerify){
                        UjLog.LogDebug("Auto verifying token via MSDK.");
                        RequestRegistry.requestWithListener(token, userId, developerExtData, pkCallback);
                        return;
                    }
                }

                // MSDK data with autoVerify has returned above, so pkCallback hears every other
                // success.
                if (pkCallback != null) {
                    pkCallback.onSuccess(token, credentialId);
                }
            }

            @Override
            public void onError(PasskeyError ex) {
                UjLog.LogWarn("[AuthPassKey] getCredentialAsync error: " + ex);
                String errMsg = "";
                // Set before reportResult so that the "5" and "6" messages carry developerExtData.
                ex.setClientData(developerExtData); // 在 reportResult 中使用 clientData
                // MSDK flows get no bridge message and no toast on error; only pkCallback hears
                // about it.
                if (!isMsdkExtData(developerExtData)) {
                    reportResult(ex);
                    if (ex.isInvalidState()) {
                        errMsg = UjTools.GetStringResource("fido2_error_duplicate_passkey");
                    } else if (ex.isSecurityError()) {
                        errMsg = UjTools.GetStringResource("fido2_error_not_available_aos");
                    } else if (ex.isNotSupported()) {
                        errMsg = UjTools.GetStringResource("fido2_error_device_not_supported");
                    } else if (ex.isHttpError()) {
                        errMsg = UjTools.GetStringResource("fido2_itri_api_error") + String.format(Locale.getDefault(), "[%d]", ex.getErrorStatus());
                    } else {
                        errMsg = UjTools.GetStringResource("fido2_service_error") + String.format(Locale.getDefault(), "[%d]", ex.getErrorStatus());
                    }
                    UjTools.SafeToast(errMsg);
                }
                if (pkCallback != null) {
                    pkCallback.onError(ex);
                }
            }
        });
    }

    /**
     * Starts a passkey authentication flow for the given user and developer extension data (manual verify).
     *
     * @param userId           User ID.
     * @param developerExtData Developer extension data string.
     * @param pkCallback       Passkey callback for authentication result.
     */
    public void loginWithPasskey(String userId, String developerExtData, PasskeyCallback pkCallback) {
        startPasskeyAuth(userId, developerExtData, false, pkCallback);
    }


    /**
     * Starts the passkey login process using the previously saved credentials.
     */
    public void passkeyLogin() {
        // The verify token logs the saved account in, as LoginMgr.LoginByFIDO2 does.
        client.startPasskeyLogin(new PasskeyClient.PasskeyCallback() {
            @Override
            public void onSuccess(String token, List<String> credentialId) {
                UjLog.LogInfo("Passkey login successful.");
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount(), token);
            }

            @Override
            public void onError(PasskeyError ex) {
                UjLog.LogWarn("Passkey login error: " + ex.toString());
                MarsPlatform.OpenLoginAccountPanel();
            }
        });
    }

    public void loginWithPassword(String userId) {
        client.startPasswordLogin(userId, new PasskeyClient.PasskeyCallback() {
            @Override
            public void onSuccess(String userId, String userSecret) {
                UjLog.LogInfo("Password login successful.");
                LoginMgr.Instance().LoginByPlayerIDWithPassword(userId, userSecret);
            }

            @Override
            public void onError(PasskeyError ex) {
                UjLog.LogWarn("Password login error: " + ex.toString());
            }

            @Override
            public void onSuccess(String token, List<String> credentialId) {

            }
        });
    }

    /**
     * Creates a password credential for the given username and password.
     *
     * @param username Username.
     * @param password Password.
     * @param callback Callback for the result.
     */
    public void fetchCredentials(String username, String password, PasskeyCallback callback) {
        // Despite the name, this creates a password credential rather than fetching one.
        client.createPasswordCredential(username, password, callback);
    }

    /**
     * Deletes all registered passkeys for the specified user.
     *
     * @param userId User ID.
     */
    public void deletePasskey(String userId) {
        // Callback after getting credential
        requestCredential(userId, new PasskeyClient.PasskeyCallback() {
            @Override
            public void onSuccess(String token, List<String> credentialId) {
                UjLog.LogInfo("[DeletePassKey] getCredentialAsync success for user: " + userId);
                // Assumes getCredential returned at least one ID; an empty list would throw
                // IndexOutOfBoundsException. Only the first ID is sent for deletion.
                String credentialIdStr = credentialId.get(0);
                int errorCode = RequestRegistry.requestSimple(token, userId, credentialIdStr);
                // A zero code only means the request was accepted. The deletion result arrives
                // later through onVerifyResult with actionType 4.
                if (errorCode != 0) {
                    UjLog.LogWarn("[DeletePassKey] deletePasskeys request failed with status: " + errorCode);
                    sendMessage("7", new String[]{"" + errorCode});
                }
            }

            @Override
            public void onError(PasskeyError ex) {
                UjLog.LogWarn("[DeletePassKey] getCredentialAsync error: " + ex);
                int status = ex.getErrorStatus();
                // These two statuses mean deletion is treated as already done: local credentials
                // are cleared and success "0" is reported. 138007 is the status onTokenRetrieved
                // raises when the server holds no credentials for the user.
                if (status == 138005 || status == 138007) {
                    clearAllowedCredentials();
                    UjTools.SafeToast(UjTools.GetStringResource("fido2_delete_success"));
                    sendMessage("7", new String[]{"0"});
                    return;
                }
                // Other errors are re-wrapped with action 4 so that reportResult sends them as "7"
                // with the original status.
                PasskeyError errorEx = new PasskeyError(4, ex.getErrorStatus(), ex.getCause());
                reportResult(errorEx);
            }
        });
    }

    /**
     * Checks the verification status of allowed credentials and clears them if none are verified.
     *
     * @param verifyStatus JSONObject containing FIDO2 verify status.
     */
    public void checkVerifyStatus(JSONObject verifyStatus) {
        try {
            // A missing "FIDO2VerifyStatus" key throws JSONException and leaves the local list
            // untouched.
            JSONArray allowedIds = verifyStatus.getJSONArray("FIDO2VerifyStatus");
            boolean isAllowed = false;
            JSONArray allowedCreds = getAllowedCredentials();
            for (int i = 0; i < allowedIds.length(); i++) {
                String allowed = allowedIds.getString(i);
                for (int j = 0; j < allowedCreds.length(); j++) {
                    if (allowed.equals(allowedCreds.getString(j))) {
                        isAllowed = true;
                        break;
                    }
                }
            }
            // Clears when no server ID matches any local one, including when the server list is
            // empty. A single match keeps the whole local list.
            if (!isAllowed) {
                clearAllowedCredentials();
                UjLog.LogWarn("No matching FIDO2 credential IDs found. Cleared local allowed credentials in prefs.");
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }

    // --------------------------- Message Processing ---------------------------

    /**
     * Processes incoming messages and invokes the appropriate callback based on message type.
     *
     * @param action                 The action string.
     * @param customReceivedMessage  The message data as an array of strings.
     */
    @Override
    protected void V_doMessageProcess(String action, String[] customReceivedMessage) {
        try {
            // Without a registered bridge callback every message is dropped, including the results
            // of registration, authentication and deletion.
            if (UjFIDO2ServiceBridge.Callback == null) {
                UjLog.LogWarn("[Interface not implement exception] Please implement an instance of UjFIDO2ServiceBridge.IUjFIDO2ServiceCallback to receive the callback.");
                return;
            }
            UjLog.LogDebug("V_doMessageProcess: msgId=" + action + ", values=" + String.join(",", customReceivedMessage));
            JSONObject jsonObject = new JSONObject();
            int msgCode = 0;
            // Messages "1", "4" and "6" carry no status, so their payload is left intact and
            // msgCode is fixed at 139000.
            if (Objects.equals(action, "4") || Objects.equals(action, "6") || Objects.equals(action, "1")) {
                msgCode = 139000;
            } else if (customReceivedMessage.length>0){
                // A non-numeric first element throws NumberFormatException. The outer catch logs
                // it and no bridge callback is made.
                msgCode = Integer.parseInt(customReceivedMessage[0]);
                // A single-element payload is not shifted, so a message like "7" with {"0"} gives
                // msgCode 0 and keeps its one element, which case "7" ignores.
                if (customReceivedMessage.length > 1) {
                    String[] newValues = new String[customReceivedMessage.length - 1];
                    System.arraycopy(customReceivedMessage, 1, newValues, 0, newValues.length);
                    customReceivedMessage = newValues;
                }
            } else {
                msgCode = 139000;
            }
            switch (action) {
                case "1": // Passkey registered
                    UjFIDO2ServiceBridge.Callback.onRegisterSuccess(jsonObject);
                    break;
                case "2": // Registration failed
                    if (customReceivedMessage.length > 0) jsonObject.put("errorMessage", customReceivedMessage[0]);
                    UjFIDO2ServiceBridge.Callback.onRegisterError(msgCode, jsonObject);
                    break;
                case "3": // Registration cancelled
                    UjFIDO2ServiceBridge.Callback.onRegisterCancel();
                    break;
                case "4": // Authentication success
                    if (customReceivedMessage.length > 0) jsonObject.put("verify_only_token", customReceivedMessage[0]);
                    if (customReceivedMessage.length > 1) jsonObject.put("developerExtData", customReceivedMessage[1]);
                    UjFIDO2ServiceBridge.Callback.onAuthenticateSuccess(jsonObject);
                    break;
                case "5": // Authentication failed
                    if (customReceivedMessage.length > 0) jsonObject.put("errorMessage", customReceivedMessage[0]);
                    if (customReceivedMessage.length > 1) jsonObject.put("developerExtData", customReceivedMessage[1]);
                    UjFIDO2ServiceBridge.Callback.onAuthenticateError(msgCode, jsonObject);
                    break;
                case "6": // Authentication cancelled
                    if (customReceivedMessage.length > 0) jsonObject.put("developerExtData", customReceivedMessage[0]);
                    UjFIDO2ServiceBridge.Callback.onAuthenticateCancel(jsonObject);
                    break;
                case "7": // Delete result
                    UjFIDO2ServiceBridge.Callback.onDeleteAuthenticatorResult(msgCode, jsonObject);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            UjLog.LogErr("Error in V_doMessageProcess: " + e.getMessage());
            UjLog.printStackTrace(e);
        }
    }

    @Override
    protected PasskeyManager V_Self() {
        return this;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void onTokenRetrieved(int status, int actionType, String displayName, String userId, String accessToken) {
        UjLog.LogDebug("PasskeyAction: GetToken status=" + status + ", hasToken=" + (accessToken != null && !accessToken.isEmpty()));
        // The progress shown by requestCredential or startRegisterCredential is dismissed here,
        // before branching, so it closes on every outcome.
        WaitProgressManager.Instance().Dismiss(0);
        // The pending request is looked up by action type; 1 is registration and 2 is
        // authentication, matching the serviceType values used when registering the token.
        PendingRequest pendingResult = RequestRegistry.takePending(actionType);

        if (status == 0) {
            // The access token must be set before the client calls below start a registration or
            // sign-in.
            Fido2Client.setAccessToken(accessToken);

            if (actionType == 2) {
                JSONArray allowedIds = Fido2Client.getAllowedCredentialIds();
                int allowedSize = allowedIds.length();
                // An empty server list makes the local list stale, so it is cleared. The flow
                // fails with 138007 instead of opening a sign-in prompt that could not match any
                // credential.
                if (allowedSize == 0) {
                    // No existing credentials found on FIDO Server
                    UjLog.LogWarn("No existing credentials found on FIDO Server for user: " + userId + ". Clearing local allowed credentials.");
                    clearAllowedCredentials();
                    PasskeyError errorEx = new PasskeyError(2, 138007, new Exception("No existing credentials found on FIDO Server for user: " + userId));
                    if (pendingResult != null && pendingResult.getAuthenticator() != null) {
                        pendingResult.getAuthenticator().onError(errorEx);
                    }
                } else {
                    // A missing pending request still starts sign-in, but with a null callback, so
                    // the result goes nowhere.
                    client.startPasskeySignIn(userId, pendingResult != null ? pendingResult.getAuthenticator() : null);
                }
            } else if (actionType == 1) {
                client.startPasskeyRegistration(userId, displayName, pendingResult != null ? pendingResult.getAuthenticator() : null);
            }
        } else {
            UjLog.LogErr("Failed to retrieve token for actionType=" + actionType + ", status=" + status);
            // The token failure status is passed through as the PasskeyError status, with the
            // action type as its action, so reportResult routes it by the original operation.
            PasskeyError errorEx = new PasskeyError(actionType, status, new Exception("Failed to retrieve token from server."));
            if (pendingResult != null && pendingResult.getAuthenticator() != null) {
                pendingResult.getAuthenticator().onError(errorEx);
            }
        }
    }

    public void onVerifyResult(int status, int actionType, String userId, JSONObject responseData) {
        String errMsg = "";
        // responseData must not be null; it is dereferenced here before any check.
        UjLog.LogDebug("PasskeyAction: actionType=" + actionType + ", status=" + status + ", responseData=" + responseData.toString());
        if (LoginMgr.Instance().IsLoginUI()) {
            AccountDialogManager.getInstance().postMessage(1, null);
        }
        String function = responseData.optString("developerExtData", "");
        // actionType 3 is authentication verification; only MSDK data gets a follow-up page, and
        // failures are just logged.
        if (actionType == 3) {
            if (status == 0) {
                //verify success
                boolean isMSDKFunction = isMsdkExtData(function);
                if (isMSDKFunction) {
                    UjLog.LogDebug("Proceeding with MSDK related developerExtData after successful authentication.");
                    proceedAfterAuth(userId, function);
                }

            } else {
                UjLog.LogWarn("verifyAuthenticate failed for user: " + userId + ", status: " + status);
            }
        } else if (actionType == 4) {
            if (status == 0) {
                // A confirmed deletion clears the local list, so hasAllowedCredentials turns
                // false.
                clearAllowedCredentials();
                errMsg = UjTools.GetStringResource("fido2_delete_success");
            } else {
                // The failure toast appends the status in parentheses, e.g. status 500 gives
                // "(500)".
                errMsg = UjTools.GetStringResource("fido2_service_unknown") + String.format("(%s)", status + "");
            }
            UjTools.SafeToast(errMsg);
            // The status string becomes msgCode for "7" in V_doMessageProcess, so 0 means success.
            sendMessage("7", new String[]{status + ""});
        }

    }

    // --------------------------- Callback Interface ---------------------------
    /** Callback interface for Passkey operations. */
    public interface PasskeyCallback extends PasskeyClient.PasskeyCallback {
    }
}
