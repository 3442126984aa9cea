/*
 * Turns one receipt JSON object into plain fields and a list of line objects for the display.
 * Every field is read through helpers that fall back to an empty string, TNumbersFactory.ZERO or
 * false when reading fails. Because of this, a partly filled object still produces a receipt
 * instead of an error. Return lines report their value and quantity as negative numbers through
 * their getters.
 */
package pl.com.galnolix.receiptviewer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TReceiptViewerReceipt {

    private String status;              /** status transakcji            */
    private String cashier;             /** kasjer                       */
    private String pos;                 /** kasa / punkt sprzedaży       */
    private String transactionID;       /** identyfikator transakcji     */
    private INumber total;              /** wartość sumaryczna           */
    private INumber discountValue;      /** wartość rabatu               */
    private ArrayList<TReceiptViewerReceiptLine> lines = new ArrayList<TReceiptViewerReceiptLine>();  /** linie paragonu */
                                

    /**
     * Konstruktor
     * @param receipt
     */
    TReceiptViewerReceipt(JSONObject receipt) {
        
        // The JSON keys are fixed strings that the sender must use exactly.
        status = getDataAsString(receipt, "status");
        cashier = getDataAsString(receipt, "kasjer");
        pos = getDataAsString(receipt, "pos");
        transactionID = getDataAsString(receipt, "idtransakcji");
        total = getDataAsNumber(receipt, "wartoscporabacie");
        discountValue = getDataAsNumber(receipt, "wartoscrabatu");
        
        // linie paragonu
        try {
            // If "linie" is missing, nothing is added. If one element fails to parse, the loop
            // stops there, and the lines read before it are kept.
            JSONArray receiptLines = receipt.getJSONArray("linie");
            for (int i=0; i<receiptLines.length(); i++) {
                JSONObject receiptLine = receiptLines.getJSONObject(i);
                lines.add(new TReceiptViewerReceiptLine(receiptLine));
            }
        }
        catch (Exception ex) {
        }

    }

    //********** GETTERS
    
    public String getStatus() { return status; }
    public String getCashier() { return cashier; }
    public String getPos() { return pos; }
    public String getTransactionID() { return transactionID; }
    public INumber getTotal() { return total; }
    public INumber getDiscountValue() { return discountValue; }
    /**
     * Returns the internal list itself, so changes made by callers affect this receipt.
     */
    public ArrayList<TReceiptViewerReceiptLine> getLines() { return lines; }

    @Override
    public String toString() {
        StringBuilder buf= new StringBuilder();
        for (TReceiptViewerReceiptLine line: lines) {
            // Each line is printed as tab-separated columns: name, price, a "*" marker, quantity
            // directly followed by its unit, and value. The quantity and value use the
            // sign-adjusted getters.
            buf.append(line.getName()+"\t\t"+line.getPrice()+"\t*\t"+line.getAmount()+line.getUnit()+"\t\t"+line.getValue()+"\n");
        }
        // The number fields default to ZERO when their key is missing, so formatting them here
        // does not depend on the key being present.
        buf.append("Rabat: "+discountValue.toStringFormatted("0.00")+"\n");
        buf.append("Do zapłaty: "+total.toStringFormatted("0.00")+"\n");
        buf.append("Status: "+status+"\n");
        return buf.toString();
    }
    
    //**************************************
    //**************************************
    //************ HELPER FUNCTIONS **************
    //**************************************
    //**************************************

    /**
     * Funkcja konwertuje do wartości tekstowej 
     */
    private String getDataAsString(JSONObject object, String key) {
        // A missing key or a failed read gives an empty string, not null.
        String value=new String();
        try {
            value = object.getString(key);
        }
        catch (Exception ex) {
        }
        return value;
    }

    /**
     * Funkcja konwertuje do wartości liczbowej 
     */
    private INumber getDataAsNumber(JSONObject object, String key) {
        // A missing key, or text that fails to parse, leaves the value at ZERO.
        INumber value=TNumbersFactory.ZERO;
        try {
            value = TNumbersFactory.createNumber(object.getString(key));
        }
        catch (Exception ex) {
        }
        return value;
    }

    /**
     * Funkcja konwertuje do wartości logicznej 
     */
    private boolean getDataAsBool(JSONObject object, String key) {
        // A missing or non-boolean "zwrot" counts as a normal sale line.
        boolean value=false;
        try {
            value = object.getBoolean(key);
        }
        catch (Exception ex) {
        }
        return value;
    }
    
    
    // ****************************************************************************
    // KLASA DANYCH LINII PARAGONU
    // ****************************************************************************

    
    class TReceiptViewerReceiptLine {

        String name;                /** nazwa                        */
        INumber value;              /** wartość sumaryczna           */
        INumber price;              /** cena                         */
        INumber amount;             /** ilosc                        */
        String amountMultipack;     /** ilość wielopaków             */
        String barcode;             /** kod kreskowy                 */
        String unit;                /** jednostka miary              */
        String desc1;               /** dodatkowy opis 1             */
        String desc2;               /** dodatkowy opis 2             */
        String desc3;               /** dodatkowy opis 3             */
        String desc4;               /** dodatkowy opis 4             */
        String desc5;               /** dodatkowy opis 5             */
        boolean isReturn;           /** czy to linia zwrotu          */

        
        /**
         * This is a non-static inner class, so it can call the outer receipt's private helper
         * methods. It must be created through a receipt instance.
         */
        TReceiptViewerReceiptLine(JSONObject line) {
            
            name = getDataAsString(line, "nazwatowaru");
            value = getDataAsNumber(line, "wartosc");
            price = getDataAsNumber(line, "cena");
            amount = getDataAsNumber(line, "ilosc");
            barcode = getDataAsString(line, "kodtowaru");
            unit = getDataAsString(line, "jmnazwa");
            desc1 = getDataAsString(line, "opis1");
            desc2 = getDataAsString(line, "opis2");
            desc3 = getDataAsString(line, "opis3");
            desc4 = getDataAsString(line, "opis4");
            desc5 = getDataAsString(line, "opis5");
            isReturn = getDataAsBool(line, "zwrot");
            // Kept as text and exposed only as a string.
            amountMultipack = getDataAsString(line, "iloscWielopakow");
        }

        //******* GETTERS

        public String getName() { return name; }
        /**
         * For a return line, the stored value is negated. For example, a value of 12.50 with zwrot
         * set to true is reported as -12.50.
         */
        public INumber getValue() { return isReturn ? value.negate() : value; }
        public INumber getPrice() { return price; }
        /**
         * The quantity is negated for return lines too. The price is not negated, so it stays as
         * stored.
         */
        public INumber getAmount() { return isReturn ? amount.negate() : amount; }
        public String getAmountMultipackAsString() { return amountMultipack; }
        public String getBarcode() { return barcode; }
        public String getUnit() { return unit; }
        public String getDesc1() { return desc1; }
        public String getDesc2() { return desc2; }
        public String getDesc3() { return desc3; }
        public String getDesc4() { return desc4; }
        public String getDesc5() { return desc5; }
        public boolean isReturn() { return isReturn; }

    }

}
