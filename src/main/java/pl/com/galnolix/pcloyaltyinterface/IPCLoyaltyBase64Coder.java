/*
 * Abstraction for encoding a byte array into Base64 text.
 */
package pl.com.galnolix.pcloyaltyinterface;

/**
 * Kodowanie Base64 (skrót tokenu autoryzacji).
 */
public interface IPCLoyaltyBase64Coder {

    String encodeToString(byte[] data);
}
