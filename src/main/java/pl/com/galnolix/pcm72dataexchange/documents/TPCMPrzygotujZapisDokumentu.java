/*
 * Builds an unsaved PCM document (header, positions, texts and customer link) from a MiniMarket
 * document held in udrFromMM. The steps in przygotuj depend on their order. The header is created
 * first, positions are built next, and only then are the header totals summed from those
 * positions. Texts and the customer link come last. All results live in the protected fields and
 * are returned by the getters; nothing here stores them. Subclasses override the price, text and
 * acceptance steps, and the base versions give list retail prices with no discount and no
 * acceptance text.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Przygotowuje zapis w PCM dokumentu z MiniMarketu (udrFromMM: DocItems z ExternalId,
 * CorrectedDeliveryQuantity, VatRateValue w procentach, ItemId; Descriptions z DescType i
 * Description; CustomerExternalId). przygotuj wykonuje kroki w kolejności: dane podstawowe, dane
 * wejściowe (pozycje), nagłówek z sumami, teksty, kontrahent; podklasy zmieniają poszczególne kroki.
 * Wynik: insupdDok, insupdPozycjaDokumentu, tmpTekstDokList, tmpDokKontr.
 */
public class TPCMPrzygotujZapisDokumentu {

  protected final int typDok;
  protected final UdrStruct udrFromMM;
  /** Zapisany już dokument PCM (null - nowy). */
  protected final UdrStruct udrDok;
  /**
   * This map is keyed by the customer id parsed from CustomerExternalId.
   */
  protected final HashMap<Integer, UdrStruct> kontrByExtId;
  /**
   * This map is keyed by the PCM TowId that the key mapping returns for an item's ExternalId, not
   * by the external id itself.
   */
  protected final HashMap<Integer, UdrStruct> towarByExtId;
  protected final PcmMmDocAspects asp;
  protected final boolean czyKorekta;

  /**
   * This field is null until przygotujDanePodstawowe runs, and every later step dereferences it.
   */
  protected Pcm72Dok insupdDok;
  /**
   * Positions are kept in DocItems order, and each one is numbered i + 1.
   */
  protected ArrayList<TPCMPozycjaDokumentu> insupdPozycjaDokumentu = new ArrayList<>();
  /** Pozycje zapisanego już dokumentu (null - nowy dokument). */
  protected ArrayList<Pcm72PozDok> existPozycjaDokumentu;
  protected ArrayList<Pcm72TekstDok> tmpTekstDokList = new ArrayList<>();
  /**
   * This stays null when there is no CustomerExternalId or when it is not an integer.
   */
  protected Pcm72DokKontr tmpDokKontr;

  public TPCMPrzygotujZapisDokumentu(int aTypDok, UdrStruct udrFromMM, UdrStruct udrDok, HashMap<Integer, UdrStruct> kontrByExtId,
      HashMap<Integer, UdrStruct> towarByExtId, PcmMmDocAspects asp, boolean czyKorekta) {
    this.typDok = aTypDok;
    this.udrFromMM = udrFromMM;
    this.udrDok = udrDok;
    this.kontrByExtId = kontrByExtId;
    this.towarByExtId = towarByExtId;
    this.asp = asp;
    this.czyKorekta = czyKorekta;
  }

  /** Wszystkie kroki przygotowania. */
  public void przygotuj(ISqlDbResource aResource) throws Exception {
    // The order matters: the header must exist before positions read its price level, and
    // positions must exist before the totals are summed.
    przygotujDanePodstawowe();
    przygotujDaneWejsciowe(aResource);
    przygotujZapisDokumentu();
    przygotujZapisTekstDok();
    przygotujZapisDokKontr();
  }

  /** Nagłówek: zapisany dokument albo nowy, aktywny, typu typDok. */
  public void przygotujDanePodstawowe() throws UdrException {
    // The header is built from the saved document when there is one; for a new document udrDok is
    // null.
    insupdDok = new Pcm72Dok(udrDok);
    insupdDok.setTypDok(typDok);
    // Only a new document is marked active, and a saved document keeps its own flag.
    if (udrDok == null) {
      insupdDok.setAktywny(1);
    }
  }

  /** Pozycje z DocItems (towar z towarByExtId wg TowId, kontrahenta z kontrByExtId wg CustomerExternalId). */
  public void przygotujDaneWejsciowe(ISqlDbResource aResource) throws Exception {
    // Positions already saved are read only when the header carries a document id.
    if (insupdDok.getDokid() != null) {
      existPozycjaDokumentu = Pcm72PozDok.readAllDocumentPositions(insupdDok.getDokid(), aResource, false);
    }
    UdrStruct kontr = null;
    // A missing customer map or a missing CustomerExternalId leaves kontr null, so every position
    // gets a null kontrTowar.
    if (kontrByExtId != null && udrFromMM.hasNotNullField("CustomerExternalId")) {
      try {
        // The id is trimmed and parsed, so " 15 " finds key 15, while a non-numeric id quietly
        // gives no customer.
        kontr = kontrByExtId.get(Integer.valueOf(udrFromMM.getFieldStringValue("CustomerExternalId").trim()));
      } catch (NumberFormatException e) {
        kontr = null;
      }
    }
    UdrTable items = udrFromMM.getFieldTableValue("DocItems");
    for (int i = 0; i < items.getCount(); i++) {
      UdrStruct item = (UdrStruct) items.getValue(i);
      // Each item's ExternalId is mapped to a PCM TowId, which is then used to look up the goods.
      int towId = asp.getKeyMapping().getPcmTowId(item.getFieldStringValue("ExternalId"));
      UdrStruct towar = towarByExtId.get(towId);
      // One unknown item aborts the whole preparation, and by then the positions list is partly
      // filled and the header totals are not set.
      if (towar == null) {
        throw new Exception("Brak towaru " + towId + " w PCM");
      }
      // The customer's Towary table is searched for the same TowId, and the result is null when
      // the table is missing or has no match.
      UdrStruct kontrTowar = kontr != null && kontr.hasField("Towary") ? findTowar(kontr.getFieldTableValue("Towary"), towId) : null;
      insupdPozycjaDokumentu.add(createPozycjaDokumentu(item, towar, kontrTowar, i + 1, 0));
    }
  }

  /**
   * This is a linear scan that returns the first row whose TowId equals towId, or null.
   */
  private static UdrStruct findTowar(UdrTable towary, int towId) throws UdrException {
    for (int i = 0; i < towary.getCount(); i++) {
      UdrStruct t = (UdrStruct) towary.getValue(i);
      if (t.getFieldIntegerValue("TowId") == towId) return t;
    }
    return null;
  }

  /** Ceny domyślne: cena detaliczna towaru bez rabatu, ceny magazynowe z CenaMag towaru. */
  protected TPCMPrzygotujCenyPozycji przygotujCenyPozycjiDokumentu(UdrStruct udrPozycja, UdrStruct towar, UdrStruct kontrTowar,
      int typKonfigu, int typDok) throws UdrException {
    TPCMPrzygotujCenyPozycji c = new TPCMPrzygotujCenyPozycji();
    // CenaDet is read without a null check, so every goods row must have it.
    INumber cena = TNumbersFactory.createNumber(towar.getFieldBigDecimalValue("CenaDet"));
    c.metodaWprowadzania = 1;
    c.poziomCen = insupdDok.getPoziomCen();
    c.rabatProc = TNumbersFactory.ZERO;
    c.cenaPrzedRab = cena;
    c.cenaPoRab = cena;
    c.cenaDet = cena;
    c.cenaDomyslna = cena;
    // A missing or null CenaMag gives a warehouse price of zero.
    c.cenaMag = towar.hasNotNullField("CenaMag") ? TNumbersFactory.createNumber(towar.getFieldBigDecimalValue("CenaMag")) : TNumbersFactory.ZERO;
    // For example, a retail price of 2.50 and a quantity of 3 give a value of 7.5000, rounded to 4
    // places.
    c.wartosc = cena.multiply(TNumbersFactory.createNumber(udrPozycja.getFieldBigDecimalValue("CorrectedDeliveryQuantity"))).round(4);
    return c;
  }

  /** Pozycja z ilością CorrectedDeliveryQuantity (IloscPlus), stawką VatRateValue (w PozDok w setnych procenta) i cenami z przygotujCenyPozycjiDokumentu. */
  protected TPCMPozycjaDokumentu createPozycjaDokumentu(UdrStruct udrPozycja, UdrStruct towar, UdrStruct kontrTowar, int kolejnosc,
      int typPoz) throws UdrException {
    // kontrTowar and the configuration type 0 are passed on for overriding subclasses, and the
    // base prices ignore them.
    TPCMPrzygotujCenyPozycji c = przygotujCenyPozycjiDokumentu(udrPozycja, towar, kontrTowar, 0, typDok);
    Pcm72PozDok p = new Pcm72PozDok();
    p.setKolejnosc(kolejnosc);
    p.setNrPozycji(kolejnosc);
    p.setTowId(towar.getFieldIntegerValue("TowId"));
    p.setTypPoz(typPoz);
    p.setMetoda(c.metodaWprowadzania);
    p.setPoziomCen(c.poziomCen);
    // A percentage is shifted two places, so 23 becomes 2300 and 5.5 becomes 550, matching the
    // scale TPCMObliczPodatek expects.
    p.setStawka(TNumbersFactory.createNumber(udrPozycja.getFieldBigDecimalValue("VatRateValue")).moveDecimalPoint(2).asInt());
    p.setIloscPlus(TNumbersFactory.createNumber(udrPozycja.getFieldBigDecimalValue("CorrectedDeliveryQuantity")));
    p.setRabatProc(c.rabatProc);
    p.setCenaPrzedRab(c.cenaPrzedRab);
    p.setCenaPoRab(c.cenaPoRab);
    p.setWartosc(c.wartosc);
    p.setCenaDet(c.cenaDet);
    p.setCenaMag(c.cenaMag);
    p.setCenaDomyslna(c.cenaDomyslna);
    // Without ItemId the receipt item id falls back to the position number, starting at 1.
    p.setReceiptItemId(udrPozycja.hasNotNullField("ItemId") ? udrPozycja.getFieldIntegerValue("ItemId") : kolejnosc);
    TPCMPozycjaDokumentu result = new TPCMPozycjaDokumentu();
    result.pozDok = p;
    return result;
  }

  /**
   * Sumy nagłówka z pozycji: Netto (wartości), Podatek (od wartości według stawek, do 2 miejsc),
   * Razem, NettoDet i NettoMag (ceny × ilość).
   */
  protected void przygotujZapisDokumentu() throws Exception {
    INumber netto = TNumbersFactory.ZERO, podatek = TNumbersFactory.ZERO, det = TNumbersFactory.ZERO, mag = TNumbersFactory.ZERO;
    for (TPCMPozycjaDokumentu poz : insupdPozycjaDokumentu) {
      Pcm72PozDok p = poz.pozDok;
      // Each value is rounded to 2 places before it is added, so the header total is the sum of
      // the rounded position values.
      INumber w = p.getWartosc().round(2);
      netto = netto.add(w);
      // Tax is counted per position, so a value of 10.00 at rate 2300 gives a gross of 12.30 and a
      // tax of 2.30; a rate of 0 or below adds nothing.
      podatek = podatek.add(TPCMObliczPodatek.nettoDoBrutto(TNumbersFactory.createNumber(p.getStawka()), w).subtract(w).round(2));
      det = det.add(p.getCenaDet().multiply(p.getIloscPlus()).round(2));
      mag = mag.add(p.getCenaMag().multiply(p.getIloscPlus()).round(2));
    }
    insupdDok.setNetto(netto.asBigDecimal());
    insupdDok.setPodatek(podatek.asBigDecimal());
    // Razem is net plus the summed per-position tax, so it equals the sum of the rounded parts.
    insupdDok.setRazem(netto.add(podatek));
    insupdDok.setNettoDet(det.asBigDecimal());
    insupdDok.setNettoMag(mag.asBigDecimal());
  }

  /** Teksty: opis (17) z opisu typu 1, numer (28) z opisu typu 2, potem akceptacja dokumentu. */
  protected void przygotujZapisTekstDok() throws UdrException {
    // Each description type gets at most one text, taken from the first matching row.
    if (hasDescriptionType(1)) tmpTekstDokList.add(tekst(17, getDescriptionType(1)));
    if (hasDescriptionType(2)) tmpTekstDokList.add(tekst(28, getDescriptionType(2)));
    // The acceptance step runs after the description texts, so anything it adds comes after them
    // in the list.
    przygotujZapisTekstDokAkceptacjaDokumentu();
  }

  private static Pcm72TekstDok tekst(int znaczenie, String s) {
    Pcm72TekstDok t = new Pcm72TekstDok();
    t.setZnaczenie(znaczenie);
    t.setTekst(s);
    return t;
  }

  /** Bez tekstu akceptacji. */
  protected void przygotujZapisTekstDokAkceptacjaDokumentu() throws UdrException {
  }

  /** Kontrahent z CustomerExternalId (gdy jest liczbą). */
  protected void przygotujZapisDokKontr() throws UdrException {
    if (udrFromMM.hasNotNullField("CustomerExternalId")) {
      try {
        // The object is created before parsing and reset to null when parsing fails, so a
        // non-numeric id leaves no customer link.
        tmpDokKontr = new Pcm72DokKontr();
        tmpDokKontr.setKontrId(Integer.parseInt(udrFromMM.getFieldStringValue("CustomerExternalId").trim()));
      } catch (NumberFormatException e) {
        tmpDokKontr = null;
      }
    }
  }

  protected boolean hasDescriptionType(int typ) throws UdrException {
    return getDescriptionType(typ) != null;
  }

  /** Tekst opisu typu typ z tabeli Descriptions (DescType, Description) albo null. */
  protected String getDescriptionType(int typ) throws UdrException {
    // Only the presence of Descriptions is checked before the table is read.
    if (!udrFromMM.hasField("Descriptions")) return null;
    UdrTable t = udrFromMM.getFieldTableValue("Descriptions");
    for (int i = 0; i < t.getCount(); i++) {
      UdrStruct d = (UdrStruct) t.getValue(i);
      // The first row with this DescType wins, and later duplicates are ignored.
      if (d.getFieldIntegerValue("DescType") == typ) return d.getFieldStringValue("Description");
    }
    return null;
  }

  /** Odpowiedź po zapisie: DocId dokumentu i typ transakcyjny. */
  public TBasicUdrStruct getDanePoZapisaniu(int typTransakcyjny) throws UdrException {
    TBasicUdrStruct result = new TBasicUdrStruct();
    // The document id is only set after the document has been saved; before that, the header may
    // have no id.
    result.addStringValue("DocId", String.valueOf(insupdDok.getDokid()));
    result.addIntegerValue("TypDok", typTransakcyjny);
    return result;
  }

  public Pcm72Dok getDok() {
    return insupdDok;
  }

  public ArrayList<TPCMPozycjaDokumentu> getPozycje() {
    return insupdPozycjaDokumentu;
  }

  public ArrayList<Pcm72TekstDok> getTekstyDok() {
    return tmpTekstDokList;
  }

  public Pcm72DokKontr getDokKontr() {
    return tmpDokKontr;
  }
}
