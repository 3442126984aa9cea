/*
 * Parses a registration-confirm reply into a full name, a short name and a nested address object,
 * each exposed by a getter.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

import pl.com.galnolix.retail.loyalty.rad3.TRad3Tools;

public class TRad3ResponseRegistrationConfirm {

    private String fullName;
    private String shortName;
    private TRad3ObjectsResponse.TRad3ObjectResponseAddress address;

    public TRad3ResponseRegistrationConfirm( JSONObject jObject ) {

        fullName = TRad3Tools.parseJSONString( jObject, "fullName" );
        shortName = TRad3Tools.parseJSONString( jObject, "shortName" );
        // The address constructor receives whatever optJSONObject returns, which is null when
        // "address" is absent or not an object.
        address = new TRad3ObjectsResponse.TRad3ObjectResponseAddress( jObject.optJSONObject( "address" ) );

    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public TRad3ObjectsResponse.TRad3ObjectResponseAddress getAddress() {
        return address;
    }

}
