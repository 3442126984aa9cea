/*
 * Keeps a customer as the record it was read from (orig) and a working record (d). Setters write
 * simple fields into d by column name, and getters read them back, turning missing or unreadable
 * values into an empty string, 0, false or null instead of throwing. Cards, license plates,
 * drivers and bank accounts are unpacked into lists by the constructor and edited in memory. asUdr
 * rebuilds one record from d plus these lists, including the plates and bank accounts waiting to
 * be deleted. After a save, setWriteResult takes the new customer id and drops those pending
 * deletions; duplicate(false) rebuilds from orig and duplicate(true) from asUdr.
 */
package pl.com.galnolix.retail.customers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klient (wiersz tabeli Customer) z kartami (Cards), numerami rejestracyjnymi (LicensePlates),
 * kierowcami (CarDrivers) i rachunkami bankowymi (BankAccounts). Pola proste trzyma rekord UDR
 * pod nazwami kolumn; duplicate(false) odtwarza stan z chwili odczytu.
 */
class TCustomer implements ICustomer {

    /** Numer rejestracyjny klienta, opcjonalnie związany z kartą. */
    static class TLicensePlate implements ICustomerLicensePlate {
        /**
         * A null id marks a plate not yet saved: licensePlateIsSaved reports it, and
         * licensePlateRemove queues only plates with an id for deletion.
         */
        UdrIdentifier id;
        String plate;
        Integer cardId;
        String cardCode;

        TLicensePlate(UdrIdentifier id, String plate, Integer cardId, String cardCode) {
            this.id = id;
            // The constructor never stores null text: a null plate or card code becomes "", while
            // cardId may stay null.
            this.plate = plate == null ? "" : plate;
            this.cardId = cardId;
            this.cardCode = cardCode == null ? "" : cardCode;
        }
    }

    /** Długość wiersza nazwy na przelewie. */
    private static final int TRANSFER_LINE = 35;

    /**
     * No method in this class writes to orig; duplicate(false) rebuilds from it, so edits made
     * through the setters do not reach that copy.
     */
    private final TBasicUdrStruct orig;
    /**
     * Every setter writes here and every getter reads here, by column name; asUdr starts the save
     * record from it.
     */
    private final TBasicUdrStruct d;
    private final ArrayList<ICustomerCard> cards = new ArrayList<ICustomerCard>();
    private final ArrayList<TLicensePlate> plates = new ArrayList<TLicensePlate>();
    /**
     * Saved plates removed by licensePlateRemove, or passed to licensePlateToRemoveAdd, wait here.
     * asUdr sends them as LicensePlatesToRemove until setWriteResult clears the list.
     */
    private final ArrayList<TLicensePlate> platesToRemove = new ArrayList<TLicensePlate>();
    private final ArrayList<String> drivers = new ArrayList<String>();
    private final ArrayList<ICustomerAccount> accounts = new ArrayList<ICustomerAccount>();
    private final ArrayList<TCustomerBankAccount> bankAccounts = new ArrayList<TCustomerBankAccount>();
    /**
     * Bank accounts removed by bankAccountRemove or passed to addBankAccountToRemove wait here.
     * asUdr sends them as BankAccountsToRemove until setWriteResult clears the list.
     */
    private final ArrayList<TCustomerBankAccount> bankAccountsToRemove = new ArrayList<TCustomerBankAccount>();
    private TCustomerSettlementPeriod settlementPeriod = null;
    /**
     * Index of the bank account last set, edited or added, or -1 until one is. Removals do not
     * change it, so after removing an earlier entry it may point at a different account or past
     * the end.
     */
    private int lastUpdatedBankAccount = -1;

    TCustomer(UdrStruct r) throws UdrException {
        orig = UdrFactory.asBasicUdrStruct(r);
        d = UdrFactory.asBasicUdrStruct(r);
        // Each nested table is read only when its column is present and not null; otherwise that
        // list stays empty.
        for (UdrStruct c : rows(r, "Cards")) {
            cards.add(TCustomerCard.fromUdr(c));
        }
        for (UdrStruct p : rows(r, "LicensePlates")) {
            plates.add(new TLicensePlate(idOf(p, "LicensePlateId"), strOf(p, "LicensePlate"), intOf(p, "CustomerCardId"),
                    strOf(p, "CardCode")));
        }
        for (UdrStruct p : rows(r, "CarDrivers")) {
            drivers.add(strOf(p, "Name"));
        }
        for (UdrStruct b : rows(r, "BankAccounts")) {
            // A missing WykazVat or Domyslne is passed on as 0 rather than null.
            Integer wykaz = intOf(b, "WykazVat"), dom = intOf(b, "Domyslne");
            bankAccounts.add(new TCustomerBankAccount(strOf(b, "NrKonta"), strOf(b, "NazwaBanku"), strOf(b, "Opis"),
                    wykaz == null ? 0 : wykaz, dom == null ? 0 : dom, strOf(b, "Waluta")));
        }
    }

    // ---- odczyt pól rekordu
    static String strOf(UdrStruct r, String f) throws UdrException {
        // A missing or null column reads as "" rather than null, while read errors are passed up.
        // The constructor uses these static readers and the private readers below wrap them.
        return r.hasNotNullField(f) ? r.getFieldStringValue(f) : "";
    }

    static Integer intOf(UdrStruct r, String f) throws UdrException {
        // Returns Integer rather than int so that callers can tell a missing column (null) from a
        // stored 0.
        return r.hasNotNullField(f) ? r.getFieldIntegerValue(f) : null;
    }

    static UdrIdentifier idOf(UdrStruct r, String f) throws UdrException {
        return r.hasNotNullField(f) ? r.getFieldIdentifierValue(f) : null;
    }

    static IDateTime dateOf(UdrStruct r, String f) throws UdrException {
        // A missing date gives null rather than a default date.
        return r.hasNotNullField(f) ? TDateTimeFactory.createDateTime(r.getFieldDateValue(f)) : null;
    }

    /**
     * Collects the rows of a nested table column, in table order. A missing or null column gives
     * an empty list, and an element that is not a UdrStruct fails the cast with
     * ClassCastException.
     */
    private static ArrayList<UdrStruct> rows(UdrStruct r, String f) throws UdrException {
        ArrayList<UdrStruct> res = new ArrayList<UdrStruct>();
        if (r.hasNotNullField(f)) {
            UdrTable t = r.getFieldTableValue(f);
            for (int i = 0; i < t.getCount(); i++) {
                res.add((UdrStruct) t.getValue(i));
            }
        }
        return res;
    }

    /**
     * The private readers of d swallow UdrException and fall back to the same value as a missing
     * column, so public getters never throw from reading. That value is "" here, 0 in num, and
     * null in bool, id and date.
     */
    private String str(String f) {
        try {
            return strOf(d, f);
        } catch (UdrException e) {
            return "";
        }
    }

    private int num(String f) {
        try {
            Integer v = intOf(d, f);
            // A missing column reads as 0, so an unset number and a stored 0 look the same to
            // callers of num.
            return v == null ? 0 : v;
        } catch (UdrException e) {
            return 0;
        }
    }

    private Boolean bool(String f) {
        try {
            return d.hasNotNullField(f) ? d.getFieldBooleanValue(f) : null;
        } catch (UdrException e) {
            return null;
        }
    }

    private boolean flag(String f) {
        // Both null and false give false, so a missing flag column reads as false.
        return Boolean.TRUE.equals(bool(f));
    }

    private UdrIdentifier id(String f) {
        try {
            return idOf(d, f);
        } catch (UdrException e) {
            return null;
        }
    }

    private IDateTime date(String f) {
        try {
            return dateOf(d, f);
        } catch (UdrException e) {
            return null;
        }
    }

    /**
     * Bounds check shared by all indexed methods: a bad index raises ECustomerException with the
     * index in its message rather than IndexOutOfBoundsException. Several methods call it only for
     * this check and ignore the element.
     */
    private static <T> T at(ArrayList<T> l, int i) throws ECustomerException {
        if (i < 0 || i >= l.size()) {
            throw new ECustomerException("Nieprawidłowy indeks: " + i);
        }
        return l.get(i);
    }

    /**
     * Joins the trimmed, non-blank parts with sep and skips null and blank ones, so no doubled or
     * leading separators appear. For example, join(", ", " Polna 5 ", "", null) gives "Polna 5".
     */
    private static String join(String sep, String... parts) {
        StringBuilder s = new StringBuilder();
        for (String p : parts) {
            if (p != null && !p.trim().isEmpty()) {
                s.append(s.length() > 0 ? sep : "").append(p.trim());
            }
        }
        return s.toString();
    }

    // ---- dane podstawowe
    public UdrIdentifier getId() { return id("CustomerId"); }
    public boolean isDeleted() { return flag("IsDeleted"); }

    public ICustomer duplicate(boolean withModifications) {
        try {
            // true rebuilds from asUdr, so list edits and pending deletions are kept; false
            // rebuilds from orig and drops every change made since reading. A UdrException from
            // the constructor is rethrown as IllegalStateException.
            return new TCustomer(withModifications ? asUdr() : orig);
        } catch (UdrException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void setName(String value) { d.addStringValue("Name", value); }
    public String getName() { return str("Name"); }
    public void setShopNumber(Integer value) { d.addIntegerValue("ShopNumber", value); }
    /**
     * Unlike num, a missing column gives null here, so an unset shop stays distinct from shop 0.
     */
    public Integer getShopNumber() { return d.hasNotNullField("ShopNumber") ? num("ShopNumber") : null; }
    public void setAbbrevName(String value) { d.addStringValue("AbbrevName", value); }
    public String getAbbrevName() { return str("AbbrevName"); }
    public void setCity(String value) { d.addStringValue("City", value); }
    public String getCity() { return str("City"); }
    public void setZIPCode(String value) { d.addStringValue("ZIPCode", value); }
    public String getZIPCode() { return str("ZIPCode"); }
    public void setStreet(String value) { d.addStringValue("Street", value); }
    public String getStreet() { return str("Street"); }
    public void setHouse(String value) { d.addStringValue("House", value); }
    public String getHouse() { return str("House"); }
    public void setApartment(String value) { d.addStringValue("Apartment", value); }
    public String getApartment() { return str("Apartment"); }

    /** Ulica, numer domu i po ukośniku numer lokalu, np. "Polna 5/12". */
    public String getUlicaDomLokal() {
        // The apartment follows a slash only when it is non-blank. Street "Polna", house "5" and
        // apartment "12" give "Polna 5/12"; with a blank apartment the result is "Polna 5".
        String dom = getApartment().trim().isEmpty() ? getHouse().trim() : getHouse().trim() + "/" + getApartment().trim();
        return join(" ", getStreet(), dom);
    }

    /** Kod pocztowy i poczta (miasto, gdy poczta nie jest podana). */
    public String getMiastoPoczta() {
        // Poczta is used when it is non-blank, otherwise City. ZIP "00-950", Poczta "" and City
        // "Warszawa" give "00-950 Warszawa".
        return join(" ", getZIPCode(), getPoczta().trim().isEmpty() ? getCity() : getPoczta());
    }

    /**
     * The street part and the town part are joined by ", ", and the comma is left out when either
     * part is empty.
     */
    public String getAdres() { return join(", ", getUlicaDomLokal(), getMiastoPoczta()); }
    public void setBankName(String value) { d.addStringValue("BankName", value); }
    public String getBankName() { return str("BankName"); }
    public void setBankAccount(String value) { d.addStringValue("BankAccount", value); }
    public String getBankAccount() { return str("BankAccount"); }
    public void setNip(String value) { d.addStringValue("Nip", value); }
    public String getNip() { return str("Nip"); }
    public void setPhoneNumber(String value) { d.addStringValue("PhoneNumber", value); }
    public String getPhoneNumber() { return str("PhoneNumber"); }
    public void setEmail(String value) { d.addStringValue("Email", value); }
    public String getEmail() { return str("Email"); }
    public String getBank() { return str("Bank"); }
    public void setBank(String value) { d.addStringValue("Bank", value); }

    // ---- karty
    public int getCardCount() { return cards.size(); }
    public ICustomerCard getCard(int index) throws ECustomerException { return at(cards, index); }

    public void removeCard(ICustomerCard card) throws ECustomerException {
        // The match uses the cards' equals, not the card code, so passing a different object with
        // the same code can end in this exception.
        if (!cards.remove(card)) {
            throw new ECustomerException("Klient nie ma karty " + card.getCardCode());
        }
    }

    public void removeCard(int cardPosition) throws ECustomerException {
        at(cards, cardPosition);
        // This runs only after at has checked the position, so a bad position raises
        // ECustomerException instead.
        cards.remove(cardPosition);
    }

    public void addCard(ICustomerCard card) throws ECustomerException {
        for (ICustomerCard c : cards) {
            // Codes are compared ignoring case, so "ab1" is rejected when "AB1" is present.
            // setCard does not make this check, so it can put a duplicate code in the list.
            if (c.getCardCode().equalsIgnoreCase(card.getCardCode())) {
                throw new ECustomerException("Klient ma już kartę " + card.getCardCode());
            }
        }
        cards.add(card);
    }

    public void setCard(int cardPosition, ICustomerCard card) throws ECustomerException {
        at(cards, cardPosition);
        cards.set(cardPosition, card);
    }

    // ---- rabaty, ceny, płatności
    public INumber getDiscountRate() {
        try {
            BigDecimal v = d.hasNotNullField("DiscountRate") ? d.getFieldBigDecimalValue("DiscountRate") : null;
            // A missing or unreadable DiscountRate reads as ZERO, never null.
            return v == null ? TNumbersFactory.ZERO : TNumbersFactory.createNumber(v);
        } catch (UdrException e) {
            return TNumbersFactory.ZERO;
        }
    }

    public void setDiscountRate(INumber value) {
        // A null rate writes a null column rather than zero, and getDiscountRate later reads that
        // back as ZERO.
        d.addBigDecimalValue("DiscountRate", value == null ? null : value.asBigDecimal());
    }

    public int getDiscountLevel() throws ECustomerException { return num("DiscountLevel"); }
    public void setDiscountLevel(int value) { d.addIntegerValue("DiscountLevel", value); }
    public int getDefaultPriceLevel() { return num("DefaultPriceLevel"); }
    public void setDefaultPriceLevel(int value) { d.addIntegerValue("DefaultPriceLevel", value); }
    public int getDefaultPaymentTerm() { return num("DefaultPaymentTerm"); }
    public void setDefaultPaymentTerm(int value) { d.addIntegerValue("DefaultPaymentTerm", value); }

    /** Formy płatności z kolumny DefaultPaymentTypes (nazwy oddzielone przecinkami). */
    public Set<IPaymentForm.PaymentType> getDefaultPaymentTypeSet() {
        Set<IPaymentForm.PaymentType> res = EnumSet.noneOf(IPaymentForm.PaymentType.class);
        // The column is split on commas, and each non-blank name is trimmed and upper-cased before
        // valueOf. For example, " x , y " looks up "X" and "Y". An unknown name throws
        // IllegalArgumentException, and an empty column gives an empty set.
        for (String s : str("DefaultPaymentTypes").split(",")) {
            if (!s.trim().isEmpty()) {
                res.add(IPaymentForm.PaymentType.valueOf(s.trim().toUpperCase()));
            }
        }
        return res;
    }

    // ---- rodzaje klienta
    public boolean isRetailCustomer() { return flag("IsRetailCustomer"); }
    public void setRetailCustomer(boolean value) { d.addBooleanValue("IsRetailCustomer", value); }
    public boolean isCustomer() { return flag("IsCustomer"); }
    public void setCustomer(boolean value) { d.addBooleanValue("IsCustomer", value); }
    public boolean isCustomerIsTaxPayer() { return flag("IsTaxPayer"); }
    public void setIsCustomerIsTaxPayer(boolean value) { d.addBooleanValue("IsTaxPayer", value); }
    public boolean isManufacturer() { return flag("IsManufacturer"); }
    public void setManufacturer(boolean value) { d.addBooleanValue("IsManufacturer", value); }
    public boolean isSupplier() { return flag("IsSupplier"); }
    public void setSupplier(boolean value) { d.addBooleanValue("IsSupplier", value); }
    public boolean isShop() { return flag("IsShop"); }
    public void setShop(boolean value) { d.addBooleanValue("IsShop", value); }
    public boolean isCentralStore() { return flag("IsCentralStore"); }
    public void setCentralStore(boolean value) { d.addBooleanValue("IsCentralStore", value); }
    public String getExternalId() { return str("ExternalId"); }
    public void setExternalId(String value) { d.addStringValue("ExternalId", value); }
    /**
     * Unlike the other flags, a missing IsPerson returns null, so an unknown state stays apart
     * from false.
     */
    public Boolean isPerson() { return bool("IsPerson"); }
    public void setPerson(Boolean isPerson) { d.addBooleanValue("IsPerson", isPerson); }
    public boolean isBlokadaSprzedazy() { return flag("BlokadaSprzedazy"); }
    public UdrIdentifier getCustomerConnectedTaxPayer() { return id("ConnectedTaxPayerId"); }
    public boolean isZgodaPrzetwarzania() { return flag("ZgodaPrzetwarzania"); }
    public void setIsZgodaPrzetwarzania(boolean value) { d.addBooleanValue("ZgodaPrzetwarzania", value); }
    public boolean isPodmiotPowiazany() { return flag("PodmiotPowiazany"); }
    public void setIsPodmiotPowiazany(boolean value) { d.addBooleanValue("PodmiotPowiazany", value); }
    public TCustomerSettlementPeriod getSettlementPeriod() { return settlementPeriod; }

    // ---- numery rejestracyjne i kierowcy
    public int licensePlatesCount() { return plates.size(); }
    public String licensePlateGetAsString(int i) throws ECustomerException { return at(plates, i).plate; }
    public Integer licensePlateGetCustomerCardId(int i) throws ECustomerException { return at(plates, i).cardId; }
    public String licensePlateGetCustomerCardCode(int i) throws ECustomerException { return at(plates, i).cardCode; }
    /**
     * Only the text changes; the plate keeps its id and card link, so it stays saved or unsaved as
     * before.
     */
    public void licensePlateSet(int i, String value) throws ECustomerException { at(plates, i).plate = value; }
    /**
     * The new plate has a null id, so it counts as unsaved and is simply dropped if it is removed
     * later.
     */
    public void licensePlateAdd(String value) { plates.add(new TLicensePlate(null, value, null, null)); }
    public ICustomerLicensePlate licensePlateGet(int i) throws ECustomerException { return at(plates, i); }
    /**
     * Only TLicensePlate instances are accepted; any other implementation fails the cast with
     * ClassCastException, as in licensePlateSet and licensePlateToRemoveAdd.
     */
    public void licensePlateAdd(ICustomerLicensePlate p) { plates.add((TLicensePlate) p); }

    public void licensePlateSet(ICustomerLicensePlate p, int i) throws ECustomerException {
        at(plates, i);
        plates.set(i, (TLicensePlate) p);
    }

    /** Numer zapisany w bazie (ma już identyfikator). */
    public boolean licensePlateIsSaved(int i) throws ECustomerException { return at(plates, i).id != null; }
    public void licensePlateToRemoveAdd(ICustomerLicensePlate p) { platesToRemove.add((TLicensePlate) p); }

    public void licensePlateRemove(int i) throws ECustomerException {
        // at checks the index first. A saved plate (non-null id) is then queued so the save can
        // delete it, while an unsaved one simply disappears.
        TLicensePlate p = at(plates, i);
        plates.remove(i);
        if (p.id != null) {
            platesToRemove.add(p);
        }
    }

    /**
     * Drivers are plain names with no id, so asUdr writes the whole current list and no deletion
     * queue exists for them.
     */
    public int carDriverNamesCount() { return drivers.size(); }
    public String carDriverNameGet(int i) throws ECustomerException { return at(drivers, i); }
    public void carDriverNameSet(int i, String name) throws ECustomerException { at(drivers, i); drivers.set(i, name); }
    public void carDriverNameAdd(String name) { drivers.add(name); }
    public void carDriverNameRemove(int i) throws ECustomerException { at(drivers, i); drivers.remove(i); }
    public int getAccoountCount() { return accounts.size(); }
    public ICustomerAccount getAccount(int i) throws ECustomerException { return at(accounts, i); }

    // ---- adres wieloliniowy, kraj
    public void setPoczta(String value) { d.addStringValue("Poczta", value); }
    public String getPoczta() { return str("Poczta"); }
    public void setWojewodztwo(String value) { d.addStringValue("Wojewodztwo", value); }
    public String getWojewodztwo() { return str("Wojewodztwo"); }
    public void setPowiat(String value) { d.addStringValue("Powiat", value); }
    public String getPowiat() { return str("Powiat"); }
    public void setGmina(String value) { d.addStringValue("Gmina", value); }
    public String getGmina() { return str("Gmina"); }
    public String getKrajNazwa() { return str("KrajNazwa"); }
    public String getKrajKod() { return str("KrajKod"); }
    public UdrIdentifier getCountryId() { return id("CountryId"); }
    public void setCountryId(UdrIdentifier value) { d.addIdentifierValue("CountryId", value); }

    /** Nazwa na przelewie: kolumny NameOnTransfer1/2, a bez nich kolejne 35 znaków nazwy. */
    public String getNameOnTransfer1() {
        String s = str("NameOnTransfer1");
        // Without NameOnTransfer1, the first 35 characters of the name are used. A 50-character
        // name gives characters 0 to 34, and a shorter name is returned whole.
        return !s.isEmpty() ? s : getName().substring(0, Math.min(TRANSFER_LINE, getName().length()));
    }

    public String getNameOnTransfer2() {
        String s = str("NameOnTransfer2");
        // When either transfer column is set, the stored NameOnTransfer2 is returned as it is,
        // even if empty. This keeps the name from being split again under a stored first line.
        if (!s.isEmpty() || d.hasNotNullField("NameOnTransfer1")) {
            return s;
        }
        String n = getName();
        // Otherwise characters 35 to 69 of the name fill the second line. A 50-character name
        // gives its last 15, and a name of 35 characters or fewer gives "".
        return n.length() <= TRANSFER_LINE ? "" : n.substring(TRANSFER_LINE, Math.min(2 * TRANSFER_LINE, n.length()));
    }

    // ---- status VAT
    public boolean isCzynnyPodatnikUE() { return flag("CzynnyPodatnikUE"); }
    public void setIsCzynnyPodatnikUE(boolean value) { d.addBooleanValue("CzynnyPodatnikUE", value); }
    public boolean isCzynnyPodatnikNonUE() { return flag("CzynnyPodatnikNonUE"); }
    public void setIsCzynnyPodatnikNonUE(boolean value) { d.addBooleanValue("CzynnyPodatnikNonUE", value); }

    /** Kolumna VatStatus: numer pozycji w TBIVatService.VatStatus; brak to NieZarejestrowany. */
    public TBIVatService.VatStatus getVatStatus() {
        // The column holds the enum ordinal, and a missing or unreadable value reads as 0, the
        // first constant. A stored number outside the enum throws ArrayIndexOutOfBoundsException.
        return TBIVatService.VatStatus.values()[num("VatStatus")];
    }

    /**
     * Only ordinal() is stored, so reordering the VatStatus constants changes what stored values
     * mean. A null status throws NullPointerException.
     */
    public void setVatStatus(TBIVatService.VatStatus vatStatus) { d.addIntegerValue("VatStatus", vatStatus.ordinal()); }
    public IDateTime getDtSprCzynnyPodatnikVat() { return date("DtSprCzynnyPodatnikVat"); }

    public void setDtSprCzynnyPodatnikVat(IDateTime value) {
        // A null date writes a null column, which getDtSprCzynnyPodatnikVat reads back as null.
        d.addDateValue("DtSprCzynnyPodatnikVat", value == null ? null : value.getTime());
    }

    // ---- rachunki bankowe
    public int bankAccountCount() { return bankAccounts.size(); }
    public String bankAccountGetNrKonta(int i) throws ECustomerException { return at(bankAccounts, i).getNrKonta(); }
    public String bankAccountGetNazwaBanku(int i) throws ECustomerException { return at(bankAccounts, i).getNazwaBanku(); }
    public String bankAccountGetOpis(int i) throws ECustomerException { return at(bankAccounts, i).getOpis(); }
    /**
     * These two int-valued fields are returned as text through String.valueOf; for example, 1
     * becomes "1".
     */
    public String bankAccountGetWykazVat(int i) throws ECustomerException { return String.valueOf(at(bankAccounts, i).getWykazVat()); }
    public String bankAccountGetDomyslne(int i) throws ECustomerException { return String.valueOf(at(bankAccounts, i).getDomyslne()); }
    public String bankAccountGetWaluta(int i) throws ECustomerException { return at(bankAccounts, i).getWaluta(); }
    /**
     * Each setter records i as the last updated account only after at has accepted the index.
     */
    public void bankAccountSetNrKonta(int i, String v) throws ECustomerException { at(bankAccounts, i).setNrKonta(v); lastUpdatedBankAccount = i; }
    public void bankAccountSetNazwaBanku(int i, String v) throws ECustomerException { at(bankAccounts, i).setNazwaBanku(v); lastUpdatedBankAccount = i; }
    public void bankAccountSetOpis(int i, String v) throws ECustomerException { at(bankAccounts, i).setOpis(v); lastUpdatedBankAccount = i; }
    public void bankAccountSetWykazVat(int i, int v) throws ECustomerException { at(bankAccounts, i).setWykazVat(v); lastUpdatedBankAccount = i; }
    public void bankAccountSetDomyslne(int i, int v) throws ECustomerException { at(bankAccounts, i).setDomyslne(v); lastUpdatedBankAccount = i; }
    public void bankAccountSetWaluta(int i, String v) throws ECustomerException { at(bankAccounts, i).setWaluta(v); lastUpdatedBankAccount = i; }

    public void addBankAccount(TCustomerBankAccount bankAccount) {
        bankAccounts.add(bankAccount);
        // With two accounts already present, the new one lands at index 2 and that index becomes
        // the last updated one.
        lastUpdatedBankAccount = bankAccounts.size() - 1;
    }

    public TCustomerBankAccount bankAccountGet(int i) throws ECustomerException { return at(bankAccounts, i); }

    public void bankAccountRemove(int i) throws ECustomerException {
        // The account is queued for deletion before it leaves the list. Bank accounts carry no id
        // here, so unlike plates even one that was never saved is queued.
        bankAccountsToRemove.add(at(bankAccounts, i));
        bankAccounts.remove(i);
    }

    public void addBankAccountToRemove(TCustomerBankAccount accountToRemove) { bankAccountsToRemove.add(accountToRemove); }

    public void editBankAccount(TCustomerBankAccount oldBankAccount, TCustomerBankAccount newBankAccount) {
        // oldBankAccount is found by equals. If it is absent, nothing changes and no exception is
        // raised.
        int i = bankAccounts.indexOf(oldBankAccount);
        if (i >= 0) {
            bankAccounts.set(i, newBankAccount);
            lastUpdatedBankAccount = i;
        }
    }

    public TCustomerBankAccount bankAccountGet(TCustomerBankAccount bankAccount) throws ECustomerException {
        // Looks up by account number, not by object identity, and returns the stored entry with
        // that number.
        return at(bankAccounts, bankAccountGetIndex(bankAccount));
    }

    public int getLastUpdatedIndexBankAccount() { return lastUpdatedBankAccount; }

    /** Pozycja rachunku o tym samym numerze konta. */
    public int bankAccountGetIndex(TCustomerBankAccount b) throws ECustomerException {
        for (int i = 0; i < bankAccounts.size(); i++) {
            // Account numbers must match exactly, spacing and case included, and the first match
            // wins when numbers repeat.
            if (bankAccounts.get(i).getNrKonta().equals(b.getNrKonta())) {
                return i;
            }
        }
        throw new ECustomerException("Brak rachunku " + b.getNrKonta());
    }

    // ---- zapis
    public UdrStruct asUdr() {
        // Builds the save record from d and adds nested tables built fresh from the in-memory
        // lists on each call.
        TBasicUdrStruct r = UdrFactory.asBasicUdrStruct(d);
        try {
            TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Every card is written field by field; a null date becomes a null column instead of
            // failing on getTime.
            for (ICustomerCard c : cards) {
                TBasicUdrStruct s = new TBasicUdrStruct();
                s.addIdentifierValue("CustomerCardId", c.getId());
                s.addStringValue("CardCode", c.getCardCode());
                s.addStringValue("CustomerCode", c.getCustomerCode());
                s.addIdentifierValue("AccountId", c.getAccountId());
                s.addIdentifierValue("AccountMotherId", c.getAccountMotherId());
                s.addIntegerValue("CardType", c.getCardType());
                s.addDateValue("ValidFrom", c.getValidFrom() == null ? null : c.getValidFrom().getTime());
                s.addDateValue("ValidUntil", c.getValidUntil() == null ? null : c.getValidUntil().getTime());
                s.addDateValue("Invalidated", c.getInvalidate() == null ? null : c.getInvalidate().getTime());
                s.addBooleanValue("IsDisabled", c.isDisabled());
                t.addElement(s);
            }
            r.addTableValue("Cards", t);
            // Current plates and pending plate deletions go into separate tables, and bank
            // accounts are handled the same way below.
            r.addTableValue("LicensePlates", plateTable(plates));
            r.addTableValue("LicensePlatesToRemove", plateTable(platesToRemove));
            t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (String n : drivers) {
                TBasicUdrStruct s = new TBasicUdrStruct();
                s.addStringValue("Name", n);
                t.addElement(s);
            }
            r.addTableValue("CarDrivers", t);
            r.addTableValue("BankAccounts", bankTable(bankAccounts));
            r.addTableValue("BankAccountsToRemove", bankTable(bankAccountsToRemove));
        } catch (UdrException e) {
            // A UdrException while building is rethrown as IllegalStateException, so asUdr
            // declares no checked exception.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return r;
    }

    /**
     * Writes each plate's id (null for unsaved ones), text, card id and card code under the column
     * names the constructor reads back.
     */
    private static TBaseUdrTable plateTable(ArrayList<TLicensePlate> l) throws UdrException {
        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (TLicensePlate p : l) {
            TBasicUdrStruct s = new TBasicUdrStruct();
            s.addIdentifierValue("LicensePlateId", p.id);
            s.addStringValue("LicensePlate", p.plate);
            s.addIntegerValue("CustomerCardId", p.cardId);
            s.addStringValue("CardCode", p.cardCode);
            t.addElement(s);
        }
        return t;
    }

    /**
     * Writes each account under the same column names the constructor reads, so duplicate(true)
     * round-trips bank accounts.
     */
    private static TBaseUdrTable bankTable(ArrayList<TCustomerBankAccount> l) throws UdrException {
        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (TCustomerBankAccount b : l) {
            TBasicUdrStruct s = new TBasicUdrStruct();
            s.addStringValue("NrKonta", b.getNrKonta());
            s.addStringValue("NazwaBanku", b.getNazwaBanku());
            s.addStringValue("Opis", b.getOpis());
            s.addIntegerValue("WykazVat", b.getWykazVat());
            s.addIntegerValue("Domyslne", b.getDomyslne());
            s.addStringValue("Waluta", b.getWaluta());
            t.addElement(s);
        }
        return t;
    }

    /** Po zapisie: identyfikator klienta (CustomerId) z wyniku; usunięte pozycje już nie czekają. */
    public void setWriteResult(UdrStruct data) throws UdrException {
        // Only a non-null CustomerId in the result replaces the id; otherwise the current one
        // stays. orig is not touched, so duplicate(false) still gives the state as first read.
        if (data.hasNotNullField("CustomerId")) {
            d.addIdentifierValue("CustomerId", data.getFieldIdentifierValue("CustomerId"));
        }
        // Both queues are cleared whether or not the result holds an id. Calling this after a save
        // that did not apply them therefore loses the queued deletions.
        platesToRemove.clear();
        bankAccountsToRemove.clear();
    }
}
