/*
 * Default IXMLHandlerCreator: each call returns a new TXMLHandler for the given read encoding.
 */
package pl.com.galnolix.utilities.xml.handler;

import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

public class TXMLHandlerCreator implements IXMLHandlerCreator {

    @Override
    public TXMLHandler createXMLHandler(String encoding) {
        return new TXMLHandler(encoding);
    }
}
