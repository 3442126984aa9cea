/*
 * Listener contract whose only member is the tag identifying the listener.
 */
package pl.com.galnolix.pcloyaltyinterface;

/**
 * Odbiorca zdarzeń usługi PC-Loyalty; słuchacze są rejestrowani i usuwani według znacznika.
 */
public interface IPCLoyaltyServiceListener {

    String getPCLTag();
}
