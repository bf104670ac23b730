/*
 * Takes the registration or authentication JSON of a passkey through its two factory methods and
 * keeps only its "id" string.
 */
package app.passkey;

import androidx.credentials.CreatePublicKeyCredentialResponse;
import androidx.credentials.PublicKeyCredential;

import org.json.JSONObject;

/**
 * Reads the credential id ("id") from the WebAuthn response JSON of a created or used passkey.
 */
public class CreateCredentialResponseParser {
    private final String credentialId;

    private CreateCredentialResponseParser(String responseJson) {
        String id = "";
        try {
            // Any parse failure, including a null or malformed string, is swallowed and leaves the
            // id as "", and so does an object without "id".
            id = new JSONObject(responseJson).optString("id", "");
        } catch (Exception ignored) {
        }
        this.credentialId = id;
    }

    public static CreateCredentialResponseParser fromCreateResponse(CreatePublicKeyCredentialResponse response) {
        return new CreateCredentialResponseParser(response.getRegistrationResponseJson());
    }

    public static CreateCredentialResponseParser fromAltCreateResponse(PublicKeyCredential credential) {
        // Reads the authentication JSON, taking its "id" the same way as a registration response.
        return new CreateCredentialResponseParser(credential.getAuthenticationResponseJson());
    }

    public String getCredentialId() {
        return credentialId;
    }
}
