package pl.com.galnolix.cardpayment.pep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPePConfigurableDeviceTest {
	@TempDir
	Path dir;

	private static Map<String, ISingleParamDef> byName(ISingleParamDef[] params) {
		Map<String, ISingleParamDef> m = new HashMap<>();
		for (ISingleParamDef p : params)
			m.put(p.getShortName(), p);
		return m;
	}

	@Test
	void readsStoredValuesAndSavesThemBackInTheDeviceSection() throws Exception {
		Path file = dir.resolve("pos.conf");
		Files.writeString(file, "[CPPeP2Service]\nSPeP_TypeConnection=Ethernet\n");
		IConfigParamController ctrl = AppConfigFactory.createConfigParamController(file.toString());

		Map<String, ISingleParamDef> p = byName(new TPePConfigurableDevice(ctrl).getCfgParams());
		assertEquals(1, p.get("SPeP_TypeConnection").getValueIndex());
		assertEquals("60", p.get("SPeP_WaitTimeoutSec").getValue());
		assertEquals("ORIGINAL_AND_COPY", p.get("SPeP_PrintMode").getValue());

		TPePConfigurableDevice dev = new TPePConfigurableDevice(ctrl);
		p = byName(dev.getCfgParams());
		p.get("SPeP_TypeConnection").setValueIndex(0);
		p.get("SPeP_PrintMode").setValue("SCO");
		for (ISingleParamDef param : p.values())
			dev.updateParam(param);
		// the service reads these keys as text from the same section
		assertEquals("RS232", ctrl.readParamAsStringWithDefault("CPPeP2Service", "SPeP_TypeConnection", ""));
		assertEquals("SCO", ctrl.readParamAsStringWithDefault("CPPeP2Service", "SPeP_PrintMode", ""));

		// integers outside min..max or not numbers are saved as the default
		ISingleParamDef timeout = p.get("SPeP_WaitTimeoutSec");
		timeout.setValue("90");
		dev.updateParam(timeout);
		assertEquals("90", byName(new TPePConfigurableDevice(AppConfigFactory.createConfigParamController(file.toString()))
				.getCfgParams()).get("SPeP_WaitTimeoutSec").getValue());
		for (String bad : new String[] {"500", "x"}) {
			timeout.setValue(bad);
			dev.updateParam(timeout);
			assertEquals(60, ctrl.readParamAsIntWithDefault("CPPeP2Service", "SPeP_WaitTimeoutSec", -1));
		}
	}

	@Test
	void indexedListIsStoredAsItsPosition() throws Exception {
		IConfigParamController ctrl = AppConfigFactory.createConfigParamController(dir.resolve("y.conf").toString());
		AConfigurableDevice dev = new AConfigurableDevice(ctrl) {
			protected void createParams() {
				params.add(SingleParamDefFactory.createSingleParamDefYesNo("Flag", "", true));
			}
			public String getCfgClassName() { return ""; }
			public String getCfgDeviceName() { return ""; }
			public String getCfgDeviceUniqueName() { return "Dev"; }
			public String getCfgDeviceDescription() { return ""; }
		};
		ISingleParamDef flag = dev.getCfgParams()[0];
		assertEquals("Tak", flag.getValue());
		flag.setValueIndex(0);
		dev.updateParam(flag);
		assertEquals(0, ctrl.readParamAsIntWithDefault("Dev", "Flag", -1));
	}
}
