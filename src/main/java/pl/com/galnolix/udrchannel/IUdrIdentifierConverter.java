/*
 * Converts UDR identifiers to packet text and back, signalling unsupported or malformed values.
 */
package pl.com.galnolix.udrchannel;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Zamienia identyfikatory UDR na tekst pakietu i z powrotem.
 */
public interface IUdrIdentifierConverter {

    String identifierToString(UdrIdentifier id) throws UdrChannelException;

    UdrIdentifier stringToIdentifier(String text) throws UdrChannelException;
}
