/*
 * Adapts a TProfitCardCardInfo to the default account info. The superclass receives only the
 * customer name; the card code and points are read from the card info on each call.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyAccountInfo;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Konto klienta ProfitCard: karta, nazwa klienta i punkty z odpowiedzi serwera. Bez danych
 * flotowych, historii, zdjęcia i limitów (jak w koncie domyślnej obsługi bez karty).
 */
class TProfitCardLoyAccountInfo extends TDefaultLoyaltyAccountInfo {

    private final TProfitCardCardInfo cardInfo;

    TProfitCardLoyAccountInfo(TProfitCardCardInfo cardInfo) {
        super(null, cardInfo.getCustomerName(), null, null, null, null);
        this.cardInfo = cardInfo;
    }

    @Override
    public String getCustomerCardCode() {
        return cardInfo.getCardCode();
    }

    @Override
    public INumber getPoints() {
        return cardInfo.getPoints();
    }

    @Override
    public boolean isPoints() {
        // Points are always reported as available, even when the server sent none and they read
        // zero.
        return true;
    }

    @Override
    public String getServiceName() {
        return "ProfitCardLoyaltyService";
    }
}
