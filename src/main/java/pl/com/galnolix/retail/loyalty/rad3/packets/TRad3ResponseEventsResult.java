/*
 * Accepts an events-result reply but reads nothing from it; instances hold no data.
 */
package pl.com.galnolix.retail.loyalty.rad3.packets;

import org.json.JSONObject;

public class TRad3ResponseEventsResult {

    public TRad3ResponseEventsResult( JSONObject jObject ) {
    }

}
