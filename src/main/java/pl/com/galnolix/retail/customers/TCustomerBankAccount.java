/*
 * Holds one customer bank account as plain mutable fields, set together by the constructor and
 * changeable one by one through setters. The VAT-list and default markers are ints, not booleans,
 * and every value is stored exactly as given, without any check.
 */
package pl.com.galnolix.retail.customers;

/**
 * Rachunek bankowy klienta: numer, bank, opis, znaczniki "na białej liście VAT" i "domyślny"
 * (0/1) oraz waluta.
 */
public class TCustomerBankAccount {

    private String nrKonta;
    private String nazwaBanku;
    private String opis;
    /**
     * The constructor and setter accept any int; nothing here limits this or domyslne to 0 and 1.
     */
    private int wykazVat;
    private int domyslne;
    private String waluta;

    public TCustomerBankAccount(String nrKonta, String nazwaBanku, String opis, int wykazVat, int domyslne, String waluta) {
        this.nrKonta = nrKonta;
        this.nazwaBanku = nazwaBanku;
        this.opis = opis;
        this.wykazVat = wykazVat;
        this.domyslne = domyslne;
        this.waluta = waluta;
    }

    public String getNrKonta() { return nrKonta; }
    public void setNrKonta(String v) { nrKonta = v; }
    public String getNazwaBanku() { return nazwaBanku; }
    public void setNazwaBanku(String v) { nazwaBanku = v; }
    public String getOpis() { return opis; }
    public void setOpis(String v) { opis = v; }
    public int getWykazVat() { return wykazVat; }
    public void setWykazVat(int v) { wykazVat = v; }
    public int getDomyslne() { return domyslne; }
    public void setDomyslne(int v) { domyslne = v; }
    public String getWaluta() { return waluta; }
    public void setWaluta(String v) { waluta = v; }
}
