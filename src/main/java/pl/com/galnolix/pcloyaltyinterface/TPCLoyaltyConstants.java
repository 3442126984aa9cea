/*
 * Defines string keys for a configuration table: one group name in ConfigParamGroup and the
 * parameter names in ConfigParamName, two of which come from TDbLibConfigTable.Param members
 * rather than literals.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.pos72db.TDbLibConfigTable;

/**
 * Stałe używane w interfejsie wymiany informacji 
 * z systemem lojalnościowym.
 *
 */
public class TPCLoyaltyConstants {
    
    /**
     * Grupa parametrów z tabeli konfiguracyjnej
     */    
    public static class ConfigParamGroup {
        public static String GroupName = "PCLoyaltyService";
    }
    
    /**
     * Nazwy parametrów z tabeli konfiguracyjnej.
     */
    public static class ConfigParamName {
        public static String RequestId = "LoyaltyRequestId";
        public static String WebRuleTimeImport = "czasModWebRule";
        public static String IncompletedImportedRule = "IncompletedImportedRule";
        /**
         * toString() runs when the class is initialized, so this key always has the same text as
         * the Param member's toString().
         */
        public static String ResourcesUrl = TDbLibConfigTable.Param.resourcesUrl.toString();
        public static String IncompletedImportedRuleGraphics = 
                TDbLibConfigTable.Param.incompletedImportedGraphicsForRule.toString();
        public static String PCLShopNumber = "PCLShopNumber";
        public static String COM_Host = "COM_Host";
    }
}
