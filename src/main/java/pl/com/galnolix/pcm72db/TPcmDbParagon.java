/*
 * Derives the PCM rate kind from a register item's tax-free flag and percent rate, then computes
 * net from gross and tax from net. Both calculations apply only to the ordinary kind; other kinds
 * return the gross unchanged or zero tax.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Stawki VAT pozycji kasy zapisywanych w PCM: rodzaj stawki oraz netto i podatek z kwot. Stawka
 * kasy (VatRateValue) jest w procentach; ujemną dostaje od PCM pozycja z zerem technicznym
 * (Stawka -3, zob. TPCMOdczytajDokument.pozDokToUdr).
 */
public class TPcmDbParagon {

    /** Rodzaj stawki PCM: zwolniona (Stawka -1), zero techniczne (Stawka -3), zwykła (w setnych procenta). */
    public enum TPcmSpecStawkaVat {
        ssvTaxFree,
        ssvZeroTechniczne,
        ssvZwykla
    }

    /** Zwolniona, gdy taxFree; zero techniczne, gdy stawka jest ujemna; inaczej zwykła. */
    public static TPcmSpecStawkaVat getVatType(boolean taxFree, BigDecimal vatRateValue) {
        if (taxFree) {
            return TPcmSpecStawkaVat.ssvTaxFree;
        }
        // A zero rate counts as ordinary; only a strictly negative value selects
        // ssvZeroTechniczne.
        return vatRateValue.signum() < 0 ? TPcmSpecStawkaVat.ssvZeroTechniczne : TPcmSpecStawkaVat.ssvZwykla;
    }

    /** Netto z brutto: brutto * 100 / (100 + stawka), do 4 miejsc; bez podatku netto równe brutto. */
    public static BigDecimal computeNettoFromBrutto(TPcmSpecStawkaVat typ, BigDecimal vatRateValue, BigDecimal brutto) {
        if (typ != TPcmSpecStawkaVat.ssvZwykla) {
            return brutto;
        }
        // Example: gross 123.00 at rate 23 gives 12300 / 123 = 100.0000.
        return TNumbersFactory.createNumber(brutto).multiply(TNumbersFactory.HUNDRED)
                .divideStd(TNumbersFactory.HUNDRED.add(TNumbersFactory.createNumber(vatRateValue)), 4).asBigDecimal();
    }

    /** Podatek od netto: netto * stawka / 100, do 2 miejsc; bez podatku zero. */
    public static INumber computeVatFromNetto(TPcmSpecStawkaVat typ, INumber vatRateValue, INumber netto) {
        if (typ != TPcmSpecStawkaVat.ssvZwykla) {
            return TNumbersFactory.ZERO;
        }
        // Example: net 100 at rate 23 gives 2300 / 100 = 23.00.
        return netto.multiply(vatRateValue).divideStd(TNumbersFactory.HUNDRED, 2);
    }
}
