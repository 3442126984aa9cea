/*
 * Sends each sale to the NMV loyalty system when a card code was given; the other session methods
 * come from the spoof base. transactionVerify builds a TNmvTransaction from the receipt and the
 * service's MPK number, seller id and product flag, then passes it to the service's communication
 * client. If sending throws EUnsentException, the transaction goes to the service's unsent store
 * instead.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import pl.com.galnolix.retail.document.sale.shared.ISaleDocumentUiInteraction;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.unsent.EUnsentException;

class TNmvXCustomerSession extends TNmvXCustomerSessionSpoof implements ILoyaltyCustomerSession {

    private final TNmvXLoyaltyService service;

    /**
     * An empty cardCode means no card was given, and transactionVerify then sends nothing.
     */
    TNmvXCustomerSession(TNmvXLoyaltyService service, String cardCode) {
        super(service.logNMV, cardCode);
        this.service = service;
    }

    @Override
    public void transactionVerify(ISaleTransactionInfo rcpt, ISaleDocumentUiInteraction ui) {
        // Odsyłamy transakcję do systemu lojalnościowego tylko wtedy, gdy
        // klient podał numer karty lojalnościowej.
        if (!this.cardCode.isEmpty()) {
            // The totals are always computed; the product list is filled only when cfgSendProducts
            // is true.
            TNmvTransaction nmvrcpt = new TNmvTransaction(service.cfgMpkNumber,
                    service.cfgSellerId,
                    rcpt,
                    service.cfgSendProducts);

            try {
                service.commClient.sendTransaction(nmvrcpt, false);
            } catch (EUnsentException ex) {

                // Any exception from saving is swallowed, so transactionVerify does not throw into
                // the sale flow.
                try {
                    // zapisujemy transakcję do lokalnego unsentDb
                    service.unsentDb.saveTransaction(nmvrcpt);
                } catch (Exception ex1) {
                    // błąd zapisu jest ignorowany
                }
            }
        }
    } // transactionVerify()

    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] ldr) {
        // nic
    } // setWebRuleTab()

    @Override
    public void receiptCompleted(boolean paid, ISaleTransactionInfo rcpt) {
        // nic
    } // receiptCompleted()

} // class TNmvXCustomerSession
