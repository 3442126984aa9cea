/*
 * Reads one stored document with its customer link, header texts and item rows, and turns them
 * into a nested UDR structure of header fields, two description tables and a DocItems table.
 * odczytajDokument drives the read: it sends each header text through
 * convertZnaczeniePcmToPcPos7Znaczenie and each item through pozDokToUdr, then adds that item's
 * texts to the built struct. The shared resource is released at the end, on success or failure,
 * but only when the caller asks for it.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCMOdczytajDokument {

    /**
     * Each database read passes false as its last argument, and the finally block releases res
     * only when aCloseResourceAfterExecute is true, so a caller passing false keeps ownership of
     * the resource. Nothing is returned on failure: any Throwable is printed and rethrown as an
     * Exception carrying the original message and cause.
     */
    public static TBasicUdrStruct odczytajDokument(ISqlDbResource res, int aDokId, boolean aCloseResourceAfterExecute) throws Exception {
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            Pcm72Dok dok = Pcm72Dok.selectDok(aDokId, res, false);
            Pcm72DokKontr kontr = Pcm72DokKontr.wczytaj(res, aDokId, false);

            UdrClosableIterator iter = Pcm72TekstDok.wczytajTeksty(res, dok.getDokid(), false);
            // Rows built from converted text meanings go here and end up under "Descriptions".
            TBaseUdrTable descriptionsPos7Table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            // Receives one row per meaning-28 text, each with a null docId, type 22 and the text
            // under DocNr, and ends up under "DocumentTable".
            TBaseUdrTable descriptionsPCMTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            int zn;
            // opis dokumentu - zapamietywany jest ostatni tekst o znaczeniu 17
            String Description = "";
            // Meaning 28 goes to the document table, meaning 17 to Description, and any other
            // meaning goes through the conversion table, where a result of -1 makes continue skip
            // the text entirely.
            while (iter.next()) {
                Pcm72TekstDok tekstDok = new Pcm72TekstDok(iter.getCurrentValue());
                zn = tekstDok.getZnaczenie();
                if (zn == 28) {
                    TBasicUdrStruct descriptionsTablePCMRow = new TBasicUdrStruct();
                    descriptionsTablePCMRow.addIdentifierValue("docId", null);
                    descriptionsTablePCMRow.addIntegerValue("type", 22);
                    descriptionsTablePCMRow.addStringValue("DocNr", tekstDok.getTekst());
                    descriptionsPCMTable.addElement(descriptionsTablePCMRow);
                } else if (zn == 17) {
                    Description = tekstDok.getTekst();
                } else {
                    int typeFromSource = convertZnaczeniePcmToPcPos7Znaczenie(zn);
                    if (typeFromSource == -1) {
                        continue;
                    }
                    TBasicUdrStruct typyOpisowPos7Row = new TBasicUdrStruct();
                    typyOpisowPos7Row.addIntegerValue("type", typeFromSource);
                    typyOpisowPos7Row.addStringValue("Description", tekstDok.getTekst());
                    descriptionsPos7Table.addElement(typyOpisowPos7Row);
                }
            }
            // The iterator is closed after the loop and before the other reads on the same
            // resource.
            iter.close();
            // Only document type 49 gets an extra Descriptions row of type 137 holding opcja4 as
            // text; for example, opcja4 = 1 gives Description "1". The same value is also exported
            // as an integer under RezerwacjaStanuMag.
            if (dok.getTypDok() == 49) {
                TBasicUdrStruct descriptionsTablePCMRow = new TBasicUdrStruct();
                descriptionsTablePCMRow.addIntegerValue("type", 137);
                descriptionsTablePCMRow.addStringValue("Description", String.valueOf(dok.getOpcja4()));
                descriptionsPos7Table.addElement(descriptionsTablePCMRow);
            }

            result.addStringValue("Description", Description);
            result.addTableValue("Descriptions", descriptionsPos7Table);
            result.addTableValue("DocumentTable", descriptionsPCMTable);

            // The source id is exported as a decimal string, so aDokId 1234 gives ExternalId
            // "1234".
            result.addStringValue("ExternalId", Integer.toString(aDokId));
            result.addBooleanValue("IsExternal", true);

            result.addStringValue("CustomerExtId", Integer.toString(kontr.getKontrId()));

            result.addStringValue("DocNumber", dok.getNrDok());

            // DocId is left as a null identifier, while the source ids go into the *ExtId and
            // ExternalId fields.
            result.addIdentifierValue("DocId", null);
            result.addDateValue("IssueDateTime", dok.getData().getTime());
            result.addDateValue("DeliveryDateTime", dok.getDataDod().getTime());
            result.addIntegerValue("Status", dok.getOpcja1());

            result.addIntegerValue("RezerwacjaStanuMag", dok.getOpcja4());

            // documentType is fixed at 35, so the following branch always runs. ExtType is 0 only
            // when opcja2 equals 1; for example, opcja2 = 3 gives 1.
            Integer documentType = 35;
            result.addIntegerValue("documentType", documentType);
            if (documentType == 35) {
                int extType = 1;
                if (dok.getOpcja2() == 1)
                    extType = 0;

                result.addIntegerValue("ExtType", extType);
            }

            // Items are read by aDokId, and each is built by pozDokToUdr with dok as the parent,
            // which supplies the gross-price flags.
            ArrayList<Pcm72PozDok> pozycjeDokumentu = Pcm72PozDok.readAllDocumentPositions(aDokId, res, false);

            TBaseUdrTable resultTabPos = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (Pcm72PozDok posToUdr : pozycjeDokumentu) {
                TBasicUdrStruct posItem = pozDokToUdr(posToUdr, dok);

                // Texts are matched to an item by document id and order number (kolejnosc). Only
                // meanings 1, 0 and 13 are copied. This read passes false, like the reads above.
                for (Pcm72TekstPoz tekstPoz : Pcm72TekstPoz.readByDokIdAndKolejnosc(aDokId, posToUdr.getKolejnosc(), res, false)) {
                    // A text whose meaning is anything other than 1, 0 or 13 changes nothing on
                    // the item.
                    zn = tekstPoz.getZnaczenie();
                    switch (zn) {
                        case 1:
                            posItem.addStringValue("Barcode", tekstPoz.getTekst());
                            break;
                        case 0:
                            posItem.addStringValue("Comment1", tekstPoz.getTekst());
                            break;
                        case 13:
                            posItem.addStringValue("Comment2", tekstPoz.getTekst());
                            break;
                        default: //dla pozostalych wartosci znaczen nie robimy nic
                            break;
                    }
                }
                // The item is appended only after all its texts have been applied, in the order
                // the position list returned them.
                resultTabPos.addElement(posItem);
            }
            result.addTableValue("DocItems", resultTabPos);

        } catch (Throwable th) {
            // Catching Throwable means Errors also reach the caller, as a checked Exception.
            th.printStackTrace();
            throw new Exception(th.getMessage(), th);

        } finally {
            if (aCloseResourceAfterExecute) {
                res.release();
            }
        }
        return result;
    }

    /**
     * A fixed lookup from a source text meaning to a target description type, for example 71 to
     * 101, 80 to 110, 88 to 59 and 93 to 60. Any meaning not listed returns -1, which
     * odczytajDokument treats as "skip this text".
     */
    public static int convertZnaczeniePcmToPcPos7Znaczenie(int pcmZnaczenie) {
        int result = -1;
        switch (pcmZnaczenie) {
            case 71:
                result = 101;
                break;
            case 72:
                result = 102;
                break;
            case 73:
                result = 103;
                break;
            case 74:
                result = 104;
                break;
            case 75:
                result = 105;
                break;
            case 76:
                result = 106;
                break;
            case 77:
                result = 107;
                break;
            case 78:
                result = 108;
                break;
            case 79:
                result = 109;
                break;
            case 80:
                result = 110;
                break;
            case 88:
                result = 59;
                break;
            case 89:
                result = 61;
                break;
            case 90:
                result = 62;
                break;
            case 91:
                result = 63;
                break;
            case 92:
                result = 64;
                break;
            case 93:
                result = 60;
                break;
            case 94:
                result = 95;
                break;
            case 95:
                result = 96;
                break;
            case 145:
                result = 67;
                break;
            case 146:
                result = 68;
                break;
            case 147:
                result = 65;
                break;
            case 148:
                result = 66;
                break;
            case 149:
                result = 69;
                break;
            case 150:
                result = 70;
                break;
            case 151:
                result = 71;
                break;
            case 152:
                result = 72;
                break;
            case 153:
                result = 73;
                break;
            case 154:
                result = 74;
                break;
            case 157:
                result = 75;
                break;
            case 158:
                result = 77;
                break;
            case 159:
                result = 78;
                break;
            case 160:
                result = 79;
                break;
            case 161:
                result = 80;
                break;
            case 162:
                result = 76;
                break;
            case 163:
                result = 97;
                break;
            case 164:
                result = 98;
                break;
            case 165:
                result = 83;
                break;
            case 166:
                result = 84;
                break;
            case 167:
                result = 81;
                break;
            case 168:
                result = 82;
                break;
            case 169:
                result = 85;
                break;
            case 170:
                result = 86;
                break;
            case 171:
                result = 87;
                break;
            case 172:
                result = 88;
                break;
            case 173:
                result = 89;
                break;
            case 174:
                result = 90;
                break;
            default: //dla pozostalych wartosci znaczen nie robimy nic
                break;
        }
        return result;
    }

    /**
     * Builds one item struct. ExternalId and ExternalPossition both come from kolejnosc, while
     * Ordinal comes from nrPozycji. The two brutto flags are true only when the parent's setting
     * equals exactly 1.
     */
    public static TBasicUdrStruct pozDokToUdr(Pcm72PozDok dto, Pcm72Dok parent) throws Exception {
        TBasicUdrStruct result;
        result = new TBasicUdrStruct();
        result.addStringValue("ProductExtId", Integer.toString(dto.getTowId()));
        result.addStringValue("ExternalId", Integer.toString(dto.getKolejnosc()));
        result.addStringValue("ExternalPossition", Integer.toString(dto.getKolejnosc()));
        result.addIntegerValue("IsActive", 1);
        result.addBooleanValue("IsSourcePurchaseValueBrutto", parent.getCenyZakBrutto() == 1);
        result.addBooleanValue("IsSourceRetailValueBrutto", parent.getCenySpBrutto() == 1);
        result.addIntegerValue("Ordinal", dto.getNrPozycji());
        result.addBigDecimalValue("Quantity", dto.getIloscPlus().asBigDecimal());
        // A stawka of -1 marks the item tax-free with a rate of zero. Otherwise the rate is stawka
        // with two implied decimals, so 2300 becomes 23.00.
        if (dto.getStawka() == -1) {
            result.addIntegerValue("VatRateTaxFree", 1);
            result.addBigDecimalValue("VatRateValue", BigDecimal.ZERO);
        } else {
            result.addIntegerValue("VatRateTaxFree", 0);
            result.addBigDecimalValue("VatRateValue", BigDecimal.valueOf(dto.getStawka(), 2));
        }

        // The three gross amounts come from TPCMObliczPodatek.nettoDoBrutto using the item's
        // stawka. The unit prices are rounded to 2 decimals, but totalBrutto is not rounded.
        INumber priceBrutto = TPCMObliczPodatek.nettoDoBrutto(TNumbersFactory.createNumber(dto.getStawka()), dto.getCenaDomyslna()).round(2);

        INumber iw = TPCMObliczPodatek.nettoDoBrutto(TNumbersFactory.createNumber(dto.getStawka()), dto.getCenaPoRab()).round(2);
        INumber totalBrutto = TPCMObliczPodatek.nettoDoBrutto(TNumbersFactory.createNumber(dto.getStawka()), dto.getWartosc());

        // The raw stawka is exported as text, so 2300 gives "2300" and a tax-free item gives "-1".
        result.addStringValue("VatRateExtId", Integer.toString(dto.getStawka()));
        result.addBigDecimalValue("BasePrice", priceBrutto.asBigDecimal());
        result.addBigDecimalValue("Price", iw.asBigDecimal());
        result.addBigDecimalValue("TotalBrutto", totalBrutto.asBigDecimal());
        // Discount, storno and calc type are fixed at zero. OriginalDeliveryQuantity is zero, and
        // CorrectedDeliveryQuantity repeats Quantity (iloscPlus).
        result.addBigDecimalValue("DiscountValue", BigDecimal.ZERO);
        result.addIntegerValue("DiscountType", 0);
        result.addIntegerValue("Storno", 0);

        result.addBigDecimalValue("OriginalDeliveryQuantity", TNumbersFactory.ZERO.asBigDecimal());
        result.addBigDecimalValue("CorrectedDeliveryQuantity", dto.getIloscPlus().asBigDecimal());
        result.addIntegerValue("CalcType", 0);

        // RetailPriceBrutto and RetailPriceNetto are both taken from the default price.
        result.addBigDecimalValue("RetailPriceBrutto", priceBrutto.asBigDecimal());
        // The brutto value is the rounded gross default price, while the netto value is the
        // default price exactly as stored.
        result.addBigDecimalValue("RetailPriceNetto", dto.getCenaDomyslna().asBigDecimal());

        // Purchase prices are not carried over and are always exported as zero.
        result.addBigDecimalValue("PurchasePriceBrutto", TNumbersFactory.ZERO.asBigDecimal());
        result.addBigDecimalValue("PurchasePriceNetto", TNumbersFactory.ZERO.asBigDecimal());
        return result;
    }

}
