package pl.com.galnolix.retail.loyalty.profitcard;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ALoyaltyServiceBase;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;

/**
 * Usługa lojalnościowa ProfitCard (sekcja "ProfitCardLoyaltyService"), rejestrowana w puli jako
 * "ProfitCardLoyalty". Protokół serwera ProfitCard (karta, punkty) nie wynika z kodu, więc
 * tworzenie sesji zostaje w klasie pochodnej, która go zna.
 */
public abstract class TProfitCardLoyService extends ALoyaltyServiceBase {

	public static final String NAME = "ProfitCardLoyalty";

	/** Dziennik zdarzeń sesji ProfitCard. */
	final IEventJournal log;

	protected TProfitCardLoyService(IRuleManager ruleManager, IDefaultLoyaltyServiceDataProvider dataProv,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs, ICustomerListEditor.ICustomerDataSource custDs,
			ILoyaltyUserInterface ui, IEventJournal eventLog) {
		super(ruleManager, dataProv, fmtDs, custDs, ui, false, false, eventLog, 0);
		log = eventLog;
	}

	@Override
	public String getNameUnique() {
		return NAME;
	}

	@Override
	public String getNameTitle() {
		return "System lojalno\u015bciowy ProfitCard";
	}
}
