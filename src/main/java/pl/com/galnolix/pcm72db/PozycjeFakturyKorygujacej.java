/*
 * Builds the line items of a correcting invoice by pairing lines read from a POS invoice table
 * with the lines of a copied earlier document and with return lines. pobierzPozycjePos fills the
 * POS list from the table, and the copy and return lists come in through the setters.
 * przeliczPozycje then walks the copy lines in order, taking quantities and receipt data from the
 * paired POS line but prices and discount from the copy line. When receipt references do not pair
 * every POS line, it falls back to matching by product. That fallback records consumed POS lines
 * in a set that is only ever added to, so marks persist across calls on one instance.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class PozycjeFakturyKorygujacej
{
    /**
     * Lines of the copied document that drive the output, giving one result line per entry in this
     * order; setKopiaPozycje replaces the list by reference.
     */
    private List<Pcm72PozDokExt> kopiaPozycje = new ArrayList<>();
    /**
     * Lines built by pobierzPozycjePos and numbered 1..n by table row; those numbers are the keys
     * stored in uwzglednionePozycjeKorekty.
     */
    private List<Pcm72PozDokExt> posPozycje = new ArrayList<>();
    /**
     * Kolejnosc values of POS lines already assigned to a copy line during the product-based
     * fallback; the counters and znajdzKorekte skip them.
     */
    private Set<Integer> uwzglednionePozycjeKorekty = new HashSet<>();
    /**
     * Return lines, read only by znajdzKorekte to pair a POS quantity with a return quantity.
     */
    private List<Pcm72PozDokExt> zwrotPozycje = new ArrayList<>();

    /**
     * Linear scan over the POS lines: true at the first line with this product id, false for an
     * empty list or before pobierzPozycjePos has run.
     */
    boolean czyTowarNaKorekciePos(int towId)
    {
        for (Pcm72PozDokExt pozDok : posPozycje) {
            if (pozDok.pozDok.getTowId() == towId)
                return true;
        }
        return false;
    }

    /**
     * Returns the live list, so changes made by the caller are seen by przeliczPozycje.
     */
    List<Pcm72PozDokExt> getKopiaPozycje()
    {
        return kopiaPozycje;
    }

    List<Pcm72PozDokExt> getZwrotPozycje()
    {
        return zwrotPozycje;
    }

    /**
     * Appends one line per table row to posPozycje without clearing it, so a second call
     * duplicates lines and reuses numbers 1..n. newPricesMap is keyed by row index from 0 and
     * overrides that row's brutto prices. cenaNettoMap, when given, must hold an entry for every
     * product id met, otherwise get returns null and the multiply fails.
     */
    void pobierzPozycjePos(UdrTable posPozycjeFakturyTable, PcmRetailDocAspects pcmConfig, Map<Integer, INumber> newPricesMap,
            HashMap<Integer, INumber> cenaNettoMap, ISqlDbResource sqlDbResource) throws ESqlDbException, UdrException
    {
        for (int i = 0; i < posPozycjeFakturyTable.getCount(); ++i) {
            UdrStruct posPozycjaFaktury = (UdrStruct) posPozycjeFakturyTable.getValue(i);

            int towId = pcmConfig.getKeyMapping().getPcmTowId(posPozycjaFaktury.getFieldStringValue("ProductExtId"));

            int typTowaru = new Pcm72ProductType(posPozycjaFaktury.getFieldIntegerValue("ProductType")).getPcmType();

            Pcm72PozDokExt posPozycjaFakturyExt = new Pcm72PozDokExt();

            Pcm72PozDok posPozycjaFaktury2 = new Pcm72PozDok();

            // Ordinal and number are the row position plus one; the fallback matching and the
            // consumed set rely on this numbering.
            posPozycjaFaktury2.setKolejnosc(i + 1);
            posPozycjaFaktury2.setNrPozycji(i + 1);
            posPozycjaFaktury2.setTypPoz(0);
            posPozycjaFaktury2.setMetoda(Pcm72PozDokMetoda.metJakFaktura.asInt());
            posPozycjaFaktury2.setPoziomCen(1);
            posPozycjaFaktury2.setCenaMag(TNumbersFactory.ZERO);
            posPozycjaFaktury2.setIleWZgrzewce(TNumbersFactory.ZERO);
            posPozycjaFaktury2.setTowId(towId);
            posPozycjaFaktury2.setTypTowaru(typTowaru);

            INumber basePrice = TNumbersFactory.createNumber(posPozycjaFaktury.getFieldBigDecimalValue("BasePrice"));
            INumber price = TNumbersFactory.createNumber(posPozycjaFaktury.getFieldBigDecimalValue("Price"));
            boolean zmienionaCena = false;
            INumber zmienionaCenaNumber = null;

            // An override replaces both the base and the actual brutto price, and it makes the
            // discounted price come from the price rather than from the row total.
            if (newPricesMap != null) {
                zmienionaCenaNumber = newPricesMap.get(i);
            }

            if (zmienionaCenaNumber != null) {
                basePrice = TNumbersFactory.createNumber(zmienionaCenaNumber);
                price = TNumbersFactory.createNumber(zmienionaCenaNumber);
                zmienionaCena = true;
            }

            INumber ilosc = TNumbersFactory.createNumber(posPozycjaFaktury.getFieldBigDecimalValue("Quantity"));

            // Return rows carry their quantity on the minus side; przeliczPozycje later computes
            // value from the plus side only.
            boolean czyZwrot = posPozycjaFaktury.getFieldBooleanValue("isReturn");

            if (czyZwrot)
                posPozycjaFaktury2.setIloscMinus(ilosc);
            else
                posPozycjaFaktury2.setIloscPlus(ilosc);

            boolean taxFree = posPozycjaFaktury.getFieldBooleanValue("VatRateTaxFree");
            BigDecimal vatRateValue = posPozycjaFaktury.getFieldBigDecimalValue("VatRateValue");

            // Prices in the row are brutto, and each stored price is converted to netto using the
            // VAT type chosen from the tax-free flag and the rate.
            TPcmDbParagon.TPcmSpecStawkaVat pcmSpecStawkaVat = TPcmDbParagon.getVatType(taxFree, vatRateValue);

            posPozycjaFaktury2.setCenaDomyslna(TNumbersFactory.createNumber(
                    TPcmDbParagon.computeNettoFromBrutto(pcmSpecStawkaVat, vatRateValue, basePrice.asBigDecimal())));
            posPozycjaFaktury2.setCenaPrzedRab(TNumbersFactory.createNumber(
                    TPcmDbParagon.computeNettoFromBrutto(pcmSpecStawkaVat, vatRateValue, price.asBigDecimal())));

            int pcmStawka = 0;

            // The stored rate code is -1 for tax-free, -3 for the technical zero rate, and
            // otherwise the rate with its decimal point moved two places, cut to an int.
            switch (pcmSpecStawkaVat) {
                case ssvTaxFree:
                    pcmStawka = -1;
                    break;
                case ssvZeroTechniczne:
                    pcmStawka = -3;
                    break;
                default:
                    pcmStawka = TNumbersFactory.createNumber(vatRateValue).moveDecimalPoint(2).asInt();
                    break;
            }

            posPozycjaFaktury2.setStawka(pcmStawka);

            INumber rabatProc = TNumbersFactory.ZERO;

            // Discount is kept as a fraction with four decimals. Type 1 is a percentage, so 15
            // gives 0.15. Type 2 is an amount against the undiscounted total: TotalBrutto 90 and
            // DiscountValue 10 give 10 / 100 = 0.1, and a zero total falls back to treating the
            // value as a percentage. Any other type leaves the discount at zero.
            switch (posPozycjaFaktury.getFieldIntegerValue("discounttype")) {
                case 1:
                    rabatProc = TNumbersFactory.createNumber(posPozycjaFaktury.getFieldBigDecimalValue("DiscountValue"))
                            .divideStd(TNumbersFactory.HUNDRED, 4);
                    break;
                case 2:
                    INumber totalBruttoNumber = TNumbersFactory
                            .createNumber(posPozycjaFaktury.getFieldBigDecimalValue("TotalBrutto"));
                    INumber discountValueNumber = TNumbersFactory
                            .createNumber(posPozycjaFaktury.getFieldBigDecimalValue("DiscountValue"));
                    if (totalBruttoNumber.isZero())
                        rabatProc = discountValueNumber.divideStd(TNumbersFactory.HUNDRED, 4);
                    else
                        rabatProc = discountValueNumber.divideStd(totalBruttoNumber.add(discountValueNumber), 4);
                    break;
            }

            INumber cenaPoRabacie = TNumbersFactory.ZERO;
            INumber wartoscNetto = TNumbersFactory.ZERO;

            // With an override, the discounted netto price is netto less its discount share, e.g.
            // netto 50 with discount 0.1 gives 45, and the value is that price times quantity.
            // Without one, the netto of the row total is divided by quantity, e.g. 100 over 4
            // gives 25, and the total itself becomes the value. A zero quantity leaves both at
            // zero and avoids the division.
            if (zmienionaCena) {
                INumber netto = TNumbersFactory
                        .createNumber(TPcmDbParagon.computeNettoFromBrutto(pcmSpecStawkaVat, vatRateValue, price.asBigDecimal()));
                cenaPoRabacie = netto.subtract(rabatProc.multiply(netto)).round(4);
                wartoscNetto = cenaPoRabacie.multiply(ilosc).round(4);
            } else {
                if (!ilosc.isZero()) {
                    INumber netto = TNumbersFactory.createNumber(TPcmDbParagon.computeNettoFromBrutto(pcmSpecStawkaVat, vatRateValue,
                            posPozycjaFaktury.getFieldBigDecimalValue("TotalBrutto")));
                    cenaPoRabacie = netto.divideStd(ilosc, 4);
                    wartoscNetto = netto;
                }
            }

            // Fallback when no discounted price came out, as with a zero quantity or a zero total:
            // the row's own BasePrice, never the override, is reduced by the discount, rounded to
            // two places and converted to netto.
            if (cenaPoRabacie.isZero()) {
                INumber cenaPoRabacieNetto = TNumbersFactory
                        .createNumber(posPozycjaFaktury.getFieldBigDecimalValue("BasePrice"));
                if (!rabatProc.isZero())
                    cenaPoRabacieNetto = cenaPoRabacieNetto.multiply(TNumbersFactory.ONE.subtract(rabatProc)).round(2);
                cenaPoRabacie = TNumbersFactory
                        .createNumber(TPcmDbParagon.computeNettoFromBrutto(pcmSpecStawkaVat, vatRateValue, cenaPoRabacieNetto.asBigDecimal()));
            }

            // Only returns of product type 1 get a negative value; other return lines keep a
            // positive one.
            if (czyZwrot && typTowaru == 1)
                wartoscNetto = wartoscNetto.negate();

            posPozycjaFaktury2.setRabatProc(rabatProc);
            posPozycjaFaktury2.setCenaPoRab(cenaPoRabacie);
            posPozycjaFaktury2.setWartosc(wartoscNetto);
            posPozycjaFaktury2.setCenaDet(TNumbersFactory.createNumber(
                    TPcmDbParagon.computeNettoFromBrutto(pcmSpecStawkaVat, vatRateValue, posPozycjaFaktury.getFieldBigDecimalValue("BasePrice"))));

            // Netto per line is the unit netto from the map times quantity, rounded to two places,
            // and the tax is computed from that netto.
            if (cenaNettoMap != null) {
                INumber nettoPoz = cenaNettoMap.get(towId).multiply(ilosc).round(2);
                INumber podatekPoz = TPcmDbParagon.computeVatFromNetto(pcmSpecStawkaVat, TNumbersFactory.createNumber(vatRateValue), nettoPoz);
                posPozycjaFaktury2.setNetto(nettoPoz);
                posPozycjaFaktury2.setPodatek(podatekPoz);
            }

            // Receipt linkage comes from one of two structures, and the plain one wins when both
            // are present. The plain one fixes the table prefix to D and may carry ReceiptItemId.
            // The extended one supplies its own prefix and leaves parReceiptItemId at 0.
            if (posPozycjaFaktury.hasField("ReceiptItemRelatedInfo")
                    || posPozycjaFaktury.hasField("ReceiptItemRelatedInfoExt")) {
                UdrStruct posPozycjaFakturyReceiptItemRelatedInfo = null;
                String danePozycjiParagonu;

                String receiptExternalTablePrefix = null;
                String receiptExternalId = null;
                String receiptItemExternalId = null;
                String receiptNr = null;
                String receiptDateStr = null;
                Integer receiptSystemNumber = null;
                Integer receiptPrinterNumber = null;
                Integer parReceiptItemId = 0;

                if (posPozycjaFaktury.hasField("ReceiptItemRelatedInfo")) {
                    posPozycjaFakturyReceiptItemRelatedInfo = posPozycjaFaktury.getFieldStructValue("ReceiptItemRelatedInfo");
                    receiptExternalTablePrefix = "D";
                    if (posPozycjaFakturyReceiptItemRelatedInfo.hasField("ReceiptItemId"))
                        parReceiptItemId = posPozycjaFakturyReceiptItemRelatedInfo.getFieldIntegerValue("ReceiptItemId");
                } else {
                    posPozycjaFakturyReceiptItemRelatedInfo = posPozycjaFaktury.getFieldStructValue("ReceiptItemRelatedInfoExt");
                    receiptExternalTablePrefix = posPozycjaFakturyReceiptItemRelatedInfo.getFieldStringValue("ReceiptExternalTablePrefix");
                }

                receiptExternalId = posPozycjaFakturyReceiptItemRelatedInfo.getFieldStringValue("ReceiptExternalId");
                receiptItemExternalId = posPozycjaFakturyReceiptItemRelatedInfo.getFieldStringValue("ReceiptItemExternalId");
                receiptNr = posPozycjaFakturyReceiptItemRelatedInfo.getFieldStringValue("ReceiptNr");
                receiptDateStr = posPozycjaFakturyReceiptItemRelatedInfo.getFieldStringValue("ReceiptDateStr");
                receiptSystemNumber = posPozycjaFakturyReceiptItemRelatedInfo.getFieldIntegerValue("ReceiptSystemNumber");
                receiptPrinterNumber = posPozycjaFakturyReceiptItemRelatedInfo.getFieldIntegerValue("ReceiptPrinterNumber");

                // Identyfikatory z prefiksem "P" wskazują paragon zapisany w bazie PCM
                try {
                    // Stripping the P from both ids leaves the numeric receipt id, which is used
                    // to load the receipt and take its features as the receipt number. Any
                    // exception here, including a non-numeric id or a failed load, is printed and
                    // ignored, so the line keeps the values set before the failure.
                    if (receiptExternalId.startsWith("P") && receiptItemExternalId.startsWith("P")) {
                        receiptExternalTablePrefix = "P";
                        receiptExternalId = receiptExternalId.substring(1);
                        receiptItemExternalId = receiptItemExternalId.substring(1);
                        Pcm72Paragon paragon = Pcm72Paragon.wczytaj(sqlDbResource, Integer.parseInt(receiptExternalId), false);
                        receiptNr = paragon.getCechyPar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                danePozycjiParagonu = PcmExtDanePozycjiParagonu.createDanePozycjiParagonuStr(receiptExternalTablePrefix,
                        receiptExternalId, receiptItemExternalId, receiptNr, receiptDateStr, receiptSystemNumber, receiptPrinterNumber,
                        parReceiptItemId);

                // The GTU group is copied only for rows that carry receipt linkage.
                if (posPozycjaFaktury.hasNotNullField("GroupGTU"))
                    posPozycjaFakturyExt.grupaGTU = posPozycjaFaktury.getFieldStringValue("GroupGTU");

                posPozycjaFakturyExt.danePozycjiParagonu = danePozycjiParagonu;
                // parReceiptId holds the receipt system number; przeliczPozycje pairs on it
                // together with parReceiptItemId when the copy line has no parDokId.
                posPozycjaFakturyExt.parReceiptId = receiptSystemNumber;
                posPozycjaFakturyExt.parReceiptItemId = parReceiptItemId;

                // Both ids must be non-empty for the document and position link to be set. They
                // are parsed outside the try block, so a non-numeric id ends the whole method with
                // NumberFormatException.
                if (receiptExternalId.length() > 0 && receiptItemExternalId.length() > 0) {
                    posPozycjaFakturyExt.parDokId = Integer.parseInt(receiptExternalId);
                    posPozycjaFakturyExt.parKolejnosc = Integer.parseInt(receiptItemExternalId);
                }
            }

            // Rows without receipt linkage are still added, with every link field left at 0.
            posPozycjaFakturyExt.pozDok = posPozycjaFaktury2;
            posPozycje.add(posPozycjaFakturyExt);
        }
    }

    /**
     * Produces one line per copy line, in copy order. A copy line with parDokId 0 needs a POS line
     * with the same parReceiptId and the same positive parReceiptItemId; any other copy line needs
     * matching parDokId and parKolejnosc. The first POS line that fits is used, and the consumed
     * set is neither read nor written here.
     */
    ArrayList<Pcm72PozDokExt> przeliczPozycje() throws UdrException
    {
        ArrayList<Pcm72PozDokExt> doRet = new ArrayList<>();

        int cnt = 0;

        for (int i = 0; i < kopiaPozycje.size(); i++) {
            Pcm72PozDokExt pozDokExt = new Pcm72PozDokExt();
            Pcm72PozDok pozDok = null;

            Pcm72PozDokExt kopiaPozycjaExt = kopiaPozycje.get(i);
            Pcm72PozDok kopiaPozycja = kopiaPozycjaExt.pozDok;

            for (int j = 0; j < posPozycje.size(); j++) {
                Pcm72PozDokExt posPozycjaExt = posPozycje.get(j);
                if (kopiaPozycjaExt.parDokId == 0) {
                    if (kopiaPozycjaExt.parReceiptId == posPozycjaExt.parReceiptId && kopiaPozycjaExt.parReceiptItemId > 0
                            && kopiaPozycjaExt.parReceiptItemId == posPozycjaExt.parReceiptItemId) {
                        pozDok = posPozycjaExt.pozDok.duplicate();
                        if (posPozycjaExt.danePozycjiParagonu != null)
                            pozDokExt.danePozycjiParagonu = new String(posPozycjaExt.danePozycjiParagonu);
                        if (posPozycjaExt.grupaGTU != null)
                            pozDokExt.grupaGTU = new String(posPozycjaExt.grupaGTU);
                        ++cnt;
                        break;
                    }
                } else {
                    if (kopiaPozycjaExt.parDokId == posPozycjaExt.parDokId && kopiaPozycjaExt.parKolejnosc == posPozycjaExt.parKolejnosc) {
                        pozDok = posPozycjaExt.pozDok.duplicate();
                        if (posPozycjaExt.danePozycjiParagonu != null)
                            pozDokExt.danePozycjiParagonu = new String(posPozycjaExt.danePozycjiParagonu);
                        if (posPozycjaExt.grupaGTU != null)
                            pozDokExt.grupaGTU = new String(posPozycjaExt.grupaGTU);
                        ++cnt;
                        break;
                    }
                }
            }

            // An unpaired copy line is carried over unchanged, so on this path the output length
            // equals the copy length.
            if (pozDok == null) {
                pozDok = kopiaPozycja.duplicate();
                if (kopiaPozycjaExt.danePozycjiParagonu != null)
                    pozDokExt.danePozycjiParagonu = new String(kopiaPozycjaExt.danePozycjiParagonu);
                if (kopiaPozycjaExt.grupaGTU != null)
                    pozDokExt.grupaGTU = new String(kopiaPozycjaExt.grupaGTU);
            }

            // Prices and discount always come from the copy line, while quantity comes from the
            // paired POS line. Value uses the plus quantity only, so 3 units at 12.5 give 37.5.
            pozDok.setCenaPrzedRab(kopiaPozycja.getCenaPrzedRab());
            pozDok.setCenaPoRab(kopiaPozycja.getCenaPoRab());
            pozDok.setRabatProc(kopiaPozycja.getRabatProc());
            pozDok.setWartosc(pozDok.getIloscPlus().multiply(pozDok.getCenaPoRab()).round(4));
            // Numbering is reset to the copy position and the document id is set to 0.
            pozDok.setKolejnosc(i + 1);
            pozDok.setNrPozycji(i + 1);
            pozDok.setDokId(0);
            pozDokExt.pozDok = pozDok;

            doRet.add(pozDokExt);
        }

        // Nie wszystkie pozycje POS udało się powiązać - dopasowanie po towarze
        if (cnt != posPozycje.size()) {
            // cnt counts copy lines that found a partner, so a POS line paired with two copy lines
            // counts twice; whenever the count differs from the POS size, the whole result above
            // is discarded.
            doRet = starePrzeliczPozycje();
        }

        return doRet;
    }

    /**
     * Product-based pairing. For each copy line it counts the unconsumed POS lines of the same
     * product. With none, the copy line is kept. With one, that line is taken directly if the
     * product also appears only once on the copy, and every other case goes to znajdzKorekte. Copy
     * lines left without a partner are dropped, so the result may be shorter than the copy list.
     */
    private ArrayList<Pcm72PozDokExt> starePrzeliczPozycje() throws UdrException
    {
        ArrayList<Pcm72PozDokExt> doRet = new ArrayList<>();

        for (int i = 0; i < kopiaPozycje.size(); i++) {
            boolean zwiekszLicznikWykorzystanych = true;
            Pcm72PozDokExt pozDokExt = new Pcm72PozDokExt();
            Pcm72PozDok pozDok = null;
            Pcm72PozDok kopiaPozycja = kopiaPozycje.get(i).pozDok;
            int towId = kopiaPozycja.getTowId();
            int cntKorekta = ileRazyTowarNaKorekcieBezUwzglednionych(towId);

            // Keeping the copy line consumes nothing, so no POS line is marked.
            if (cntKorekta == 0) {
                pozDok = kopiaPozycja.duplicate();
                if (kopiaPozycje.get(i).danePozycjiParagonu != null)
                    pozDokExt.danePozycjiParagonu = new String(kopiaPozycje.get(i).danePozycjiParagonu);
                if (kopiaPozycje.get(i).grupaGTU != null)
                    pozDokExt.grupaGTU = new String(kopiaPozycje.get(i).grupaGTU);
                zwiekszLicznikWykorzystanych = false;
            } else if (cntKorekta == 1) {
                int ileTowarNaKopiiKorekty = ileRazyTowarNaKopii(towId);
                if (ileTowarNaKopiiKorekty == 1) {
                    // cntKorekta is 1, so exactly one unconsumed POS line has this product and the
                    // loop lands on it.
                    for (Pcm72PozDokExt ppozDokExt : posPozycje) {
                        if (ppozDokExt.pozDok.getTowId() == towId && !uwzgledniony(ppozDokExt.pozDok.getKolejnosc())) {
                            pozDok = ppozDokExt.pozDok.duplicate();
                            if (ppozDokExt.danePozycjiParagonu != null)
                                pozDokExt.danePozycjiParagonu = new String(ppozDokExt.danePozycjiParagonu);
                            if (ppozDokExt.grupaGTU != null)
                                pozDokExt.grupaGTU = new String(ppozDokExt.grupaGTU);
                        }
                    }
                } else {
                    Pcm72PozDokExt pozDokExt2 = znajdzKorekte(kopiaPozycja);
                    if (pozDokExt2 != null) {
                        pozDok = pozDokExt2.pozDok.duplicate();
                        if (pozDokExt2.danePozycjiParagonu != null)
                            pozDokExt.danePozycjiParagonu = new String(pozDokExt2.danePozycjiParagonu);
                        if (pozDokExt2.grupaGTU != null)
                            pozDokExt.grupaGTU = new String(pozDokExt2.grupaGTU);
                    } else
                        pozDok = null;
                }
            } else {
                Pcm72PozDokExt pozDokExt2 = znajdzKorekte(kopiaPozycja);
                if (pozDokExt2 != null) {
                    pozDok = pozDokExt2.pozDok.duplicate();
                    if (pozDokExt2.danePozycjiParagonu != null)
                        pozDokExt.danePozycjiParagonu = new String(pozDokExt2.danePozycjiParagonu);
                    if (pozDokExt2.grupaGTU != null)
                        pozDokExt.grupaGTU = new String(pozDokExt2.grupaGTU);
                } else
                    pozDok = null;
            }

            // The POS ordinal is marked before setKolejnosc overwrites it, because afterwards the
            // line carries the copy position instead. Marked lines drop out of later counts and
            // out of the multi-candidate choice in znajdzKorekte.
            if (pozDok != null) {
                if (zwiekszLicznikWykorzystanych)
                    ustawUwzgledniony(pozDok.getKolejnosc());
                pozDok.setCenaPrzedRab(kopiaPozycja.getCenaPrzedRab());
                pozDok.setCenaPoRab(kopiaPozycja.getCenaPoRab());
                pozDok.setRabatProc(kopiaPozycja.getRabatProc());
                pozDok.setWartosc(pozDok.getIloscPlus().multiply(pozDok.getCenaPoRab()).round(4));
                pozDok.setKolejnosc(i + 1);
                pozDok.setNrPozycji(i + 1);
                pozDok.setDokId(0);
                pozDokExt.pozDok = pozDok;
                doRet.add(pozDokExt);
            }
        }

        return doRet;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    void setKopiaPozycje(List<Pcm72PozDokExt> kopiaPozycje)
    {
        this.kopiaPozycje = kopiaPozycje;
    }

    void setZwrotPozycje(List<Pcm72PozDokExt> zwrotPozycje)
    {
        this.zwrotPozycje = zwrotPozycje;
    }

    /**
     * Counts every copy line of the product; consumed marks play no part here.
     */
    private int ileRazyTowarNaKopii(int towId)
    {
        int cnt = 0;
        for (Pcm72PozDokExt pozExt : kopiaPozycje) {
            if (pozExt.pozDok.getTowId() == towId)
                cnt = cnt + 1;
        }
        return cnt;
    }

    /**
     * Counts the POS lines of the product whose ordinal is not yet in the consumed set.
     */
    private int ileRazyTowarNaKorekcieBezUwzglednionych(int towId)
    {
        int cnt = 0;
        for (Pcm72PozDokExt pozExt : posPozycje) {
            if (pozExt.pozDok.getTowId() == towId && !uwzgledniony(pozExt.pozDok.getKolejnosc())) {
                cnt = cnt + 1;
            }
        }
        return cnt;
    }

    /**
     * Keeps the input order and returns an empty list when nothing matches.
     */
    private List<Pcm72PozDokExt> pozycjeDlaTowaruExt(int towId, List<Pcm72PozDokExt> pozycjeDoFiltracji)
    {
        List<Pcm72PozDokExt> doRet = new ArrayList<>();
        for (Pcm72PozDokExt pozDok : pozycjeDoFiltracji) {
            if (pozDok.pozDok.getTowId() == towId)
                doRet.add(pozDok);
        }
        return doRet;
    }

    private void ustawUwzgledniony(int nrPozycji)
    {
        uwzglednionePozycjeKorekty.add(Integer.valueOf(nrPozycji));
    }

    private boolean uwzgledniony(int nrPozycji)
    {
        return uwzglednionePozycjeKorekty.contains(Integer.valueOf(nrPozycji));
    }

    /**
     * Picks the POS line for a copy line when matching by product alone is ambiguous. Both the POS
     * list and the return list must contain the product, else UdrException is thrown. A single POS
     * candidate is returned at once, even if already consumed. Otherwise a POS line qualifies when
     * its quantity plus that of some return line equals the copy quantity at four decimals: POS 3
     * and return 2 fit a copy quantity of 5.
     */
    private Pcm72PozDokExt znajdzKorekte(Pcm72PozDok pozDok) throws UdrException
    {
        List<Pcm72PozDokExt> posFilt = pozycjeDlaTowaruExt(pozDok.getTowId(), posPozycje);
        List<Pcm72PozDokExt> zwrotFilt = pozycjeDlaTowaruExt(pozDok.getTowId(), zwrotPozycje);

        if (posFilt.size() != 0 && zwrotFilt.size() != 0) {
            if (posFilt.size() == 1)
                return posFilt.get(0);

            // Holds one entry per fitting pair, so a POS line that fits two return lines appears
            // twice. Entries share the POS line's pozDok object, and callers duplicate it before
            // changing it.
            ArrayList<Pcm72PozDokExt> doRet = new ArrayList<Pcm72PozDokExt>();
            for (Pcm72PozDokExt pozPozDok : posFilt) {
                for (Pcm72PozDokExt pozZwrotDok : zwrotFilt) {
                    INumber i1 = pozPozDok.pozDok.ilosc();
                    INumber i2 = pozZwrotDok.pozDok.ilosc();
                    INumber i3 = pozDok.ilosc();

                    if (i1.add(i2).round(4).compareTo(i3.round(4)) == 0) {
                        Pcm72PozDokExt pozDokExtTmp = new Pcm72PozDokExt();
                        pozDokExtTmp.pozDok = pozPozDok.pozDok;
                        pozDokExtTmp.danePozycjiParagonu = pozPozDok.danePozycjiParagonu;
                        pozDokExtTmp.grupaGTU = pozPozDok.grupaGTU;
                        doRet.add(pozDokExtTmp);
                    }
                }
            }

            // No fit is logged, and null lets the caller drop the copy line. Several fits go to
            // the first one not yet consumed, and an exception follows only when every fit is
            // consumed.
            if (doRet.size() == 0) {
                System.out.println(
                        String.format("Pozycje faktury korygującej. Brak powiązania po ilości. "
                                + "Towar towid = %d, kolejność = %d.", pozDok.getTowId(), pozDok.getKolejnosc()));
                return null;
            } else if (doRet.size() == 1)
                return doRet.get(0);
            else {
                for (Pcm72PozDokExt pozDokExtTmp : doRet) {
                    if (!uwzglednionePozycjeKorekty.contains(pozDokExtTmp.pozDok.getKolejnosc()))
                        return pozDokExtTmp;
                }
                throw new UdrException(String.format("Pozycje faktury korygującej. Nie udało się powiązać po ilości. "
                        + "Towar towid = %d, kolejność = %d.", pozDok.getTowId(), pozDok.getKolejnosc()));
            }

        } else
            throw new UdrException(String.format("Pozycje faktury korygującej. Ilość pozycji korekty i zwrotów dla towaru towid = %d "
                    + "jest równa 0.", pozDok.getTowId()));
    }

    /**
     * A POS or copy line plus its receipt linkage, where zero in the par fields means no link.
     * parDokId and parKolejnosc come from the receipt and item ids; parReceiptId and
     * parReceiptItemId come from the receipt system number and item id.
     */
    static class Pcm72PozDokExt
    {
        Pcm72PozDok pozDok = null;
        String danePozycjiParagonu = null;
        String grupaGTU = null;
        int parDokId = 0;
        int parKolejnosc = 0;
        int parReceiptId = 0;
        int parReceiptItemId = 0;

        public Pcm72PozDokExt()
        {
        }

        public Pcm72PozDokExt(Pcm72PozDok pozDok)
        {
            this.pozDok = pozDok;
        }

    }
}
