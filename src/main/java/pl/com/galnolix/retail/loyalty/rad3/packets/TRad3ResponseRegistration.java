/*
 * Parses a registration reply into a token, a crypto_key string and a nested location_data object.
 * The strings are read through parseJSONString, and the nested part is read by its own
 * constructor.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

import pl.com.galnolix.retail.loyalty.rad3.TRad3Tools;

public class TRad3ResponseRegistration {

    private String token;
    private String crypto_key;
    private TRad3ObjectsResponse.TRad3ObjectResponseLocationData location_data;

    public TRad3ResponseRegistration( JSONObject jObject ) {

        token = TRad3Tools.parseJSONString( jObject, "token" );
        crypto_key = TRad3Tools.parseJSONString( jObject, "crypto_key" );
        // The result of optJSONObject is passed on as is, including null when location_data is
        // missing or not an object.
        location_data = new TRad3ObjectsResponse.TRad3ObjectResponseLocationData( jObject.optJSONObject( "location_data" ) );

    }

    public String getToken() {
        return token;
    }

    public String getCryptoKey() {
        return crypto_key;
    }

    public TRad3ObjectsResponse.TRad3ObjectResponseLocationData getLocationData() {
        return location_data;
    }

}
