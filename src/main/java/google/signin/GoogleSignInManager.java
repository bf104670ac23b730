/*
 * Fetches a Google ID token through the Android Credential Manager and passes the signed-in
 * account to the game's login and platform layers. signInDefault is the public entry point: it
 * calls signIn with an empty server id. signIn builds a Google ID request and starts an
 * asynchronous credential fetch on a new single-thread executor. The callback runs on that
 * executor, sends a response to handleSignIn or an error to handleCredentialFailure, and then
 * shuts the executor down. handleSignIn accepts only Google ID token credentials, and every
 * rejected case or exception ends in one failure message sent through MarsMain.
 */
package google.signin;

import android.os.CancellationSignal;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.GooglePlatform;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;

import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleSignInManager {

    private UjSimpleLog logger = new UjSimpleLog("MARS-GoogleSignIn");

    private static GoogleSignInManager instance;

    /**
     * Creates the instance on the first call and returns that same instance on later calls, with
     * no locking.
     */
    public static GoogleSignInManager getInstance() {
        if (instance == null) {
            instance = new GoogleSignInManager();
        }
        return instance;
    }

    private GoogleSignInManager() {

    }

    /**
     * Turns a credential response into login calls, with gameServerId as the sixth field of the
     * user record. Every rejected case throws, so the single catch below reports it.
     */
    private void handleSignIn(GetCredentialResponse result, String gameServerId) {

        Credential credential = result.getCredential();

        // Case 1: Passkey support
        try {
            // Passkey responses are logged and then rejected.
            if (credential instanceof PublicKeyCredential) {
                // Process Passkey credential
                PublicKeyCredential cred = (PublicKeyCredential) credential;
                String responseJson = cred.getAuthenticationResponseJson();
                UjLog.LogInfo("handleSignIn PublicKeyCredential responseJson:" + responseJson);

                throw new Exception("PublicKeyCredential is not supported yet.");
            }

            // Case 2: Password
            else if (credential instanceof PasswordCredential) {
                // Username and password are read but not used, and the credential is rejected.
                PasswordCredential cred = (PasswordCredential) credential;

                String username = cred.getId();
                String password = cred.getPassword();
                throw new Exception("PasswordCredential is not supported yet.");
            }

            // Case 3: GoogleID
            else if (credential instanceof CustomCredential){
                CustomCredential cred = (CustomCredential) credential;

                // Only the Google ID token type is accepted; createFrom parses the credential's
                // data bundle into the typed token.
                if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(cred.getType())) {
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                    // Joins given name, display name, photo URI (empty if absent), ID token, id
                    // and server id with commas. With the default server id "", the last field is
                    // empty, so the string ends in a comma.
                    String userInfo = String.format(
                            "%s,%s,%s,%s,%s,%s",
                            googleIdTokenCredential.getGivenName(), // User given name
                            googleIdTokenCredential.getDisplayName(), // User display name
                            googleIdTokenCredential.getProfilePictureUri() != null ? googleIdTokenCredential.getProfilePictureUri().toString() : "",
                            googleIdTokenCredential.getIdToken(), // User token
                            googleIdTokenCredential.getId(), // User email
                            gameServerId // Game server id
                    );

                    // Hands the record to LoginMgr with the value 3.
                    LoginMgr.Instance().RequestDispatcherSns(3, userInfo);

                    // Notifies the game with an array whose first element is "0" and whose second
                    // is the account id, unlike the "1"-prefixed arrays sent on failure.
                    MarsMain.Instance().SendMessage("2", "12", new String[]{"0", googleIdTokenCredential.getId()});
                    // Each account field is stored twice, once through the plain setter and once
                    // through the Sys variant.
                    GooglePlatform.SetGoogleAccountDisplayName(googleIdTokenCredential.getDisplayName());
                    GooglePlatform.SetSysGoogleAccountDisplayName(googleIdTokenCredential.getDisplayName());

                    GooglePlatform.SetGoogleAccountEmail(googleIdTokenCredential.getId());
                    GooglePlatform.SetSysGoogleAccountEmail(googleIdTokenCredential.getId());

                    // A missing photo is stored as an empty string, which matches the empty field
                    // in the record.
                    if(googleIdTokenCredential.getProfilePictureUri() != null)
                    {
                        GooglePlatform.SetGoogleAccountPhotoUri(googleIdTokenCredential.getProfilePictureUri().toString());
                        GooglePlatform.SetSysGoogleAccountPhotoUri(googleIdTokenCredential.getProfilePictureUri().toString());
                    }
                    else
                    {
                        GooglePlatform.SetGoogleAccountPhotoUri("");
                        GooglePlatform.SetSysGoogleAccountPhotoUri("");
                    }
                } else {
                    throw new Exception("Unexpected CustomCredential type: " + cred.getType());
                }
            }

            // Case 4: Unexpected type
            else {
                throw new Exception("Unexpected Credential type: " + credential.getClass().getSimpleName());
            }
        } catch (Exception e) {
            // Any exception above, including the deliberate rejections, reaches the game as a
            // "1"-prefixed array that carries the exception message.
            UjLog.LogErr("[GoogleLoginProxyActivity] handleSignIn exception:" + e.getMessage());
            MarsMain.Instance().SendMessage("2", "13", new String[]{"1", e.getMessage()});
        }
    }

    /**
     * Reports a Credential Manager error in the same message shape that handleSignIn uses for its
     * own failures.
     */
    private void handleCredentialFailure(GetCredentialException e) {
        UjLog.LogErr("[handleCredentialFailure] handleFailure exception:" + e.getMessage());
        MarsMain.Instance().SendMessage("2", "13", new String[]{"1", e.getMessage()});
    }

    /**
     * Returns as soon as the fetch is started; the outcome arrives later on the executor thread
     * through the callback.
     */
    private void signIn(String gameServerId) {
        UjLog.LogInfo("Signing in to Google Play...");

        // Configure out-of-the-box Google ID
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                // Default returns all accounts, but we can set to true to return authorized accounts only
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(UjTools.GetStringResource("server_client_id"))
                .setAutoSelectEnabled(true)
                .setNonce(UjTools.generateNonce()) // Nonce to prevent replay attacks.
                .build();

        // Setting immediate-only credentials to false lets the request show account selection UI
        // instead of failing when no credential is already available.
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .setPreferImmediatelyAvailableCredentials(false)
                .build();

        // Create a new cancellation signal.
        CancellationSignal cancellationSignal = new CancellationSignal();

        // Create a new single-thread executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // The activity is passed so the system sheet can be shown. The cancellation signal is
        // never cancelled here, so the fetch runs until one of the callbacks fires.
        CredentialManager.create(MarsMain.Instance().GetContext()).getCredentialAsync(
                MarsMain.Instance().GetActivity(),
                request,
                cancellationSignal,
                executor,
                new CredentialManagerCallback() {
                    // Errors are cast to GetCredentialException, and the executor is shut down
                    // after handling so its thread can end.
                    @Override
                    public void onError(Object e) {
                        // Handle failure
                        handleCredentialFailure((GetCredentialException) e);
                        executor.shutdown();
                    }

                    // Shutting down after handleSignIn returns means each sign-in attempt uses its
                    // own executor thread, once.
                    @Override
                    public void onResult(Object result) {
                        // Handle successful sign-in
                        handleSignIn((GetCredentialResponse) result, gameServerId);
                        executor.shutdown();
                    }
                }
        );

    }


    public void signOut(boolean tryMerge) {
        UjLog.LogInfo("Signing out from Google Play...");
    }

    public void logout() {
        // Call signOut with tryMerge=false
        signOut(false);
    }

    public void signInDefault() {
        // Call signIn with an empty gameServerId
        signIn("");
    }


}
