/*
 * Drives Android Credential Manager flows for passkeys and saved passwords. Passkey registration
 * and sign-in each take three steps: a Fido2Client start call yields request JSON, Credential
 * Manager creates or gets a credential from that JSON, and a Fido2Client finish call receives the
 * resulting credential JSON. The password methods use Credential Manager alone. Results reach the
 * caller's PasskeyCallback as onSuccess, with a data string and a list of at most one credential
 * or user id, or as onError with a PasskeyError whose action is 1 for creating and 2 for getting.
 * All Credential Manager calls share one single-thread executor for their callbacks.
 */
package app.passkey;

import android.content.Context;
import android.os.Build;

import com.pribevan.mars.common.utils.UjSimpleLog;

import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePasswordRequest;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPasswordOption;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;

import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import fido2.Fido2Client;
import fido2.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasskeyClient {
    private final Context context;
    private final CredentialManager credentialManager;
    private final UjSimpleLog log;
    /**
     * Credential Manager delivers every result and error of this client's requests on this
     * executor's one worker thread. Those callbacks therefore run one at a time and never on the
     * main thread, so PasskeyCallback code that needs the main thread has to post there itself.
     */
    private final Executor callbackExecutor = Executors.newSingleThreadExecutor();
    /**
     * Receives the outcome of each flow. The list form carries a result string and the ids
     * gathered for it. The username/password overload does nothing by default and is called only
     * by startPasswordLogin, right after the list form.
     */
    public interface PasskeyCallback {
        void onSuccess(String data, List<String> recentIds);
        void onError(PasskeyError err);

        default void onSuccess(String username, String password) {
        }
    }


    public PasskeyClient(Context ctx) {
        this.log = new UjSimpleLog("MARS-FIDO2Client", false);
        this.context = ctx;
        // The same context is passed again to every create and get call below, where Credential
        // Manager uses it to show its UI.
        this.credentialManager = CredentialManager.create(ctx);
    }

    public boolean isPasskeySupported() {
        // Checks only the platform level: API 28 (Android 9) or higher returns true and API 27
        // returns false. No credential provider is queried.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Starts the registration flow
     */
    public void startPasskeyRegistration(String accessToken, String displayName, PasskeyCallback callback) {
        // On an unsupported device the exception is thrown straight to the caller before any
        // Fido2Client call, rather than arriving through onError.
        if (!isPasskeySupported()) {
            throw new UnsupportedOperationException("Passkeys are only supported on Android 9 and above.");
        }
        
        Fido2Client.startRegistration(accessToken, displayName, new ResultCallback<String>() {
            @Override
            public void onSuccess(String options) {
                log.LogDebug("Received registration options from server: " + options);
                // Call the Credential Manager flow
                try {
                    // The options string becomes the request JSON. If this constructor or the
                    // display-info getters throw, the catch below reports status 139004 with
                    // action 1. The unsupported-device throw inside runCreatePasskeyFlow is also
                    // caught there, because it happens inside this try.
                    CreatePublicKeyCredentialRequest request = new CreatePublicKeyCredentialRequest(options, null, true);
                    var userInfo = request.getDisplayInfo();
                    log.LogDebug("Display Info - UserDisplayName: " + userInfo.getUserDisplayName() + ", ID: " + userInfo.getUserId());
                    log.LogDebug("origin: " + request.getOrigin());
                    runCreatePasskeyFlow(accessToken, request, callback);
                } catch (Exception e) {
                    log.LogErr("Exception in runCreatePasskeyFlow: " + e.getMessage());
                    PasskeyError err = new PasskeyError(1, 139004, e);
                    if (callback != null) {
                        callback.onError(err);
                    }
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                log.LogErr("Error getting registration options: " + e.getMessage());
                // 139007 is only the starting status. PasskeyError replaces it with an
                // HTTP-derived status when e is a Fido2ApiException, so a 404 becomes 139019.
                PasskeyError err = new PasskeyError(1, 139007, e);
                if (callback != null) {
                    callback.onError(err);
                }
            }
        });
    }

    private void runCreatePasskeyFlow(String accessToken, CreatePublicKeyCredentialRequest request, PasskeyCallback callback) {
        if (!isPasskeySupported()) {
            throw new UnsupportedOperationException("Passkeys are only supported on Android 9 and above.");
        }

        // The raw callback hands over plain Objects, so each handler casts them: results to
        // CreateCredentialResponse and errors to CreateCredentialException.
        CredentialManagerCallback cb = new CredentialManagerCallback() {
            @Override
            public void onResult(Object result) {
                handleCreateResult((CreateCredentialResponse) result);
            }

            @Override
            public void onError(Object e) {
                handleCreateError((CreateCredentialException) e);
            }

            // Own handler methods
            private void handleCreateResult(CreateCredentialResponse result) {
                // Only a public-key response goes on to finishRegistration. For any other response
                // type, no callback method is invoked.
                if (result instanceof CreatePublicKeyCredentialResponse) {
                    CreatePublicKeyCredentialResponse createResult = (CreatePublicKeyCredentialResponse) result;
                    String json = createResult.getRegistrationResponseJson();
                    // The credential id is extracted before finishRegistration runs and is
                    // captured by the inner callback. On success it becomes the single entry of
                    // recentIds.
                    String credId = CreateCredentialResponseParser.fromCreateResponse(createResult).getCredentialId();
                    log.LogDebug("Passkey created successfully: " + json);
                    // send to server
                    Fido2Client.finishRegistration(accessToken, json, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            log.LogDebug("Passkey registration response sent successfully: " + response);
                            if (callback != null) {
                                List<String> users = new ArrayList<>();
                                users.add(credId);
                                callback.onSuccess(response, users);
                            }
                        }

                        @Override
                        public void onFailure(int code, Exception e) {
                            log.LogErr("Error sending Passkey registration response: " + e.getMessage());
                            // Map server error based on status code
                            PasskeyError err = new PasskeyError(1, 139009, e);
                            if (callback != null) {
                                callback.onError(err);
                            }
                        }
                    });
                }
            }

            private void handleCreateError(CreateCredentialException createError) {
                // No status is passed, so PasskeyError starts from 139004 and then maps the
                // CreateCredentialException by its type. For example, an interrupted creation
                // becomes 139001.
                PasskeyError err = new PasskeyError(1, createError);
                if (callback != null) {
                    callback.onError(err);
                }
            }
        };

        // The null argument means no cancellation signal, so this request cannot be cancelled from
        // here. Credential Manager calls cb on callbackExecutor.
        credentialManager.createCredentialAsync(context, request, null, callbackExecutor, cb);
    }

    /**
     * Starts the authentication flow with the provided credentials.
     */
    public void startPasskeySignIn(String username, PasskeyCallback callback) {
        // The username captured here is passed again to finishAuthentication, so both Fido2Client
        // calls refer to the same user.
        Fido2Client.startAuthentication(username, new ResultCallback<String>() {
            @Override
            public void onSuccess(String authOptionsJson) {
                log.LogDebug("Received authentication options from server: " + authOptionsJson);
                try {
                    runPasskeySignIn(username, authOptionsJson, callback);
                    // Pass to a function that constructs and triggers the Credential Manager request.
                } catch (Exception e) {
                    log.LogErr("Exception in runSignInFlow: " + e.getMessage());
                    // Reached when the options are not valid JSON (a JSONException from
                    // runPasskeySignIn) or when building the Credential Manager request throws.
                    // Either case is reported as 139004 with action 2.
                    PasskeyError err = new PasskeyError(2, 139004, e);
                    if (callback != null) {
                        callback.onError(err);
                    }
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                log.LogErr("Error getting authentication options: " + e.getMessage());
                // 139006 is replaced by PasskeyError when e is a Fido2ApiException. For example, a
                // 403 becomes 139018.
                PasskeyError err = new PasskeyError(2, 139006, e);
                if (callback != null) {
                    callback.onError(err);
                }
            }
        });
    }

    /**
     * Parses the options and fills allowCredentials from Fido2Client's cached ids when that array
     * is missing. It then wraps the JSON in a single-option GetCredentialRequest and hands it to
     * Credential Manager. Unparsable options throw JSONException to startPasskeySignIn, which
     * turns it into an error callback.
     */
    private void runPasskeySignIn(String username, String authOptionsJson, PasskeyCallback callback) throws JSONException {
        JSONObject options = new JSONObject(authOptionsJson);
        // optJSONArray returns null when the key is missing or holds a non-array. Either case
        // takes the cached-ids branch.
        JSONArray allowedCredentials = options.optJSONArray("allowCredentials");
        if (allowedCredentials != null) {
            log.LogDebug("Original allowedCredentials from server: " + allowedCredentials.toString());
        } else {
            log.LogDebug("Original allowedCredentials from server is null.");
            // Example: options {"challenge":"c1"} without allowCredentials leave here with
            // allowCredentials set to the cached array. A server-sent array, even an empty [], is
            // kept as it is.
            JSONArray allowedCredentialIds = Fido2Client.getAllowedCredentialIds();
            log.LogDebug("Got allowedCredentials from local cache: " + allowedCredentialIds.toString());
            log.LogDebug("Number of allowedCredentials from local cache: " + allowedCredentialIds.length());
            // The cached list is written under "allowCredentials", the same key read above, only
            // when the server did not send that array.
            options.put("allowCredentials", Fido2Client.getAllowedCredentialIds());
        }
        // This serialized string, changed or not, is the exact JSON Credential Manager receives.
        String modifiedAuthOptionsJson = options.toString();
        log.LogDebug("Modified authOptionsJson to have empty allowedCredentials: " + modifiedAuthOptionsJson);

        // Create a GetPublicKeyCredentialOption and build the GetCredentialRequest
        GetPublicKeyCredentialOption getPublicKeyCredentialOption = new GetPublicKeyCredentialOption(modifiedAuthOptionsJson);
        GetCredentialRequest getRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(getPublicKeyCredentialOption)
                .build();

        log.LogDebug("Created GetPublicKeyCredentialOption: " + getPublicKeyCredentialOption);

        CredentialManagerCallback cb = new CredentialManagerCallback() {
            @Override
            public void onResult(Object result) {
                // Credential Manager hands back plain Objects, so results are cast to
                // GetCredentialResponse and errors to GetCredentialException.
                handleSignInResult((GetCredentialResponse) result);
            }

            @Override
            public void onError(Object e) {
                handleSignInError((GetCredentialException) e);
            }

            private void handleSignInResult(GetCredentialResponse result) {
                Credential credential = result.getCredential();

                // Only a PublicKeyCredential credential goes on to the server. Anything else fails locally with
                // 139015.
                if (credential instanceof PublicKeyCredential) {
                    PublicKeyCredential pubKeyCredential = (PublicKeyCredential) credential;
                    String json = pubKeyCredential.getAuthenticationResponseJson();
                    log.LogDebug("Passkey authentication successful: " + json);

                    // Send the JSON representation of the authentication result to your server
                    String credId = CreateCredentialResponseParser.fromAltCreateResponse(pubKeyCredential).getCredentialId();
                    Fido2Client.finishAuthentication(username, json, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // With a null callback, the finishAuthentication response is not
                            // parsed at all.
                            if (callback != null) {
                                List<String> users = new ArrayList<>();
                                try {
                                    // {"data":"" }
                                    JSONObject rspObj = new JSONObject(response);
                                    // Example: the response {"data":"abc"} yields "abc" and {}
                                    // yields "". A response that is not JSON throws in the line
                                    // above and is reported as 139004.
                                    String data = rspObj.optString("data", "");

                                    log.LogDebug("Passkey sign response verified successfully by server, data: " + data);
                                    users.add(credId);
                                    callback.onSuccess(data, users);
                                } catch (JSONException e) {
                                    log.LogErr("Error parsing server response JSON: " + e.getMessage());
                                    PasskeyError err = new PasskeyError(2, 139004, e);
                                    callback.onError(err);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, Exception e) {
                            log.LogWarn("Error verifying Passkey sign response: " + e.getMessage());
                            // 139008 applies only to causes that are not Fido2ApiException. An
                            // HTTP failure is remapped, so a 500 gives 139017.
                            PasskeyError err = new PasskeyError(2, 139008, e);
                            if (callback != null) {
                                callback.onError(err);
                            }
                        }
                    });
                } else {
                    log.LogErr("Received credential is not of type PublicKeyCredential.");
                    PasskeyError err = new PasskeyError(2, 139015, new Exception("Received credential is not of type PublicKeyCredential."));
                    if (callback != null) {
                        callback.onError(err);
                    }
                }
            }

            private void handleSignInError(GetCredentialException getError) {
                // The status comes from the GetCredentialException type. For example,
                // NoCredentialException gives 139003.
                PasskeyError err = new PasskeyError(2, getError);
                if (callback != null) {
                    callback.onError(err);
                }
            }
        };

        credentialManager.getCredentialAsync(context, getRequest, null, callbackExecutor, cb);
    }

    /**
     * The argument is used as a user-id filter. "alice" asks only for the password saved under
     * that id, while null or "" leaves the set empty, which makes GetPasswordOption ask for any
     * saved password.
     */
    public void startPasswordLogin(String preferImmediatelyAvailableCredentials, PasskeyCallback callback) {
        // Set to add if the allowed list contains required credentials.
        var allowedIds = new HashSet<String>();
        if (preferImmediatelyAvailableCredentials != null && !preferImmediatelyAvailableCredentials.isEmpty())
            allowedIds.add(preferImmediatelyAvailableCredentials);
        GetPasswordOption getPasswordOption = new GetPasswordOption(allowedIds);

        GetCredentialRequest getCredRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(getPasswordOption)
                .build();

        CredentialManagerCallback cb = new CredentialManagerCallback() {
            @Override
            public void onResult(Object result) {
                handleResult((GetCredentialResponse) result);
            }

            @Override
            public void onError(Object e) {
                handleError((GetCredentialException) e);
            }

            private void handleResult(GetCredentialResponse result) {
                Credential credential = result.getCredential();

                if (credential instanceof PasswordCredential) {
                    PasswordCredential passwordCredential = (PasswordCredential) credential;
                    // For a PasswordCredential, the id is the saved username. It is reported as
                    // the only entry of the id list.
                    var username = passwordCredential.getId();
                    var password = passwordCredential.getPassword();
                    log.LogDebug("Password credential retrieved: ID=" + username);
                    if (callback != null) {
                        List<String> users = new ArrayList<>();
                        users.add(username);
                        // Both success overloads fire, in this order: first the list form with the
                        // fixed string "PasswordLoginSuccess", then the username/password form. A
                        // callback that overrides both sees two calls for one login.
                        callback.onSuccess("PasswordLoginSuccess", users);
                        callback.onSuccess(username, password);
                    }
                } else {
                    log.LogErr("Received credential is not of type PasswordCredential.");
                    PasskeyError err = new PasskeyError(2, 139015, new Exception("Received credential is not of type PasswordCredential."));
                    if (callback != null) {
                        callback.onError(err);
                    }
                }
            }

            private void handleError(GetCredentialException getCredError) {
                // Here the PasskeyError is built only when a callback exists. A
                // NoCredentialException still maps to 139003.
                if (callback != null) {
                    PasskeyError err = new PasskeyError(2, getCredError);
                    callback.onError(err);
                }
            }
        };

        credentialManager.getCredentialAsync(context, getCredRequest, null, callbackExecutor, cb);
    }

    /**
     * Starts a login with no username. Fido2Client.startPasskeyLogin supplies the request options
     * and a loginFlowId, and the nested callbacks keep that id until finishPasskeyLogin, so the
     * finish call refers to the same flow.
     */
    public void startPasskeyLogin(PasskeyCallback callback) {
        Fido2Client.startPasskeyLogin(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // { "options": "", "loginFlowId": "" }
                String options = result.optString("options", "");
                // A missing "options" key gives "" to GetPublicKeyCredentialOption and a missing "loginFlowId" key gives
                // "". Neither is rejected here.
                String loginFlowId = result.optString("loginFlowId", "");

                GetPublicKeyCredentialOption getPublicKeyCredentialOption = new GetPublicKeyCredentialOption(options);
                GetCredentialRequest getRequest = new GetCredentialRequest.Builder()
                        .addCredentialOption(getPublicKeyCredentialOption)
                        .build();

                log.LogDebug("getPasskeyLoginRequest: loginFlowId=" + loginFlowId + ", Created GetPublicKeyCredentialOption: " + options);

                // The get request is issued from inside the Fido2Client success callback. Its
                // result and error still arrive on callbackExecutor, like the other flows.
                credentialManager.getCredentialAsync(context, getRequest, null, callbackExecutor, new CredentialManagerCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleLoginResult((GetCredentialResponse) result);
                    }

                    @Override
                    public void onError(Object e) {
                        handleLoginError((GetCredentialException) e);
                    }

                    private void handleLoginResult(GetCredentialResponse result) {
                        Credential credential = result.getCredential();

                        if (credential instanceof PublicKeyCredential) {
                            PublicKeyCredential pubKeyCredential = (PublicKeyCredential) credential;
                            String json = pubKeyCredential.getAuthenticationResponseJson();
                            log.LogDebug("Passkey authentication successful: " + json);

                            // The credential id is taken from the assertion here and captured for
                            // the success callback, where it becomes the only entry of recentIds.
                            var info = CreateCredentialResponseParser.fromAltCreateResponse(pubKeyCredential);
                            String credId = info.getCredentialId();

                            Fido2Client.finishPasskeyLogin(loginFlowId, json, new ResultCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    if (callback != null) {
                                        List<String> users = new ArrayList<>();
                                        // {"data":"" }
                                        String data = response.optString("data", "");
                                        log.LogDebug("Passkey sign response verified successfully by server, data: " + data);
                                        users.add(credId);
                                        callback.onSuccess(data, users);
                                    }
                                }

                                @Override
                                public void onFailure(int code, Exception e) {
                                    log.LogWarn("Error verifying Passkey sign response: " + e.getMessage());
                                    // No status is passed, so a failure that is not HTTP reports
                                    // 139004. A Fido2ApiException is mapped by its HTTP code; for
                                    // example, 404 gives 139019.
                                    PasskeyError err = new PasskeyError(2, e);
                                    if (callback != null) {
                                        callback.onError(err);
                                    }
                                }
                            });
                        } else {
                            log.LogErr("Received credential is not of type PublicKeyCredential.");
                            PasskeyError err = new PasskeyError(2, 139015, new Exception("Received credential is not of type PublicKeyCredential."));
                            if (callback != null) {
                                callback.onError(err);
                            }
                        }
                    }

                    private void handleLoginError(GetCredentialException getError) {
                        PasskeyError err = new PasskeyError(2, getError);
                        if (callback != null) {
                            callback.onError(err);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, Exception e) {
                log.LogErr("Error getting passkey login options: " + e.getMessage());
                // An options failure here has no status of its own. It gets the default 139004, or
                // an HTTP-derived status for a Fido2ApiException.
                PasskeyError err = new PasskeyError(2, e);
                if (callback != null) {
                    callback.onError(err);
                }
            }
        });
    }

    /**
     * Saves a username/password pair through Credential Manager. Success reports
     * "CreatePasswordCredentialSuccess" with an empty id list, and the response object is not
     * examined.
     */
    public void createPasswordCredential(String username, String password, PasskeyCallback callback) {
        CreatePasswordRequest request = new CreatePasswordRequest(
                username,
                password,
                null,
                true
        );

        CredentialManagerCallback cb = new CredentialManagerCallback() {
            @Override
            public void onResult(Object result) {
                handleCreateResult((CreateCredentialResponse) result);
            }

            @Override
            public void onError(Object e) {
                handleCreateError((CreateCredentialException) e);
            }

            private void handleCreateResult(CreateCredentialResponse result) {
                // Password credential saved successfully
                if (callback != null) {
                    List<String> users = new ArrayList<>();
                    callback.onSuccess("CreatePasswordCredentialSuccess", users);
                }
            }

            private void handleCreateError(CreateCredentialException e) {
                // Action 1 means a CreateCredentialException type not matched in PasskeyError
                // falls to 139011.
                PasskeyError err = new PasskeyError(1, e);
                if (callback != null) {
                    callback.onError(err);
                }
            }
        };

        credentialManager.createCredentialAsync(context, request, null, callbackExecutor, cb);
    }
}
