// Stand-in for the phone's credential service (not part of the plug-in): the Google account and password manager
// that androidx.credentials reaches on a device without the framework Credential Manager, through the provider class
// named by a service's "androidx.credentials.CREDENTIAL_PROVIDER_KEY" meta-data (the test harness registers it so).
// It answers from what a run puts on the phone: a Google ID option with an ID token of a Google account (an unsigned
// JWT carrying the account, the option's nonce and its server client id as audience), a password option with a saved
// password, and it creates passkeys (an EC P-256 key pair each, kept per relying party) and signs with them, in the
// JSON that WebAuthn gives. With several candidates the player picks the one named by "pick", else the first; with
// "cancelNext" the player cancels the next request.
package phone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePublicKeyCredentialRequest;
import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPasswordOption;
import androidx.credentials.GetPublicKeyCredentialOption;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialCancellationException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executor;

public class CredentialService implements CredentialProvider {

    /** A Google account signed in on the phone. */
    public static class GoogleAccount {
        public final String email, givenName, displayName, subject;

        public GoogleAccount(String email, String givenName, String displayName) {
            this.email = email;
            this.givenName = givenName;
            this.displayName = displayName;
            subject = new BigInteger(64, new SecureRandom()).toString();
        }
    }

    /** A passkey the phone created: the relying party, the user it was made for, its id and its key pair. */
    public static class Passkey {
        public final String rpId, userId, userName, credentialId;
        final KeyPair keys;
        int signCount;

        Passkey(String rpId, String userId, String userName, String credentialId, KeyPair keys) {
            this.rpId = rpId;
            this.userId = userId;
            this.userName = userName;
            this.credentialId = credentialId;
            this.keys = keys;
        }
    }

    public static final List<GoogleAccount> googleAccounts = new ArrayList<>();
    /** Saved passwords: {user id, password}. */
    public static final List<String[]> passwords = new ArrayList<>();
    public static final List<Passkey> passkeys = new ArrayList<>();
    /** The account, user id or user name the player picks when several could answer; null: the first. */
    public static volatile String pick;
    /** The player cancels the next request. */
    public static volatile boolean cancelNext;

    /** androidx creates the provider with the app's context; each request brings its own. */
    public CredentialService(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Fixed true in this stub, whereas the real provider's answer depends on what the device
        // offers.
        return true;
    }

    /**
     * The cancellation signal is ignored here, so a cancelled call still gets its answer, whereas
     * the real service stops the request once the signal fires.
     */
    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal signal, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetCredentialException error = new NoCredentialException("No credential on this phone answers the request");
        Credential answer = null;
        try {
            if (cancelNext) {
                cancelNext = false;
                error = new GetCredentialCancellationException("The player cancelled");
            } else {
                for (CredentialOption option : request.getCredentialOptions()) {
                    // Options are tried in request order and the first that yields a credential
                    // wins, with no chooser shown; the real service lets the player choose among
                    // the candidates of every option together.
                    if (answer == null) answer = answer(context, option);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Credential result = answer;
        GetCredentialException failure = error;
        executor.execute(() -> {
            if (result != null) callback.onResult(new GetCredentialResponse(result));
            else callback.onError(failure);
        });
    }

    private Credential answer(Context context, CredentialOption option) throws Exception {
        // Flags such as filtering to authorized accounts or auto-select are not read here, unlike
        // the real Google ID flow, which limits the list to accounts already authorized for the
        // app when asked to.
        if (option instanceof GetGoogleIdOption) {
            GetGoogleIdOption google = (GetGoogleIdOption) option;
            List<String[]> keys = new ArrayList<>();
            for (GoogleAccount a : googleAccounts) keys.add(new String[]{a.email});
            int i = picked(keys);
            if (i < 0) return null;
            GoogleAccount a = googleAccounts.get(i);
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com")
                    .put("aud", google.getServerClientId()).put("sub", a.subject).put("email", a.email)
                    .put("email_verified", true).put("name", a.displayName).put("given_name", a.givenName)
                    .put("iat", now).put("exp", now + 3600);
            if (google.getNonce() != null) claims.put("nonce", google.getNonce());
            // Google signs its ID tokens with RS256, while this one says alg none and ends with an
            // empty signature segment.
            String token = b64(new JSONObject().put("alg", "none").put("typ", "JWT").toString().getBytes(StandardCharsets.UTF_8))
                    + "." + b64(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
            return new GoogleIdTokenCredential.Builder().setId(a.email).setIdToken(token).setGivenName(a.givenName)
                    .setDisplayName(a.displayName).build();
        }
        if (option instanceof GetPasswordOption) {
            List<String[]> saved = new ArrayList<>();
            for (String[] p : passwords) {
                if (((GetPasswordOption) option).getAllowedUserIds().isEmpty()
                        || ((GetPasswordOption) option).getAllowedUserIds().contains(p[0])) saved.add(p);
            }
            int i = picked(saved);
            return i < 0 ? null : new PasswordCredential(saved.get(i)[0], saved.get(i)[1]);
        }
        if (option instanceof GetPublicKeyCredentialOption) {
            JSONObject req = new JSONObject(((GetPublicKeyCredentialOption) option).getRequestJson());
            JSONArray allowed = req.optJSONArray("allowCredentials");
            List<String> ids = new ArrayList<>();
            for (int i = 0; allowed != null && i < allowed.length(); i++) {
                JSONObject d = allowed.optJSONObject(i);
                ids.add(d != null ? d.optString("id") : allowed.optString(i));
            }
            List<Passkey> usable = new ArrayList<>();
            List<String[]> keys = new ArrayList<>();
            for (Passkey k : passkeys) {
                if (k.rpId.equals(req.optString("rpId")) && (ids.isEmpty() || ids.contains(k.credentialId))) {
                    usable.add(k);
                    keys.add(new String[]{k.userName, k.credentialId});
                }
            }
            int i = picked(keys);
            return i < 0 ? null : assertion(context, usable.get(i), req.getString("challenge"));
        }
        return null;
    }

    // the index of the candidate the player picks: the one whose first field is "pick", else the first; -1 if none
    private static int picked(List<String[]> candidates) {
        for (int i = 0; i < candidates.size(); i++) if (candidates.get(i)[0].equals(pick)) return i;
        return candidates.isEmpty() ? -1 : 0;
    }

    private PublicKeyCredential assertion(Context context, Passkey key, String challenge) throws Exception {
        key.signCount++;
        byte[] authData = authenticatorData(key, null);
        byte[] clientData = clientData(context, "webauthn.get", challenge);
        java.security.Signature signer = java.security.Signature.getInstance("SHA256withECDSA");
        signer.initSign(key.keys.getPrivate());
        signer.update(authData);
        signer.update(sha256(clientData));
        JSONObject response = new JSONObject().put("clientDataJSON", b64(clientData)).put("authenticatorData", b64(authData))
                .put("signature", b64(signer.sign())).put("userHandle", key.userId);
        return new PublicKeyCredential(credential(key, response).toString());
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal signal, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        CreateCredentialException error = null;
        CreateCredentialResponse answer = null;
        try {
            if (cancelNext) {
                cancelNext = false;
                error = new CreateCredentialCancellationException("The player cancelled");
            } else if (request instanceof CreatePublicKeyCredentialRequest) {
                // pubKeyCredParams, excludeCredentials and authenticatorSelection are not read, so
                // every passkey is ES256 and an id listed in excludeCredentials does not stop a
                // new one, which a WebAuthn authenticator must refuse.
                answer = new CreatePublicKeyCredentialResponse(createPasskey(context,
                        new JSONObject(((CreatePublicKeyCredentialRequest) request).getRequestJson())).toString());
            } else {
                // Only passkeys can be created in this stub, whereas the real password manager
                // also saves passwords from a CreatePasswordRequest.
                error = new CreateCredentialUnsupportedException("This phone saves passkeys only");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CreateCredentialResponse result = answer;
        CreateCredentialException failure = error;
        executor.execute(() -> {
            if (result != null) callback.onResult(result);
            else callback.onError(failure);
        });
    }

    // options: PublicKeyCredentialCreationOptions (rp, user, challenge); the new passkey's registration response
    private JSONObject createPasskey(Context context, JSONObject options) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        byte[] id = new byte[16];
        new SecureRandom().nextBytes(id);
        JSONObject user = options.getJSONObject("user");
        Passkey key = new Passkey(options.getJSONObject("rp").getString("id"), user.getString("id"), user.getString("name"),
                b64(id), generator.generateKeyPair());
        passkeys.add(key);
        ECPublicKey pub = (ECPublicKey) key.keys.getPublic();
        ByteArrayOutputStream cose = new ByteArrayOutputStream(); // COSE_Key {1: 2 (EC2), 3: -7 (ES256), -1: 1 (P-256), -2: x, -3: y}
        cose.write(new byte[]{(byte) 0xa5, 0x01, 0x02, 0x03, 0x26, 0x20, 0x01, 0x21, 0x58, 0x20});
        cose.write(unsigned32(pub.getW().getAffineX()));
        cose.write(new byte[]{0x22, 0x58, 0x20});
        cose.write(unsigned32(pub.getW().getAffineY()));
        byte[] authData = authenticatorData(key, cose.toByteArray());
        ByteArrayOutputStream attestation = new ByteArrayOutputStream(); // CBOR {"fmt": "none", "attStmt": {}, "authData": ...}
        attestation.write(0xa3);
        attestation.write("cfmtdnonegattStmt".getBytes(StandardCharsets.US_ASCII));
        attestation.write(0xa0);
        attestation.write("hauthData".getBytes(StandardCharsets.US_ASCII));
        attestation.write(new byte[]{0x59, (byte) (authData.length >> 8), (byte) authData.length});
        attestation.write(authData);
        JSONObject response = new JSONObject()
                .put("clientDataJSON", b64(clientData(context, "webauthn.create", options.getString("challenge"))))
                .put("attestationObject", b64(attestation.toByteArray())).put("authenticatorData", b64(authData))
                .put("publicKey", b64(pub.getEncoded())).put("publicKeyAlgorithm", -7)
                .put("transports", new JSONArray().put("internal").put("hybrid"));
        return credential(key, response);
    }

    private static JSONObject credential(Passkey key, JSONObject response) throws Exception {
        return new JSONObject().put("id", key.credentialId).put("rawId", key.credentialId).put("type", "public-key")
                .put("authenticatorAttachment", "platform").put("response", response).put("clientExtensionResults", new JSONObject());
    }

    // rpIdHash, flags (user present and verified, attested credential data with a key), sign count, [credential data]
    private static byte[] authenticatorData(Passkey key, byte[] coseKey) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(sha256(key.rpId.getBytes(StandardCharsets.UTF_8)));
        out.write(coseKey == null ? 0x05 : 0x45);
        out.write(new byte[]{(byte) (key.signCount >> 24), (byte) (key.signCount >> 16), (byte) (key.signCount >> 8), (byte) key.signCount});
        if (coseKey != null) {
            byte[] id = Base64.getUrlDecoder().decode(key.credentialId);
            out.write(new byte[16]); // AAGUID
            out.write(new byte[]{(byte) (id.length >> 8), (byte) id.length});
            out.write(id);
            out.write(coseKey);
        }
        return out.toByteArray();
    }

    // the calling app's origin: the hash of its signing certificate
    private static byte[] clientData(Context context, String type, String challenge) throws Exception {
        Signature[] certs = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        byte[] cert = certs != null && certs.length > 0 ? certs[0].toByteArray() : new byte[0];
        return new JSONObject().put("type", type).put("challenge", challenge)
                .put("origin", "android:apk-key-hash:" + b64(sha256(cert))).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] unsigned32(BigInteger n) {
        byte[] b = n.toByteArray(), out = new byte[32];
        int len = Math.min(b.length, 32);
        System.arraycopy(b, b.length - len, out, 32 - len, len);
        return out;
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal signal, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Reports success without clearing anything, unlike the real service, which drops the
        // app's stored sign-in state.
        executor.execute(() -> callback.onResult(null));
    }
}
