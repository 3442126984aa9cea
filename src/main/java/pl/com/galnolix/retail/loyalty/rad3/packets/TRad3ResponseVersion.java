/*
 * Reads a version reply into a single string taken from the "version" key through parseJSONString
 * and returned unchanged by getVersion.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

import pl.com.galnolix.retail.loyalty.rad3.TRad3Tools;

public class TRad3ResponseVersion {

    private String version;

    public TRad3ResponseVersion( JSONObject jObject ) {

        version = TRad3Tools.parseJSONString( jObject, "version" );

    }

    public String getVersion() {
        return version;
    }

}
