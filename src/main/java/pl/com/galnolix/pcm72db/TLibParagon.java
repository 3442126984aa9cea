/*
 * Copies a register receipt held in UDR records into a Pcm72ParagonWrite. getCurrencyInfo spreads
 * payment records over the receipt's payment-form amounts and currency list and returns their
 * total. getProductInfo turns item records into Pcm72PozPar items, taking each gross value from
 * the PcmValueDiscount after selecting that item on it. getCustomerCardNumber takes the card
 * number from the receipt or its description.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.pcm72dataexchange.PcmValueDiscount;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Przenosi dane paragonu kasy Premium (rekordy UDR) do paragonu PCM (Pcm72ParagonWrite).
 */
public class TLibParagon {

    /** Pole paragonu dla typu formy płatności kasy (0 gotówka, 1 kredyt, 2 karta, 3 czek, 4 bon, 5 przelew, 6 inna). */
    private static final String[] POLA_PLATNOSCI = {"Gotowka", "InneFPlat", "DodFPlat", "Czek", "Bony", "Przelew", "InneFPlat"};

    /**
     * Płatności (CurrencyInfo: PaymentFormType, Value, opcjonalnie CurrencyId, ExchangeRate,
     * ValueInCurrency) dodane do kwot form płatności paragonu; płatność z CurrencyId idzie do Waluty
     * i listy walut. Zwraca sumę Value.
     */
    public static INumber getCurrencyInfo(UdrTable info, Pcm72ParagonWrite paragon) throws UdrException {
        INumber suma = TNumbersFactory.ZERO;
        for (int i = 0; i < info.getCount(); i++) {
            UdrStruct p = (UdrStruct) info.getValue(i);
            INumber wartosc = TNumbersFactory.createNumber(p.getFieldBigDecimalValue("Value"));
            // A payment with a currency adds to Waluty instead of a payment-form field and is also
            // recorded with its rate and foreign amount.
            if (p.hasNotNullField("CurrencyId")) {
                paragon.addDecimal("Waluty", wartosc);
                paragon.addCurrency(p.getFieldIntegerValue("CurrencyId"), TNumbersFactory.createNumber(p.getFieldBigDecimalValue("ExchangeRate")),
                        TNumbersFactory.createNumber(p.getFieldBigDecimalValue("ValueInCurrency")), wartosc);
            } else {
                int typ = p.hasNotNullField("PaymentFormType") ? p.getFieldIntegerValue("PaymentFormType") : 6;
                // Example: type 2 adds to DodFPlat, while type 9 falls back to index 6 and adds to
                // InneFPlat.
                paragon.addDecimal(POLA_PLATNOSCI[typ >= 0 && typ < POLA_PLATNOSCI.length ? typ : 6], wartosc);
            }
            // Every payment counts toward the returned total, whether it has a currency or not.
            suma = suma.add(wartosc);
        }
        return suma;
    }

    /** Numer karty klienta (CustomerCardNumber paragonu albo jego DocumentDescription); pusty, gdy brak. */
    public static String getCustomerCardNumber(UdrStruct paragon) throws UdrException {
        UdrStruct src = paragon;
        // The description is consulted only when the receipt has no card number of its own; with
        // neither field the result is an empty string.
        if (!paragon.hasNotNullField("CustomerCardNumber") && paragon.hasNotNullField("DocumentDescription")) {
            src = paragon.getFieldStructValue("DocumentDescription");
        }
        return src.hasNotNullField("CustomerCardNumber") ? src.getFieldStringValue("CustomerCardNumber").trim() : "";
    }

    /**
     * Pozycje (DocItems: ProductExtId, Quantity, BasePrice, TotalBrutto, VatRateValue, VatRateTaxFree,
     * IsReturn, ItemId) jako pozycje paragonu: wartość po rabacie kwotowym paragonu, zwrot z ujemną
     * ilością i wartością, Rabat = Cena × Ilosc − Wartosc, Stawka w setnych procenta (-1 zwolniona).
     */
    public static void getProductInfo(UdrTable items, Pcm72ParagonWrite paragon, PcmValueDiscount discount) throws UdrException {
        for (int i = 0; i < items.getCount(); i++) {
            UdrStruct it = (UdrStruct) items.getValue(i);
            // Item i is selected on the discount object before getTotalBrutto receives this item's
            // rate, quantity and gross total.
            discount.setItemKey(i);
            boolean taxFree = Boolean.TRUE.equals(it.getFieldBooleanValue("VatRateTaxFree"));
            IVatRate vr = TRetailVatRateFactory.createVatRate();
            try {
                // A tax-free item gets no numeric rate; an invalid rate is rethrown as
                // UdrException, keeping the cause.
                if (!taxFree) vr.setNumericValue(TNumbersFactory.createNumber(it.getFieldBigDecimalValue("VatRateValue")));
            } catch (VatRateInvalidParameterException e) {
                throw new UdrException(e.getMessage(), e);
            }
            vr.setTaxFree(taxFree);
            INumber ilosc = TNumbersFactory.createNumber(it.getFieldBigDecimalValue("Quantity"));
            INumber cena = TNumbersFactory.createNumber(it.getFieldBigDecimalValue("BasePrice"));
            INumber wartosc = discount.getTotalBrutto(vr, ilosc, TNumbersFactory.createNumber(it.getFieldBigDecimalValue("TotalBrutto")));
            // The sign is flipped after the discount, so a return of 3 units worth 27 becomes -3
            // and -27.
            if (Boolean.TRUE.equals(it.getFieldBooleanValue("IsReturn"))) {
                ilosc = ilosc.negate();
                wartosc = wartosc.negate();
            }
            Pcm72PozPar poz = new Pcm72PozPar();
            // ProductExtId must be decimal integer text; surrounding spaces are trimmed, and
            // anything else throws NumberFormatException.
            poz.setTowId(Integer.valueOf(it.getFieldStringValue("ProductExtId").trim()));
            // The percent rate is stored in hundredths, so 23 becomes 2300.
            poz.setStawka(taxFree ? -1 : vr.getNumericValue().multiply(TNumbersFactory.HUNDRED).asInteger());
            poz.setIlosc(ilosc);
            poz.setCena(cena);
            poz.setWartosc(wartosc);
            // Example: price 10, quantity 3 and value 27 give Rabat 3.00; as a return, 10 × -3 −
            // (-27) gives -3.00.
            poz.setRabat(cena.multiply(ilosc).subtract(wartosc).round(2));
            // Without ItemId the one-based position is used, so the first item gets 1.
            poz.setReceiptItemId(it.hasNotNullField("ItemId") ? it.getFieldIntegerValue("ItemId") : i + 1);
            paragon.addItem(poz);
        }
    }
}
