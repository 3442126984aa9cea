/*
 * Callback through which listeners learn whether the connection to the remote loyalty service is
 * up or down.
 */
package pl.com.galnolix.retail.loyalty.mplatform;

/**
 * Odbiorca zmian stanu połączenia z serwisem M/platform.
 */
public interface IMPlatformServiceListener {

    void onMPlatformConnectionStatusChanged(boolean connected);
}
