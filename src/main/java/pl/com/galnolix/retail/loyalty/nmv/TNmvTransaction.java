package pl.com.galnolix.retail.loyalty.nmv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Locale;

import pl.com.galnolix.gsontools.TJsonDateTimeSerializer;
import pl.com.galnolix.gsontools.TJsonNumberToIntSerializer;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.unsent.IUnsentTransaction;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * One loyalty transaction queued for sending. It is built either from a live receipt (rcpt set,
 * json null) or restored from saved JSON (rcpt null, json set), and the branches below depend on
 * which.
 */
class TNmvTransaction implements IUnsentTransaction {

    private final ISaleTransactionInfo rcpt;
    private TNmvTrFields trFields = new TNmvTrFields();
    private final String json;
    private int txErrorCounter;
    private String nmvTransactionId;

    /**
     * Metoda: konstruktor
     *
     * @param contractor_transaction_id : identyfikator transkacji w systemie nadrzędnym
     * @param json                      : JSON ze wszystkimi szczegółami transakcji
     * @param txErrorCounter            : liczba błędów
     * @param nmvTransactionId: identyfikator transkacji w systemie NMV
     */
    TNmvTransaction(String contractor_transaction_id, String json, int txErrorCounter, String nmvTransactionId) {
        // Restored form: only the id, the error counter and the stored JSON carry data. Every
        // trFields value except contractor_transaction_id stays null, and toJson returns the
        // stored text unchanged.
        rcpt = null;
        this.json = json;
        trFields.contractor_transaction_id = contractor_transaction_id;
        this.txErrorCounter = txErrorCounter;
        this.nmvTransactionId = nmvTransactionId;

        trFields.mpk_number = null;
        trFields.card_number = null;
        trFields.pos_id = null;
        trFields.seller_id = null;
        trFields.total_gross_value = null;
        trFields.total_net_value = null;
        trFields.total_vat_value = null;
        trFields.transaction_datetime = null;
    } // TNmvTransaction()

    /**
     * Metoda: konstruktor
     *
     * @param mpk_number                  : numer MPK
     * @param seller_id                   : identyfikator operatora
     * @param rcpt                        : transakcja
     * @param specifyProductsInformations : określa, czy ma umieszczona w informacji o produktach
     */
    TNmvTransaction(String mpk_number, String seller_id, ISaleTransactionInfo rcpt, boolean specifyProductsInformations) {
        this.rcpt = rcpt;

        json = null;
        txErrorCounter = 0;
        // The NMV id is read from the receipt once here. setNmvTransactionId later writes to both
        // the receipt and this field.
        nmvTransactionId = rcpt.getLoyaltyTransactionId();

        trFields.mpk_number = mpk_number;
        trFields.pos_id = rcpt.getEcrNumber();
        trFields.seller_id = seller_id;
        trFields.contractor_transaction_id = rcpt.getSystemNumber();
        // Without a loyalty card the receipt throws, and card_number is sent as an empty string.
        String cardCode = "";
        try {
            cardCode = rcpt.getLoyaltyCardCode();
        } catch (ELoyaltyException ex) {
            // jeśli nie ma karty, to trudno
        }
        trFields.card_number = cardCode;
        trFields.transaction_datetime = rcpt.getTransactionTime();

        INumber vat_value = TNumbersFactory.ZERO;
        INumber gross_value = TNumbersFactory.ZERO;

        // An item whose read throws ELoyaltyException is abandoned from that point. It may be
        // missing from the product list, the totals, or both.
        for (int ix = 0; ix < rcpt.getItemsCount(); ix++) {
            try {
                String product_id = rcpt.getItemProductDefaultBarcode(ix);
                INumber quantity = rcpt.getItemQuantity(ix);
                String unit_name = convertUnitName(rcpt.getItemProductUnitName(ix).getName());
                INumber value = rcpt.getItemValue(ix);
                // Excisable items and every product type other than ARTICLE count as excise. They
                // are still listed but never enter the totals.
                boolean isexcise = rcpt.getItemIsExcisable(ix)
                        || rcpt.getItemProductType(ix) != IProduct.ProductType.ARTICLE;

                IVatRate vat = rcpt.getItemProductVatRate(ix);

                if (specifyProductsInformations) {
                    /// Uzupełnienie listy produktów
                    trFields.products.add(new TNmvTransactionProduct(product_id, quantity, unit_name, value, isexcise, vat));
                }

                // Totals cover only non-excise items, so they can be lower than the receipt total.
                if (!isexcise) {
                    gross_value = gross_value.add(rcpt.getItemValue(ix));
                    vat_value = vat_value.add(rcpt.getItemValueVat(ix));
                }

            } catch (ELoyaltyException ex) {
                ex.printStackTrace();
            }
        }

        trFields.total_gross_value = gross_value;
        trFields.total_vat_value = vat_value;
        // Net is derived, not read from the receipt: gross 12.30 with VAT 2.30 gives net 10.00.
        trFields.total_net_value = gross_value.subtract(vat_value);
    } // TNmvTransaction()

    /**
     * Gson serializes these fields by name, so renaming a field changes the JSON key sent to NMV.
     * This is an inner class so toJson can see the outer json.
     */
    private class TNmvTrFields {

        private String mpk_number;
        private String pos_id;
        private String seller_id;
        private String contractor_transaction_id;
        private String card_number; // numer karty rabatowej
        private IDateTime transaction_datetime;
        private INumber total_gross_value;
        private INumber total_net_value;
        private INumber total_vat_value;
        private final ArrayList<TNmvTransactionProduct> products = new ArrayList<>();

        private String toJson() {
            if (json != null) {
                return json; // transakcja odtworzona z zapisanego JSON
            }

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(IDateTime.class, new TJsonDateTimeSerializer());
            // The adapters are registered for the IDateTime and INumber interface types used by
            // the fields above.
            builder.registerTypeAdapter(INumber.class, new TJsonNumberToIntSerializer(2));

            Gson gson = builder.create();
            return gson.toJson(this);
        } // toJson()

    } // class TNmvTrFields

    /**
     * Metoda: zamienia jednostkę miary na akceptowaną przez system NMV
     *
     * @param unit_name : nazwa jednostki miary
     * @return nazwa jednostki miary NMV
     */
    private String convertUnitName(String unit_name) {

        // The first match wins, so order matters. "Szt." becomes "szt." and maps to "Pcs". Plain
        // l, m, g and m2 are matched exactly, while the others match as substrings.
        unit_name = unit_name.toLowerCase(Locale.getDefault());

        if (unit_name.contains("szt")) {
            return "Pcs";
        }
        if (unit_name.contains("kg")) {
            return "Kg";
        }
        if (unit_name.contains("litr")) {
            return "L";
        }
        if (unit_name.compareTo("l") == 0) {
            return "L";
        }
        if (unit_name.contains("cm")) {
            return "Cm";
        }
        if (unit_name.contains("metr")) {
            return "M";
        }   // zapewne
        if (unit_name.compareTo("m") == 0) {
            return "M";
        }   // zapewne
        if (unit_name.contains("gram")) {
            return "G";
        }
        if (unit_name.compareTo("g") == 0) {
            return "G";
        }   // zapewne
        if (unit_name.compareTo("m2") == 0) {
            return "M2";
        }   // zapewne
        if (unit_name.contains("m.kw.")) {
            return "M2";
        }   // zapewne

        // Unknown or empty unit names fall back to "Pcs".
        return "Pcs";
    } // convertUnitName()

    @Override
    public void incTxErrorCounter() {
        txErrorCounter++;
    } // incTxErrorCounter()

    @Override
    public int getTxErrorCounter() {
        return txErrorCounter;
    } // getTxErrorCounter()

    @Override
    public String getTransactionId() {
        // The id goes through strPadRight with width 9 and '0', so it can differ from the raw
        // contractor_transaction_id.
        return TTools.strPadRight(trFields.contractor_transaction_id, 9, '0');
    } // getTransactionId()

    /**
     * Metoda: zwraca identyfikator transakcji w NVM
     *
     * @return identyfikator transakcji w NVM
     */
    public String getNmvTransactionId() {
        return nmvTransactionId;
    } // getNmvTransactionId()

    /**
     * Metoda: ustawiia identyfikator transakcji w NVM
     *
     * @param id : identyfikator otrzymany z NVM
     */
    public void setNmvTransactionId(String id) {
        // A restored transaction has no receipt, so the id is kept only in this object. In both
        // forms getNmvTransactionId returns the latest value.
        nmvTransactionId = id;
        if (rcpt != null) {
            rcpt.setLoyaltyTransactionId(id);
        }
    } // setNmvTransactionId()

    /**
     * Metoda: test czy obiekt transakcji jest pusty
     *
     * @return true jeśli wartość brutto transakcji nie jest dodatnia.
     */
    boolean isEmpty() {
        // Zero or negative gross counts as empty. Gross excludes excise items, so a receipt with
        // only excise items is empty.
        return !trFields.total_gross_value.isPositive();
    } // isEmpty()

    @Override
    /**
     * Metoda: zwraca reprezentację XML obiektu
     */
    public TXMLElement toXml() {
        // The JSON element holds the stored text for restored transactions. A save and restore
        // cycle therefore keeps the same payload and error counter.
        TXMLElement xml = new TXMLElement("TNmvTransaction", "");
        xml.addSubElement("TxErrorCounter", String.valueOf(txErrorCounter));
        xml.addSubElement("NMVTransactionId", nmvTransactionId);
        xml.addSubElement("JSON", trFields.toJson());
        return xml;
    } // toXml()

    @Override
    /**
     * Metoda: zwraca reprezentację textową obiektu
     */
    public String toString() {
        return trFields.toJson();
    } // toString()

    /**
     * Metoda: zwraca reprezentację JSON obiektu
     */
    String toJson() {
        return trFields.toJson();
    } // toJson()

} // class TNmvTransaction
