/*
 * Registry of loyalty services kept by unique name. It offers lookups by name or by card code,
 * lists of registered services and names, and availability checks for specific kinds of service.
 * The PC-Loyalty and ProfitCard getters return concrete service classes, which is why this
 * interface imports those implementations.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyService;
import pl.com.galnolix.retail.loyalty.profitcard.TProfitCardLoyService;


/**
 * Pula usług lojalnościowych kasy (rejestrowanych pod nazwą unikalną).
 */
public interface ILoyaltyServicePool {

    void addService(ILoyaltyService service);

    /** Domyślna sesja pierwszej usługi, która ją obsługuje. */
    ILoyaltyCustomerSession getFirstDefaultSession() throws ELoyaltyException;

    ILoyaltyService getServiceByName(String name);

    ILoyaltyService getServiceByCardCode(String cardCode, boolean fromCardReader);

    String[] getRegisteredServicesNames();

    void dispose();

    ILoyaltyService[] getRegisteredServices();

    boolean isPCLoyaltyServiceAvailable();

    boolean isMplatformServiceAvailable();

    boolean isXLoyaltyServiceAvailable();

    /** Usługa PC-Loyalty zarejestrowana wprost lub w usłudze złożonej (null, gdy brak). */
    TPCLoyaltyService getPCLoyaltyServiceAvailable();

    /** Usługa ProfitCard zarejestrowana wprost lub w usłudze złożonej (null, gdy brak). */
    TProfitCardLoyService getProfitCardLoyaltyServiceAvailable();
}
