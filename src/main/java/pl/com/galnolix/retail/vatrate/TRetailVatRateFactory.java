/*
 * Builds VAT rates from VatRate records and turns them back into records. It also builds editors
 * that collect changes on a copy of a rate, and tables that sum amounts per rate. TVatRate holds
 * one rate and does the netto, brutto and VAT arithmetic that the values table uses.
 * TVatRateEditor makes a duplicate with the id, applies the setters to that duplicate, and writes
 * back to the original rate only in acceptChanges. TVatRateValuesTab groups the amounts it is
 * given by rate ordering. For each group it derives netto and VAT rounded to two places, and the
 * totals add up those rounded figures.
 */
package pl.com.galnolix.retail.vatrate;

import java.util.ArrayList;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Tworzy stawki VAT (rekord VatRate: VatRateId, Name, Value, IsTaxFree, IsDeleted, IsReadOnly,
 * ExternalId), ich edytory i tabele sum w stawkach.
 */
public class TRetailVatRateFactory {

    /**
     * Number of decimal places kept by the divisions in the rate conversions, before the values
     * table rounds results to 2 places.
     */
    private static final int SCALE = 10;

    /**
     * Defaults match createVatRate(): a null identifier, an empty name, a zero value, all flags
     * false and no external id.
     */
    private static class TVatRate implements IVatRate {
        UdrIdentifier id = UdrFactory.createNullIdentifier();
        String name = "";
        INumber value = TNumbersFactory.ZERO;
        boolean taxFree = false;
        boolean deleted = false;
        boolean readOnly = false;
        String externalId = null;

        public UdrIdentifier getId() { return id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public INumber getNumericValue() { return value; }
        public boolean isTaxFree() { return taxFree; }
        public void setTaxFree(boolean taxFree) { this.taxFree = taxFree; }
        public String getExternalId() { return externalId; }
        public void setExternalId(String externalId) { this.externalId = externalId; }
        public boolean isDeleted() { return deleted; }
        public boolean isReadOnly() { return readOnly; }

        public void setNumericValue(INumber v) throws VatRateInvalidParameterException {
            // Accepts values from 0 up to but not including 100, so 100 itself is rejected. The
            // null check runs before compareTo is called.
            if (v == null || v.compareTo(TNumbersFactory.ZERO) < 0 || v.compareTo(TNumbersFactory.HUNDRED) >= 0)
                throw new VatRateInvalidParameterException("Niepoprawna wartość stawki VAT: " + v);
            value = v;
        }

        public IVatRate duplicate(boolean withId) {
            TVatRate r = new TVatRate();
            // Without withId the copy gets a null identifier; the values table stores copies made
            // this way. The value object is assigned by reference, not rebuilt.
            r.id = withId ? id.duplicateUdr() : UdrFactory.createNullIdentifier();
            r.name = name;
            r.value = value;
            r.taxFree = taxFree;
            r.deleted = deleted;
            r.readOnly = readOnly;
            r.externalId = externalId;
            return r;
        }

        public UdrStruct asUdr() {
            TBasicUdrStruct s = new TBasicUdrStruct();
            s.addIdentifierValue("VatRateId", id.duplicateUdr());
            s.addStringValue("Name", name);
            s.addBigDecimalValue("Value", value.asBigDecimal());
            s.addBooleanValue("IsTaxFree", taxFree);
            s.addBooleanValue("IsDeleted", deleted);
            s.addBooleanValue("IsReadOnly", readOnly);
            // ExternalId is written only when it is set, and createVatRate(udr) reads it only when
            // the field is not null, so a missing id stays null across a round trip.
            if (externalId != null)
                s.addStringValue("ExternalId", externalId);
            return s;
        }

        private INumber rate() {
            // A tax-free rate computes as 0% whatever value is stored.
            return taxFree ? TNumbersFactory.ZERO : value;
        }

        public INumber computeNettoFrom(INumber brutto) {
            // Divides by 100 plus the rate; for example, brutto 123 at 23 gives 12300 / 123 = 100.
            return brutto.multiply(TNumbersFactory.HUNDRED).divideStd(TNumbersFactory.HUNDRED.add(rate()), SCALE);
        }

        public INumber computeBruttoFrom(INumber netto) {
            return netto.add(computeVatFromNetto(netto));
        }

        public INumber computeVatFromNetto(INumber netto) {
            // For example, netto 100 at 23 gives 2300 / 100 = 23, so computeBruttoFrom returns
            // 123.
            return netto.multiply(rate()).divideStd(TNumbersFactory.HUNDRED, SCALE);
        }

        /** Zwolnione poniżej wszystkich innych; dalej wg wartości. */
        public int compareTo(IVatRate o) {
            // Two tax-free rates compare as equal whatever their values. A tax-free rate against a
            // taxed one gives -1, since Boolean.compare(false, true) is negative.
            if (taxFree || o.isTaxFree())
                return Boolean.compare(!taxFree, !o.isTaxFree());
            return value.compareTo(o.getNumericValue());
        }
    }

    private static class TVatRateEditor implements IVatRateEditor {
        private final IVatRate org;
        private IVatRate edit;
        private final boolean externalIdSupported;
        private boolean modified = false;

        TVatRateEditor(IVatRate org, boolean externalIdSupported) {
            this.org = org;
            // The setters change only this copy; org stays unchanged until acceptChanges.
            this.edit = org.duplicate(true);
            this.externalIdSupported = externalIdSupported;
        }

        public String getName() { return edit.getName(); }
        public boolean isTaxFree() { return edit.isTaxFree(); }
        public void setTaxFree(boolean taxFree) { edit.setTaxFree(taxFree); }
        public INumber getNumericValue() { return edit.getNumericValue(); }
        public void setNumericValue(INumber v) throws VatRateInvalidParameterException { edit.setNumericValue(v); }
        public void cancelChanges() {
            // Copies org again, so a cancel after acceptChanges returns to the accepted values and
            // not to the values from construction.
            edit = org.duplicate(true);
            modified = false;
        }
        /**
         * Set only by acceptChanges; calling a setter alone leaves it false.
         */
        public boolean isModified() { return modified; }
        public String getExternalId() { return edit.getExternalId(); }
        public boolean isExternalIdSupported() { return externalIdSupported; }
        public void setExternalId(String externalId) { edit.setExternalId(externalId); }

        public void setName(String name) throws VatRateInvalidParameterException {
            // The name must be non-blank and at most 60 characters; a name of only spaces is
            // rejected, but surrounding spaces are kept as given.
            if (name == null || name.trim().isEmpty() || name.length() > 60)
                throw new VatRateInvalidParameterException("Niepoprawna nazwa stawki VAT");
            edit.setName(name);
        }

        public void acceptChanges() throws VatRateActionException {
            org.setName(edit.getName());
            org.setTaxFree(edit.isTaxFree());
            try {
                // By this point org already holds the new name and tax-free flag. A rejected value
                // is rethrown as VatRateActionException with the same message.
                org.setNumericValue(edit.getNumericValue());
            } catch (VatRateInvalidParameterException e) {
                throw new VatRateActionException(e.getMessage(), e);
            }
            // When external ids are not supported, the external id of org is left untouched.
            if (externalIdSupported)
                org.setExternalId(edit.getExternalId());
            modified = true;
        }
    }

    /** Sumy w stawkach; baseBrutto: dodawane kwoty są brutto, inaczej netto. */
    private static class TVatRateValuesTab implements IVatRateValuesTab {
        private final boolean baseBrutto;
        private final ArrayList<IVatRate> rates = new ArrayList<IVatRate>();
        private final ArrayList<INumber> sums = new ArrayList<INumber>();

        TVatRateValuesTab(boolean baseBrutto) {
            this.baseBrutto = baseBrutto;
        }

        public void addVatLevelValue(IVatRate vatRate, INumber value) {
            // Does a linear search that merges by compareTo: rates with equal values share one
            // sum, and every tax-free rate adds into the first tax-free entry.
            for (int i = 0; i < rates.size(); i++)
                if (rates.get(i).compareTo(vatRate) == 0) {
                    sums.set(i, sums.get(i).add(value));
                    return;
                }
            // Stores a copy without an id, so later setter calls on the caller's rate do not
            // change the grouping rate.
            rates.add(vatRate.duplicate(false));
            sums.add(value);
        }

        private INumber netto(int i) {
            // For example, brutto 10.00 at 23 gives 1000 / 123 = 8.1300813…, which rounds to 8.13.
            return baseBrutto ? rates.get(i).computeNettoFrom(sums.get(i)).round(2) : sums.get(i);
        }

        private INumber vat(int i) {
            // On a brutto basis VAT is the sum minus the rounded netto (10.00 − 8.13 = 1.87), so
            // netto plus VAT always equals the sum. On a netto basis only VAT is rounded.
            return baseBrutto ? sums.get(i).subtract(netto(i)) : rates.get(i).computeVatFromNetto(sums.get(i)).round(2);
        }

        public INumber getTotalNetto() {
            // Adds the per-rate values after rounding; an empty table gives zero.
            INumber t = TNumbersFactory.ZERO;
            for (int i = 0; i < rates.size(); i++)
                t = t.add(netto(i));
            return t;
        }

        public INumber getTotalVat() {
            INumber t = TNumbersFactory.ZERO;
            for (int i = 0; i < rates.size(); i++)
                t = t.add(vat(i));
            return t;
        }
    }

    public static IVatRate createVatRate() {
        return new TVatRate();
    }

    public static IVatRate createVatRate(UdrStruct udr) throws UdrException {
        TVatRate r = new TVatRate();
        r.id = udr.getFieldIdentifierValue("VatRateId");
        r.name = udr.getFieldStringValue("Name");
        r.value = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Value"));
        // A flag that is missing or null reads as false.
        r.taxFree = udr.hasNotNullField("IsTaxFree") && udr.getFieldBooleanValue("IsTaxFree");
        r.deleted = udr.hasNotNullField("IsDeleted") && udr.getFieldBooleanValue("IsDeleted");
        r.readOnly = udr.hasNotNullField("IsReadOnly") && udr.getFieldBooleanValue("IsReadOnly");
        if (udr.hasNotNullField("ExternalId"))
            r.externalId = udr.getFieldStringValue("ExternalId");
        return r;
    }

    public static IVatRateEditor createVatRateEditor(IVatRate vatRate, boolean isExternalIdSupported) {
        return new TVatRateEditor(vatRate, isExternalIdSupported);
    }

    public static IVatRateListEditor createVatRateListEditor(UdrClosableIterator vatRates, IVatRateListEditor.VatRateListActions actions,
            boolean isListReadOnly, boolean isExternalIdSupported) throws VatRateInvalidParameterException {
        return new TVatRateListEditor(vatRates, actions, isListReadOnly, isExternalIdSupported);
    }

    public static IVatRateValuesTab createVatRateValuesTabBaseBrutto() {
        return new TVatRateValuesTab(true);
    }

    public static IVatRateValuesTab createVatRateValuesTabBaseNetto() {
        return new TVatRateValuesTab(false);
    }
}
