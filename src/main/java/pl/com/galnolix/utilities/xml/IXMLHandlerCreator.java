package pl.com.galnolix.utilities.xml;

import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
 * Tworzy obiekty odczytu/zapisu dokumentow XML (przekazywany do klientow komunikacji).
 */
public interface IXMLHandlerCreator {

    /** @param encoding kodowanie przyjmowane dla dokumentow bez deklaracji encoding */
    TXMLHandler createXMLHandler(String encoding);
}
