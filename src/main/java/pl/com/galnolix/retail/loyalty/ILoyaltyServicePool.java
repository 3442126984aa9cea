package pl.com.galnolix.retail.loyalty;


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
}
