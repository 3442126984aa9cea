/*
 * Holds the data for one product label and serializes it into the flat JSON object the label
 * server takes, with every value sent as a string. Callers fill in values through the setters.
 * TKkSerwerClient.printEtykietke then hands a fresh object to fill, which writes each label key.
 * Text is reduced to ASCII, prices get two decimals with a comma, dates become day.month.year, and
 * the barcode gets a one-letter prefix chosen by its length. stanTowaru and locBezAutoEtykiet are
 * kept for callers but never reach the server.
 */
package pl.com.galnolix.pcm72.kkserwer;

import org.json.JSONObject;

import pl.com.galnolix.appconfig.TCharConverter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPolaEtykietkiTowaru {

    private String nazwa = "";
    private String nazwaSkr = "";
    private String kodKresk = "";
    /**
     * Prices start at TNumbersFactory.ZERO, so an unset price is still formatted and sent rather
     * than left out.
     */
    private INumber cenaDet = TNumbersFactory.ZERO;
    private INumber cenaHurt = TNumbersFactory.ZERO;
    private INumber cenaNoc = TNumbersFactory.ZERO;
    private INumber cenaDod = TNumbersFactory.ZERO;
    private INumber cenaZak = TNumbersFactory.ZERO;
    private String opis1 = "";
    private String opis2 = "";
    private String opis3 = "";
    private String opis4 = "";
    private String dostawcaNazwaSkr = "";
    private String dostawcaKod = "";
    /**
     * Dates start as whatever createDateTime returns, not as an empty value, so data_biez and
     * data_dok always carry a formatted date.
     */
    private IDateTime dataBiez = TDateTimeFactory.createDateTime();
    private IDateTime dataDok = TDateTimeFactory.createDateTime();
    /**
     * A plain integer that fill sends as digits; 0 is sent as "0".
     */
    private int terminWazn = 0;
    private String jm = "";
    private INumber cenaZa = TNumbersFactory.ZERO;
    private INumber cenaZaHurt = TNumbersFactory.ZERO;
    private INumber cenaZaNoc = TNumbersFactory.ZERO;
    private String producentNazwaSkr = "";
    private String producentKod = "";
    private String pkwiu = "";
    private String sww = "";
    private String notatki = "";
    private INumber cenaWEuro = TNumbersFactory.ZERO;
    private INumber kursEuro = TNumbersFactory.ZERO;
    private String opisPartii1 = "";
    private String opisPartii2 = "";
    private String opisPartii3 = "";
    private String nrDoc = "";
    private String nrFaktury = "";
    /**
     * Starts at 1, unlike the other numbers, so an unset quantity goes out as "1".
     */
    private int iloscTowaru = 1;

    /**
     * Not written by fill; read back through its getter only.
     */
    private INumber stanTowaru = TNumbersFactory.ZERO;

    /**
     * Stored for callers like stanTowaru; fill does not read it, so it is not part of the label
     * request.
     */
    private int locBezAutoEtykiet = 0;

    public void setNazwa(String aVal) {
        this.nazwa = aVal;
    }

    public void setNazwaSkr(String aVal) {
        this.nazwaSkr = aVal;
    }

    /**
     * No null check here: a null barcode makes fill throw NullPointerException at the first length
     * test.
     */
    public void setKodKresk(String aVal) {
        this.kodKresk = aVal;
    }

    public void setCenaDet(INumber aVal) {
        this.cenaDet = aVal;
    }

    public INumber getCenaDet() {
        return this.cenaDet;
    }

    public void setStanTowaru(INumber aVal) {
        this.stanTowaru = aVal;
    }

    public INumber getStanTowaru() {
        return this.stanTowaru;
    }

    public void setBezAutoEtykiet(int aVal) {
        this.locBezAutoEtykiet = aVal;
    }

    public int getBezAutoEtykiet() {
        return this.locBezAutoEtykiet;
    }

    public void setCenaHurt(INumber aVal) {
        this.cenaHurt = aVal;
    }

    public void setCenaNoc(INumber aVal) {
        this.cenaNoc = aVal;
    }

    public void setCenaDod(INumber aVal) {
        this.cenaDod = aVal;
    }

    public void setCenaZak(INumber aVal) {
        this.cenaZak = aVal;
    }

    public void setOpis1(String aVal) {
        this.opis1 = aVal;
    }

    public void setOpis2(String aVal) {
        this.opis2 = aVal;
    }

    public void setOpis3(String aVal) {
        this.opis3 = aVal;
    }

    public void setOpis4(String aVal) {
        this.opis4 = aVal;
    }

    public void setDostawcaNazwaSkr(String aVal) {
        this.dostawcaNazwaSkr = aVal;
    }

    public void setDostawcaKod(String aVal) {
        this.dostawcaKod = aVal;
    }

    public void setDataBiez(IDateTime aVal) {
        this.dataBiez = aVal;
    }

    public void setDataDok(IDateTime aVal) {
        this.dataDok = aVal;
    }

    public void setTerminWazn(int aVal) {
        this.terminWazn = aVal;
    }

    public void setJm(String aVal) {
        this.jm = aVal;
    }

    public void setCenaZa(INumber aVal) {
        this.cenaZa = aVal;
    }

    public void setCenaZaHurt(INumber aVal) {
        this.cenaZaHurt = aVal;
    }

    public void setCenaZaNoc(INumber aVal) {
        this.cenaZaNoc = aVal;
    }

    public void setProducentNazwaSkr(String aVal) {
        this.producentNazwaSkr = aVal;
    }

    public void setProducentKod(String aVal) {
        this.producentKod = aVal;
    }

    public void setPkwiu(String aVal) {
        this.pkwiu = aVal;
    }

    public void setSww(String aVal) {
        this.sww = aVal;
    }

    public void setNotatki(String aVal) {
        this.notatki = aVal;
    }

    public void setCenaWEuro(INumber aVal) {
        this.cenaWEuro = aVal;
    }

    public void setKursEuro(INumber aVal) {
        this.kursEuro = aVal;
    }

    public void setOpisPartii1(String aVal) {
        this.opisPartii1 = aVal;
    }

    public void setOpisPartii2(String aVal) {
        this.opisPartii2 = aVal;
    }

    public void setOpisPartii3(String aVal) {
        this.opisPartii3 = aVal;
    }

    public void setNrDoc(String aVal) {
        this.nrDoc = aVal;
    }

    public void setNrFaktury(String aVal) {
        this.nrFaktury = aVal;
    }

    public void setIloscTowaru(int aVal) {
        this.iloscTowaru = aVal;
    }

    /**
     * Writes into the given object and returns it, so keys of the same names are overwritten and
     * other keys are kept; printEtykietke passes an empty object.
     */
    public JSONObject fill(JSONObject aJSON) {
        // Text goes through convertPlChar2Ascii, which matters because the client sends the
        // request with writeBytes, keeping only one byte per char.
        aJSON.put("nazwa", TCharConverter.convertPlChar2Ascii(this.nazwa));
        aJSON.put("nazwa_skr", TCharConverter.convertPlChar2Ascii(this.nazwaSkr));
        // prefiks typu kodu kreskowego zalezny od jego dlugosci
        String typKodu = "0";
        // The length counts characters, not digits: a 13-character code "5901234123457" goes out
        // as "A5901234123457", an 8-character one gets "B", 12 gets "C" and 6 gets "D".
        if (this.kodKresk.length() == 13) {
            typKodu = "A";
        } else if (this.kodKresk.length() == 8) {
            typKodu = "B";
        } else if (this.kodKresk.length() == 12) {
            typKodu = "C";
        } else if (this.kodKresk.length() == 6) {
            typKodu = "D";
        }
        aJSON.put("kod_kresk", typKodu + this.kodKresk);
        // The pattern asks for two decimals and every dot is then replaced by a comma, so a
        // formatted "12.50" goes out as "12,50".
        aJSON.put("cena_det", this.cenaDet.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("cena_hurt", this.cenaHurt.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("cena_noc", this.cenaNoc.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("cena_dod", this.cenaDod.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("cena_zak", this.cenaZak.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("opis_1", TCharConverter.convertPlChar2Ascii(this.opis1));
        aJSON.put("opis_2", TCharConverter.convertPlChar2Ascii(this.opis2));
        aJSON.put("dostawca_ns", TCharConverter.convertPlChar2Ascii(this.dostawcaNazwaSkr));
        aJSON.put("dostawca_kod", TCharConverter.convertPlChar2Ascii(this.dostawcaKod));
        // Day, month and four-digit year joined by dots, the form the dates in testPrn use.
        aJSON.put("data_biez", this.dataBiez.toStringFormatted("dd.MM.yyyy"));
        aJSON.put("data_dok", this.dataDok.toStringFormatted("dd.MM.yyyy"));
        // Sent as a plain integer string, not as a date.
        aJSON.put("termin_wazn", Integer.toString(this.terminWazn));
        aJSON.put("jm", TCharConverter.convertPlChar2Ascii(this.jm));
        // The key ends in an underscore, the same key testPrn sends; renaming the field must keep
        // this key unchanged.
        aJSON.put("cena_za_", this.cenaZa.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("cena_za_hurt", this.cenaZaHurt.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("cena_za_noc", this.cenaZaNoc.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("producent_ns", TCharConverter.convertPlChar2Ascii(this.producentNazwaSkr));
        aJSON.put("producent_kod", TCharConverter.convertPlChar2Ascii(this.producentKod));
        aJSON.put("pkwiu", TCharConverter.convertPlChar2Ascii(this.pkwiu));
        aJSON.put("sww", TCharConverter.convertPlChar2Ascii(this.sww));
        aJSON.put("opis_3", TCharConverter.convertPlChar2Ascii(this.opis3));
        aJSON.put("opis_4", TCharConverter.convertPlChar2Ascii(this.opis4));
        aJSON.put("notatki", TCharConverter.convertPlChar2Ascii(this.notatki));
        aJSON.put("cena_w_euro", this.cenaWEuro.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("kurs_euro", this.kursEuro.toStringFormatted("0.00").replace(".", ","));
        aJSON.put("opis_partii_1", TCharConverter.convertPlChar2Ascii(this.opisPartii1));
        aJSON.put("opis_partii_2", TCharConverter.convertPlChar2Ascii(this.opisPartii2));
        aJSON.put("opis_partii_3", TCharConverter.convertPlChar2Ascii(this.opisPartii3));
        aJSON.put("nr_doc", TCharConverter.convertPlChar2Ascii(this.nrDoc));
        aJSON.put("nr_faktury", TCharConverter.convertPlChar2Ascii(this.nrFaktury));
        // Quantity goes out as an integer string, "1" unless a setter changed it.
        aJSON.put("ilosc_towaru", Integer.toString(this.iloscTowaru));

        // Returned for chaining; printEtykietke ignores the return value and keeps using its own
        // reference.
        return aJSON;
    }
}
