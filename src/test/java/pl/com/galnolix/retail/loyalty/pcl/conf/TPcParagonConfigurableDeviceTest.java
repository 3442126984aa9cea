/*
 * Creates the configuration pages of TRad3Factory, TPcParagonFactory and TProfitCardFactory over
 * one IConfigParamController backed by a file in a temporary directory. Each page is checked for
 * its device name or a default, and one parameter is changed through updateParam. A page created
 * again from the same controller must then show the stored value. An unreadable number is stored
 * as the parameter's default.
 */
package pl.com.galnolix.retail.loyalty.pcl.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.retail.loyalty.profitcard.TProfitCardFactory;
import pl.com.galnolix.retail.loyalty.rad3.conf.TRad3Factory;

/** Y9: strony konfiguracji RAD3, PC-Paragon i ProfitCard, tworzone publicznie, czytaja i zapisuja swoje sekcje. */
class TPcParagonConfigurableDeviceTest {

    /**
     * Finds a parameter by its short name; a missing name fails the test with that name as the
     * message.
     */
    private static ISingleParamDef param(IConfigurableDevice dev, String name) {
        for (ISingleParamDef p : dev.getCfgParams())
            if (p.getShortName().equals(name))
                return p;
        throw new AssertionError(name);
    }

    @Test
    void pagesReadDefaultsAndStoreChanges(@TempDir Path dir) {
        // Each run gets a fresh file, so every page starts from its defaults.
        IConfigParamController cfg = AppConfigFactory.createConfigParamController(dir.resolve("pos.conf").toString());

        IConfigurableDevice rad3 = TRad3Factory.createConfigurable(cfg);
        assertEquals("MplatformRAD3", rad3.getCfgDeviceName());
        ISingleParamDef host = param(rad3, "hostname");
        assertEquals("https://127.0.0.1:10443", host.getValue());
        host.setValue("http://127.0.0.1:18443");
        rad3.updateParam(host);
        // A new page built from the same controller proves the value was written, not just kept in
        // the old object.
        assertEquals("http://127.0.0.1:18443", param(TRad3Factory.createConfigurable(cfg), "hostname").getValue());

        IConfigurableDevice paragon = TPcParagonFactory.createConfigurable(cfg);
        assertEquals("http://127.0.0.1:8080/pcloyalty", param(paragon, "COM_Host").getValue());
        // liczba nieczytelna: zapisywana jest wartosc domyslna
        ISingleParamDef timeout = param(paragon, "COM_ReadTimeoutSec");
        String def = timeout.getDefaultValue();
        timeout.setValue("abc");
        paragon.updateParam(timeout);
        assertEquals(def, param(TPcParagonFactory.createConfigurable(cfg), "COM_ReadTimeoutSec").getValue());
        timeout.setValue("45");
        paragon.updateParam(timeout);
        // Read straight from the controller, the value sits in section PCParagonService as the
        // integer 45.
        assertEquals(45, cfg.readParamAsIntWithDefault("PCParagonService", "COM_ReadTimeoutSec", 0));

        IConfigurableDevice profitCard = TProfitCardFactory.createConfigurable(cfg);
        assertEquals("ProfitCardLoyaltyService", profitCard.getCfgDeviceName());
        ISingleParamDef posId = param(profitCard, "pos_id");
        posId.setValue("POS-7");
        profitCard.updateParam(posId);
        assertEquals("POS-7", param(TProfitCardFactory.createConfigurable(cfg), "pos_id").getValue());
    }
}
