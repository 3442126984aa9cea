/*
 * Builds TStoreChainStatusInfoPanel with a proxy toolkit and adds and removes unreachable servers
 * in its SCServerNoConnectedContainer. The test calls reload() after each change, before asking
 * containsButton about the NoConnected button. The button must be present while any main or
 * additional server is listed, and absent once none are.
 */
package pl.com.galnolix.retail.storechainstatus;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/** G8: the store-chain status panel shows the "not connected" button while any server is unreachable. */
class TStoreChainStatusInfoPanelTest {

    @Test
    void noConnectedButtonFollowsServers() {
        // Every createIconedKeyButton* call returns a plain button with the icon on the left; all
        // other toolkit calls return null.
        IUiToolkit toolkit = (IUiToolkit) Proxy.newProxyInstance(IUiToolkit.class.getClassLoader(), new Class<?>[] { IUiToolkit.class },
                (p, m, a) -> m.getName().startsWith("createIconedKeyButton")
                        ? new TIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT) : null);
        TStoreChainStatusInfoPanel panel = new TStoreChainStatusInfoPanel(toolkit, new Font("Dialog", Font.PLAIN, 10), "Sieć", 300, null, null, null);
        TStoreChainStatusInfoPanel.SCServerNoConnectedContainer servers = panel.getsCServerNoConnectedContainer();
        TStoreChainStatusInfoPanel.BtnInfoStatus btn = TStoreChainStatusInfoPanel.BtnInfoStatus.NoConnected;

        panel.reload();
        // With no unreachable servers, the button is absent.
        assertFalse(panel.containsButton(btn));
        TStoreChainStatusInfoPanel.SCServerNoConnected shop = new TStoreChainStatusInfoPanel.SCServerNoConnected("Sklep 2", TDateTimeFactory.createDateTime());
        servers.addAddtionalServer(shop);
        // A second entry with the same name "Sklep 2" does not add a row, so the list still holds
        // one server.
        servers.addAddtionalServer(new TStoreChainStatusInfoPanel.SCServerNoConnected("Sklep 2", TDateTimeFactory.createDateTime()));
        assertEquals(1, servers.getAdditionalServers().size());   // one entry per server name
        panel.reload();
        assertTrue(panel.containsButton(btn));
        // After the additional server is removed, the main server "Centrala" alone still keeps the
        // button shown.
        servers.removeServer(shop);
        servers.addMainServer(new TStoreChainStatusInfoPanel.SCServerNoConnected("Centrala", TDateTimeFactory.createDateTime()));
        panel.reload();
        assertTrue(panel.containsButton(btn));
        // With the main server removed too, nothing is listed and the button disappears.
        servers.removeMainServer();
        panel.reload();
        assertFalse(panel.containsButton(btn));
    }
}
