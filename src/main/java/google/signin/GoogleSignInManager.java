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

import f0.i_2;
import f0.j_2;
import f0.k_2;
import f0.q_2;
import f0.r_2;
import f0.s_2;
import f0.w_2;
import f0.y_2;

import g0.m_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton for Google ID sign-in. Outcomes go out through MarsMain.SendMessage: "2","12" on
 * success and "2","13" with status "1" on failure.
 */
public class GoogleSignInManager {

    private UjSimpleLog logger = new UjSimpleLog("MARS-GoogleSignIn");

    private static GoogleSignInManager instance;

    /**
     * Lazily creates the single instance on first use.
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
     * Every exception in this method is caught and reported as a "13" failure message, so callers
     * never see a throw.
     */
    private void handleSignIn(s_2 result, String gameServerId) {

        i_2 credential = result.a();

        // Case 1: Passkey support
        try {
            if (credential instanceof y_2) {
                // Process Passkey credential
                y_2 cred = (y_2) credential;
                String responseJson = cred.a();
                UjLog.LogInfo("handleSignIn PublicKeyCredential responseJson:" + responseJson);

                throw new Exception("PublicKeyCredential is not supported yet.");
            }

            // Case 2: Password
            else if (credential instanceof w_2) {
                w_2 cred = (w_2) credential;

                String username = cred.getId();
                String password = cred.a();
                throw new Exception("PasswordCredential is not supported yet.");
            }

            // Case 3: GoogleID
            else if (credential instanceof q_2){
                q_2 cred = (q_2) credential;

                // Only the Google ID token subtype is accepted. Any other type is routed to the
                // failure message.
                if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(cred.getType())) {
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                    // Six comma-joined fields in a fixed order. For example, given name "Ann",
                    // display name "Ann Lee", no photo, token "t", id "a@b" and server "" give
                    // "Ann,Ann Lee,,t,a@b,".
                    String userInfo = String.format(
                            "%s,%s,%s,%s,%s,%s",
                            googleIdTokenCredential.getGivenName(), // User given name
                            googleIdTokenCredential.getDisplayName(), // User display name
                            googleIdTokenCredential.getProfilePictureUri() != null ? googleIdTokenCredential.getProfilePictureUri().toString() : "",
                            googleIdTokenCredential.getIdToken(), // User token
                            googleIdTokenCredential.getId(), // User email
                            gameServerId // Game server id
                    );

                    // Dispatch runs before the success message and before the account fields below
                    // are stored.
                    LoginMgr.Instance().RequestDispatcherSns(3, userInfo);

                    MarsMain.Instance().SendMessage("2", "12", new String[]{"0", googleIdTokenCredential.getId()});
                    GooglePlatform.SetGoogleAccountDisplayName(googleIdTokenCredential.getDisplayName());
                    GooglePlatform.SetSysGoogleAccountDisplayName(googleIdTokenCredential.getDisplayName());

                    GooglePlatform.SetGoogleAccountEmail(googleIdTokenCredential.getId());
                    GooglePlatform.SetSysGoogleAccountEmail(googleIdTokenCredential.getId());

                    // A missing photo stores an empty string rather than keeping the earlier
                    // value, so a previous photo is cleared.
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
            UjLog.LogErr("[GoogleLoginProxyActivity] handleSignIn exception:" + e.getMessage());
            // The failure payload carries the exception message as-is, and that message may be
            // null.
            MarsMain.Instance().SendMessage("2", "13", new String[]{"1", e.getMessage()});
        }
    }

    private void handleCredentialFailure(m_2 e) {
        UjLog.LogErr("[handleCredentialFailure] handleFailure exception:" + e.getMessage());
        MarsMain.Instance().SendMessage("2", "13", new String[]{"1", e.getMessage()});
    }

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

        r_2 request = new r_2.a_2()
                .a(googleIdOption)
                .c(false)
                .b();

        // Create a new cancellation signal.
        CancellationSignal cancellationSignal = new CancellationSignal();

        // Create a new single-thread executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        j_2.a(MarsMain.Instance().GetContext()).b(
                MarsMain.Instance().GetActivity(),
                request,
                cancellationSignal,
                executor,
                new k_2() {
                    @Override
                    public void a(Object e) {
                        // Handle failure
                        handleCredentialFailure((m_2) e);
                    }

                    @Override
                    public void onResult(Object result) {
                        // Handle successful sign-in
                        handleSignIn((s_2) result, gameServerId);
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

    /**
     * An empty id leaves the last userInfo field blank, so the string ends with a comma.
     */
    public void signInDefault() {
        // Call signIn with an empty gameServerId
        signIn("");
    }


}
