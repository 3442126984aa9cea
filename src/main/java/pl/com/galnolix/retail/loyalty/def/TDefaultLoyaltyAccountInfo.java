/*
 * Read-only account view for the default loyalty service, built from a card, a name, a data
 * provider, a sale limit and a log. Points and history are fetched from the data provider on every
 * call, using the card code. isPoints is the gate for both: it requires a non-empty card code and
 * a provider. Fleet fields, messages and the customer photo return fixed empty, false or zero
 * answers, and the sale limit is only passed through.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.util.logging.Level;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Konto klienta domyślnej obsługi lojalnościowej: karta, punkty i historia z bazy kasy, limit
 * sprzedaży. Bez danych flotowych i zdjęcia.
 */
public class TDefaultLoyaltyAccountInfo implements ILoyaltyAccountInfo {

	private final ICustomerCard locCard;
	private final String locName;
	private final String locImgBaseUrl;
	private final IDefaultLoyaltyServiceDataProvider locDataProv;
	private final IStoreChainSaleLimitInfo locLimitInfo;
	private final IEventJournal locLog;

	public TDefaultLoyaltyAccountInfo(ICustomerCard card, String name, String imgBaseUrl,
			IDefaultLoyaltyServiceDataProvider dataProv, IStoreChainSaleLimitInfo limitInfo, IEventJournal log) {
		locCard = card;
		locName = name;
		locImgBaseUrl = imgBaseUrl;
		locDataProv = dataProv;
		locLimitInfo = limitInfo;
		locLog = log;
	}

	@Override
	public String getCustomerCardCode() {
		// Without a card this returns an empty code rather than null, the same way getCustomerName
		// treats a missing name.
		return locCard != null ? locCard.getCardCode() : "";
	}

	@Override
	public String getCustomerName() {
		return locName != null ? locName : "";
	}

	@Override
	public ILoyaltyMessage[] getMessage() {
		return new ILoyaltyMessage[0];
	}

	/** Punkty karty z bazy (zero, gdy brak karty lub odczyt się nie udał). */
	@Override
	public INumber getPoints() {
		// This gate keeps the later calls on locCard and locDataProv from hitting a null card or
		// provider.
		if (!isPoints()) {
			return TNumbersFactory.ZERO;
		}
		try {
			INumber p = locDataProv.readPointsByCard(locCard.getCardCode());
			// A null read and any runtime failure both become ZERO, so the caller sees the same
			// value as for an empty account. A failure is only recorded when a log was given,
			// because locLog may be null.
			return p != null ? p : TNumbersFactory.ZERO;
		} catch (RuntimeException e) {
			if (locLog != null) {
				locLog.logEvent(Level.SEVERE, e.getMessage(), e);
			}
			return TNumbersFactory.ZERO;
		}
	}

	@Override
	public boolean isPoints() {
		// An empty code counts as no card. getPoints and readLoyaltyHistory both depend on this
		// check.
		return locCard != null && locCard.getCardCode() != null && locCard.getCardCode().length() > 0 && locDataProv != null;
	}

	@Override
	public String getFleetCarDriverName() {
		return "";
	}

	@Override
	public String getFleetCarLicencePlate() {
		return "";
	}

	@Override
	public String getFleetCarMileage() {
		return "";
	}

	@Override
	public String getFleetContract() {
		return "";
	}

	@Override
	public String getFleetName() {
		return "";
	}

	@Override
	public INumber getFleetPaymentCurrentLimit() {
		return TNumbersFactory.ZERO;
	}

	@Override
	public boolean getIsFleetMandatoryCarCounterValue() {
		return false;
	}

	@Override
	public boolean getIsFleetMandatoryCarDriverName() {
		return false;
	}

	@Override
	public boolean getIsFleetMandatoryCarRegNo() {
		return false;
	}

	@Override
	public boolean isFleetCarDriverName() {
		return false;
	}

	@Override
	public boolean isFleetCarLicencePlate() {
		return false;
	}

	@Override
	public boolean isFleetCarMileage() {
		return false;
	}

	@Override
	public boolean isFleetContract() {
		return false;
	}

	@Override
	public boolean isFleetName() {
		return false;
	}

	@Override
	public boolean isFleetPaymentCurrentLimit() {
		return false;
	}

	@Override
	public String getServiceName() {
		return "Domy\u015blny system lojalno\u015bciowy";
	}

	@Override
	public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
		if (!isPoints()) {
			// Without a card, history fails with an exception instead of returning an empty
			// iterator.
			throw new ELoyaltyException("Brak karty klienta");
		}
		try {
			return locDataProv.readLoyaltyTransactionsHistory(locCard.getCardCode());
		} catch (Exception e) {
			// Any provider failure, checked or unchecked, is rethrown as ELoyaltyException
			// carrying only the original message.
			throw new ELoyaltyException(e.getMessage());
		}
	}

	@Override
	public JavaAwt_Image getCustomerPhoto(BlockingProgressListener progressListener) throws ELoyaltyException {
		return null;
	}

	/** Zdjęcia klienta nie ma ({@code imgBaseUrl} służy obrazkom reguł). */
	@Override
	public boolean isCustomerPhoto() {
		return false;
	}

	@Override
	public IStoreChainSaleLimitInfo getSaleLimitInfo() {
		return locLimitInfo;
	}

	@Override
	public boolean isSaleLimitInfo() {
		// True only when a limit object was supplied; otherwise getSaleLimitInfo returns null.
		return locLimitInfo != null;
	}

	@Override
	public ILoyaltyServiceType getServiceType() {
		return ILoyaltyServiceType.Default;
	}
}
