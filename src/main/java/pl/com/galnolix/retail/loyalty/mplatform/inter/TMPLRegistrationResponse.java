/*
 * Reads the registration reply into immutable fields. The constructor throws JSONException from
 * getString when either key is missing, so a partial reply never yields an object.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

/**
 * Odpowiedź na rejestrację: klucz symetryczny (szesnastkowo) i token JWT.
 */
public class TMPLRegistrationResponse {

    private final String crypto_key;
    private final String token;

    public TMPLRegistrationResponse(JSONObject json) {
        this.crypto_key = json.getString("crypto_key");
        this.token = json.getString("token");
    }

    public String getCrypto_key() {
        return crypto_key;
    }

    public String getToken() {
        return token;
    }
}
