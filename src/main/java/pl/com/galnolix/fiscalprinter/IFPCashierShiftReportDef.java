/*
 * Read-only data for a cashier shift report. It covers shift number, operator and times, hourly
 * rates, receipt, item, cancel and storno totals, cash movements, discounts, packages and
 * per-currency funds. Counts are ints and amounts are INumber values. Cash in and out also come
 * broken down as IFiscalPrinter.IFPCashInOutByExtType arrays.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.List;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFPCashierShiftReportDef
{
	public boolean getIsShiftClosed();

	public int getShiftNo();

	public String getOperatorName();

	public IDateTime getStartTime();

	public IDateTime getStopTime();

	/**
	 * The duration comes as ready text, alongside the start and stop IDateTime values.
	 */
	public String getDurationString();

	public INumber getRecPerHour();

	public INumber getValuePerHour();

	public INumber getItemsPerHour();

	public int getReceiptCount();

	public INumber getReceiptValue();

	public int getItemsCount();

	public int getPackagesCount();

	public int getReceiptCancelCount();

	public INumber getReceiptCancelValue();

	public int getStornoCount();

	public INumber getStornoValue();

	public INumber getCashIn();

	public INumber getCashOut();

	public IFiscalPrinter.IFPCashInOutByExtType[] getCashInByExtType();

	public IFiscalPrinter.IFPCashInOutByExtType[] getCashOutByExtType();

	public INumber getDiscountValued();

	public INumber getDiscountPerc();

	public INumber getDiscountStat2Value();

	public INumber getDiscountStat2Perc();

	public INumber getDiscountStat1Value();

	public INumber getDiscountStat1Perc();

	public int getPackagesSoldCount();

	public int getPackagesReturnedCount();

	public INumber getPackagesSold();

	public INumber getPackagesReturned();

	public List<IFPCashierShiftFund> getFunds();

	public boolean printUllageSurplus();

	/**
	 * Holds one entry per currency, identified by currency code, with isCurrencyDefault marking
	 * the default currency and amounts split by payment form.
	 */
	public interface IFPCashierShiftFund
	{

		public boolean isCurrencyDefault();

		public String getCurrencyCode();

		public INumber getCash();

		public INumber getCard();

		public INumber getCredit();

		public INumber getCoupon();

		public INumber getCheck();

		public INumber getMoneyTransfer();

		public INumber getOther();

		public INumber getCashIn();

		public INumber getCashOut();
	} 
}
