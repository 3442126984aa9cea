/*
 * Describes a card-payment service to the configuration framework. The fixed name, description and
 * unique-name getters identify the device, and createParams fills the inherited params list with
 * four settings a user can edit. A choice between RS232 and Ethernet comes first, then the serial
 * port string, then the terminal's Ethernet address and port, so both sets of connection settings
 * exist whichever connection type is chosen.
 */
package pl.com.galnolix.cardpayment.paytel3;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPT3ConfigurableDevice extends AConfigurableDevice
    implements IConfigurableDevice  {

  TPT3ConfigurableDevice( IConfigParamController paramController) {
    super( paramController );
  }

  @Override
  public String getCfgClassName() {
    // Fully qualified name of TPT3Service in this package, so it has to follow any rename or move
    // of that class.
    return "pl.com.galnolix.cardpayment.paytel3.TPT3Service"; 
  }

  @Override
  public String getCfgDeviceDescription() {
    return "Serwis kart płatniczych PayTel (protokół ECR-EFT).";
  }

  @Override
  public String getCfgDeviceName() {
    return " PayTel (protokół ECR-EFT)";
  }

  @Override
  public String getCfgDeviceUniqueName() {
    return "CPPT2Service";
  }

  @Override
  protected void createParams() {
    // Each parameter is built by the factory and appended to params in turn; the IPT3_ keys are
    // the names the values are stored under, and the Polish strings are the labels the user sees.
    ISingleParamDef p = SingleParamDefFactory.createSingleParamDef(
            "IPT3_TypeConnection",
            ISingleParamDef.ParamValueType.vt_StringList,
            "Rodzaj połączenia",
            1,
            new String[] { "RS232", "Ethernet" }            
    );
    params.add( p );
    
    
    p = SingleParamDefFactory.createSingleParamDef( 
            "IPT3_ConnectStringRS232", 
            ISingleParamDef.ParamValueType.vt_StringPort, 
            "RS232 - port", 
            "", 
            0, 
            0 
    );
    params.add( p );
    
    p=SingleParamDefFactory.createSingleParamDef( 
            "IPT3_ConnectStringEthernetIP", 
            ISingleParamDef.ParamValueType.vt_String, 
            "Ethernet - IP terminala", 
            "10.255.255.2", 
            0, 
            0 
    );
    params.add( p );
    
    // The port parameter is typed as an integer, with 5002 as its initial text and the numbers 0
    // and 9999 passed to the factory.
    p=SingleParamDefFactory.createSingleParamDef( 
            "IPT3_ConnectStringEthernetPort", 
            ISingleParamDef.ParamValueType.vt_Integer, 
            "Ethernet - port terminala", 
            "5002", 
            0, 
            9999 
    );
    params.add( p );
    
  }
  
}
