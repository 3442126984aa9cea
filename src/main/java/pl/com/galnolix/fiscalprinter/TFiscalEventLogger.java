/*
 * Wraps another IFiscalPrinter and forwards the IFiscalPrinter calls to it, adding journal
 * tracing, monitoring events and serialized access to the device. Most device commands take a
 * shared ICriticalSection by polling until it is granted. They then write "->" and "<-" entries to
 * the journal and turn unexpected throwables into the method's declared exception type. Finally
 * they release the section and, when configured, close the printer's connection. Receipt line
 * calls (items, packages, advances and their storno forms) skip the section and the port close and
 * only log. With EconomizeCashierLogins set, operator logon and logoff are not sent at once: the
 * operator is recorded, and checkLoginChange logs it on to the device before the next command that
 * calls it, and only when the name changed.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormat;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TFiscalEventLogger implements IFiscalPrinter {

	/**
	 * The wrapped device implementation. Every forwarded call and the deferred logon go to it, and
	 * getPrinter hands it out directly.
	 */
	final private IFiscalPrinter printer;
	/**
	 * Journal built from the one given to the constructor under the "FEL" type. Start, end and
	 * error entries go here, and logException falls back to printing the stack trace when it is
	 * null.
	 */
	final private IEventJournal eventJournal;
	/**
	 * When true, the finally blocks of most commands close the printer connection after the
	 * section is released. Receipt line calls, beginFiscalReceipt and printSubTotal never close
	 * it.
	 */
	final private boolean locDisconnectEveryCmd;
	/**
	 * When true, operatorLogOn and operatorLogOff skip the device, and checkLoginChange performs
	 * the logon lazily before later commands.
	 */
	final private boolean locEconomizeCashierLogins;
	/**
	 * Operator from the latest operatorLogOn in either mode. operatorLogOff does not clear it, so
	 * checkLoginChange keeps comparing against it.
	 */
	private IFPOperator loggedOperator = null;
	/**
	 * Second argument of the latest operatorLogOn, replayed unchanged as the second argument of
	 * the deferred device logon.
	 */
	private String loggedEcrNumber = "";
	/**
	 * This is the operator last logged on to the device by checkLoginChange; it is null until the
	 * first deferred logon, and again after a deferred logon fails.
	 */
	private IFPOperator fiscalLoggedOperator = null;
	/**
	 * Also handed to the wrapped printer in the constructor, so the wrapper and the device code
	 * coordinate on one object.
	 */
	final private ICriticalSection locCriticalSection;

	/** Rejestrator fiskalny */
	TFiscalEventLogger(IFiscalPrinter aPrinter, ISIngleSectionConfigParams aParams, ISIngleSectionConfigParams fiscalPrinterConfigParams, IEventJournal aEventJournal, boolean aLocDisconnectEveryCmd, ICriticalSection aCriticalSection) throws EFiscalPrinterException {
		printer = aPrinter;
		locDisconnectEveryCmd = aLocDisconnectEveryCmd;
		// A missing key reads as false, which keeps logon and logoff immediate and makes
		// checkLoginChange return at once.
		locEconomizeCashierLogins = aParams.readParamAsBooleanWithDefault("EconomizeCashierLogins", false);		
		eventJournal = EventJournalFactory.createTypeDependentEventJournal("FEL", aEventJournal);
		// When no section is supplied, a TCriticalSectionSpoof is created, so the wait and leave
		// helpers below never need a null check.
		if(aCriticalSection != null)
			this.locCriticalSection = aCriticalSection;
		else
			this.locCriticalSection = new TCriticalSectionSpoof();
		// Passing the same section down lets the wrapped printer take it in its own code paths as
		// well as this wrapper.
		printer.setCriticalSection(locCriticalSection);
	}

	
	/**
	 * Polls takeoverCriticalSection until it returns true, calling TTools.sleep(100) between
	 * attempts. There is no overall limit, so a section that is never granted blocks the caller
	 * indefinitely. The "-> csEnter" entry is written before waiting, so a journal showing it with
	 * no later command entry means the thread is stuck here.
	 */
	private void criticalSectionWait() {
		logStart("csEnter");
		while(!locCriticalSection.takeoverCriticalSection())
			TTools.sleep(100);
	}

	/**
	 * Same polling loop, but each attempt gets aTimeOut. A failed attempt still retries, so the
	 * timeout bounds one try and not the whole wait. fsThreadStart is the only caller, passing
	 * 60000.
	 */
	private void criticalSectionWait(int aTimeOut) {
		logStart("csEnter");
		while(!locCriticalSection.takeoverCriticalSection(aTimeOut))
			TTools.sleep(100);
	}

	/**
	 * Called from finally blocks, so the section is released on normal return and on exceptions
	 * alike. The "<- csLeave" entry is written before the release.
	 */
	private void criticalSectionLeave() {
		logEnd("csLeave");
		locCriticalSection.leaveCriticalSection();
	}

	
	/**
	 * 
	 * @return the real printer
	 */
	public IFiscalPrinter getPrinter() {
		return printer;
	}
	
	private void logStart(String aMethodName) {
		if(eventJournal != null)
			eventJournal.logEvent(Level.FINER, "-> " + aMethodName);
	}

	private void logEnd(String aMethodName) {
		if(eventJournal != null)
			eventJournal.logEvent(Level.FINER, "<- " + aMethodName);
	}

	/**
	 * Logs the throwable with its stack at SEVERE, then writes a FINER "<-!" marker that closes
	 * the "->" entry from logStart. Without a journal, only the stack trace is printed and no
	 * marker is written.
	 */
	private void logException(Throwable e, String aMethodName) {
		if(eventJournal != null) {
			eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
			eventJournal.logEvent(Level.FINER, "<-! " + aMethodName);
		} else 
			e.printStackTrace();
	}
	
	/**
	 * Calls the wrapped printer directly, bypassing closeConnection's journal entries and
	 * catch-all. An exception here therefore propagates out of the finally block that calls it.
	 */
	private void closePort() {
		printer.closeConnection();
	}
	
	/**
	 * Performs the deferred device logon for the economized mode. Example: operatorLogOn(A)
	 * records A with no device call; the next beginFiscalReceipt finds fiscalLoggedOperator null,
	 * sets it to A and logs A on. A later cashIn sees equal names and skips. After
	 * operatorLogOn(B), the next such command logs B on.
	 */
	private void checkLoginChange() {
		if(!locEconomizeCashierLogins)
			return;
		// No operator has been recorded yet, so there is nothing to log on; the caller's command
		// runs without a device logon.
		if(loggedOperator == null) return;
		if(fiscalLoggedOperator != null) {
			// Operators are matched only by getName(), so two different objects with equal names
			// count as the same cashier and cause no new logon.
			if(fiscalLoggedOperator.getName().equals(loggedOperator.getName()))
				return;
		}
		// This is set before the device call and cleared again when the logon fails, so the next
		// command that needs a cashier retries it.
		fiscalLoggedOperator = loggedOperator;
		String methodName = "operatorLogOn() - economized";
		try {
			// This logon takes and releases the section on its own; the caller takes it again
			// afterwards for its command.
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.operatorLogOn(loggedOperator, loggedEcrNumber);
				logEnd(methodName);
				return;
			} catch (EFiscalPrinterException e) {
				fiscalLoggedOperator = null;
				// The failure is logged but not rethrown, so the caller's command still runs after
				// a failed logon.
				logException(e, methodName);
				return;
			} catch (Throwable e) {
				fiscalLoggedOperator = null;
				logException(e, methodName);
				return;
			}
		} finally {
			// The section is released and the port optionally closed here, before the calling
			// command waits for the section again.
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}
	}

	@Override
	public IFPTransactionId beginFiscalReceipt(IFPOperator aOperator, String aPassword, String aTillId, boolean aIsReturnRequested,
			IFPAirlineTicketInfo aAirlineTicketInfo, String aPrinterAddress) throws EFiscalPrinterException {
		// The deferred logon runs before the monitoring event is posted and before this method
		// takes the section.
		checkLoginChange();

		// Monitoring events are skipped only when the wrapped object is a TSpoofFiscalPrinter; the
		// test is on its class, not on isSpoofFiscalPrinter().
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.beginFiscalReceipt, "");		
		
		// The section is taken outside the try, and the finally never closes the port, so the
		// connection stays open after a receipt is begun even when locDisconnectEveryCmd is set.
		criticalSectionWait();
		String methodName = "beginFiscalReceipt()";
		try {
			logStart(methodName);
			IFPTransactionId result = printer.beginFiscalReceipt(aOperator, aPassword, aTillId, aIsReturnRequested, aAirlineTicketInfo, aPrinterAddress);
			logEnd(methodName);
			return result;
		} catch (EFiscalPrinterException e) {
			logException(e, methodName);
			throw e;
		} catch (Throwable e) {
			logException(e, methodName);
			// Any other throwable becomes an EFiscalPrinterException that carries only the
			// message; the full stack is already in the journal from logException.
			throw new EFiscalPrinterException(e.getMessage());
		} finally {
			criticalSectionLeave();
		}	
	}
	
	@Override
	public void cancelReceipt() throws EFiscalPrinterException {		
		// cancelReceipt does not call checkLoginChange, so a pending economized logon is not sent
		// by a cancel.
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cancelReceipt, "");		
		String methodName = "cancelReceipt()";
		try {
			// The wait is inside the outer try, so the finally releases the section and optionally
			// closes the port on every exit path, including an exception from the device call.
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.cancelReceipt();
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}		
	}
	
	@Override
	public void cashIn(IFPOperator aOperator, String aPassword, INumber aAmount, String aTillId, String aPrinterAddress) throws EFiscalPrinterException {		
		// The deferred logon runs first, so in economized mode the current cashier is logged on to
		// the device before the cash movement.
		checkLoginChange();

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cashIn, "");		
		String methodName = "cashIn()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.cashIn(aOperator, aPassword, aAmount, aTillId, aPrinterAddress);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}			
		
	}

	/**
	 * Currency-list form of cashIn. It posts the same cashIn monitoring type and logs the same
	 * method name, so journal entries do not distinguish the two overloads.
	 */
	@Override
	public void cashIn(IFPOperator aOperator, String aPassword, String aTillId, String aPrinterAddress,
			IFPCurrencyPayment[] aCurrPayments) throws EFiscalPrinterException {		
		checkLoginChange();

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cashIn, "");		

		String methodName = "cashIn()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.cashIn(aOperator, aPassword, aTillId, aPrinterAddress, aCurrPayments);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}				
	}

	@Override
	public void cashOut(IFPOperator aOperator, String aPassword, INumber aAmount, String aTillId, String aPrinterAddress) throws EFiscalPrinterException {		
		// Like cashIn, both cashOut overloads run the deferred logon first and log under the same
		// name "cashOut()".
		checkLoginChange();

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cashOut, "");		
		String methodName = "cashOut()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.cashOut(aOperator, aPassword, aAmount, aTillId, aPrinterAddress);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}							
	}

	@Override
	public void cashOut(IFPOperator aOperator, String aPassword, String aTillId, String aPrinterAddress, IFPCurrencyPayment[] aCurrPayments) throws EFiscalPrinterException {		
		checkLoginChange();

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cashOut, "");		
		String methodName = "cashOut()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.cashOut(aOperator, aPassword, aTillId, aPrinterAddress, aCurrPayments);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}							
	}

	/**
	 * Forwarded without the critical section. Any throwable is logged and swallowed, so callers
	 * never see a close failure.
	 */
	@Override
	public void closeConnection() {
		String methodName = "closeConnection()";
		try {
			logStart(methodName);
			printer.closeConnection();
			logEnd(methodName);
		} catch (Throwable e) {
			logException(e, methodName);
		}
	}
	
	@Override
	public void displayMessage(String aMessage, boolean aSound) throws EFiscalPrinterException {
		// displayMessage does not call checkLoginChange, so a pending economized logon is not
		// triggered by showing a message.
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.displayMessage, "");		
		String methodName = "displayMessage()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.displayMessage(aMessage, aSound);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}						
	}

	@Override
	public IReceiptFiscalReturn endFiscalReceipt(IFPTransactionId aFiscalReceiptId, INumber aTotal, IFPDiscount aDiscount, IFPPayment[] aPayments, IFPTransactionExtInfo[] aExtInfo) throws EFiscalPrinterException {
		// The monitoring text lists the info of each TRANSACTION_NUMBER entry in aExtInfo.
		// Example: entries [TRANSACTION_NUMBER "123", another type] give "ReceiptId: 123\n". A
		// null array, or one with no such entry, gives an empty string.
		if(!(printer instanceof TSpoofFiscalPrinter)) {
			
			StringBuilder vSb = new StringBuilder("");
			
			if(aExtInfo != null) {
				for(IFPTransactionExtInfo vFPExInfo : aExtInfo) {
					if(vFPExInfo.getType() == IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER) {
						vSb.append("ReceiptId: ");
						vSb.append(vFPExInfo.getInfo());
						vSb.append("\n");
					}					
				}
			}
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.endFiscalReceipt, vSb.toString());		
		}
		
		String methodName = "endFiscalReceipt()";
		IReceiptFiscalReturn vReceiptFiscalReturn = TFiscalPrinterFactory.createReceiptFiscalReturn();
		try {
			// endFiscalReceipt does not run the deferred logon; it expects the cashier state left
			// by beginFiscalReceipt's logon.
			criticalSectionWait();
			try {
				logStart(methodName);
				vReceiptFiscalReturn = printer.endFiscalReceipt(aFiscalReceiptId, aTotal, aDiscount, aPayments,  aExtInfo);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}								
		
		return vReceiptFiscalReturn;

	}

	@Override
	public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
		// Queries such as this one take the section and honour locDisconnectEveryCmd exactly as
		// printing commands do.
		String methodName = "getDeviceDateTime()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				IDateTime result = printer.getDeviceDateTime();
				logEnd(methodName);
				return result;
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}													
	}

	@Override
	public void setDeviceDateTime(IDateTime aDateTime) throws EFiscalPrinterException {
		String methodName = "setDeviceDateTime()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.setDeviceDateTime(aDateTime);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}										
	}

	/**
	 * Capability getters like this one go straight to the wrapped printer, with no section,
	 * journal entry or port close.
	 */
	@Override
	public int getMaxLinesCount() {
		return printer.getMaxLinesCount();
	}

	@Override
	public IFPStatus getPrinterStatus(int aMessageCode) throws EFiscalPrinterException {
		// aMessageCode is passed through unchanged; its values are interpreted by the wrapped
		// printer.
		String methodName = "getPrinterStatus()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				IFPStatus result = printer.getPrinterStatus(aMessageCode);
				logEnd(methodName);
				return result;
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}																
	}

	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		return printer.getRecItemRoundupMethod();
	}

	@Override
	public void initialize() throws EFiscalPrinterException {
		// initialize runs no deferred logon and posts no monitoring event.
		String methodName = "initialize()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.initialize();
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}														
		
	}

	@Override
	public boolean isCashCalculated() {
		return printer.isCashCalculated();
	}

	@Override
	public boolean isDepositAsOnlyItemAllowed() {
		return printer.isDepositAsOnlyItemAllowed();
	}

	@Override
	public boolean isDepositInFirstLineAllowed() {
		return printer.isDepositInFirstLineAllowed();
	}

	@Override
	public boolean isDepositReturnedInFirstLineAllowed() {		
		return printer.isDepositReturnedInFirstLineAllowed();
	}

	@Override
	public boolean isZeroTotalizersAllowed() {		
		return printer.isZeroTotalizersAllowed();
	}

	@Override
	public boolean isInTransaction() throws EFiscalPrinterException {		
		// There are no catch clauses. A device exception leaves without a SEVERE entry or "<-!"
		// marker, and an unchecked throwable is not wrapped. The section is still released in
		// finally.
		String methodName = "isInTransaction()";
		try {
			criticalSectionWait();		
			logStart(methodName);
			boolean result = printer.isInTransaction();
			logEnd(methodName);
			return result;
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}															
	}

	@Override
	public boolean isPackageFractionalQuantityAllowed() {		
		return printer.isPackageFractionalQuantityAllowed();
	}

	@Override
	public boolean isAdditionalDiscountAllowed() {
		return printer.isAdditionalDiscountAllowed();
	}

	@Override
	public boolean isDiscountLinesCountLimited() {		
		return printer.isDiscountLinesCountLimited();
	}

	@Override
	public boolean isSpoofFiscalPrinter() {
		return printer.isSpoofFiscalPrinter();
	}

	@Override
	public void openDrawer() {		
		// Drawer failures are logged and swallowed, in line with a signature that declares no
		// exception, so the caller cannot tell whether the drawer opened.
		String methodName = "openDrawer()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.openDrawer();
				logEnd(methodName);
			} catch (Throwable e) {
				logException(e, methodName);
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}							
		
	}

	@Override
	public void operatorLogOff(IFPOperator aOperator, String aPassword) throws EFiscalPrinterException {
		
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.operatorLogOff, "");		
		
		String methodName = "operatorLogOff()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				// In economized mode, the device logoff is skipped and neither loggedOperator nor
				// fiscalLoggedOperator is cleared. The cashier therefore stays logged on to the
				// device, and a later logon with the same name triggers no device call.
				if(!locEconomizeCashierLogins)
					printer.operatorLogOff(aOperator, aPassword);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}										
	}

	@Override
	public void operatorLogOn(IFPOperator aOperator, String aPassword) throws EFiscalPrinterException {
		// Recorded first and in both modes, so checkLoginChange can replay them. They are kept
		// even if the immediate device logon below fails.
		loggedOperator = aOperator;
		loggedEcrNumber = aPassword;
		
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.operatorLogOn, "");				
		
		String methodName = "operatorLogOn()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				// In economized mode nothing is sent to the device, yet the journal still shows
				// the start and end entries.
				if(!locEconomizeCashierLogins)
					printer.operatorLogOn(aOperator, aPassword);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}										
	}

	@Override
	public void paperFeed(int aLinesCount) throws EFiscalPrinterException {
		// aLinesCount is forwarded as given; getMaxLinesCount is not consulted here.
		String methodName = "paperFeed()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.paperFeed(aLinesCount);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}										
		
	}

	@Override
	public void printCustomReport(IFPCustomShiftReportDef aFPCustomShiftReportDef) throws EFiscalPrinterException {
		// Like the other reports, the custom report runs the deferred logon before taking the
		// section.
		checkLoginChange();

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printCustomReport, "");		

		String methodName = "printCustomReport()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printCustomReport(aFPCustomShiftReportDef);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}															
	}

	@Override
	public void printDailyReport(IFPTotalizer[] aFpTotalizers, IFPOperator aOperator, String aPassword) throws EFiscalPrinterException {
		checkLoginChange();

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printDailyReport, "");		

		String methodName = "printDailyReport()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printDailyReport(aFpTotalizers, aOperator, aPassword);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}															
		
	}

	@Override
	public void printPeriodicReport(IDateTime aDateTimeStart, IDateTime aDateTimeEnd, FPPeriodicReportType aReportType) throws EFiscalPrinterException {
		checkLoginChange();

		// toString and name are called on the dates and report type before any try block. With a
		// non-spoof printer, a null among them throws a NullPointerException that is neither
		// logged nor wrapped.
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printPeriodicReport, 
					"StartDane: " + aDateTimeStart.toString() +
					"\nEndDate: " + aDateTimeEnd.toString() +
					"\nType: " + aReportType.name()
					);		

		String methodName = "printPeriodicReport()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printPeriodicReport(aDateTimeStart, aDateTimeEnd, aReportType);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}															
		
	}

	/**
	 * Receipt item calls take no critical section, run no deferred logon and never close the port;
	 * they only add journal entries and a monitoring event around the device call.
	 */
	@Override
	public void printRecItem(IFPTransactionId aFiscalReceiptId, String aItemName, String aDescription, IFPVatRate aVatRate, INumber aUnitPrice,
			INumber aQuantity, IFPDiscount aDiscount, String[] aAdditionalText, String aPluCode, boolean aQuantityOnly) throws EFiscalPrinterException {
		String methodName = "printRecItem()";
		
		// The monitoring text is "Name: " followed by the item name. For example, "Milk" gives
		// "Name: Milk", and a null name gives "Name: null".
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printRecItem, "Name: " + aItemName);		
		
		try {
			logStart(methodName);
			printer.printRecItem(aFiscalReceiptId, aItemName, aDescription, aVatRate, aUnitPrice, aQuantity, aDiscount, aAdditionalText, aPluCode, aQuantityOnly);
			logEnd(methodName);
		} catch (EFiscalPrinterException e) {
			logException(e, methodName);
			throw e;
		} catch (Throwable e) {
			logException(e, methodName);
			throw new EFiscalPrinterException(e.getMessage());
		}
		
	}
	@Override
	public void printRecPackage(IFPTransactionId aFiscalReceiptId, String aItemName, INumber aUnitPrice, INumber aQuantity, IFPDiscount aDiscount) throws EFiscalPrinterException {
		// Package lines follow the same pattern as printRecItem: no section, no logon, no port
		// close.
		String methodName = "printRecPackage()";

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printRecPackage, "Name: " + aItemName);		
		
		try {
			logStart(methodName);
			printer.printRecPackage(aFiscalReceiptId, aItemName, aUnitPrice, aQuantity, aDiscount);
			logEnd(methodName);
		} catch (EFiscalPrinterException e) {
			logException(e, methodName);
			throw e;
		} catch (Throwable e) {
			logException(e, methodName);
			throw new EFiscalPrinterException(e.getMessage());
		}
	}

	@Override
	public void printRecAdvance(IFPTransactionId aFiscalReceiptId, boolean aIsPayment, String aItemName, IFPVatRate aVatRate, INumber aItemPrice, INumber aQuantity)
			throws EFiscalPrinterException {

		// Advance lines follow the same pattern, posting "Name: " plus aItemName to monitoring.
		String methodName = "printRecAdvance()";

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printRecAdvance, "Name: " + aItemName);		
		
		try {
			logStart(methodName);
			printer.printRecAdvance(aFiscalReceiptId, aIsPayment, aItemName, aVatRate, aItemPrice, aQuantity);
			logEnd(methodName);
		} catch (EFiscalPrinterException e) {
			logException(e, methodName);
			throw e;
		} catch (Throwable e) {
			logException(e, methodName);
			throw new EFiscalPrinterException(e.getMessage());
		}
	}

	@Override
	public void printSubTotal() throws EFiscalPrinterException {
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printSubTotal, "");		

		// The section is taken here but, as in beginFiscalReceipt, the port is never closed
		// afterwards.
		criticalSectionWait();		
		String methodName = "printSubTotal()";
		try {
			logStart(methodName);
			printer.printSubTotal();
			logEnd(methodName);
		} catch (EFiscalPrinterException e) {
			logException(e, methodName);
			throw e;
		} catch (Throwable e) {
			logException(e, methodName);
			throw new EFiscalPrinterException(e.getMessage());
		} finally {
			criticalSectionLeave();
		}		
	}

	@Override
	public void printTotalCash() throws EFiscalPrinterException {
		
		// printTotalCash posts a monitoring event but runs no deferred logon.
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printTotalCash, "");		
		String methodName = "printTotalCash()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printTotalCash();
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}																	
		
	}

	@Override
	public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener aErrorMessageListener) {
		// Registers the listener on the wrapped printer without the section; a failure is only
		// logged, not rethrown.
		try {
			printer.setFiscalPrinterErrorMessageListener(aErrorMessageListener);
		} catch (Throwable e) {
			logException(e, "setFiscalPrinterErrorMessageListener()");
		}		
	}

	@Override
	public void stornoRecItem(IFPTransactionId aFiscalReceiptId, String aItemName, String aDescription, IFPVatRate aVatRate, INumber aItemPrice, INumber aQuantity, IFPDiscount aDiscount)
			throws EFiscalPrinterException {
		
		// Storno calls mirror the item calls: no section, no deferred logon, no port close, and a
		// "Name: " monitoring text.
		String methodName = "stornoRecItem()";
		
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.stornoRecItem, "Name: " + aItemName);		
		
		try {
			logStart(methodName);
			printer.stornoRecItem(aFiscalReceiptId, aItemName, aDescription, aVatRate, aItemPrice, aQuantity, aDiscount);
			logEnd(methodName);
		} catch (EFiscalPrinterException e) {
			logException(e, methodName);
			throw e;
		} catch (Throwable e) {
			logException(e, methodName);
			throw new EFiscalPrinterException(e.getMessage());
		}
	}

	@Override
	public void stornoRecPackage(IFPTransactionId aFiscalReceiptId, String aItemName, INumber aUnitPrice, INumber aQuantity) throws EFiscalPrinterException {
		String methodName = "stornoRecPackage()";

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.stornoRecPackage, "Name: " + aItemName);		
		
		try {
			logStart(methodName);
			printer.stornoRecPackage(aFiscalReceiptId, aItemName, aUnitPrice, aQuantity);
			logEnd(methodName);
		} catch (EFiscalPrinterException e) {
			logException(e, methodName);
			throw e;
		} catch (Throwable e) {
			logException(e, methodName);
			throw new EFiscalPrinterException(e.getMessage());
		}
	}

	@Override
	public void stornoRecAdvance(IFPTransactionId aFiscalReceiptId, boolean aIsPayment, String aItemName, IFPVatRate aVatRate, INumber aItemPrice, INumber aQuantity)
			throws EFiscalPrinterException {

		String methodName = "stornoRecAdvance()";

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.stornoRecAdvance, "Name: " + aItemName);		
		
		try {
			logStart(methodName);
			printer.stornoRecAdvance(aFiscalReceiptId, aIsPayment, aItemName, aVatRate, aItemPrice, aQuantity);
			logEnd(methodName);
		} catch (EFiscalPrinterException e) {
			logException(e, methodName);
			throw e;
		} catch (Throwable e) {
			logException(e, methodName);
			throw new EFiscalPrinterException(e.getMessage());
		}
	}

	@Override
	public void freePrinter(boolean accquire, boolean gracefully, String userId) throws ECardPaymentPrinterException {
		// Card payment entry points wrap unexpected throwables in ECardPaymentPrinterException,
		// matching their declared type. freePrinter runs no deferred logon.
		String methodName = "freePrinter()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.freePrinter(accquire, gracefully, userId);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new ECardPaymentPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
	}

	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
		// printRTAP, printRTAS, printRTAN, printRTC and printRTD each run the deferred logon
		// first.
		checkLoginChange();
		String methodName = "printRTAP()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printRTAP(data, isCopy);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new ECardPaymentPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
		
	}

	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
		checkLoginChange();
		String methodName = "printRTAS()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printRTAS(data, isCopy);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new ECardPaymentPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
		
	}

	@Override
	public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
		checkLoginChange();
		String methodName = "printRTAN()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printRTAN(data, isCopy);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new ECardPaymentPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
		
	}

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
		checkLoginChange();
		String methodName = "printRTC()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printRTC(data, isCopy);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new ECardPaymentPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
		
	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
		checkLoginChange();
		String methodName = "printRTD()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printRTD(data, isCopy);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new ECardPaymentPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
		
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
		// printRTE does not call checkLoginChange, unlike the five card payment printouts above
		// it.
		String methodName = "printRTE()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printRTE(data, isCopy);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new ECardPaymentPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
		
	}

	@Override
	public void printBill(IBillPrintableData data, boolean isCopy) throws EPrepaidPrinterException {
		// Prepaid printouts run the deferred logon and wrap unexpected throwables in
		// EPrepaidPrinterException.
		checkLoginChange();

		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printBill, "");				
		
		String methodName = "printBill()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printBill(data, isCopy);
				logEnd(methodName);
			} catch (EPrepaidPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EPrepaidPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
		
	}

	@Override
	public void printPrepaid(IPrepaidPrintableData data, boolean isCopy) throws EPrepaidPrinterException {
		checkLoginChange();

		// This event is posted under the undef module type, not FiscalEventLogger, unlike the
		// other events in this class.
		if(!(printer instanceof TSpoofFiscalPrinter))
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printPrepaid, "");				

		String methodName = "printPrepaid()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printPrepaid(data, isCopy);
				logEnd(methodName);
			} catch (EPrepaidPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EPrepaidPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}						
	}

	@Override
	public void printCashStatusReport(IFPCustomShiftReportDef aFPCustomShiftReportDef) throws EFiscalPrinterException {
		checkLoginChange();
		String methodName = "printCashStatusReport()";
		try {
			criticalSectionWait();		
			try {
				// The monitoring event is posted only after the section is taken, and it is
				// reported as the printTotalCash operation type.
				if(!(printer instanceof TSpoofFiscalPrinter))
					TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printTotalCash, "");				
	
				logStart(methodName);
				printer.printCashStatusReport(aFPCustomShiftReportDef);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}															
		
	}

	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator aOperator, String aOperatorPassword, String aInvoiceNumber, IShopInfo aShopInfo, String aShopInfoNIP, String aBuyerNIP,
			IDateTime aDateObsold, IFPCustomer aCustomer, IFPCustomer aPodmiot3, String aPrinterAddress) throws EFiscalPrinterException {
		// The VAT invoice methods run the deferred logon but post no monitoring event.
		checkLoginChange();

		String methodName = "vatInvoiceBegin()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				IFPTransactionId vResult = printer.vatInvoiceBegin(aOperator, aOperatorPassword, aInvoiceNumber, aShopInfo, aShopInfoNIP, aBuyerNIP, aDateObsold, aCustomer, aPodmiot3, aPrinterAddress);
				logEnd(methodName);
				return vResult;
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}													
		
	}

	@Override
	public void vatInvoicePrintItem(IFPTransactionId aFiscalReceiptId, String aItemName, String aDescription, IFPVatRate aVatRate, INumber aUnitPrice, INumber aQuantity,
			IFPDiscount aDiscount, String[] aAdditionalText, String aPluCode) throws EFiscalPrinterException {
		// Unlike receipt items, VAT invoice items take the section, run the deferred logon and
		// close the port when configured.
		checkLoginChange();
		String methodName = "vatInvoicePrintItem()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.vatInvoicePrintItem(aFiscalReceiptId, aItemName, aDescription, aVatRate, aUnitPrice, aQuantity, aDiscount, aAdditionalText, aPluCode);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}													
	}

	@Override
	public void vatInvoiceEnd(IFPTransactionId aFiscalReceiptId, INumber aTotal, IFPDiscount aDiscount, IFPPayment[] aPayments, IFPTransactionExtInfo[] aExtInfo)
			throws EFiscalPrinterException {
		checkLoginChange();

		String methodName = "vatInvoiceEnd()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.vatInvoiceEnd(aFiscalReceiptId, aTotal, aDiscount, aPayments, aExtInfo);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}															
		
	}

	@Override
	public IReceiptFiscalReturn vatInvoice(IInvoiceData aInvoice, IFPPayment[] aPayments, boolean aIsReturn) throws EFiscalPrinterException {
		// The whole invoice and its payments go to the device in one forwarded call, and the
		// printer's IReceiptFiscalReturn is handed back as received.
		checkLoginChange();
		IReceiptFiscalReturn vReceiptFiscalReturn = null;

		String methodName = "vatInvoice()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				vReceiptFiscalReturn = printer.vatInvoice( aInvoice,  aPayments, aIsReturn); 
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}															
		return vReceiptFiscalReturn;
	}

	@Override
	public boolean isVatInvoiceSupported() {
		return printer.isVatInvoiceSupported();
	}

	@Override
	public void infoPrintItems(IShopInfo aShopInfo, IItemInfoPrinter.IItemPrintInfo[] aItems) throws EFiscalPrinterException {
		// Item info printouts run the deferred logon and post no monitoring event.
		checkLoginChange();
		String methodName = "infoPrintItems()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.infoPrintItems(aShopInfo, aItems);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}																
		
	}

	@Override
	public void printAddItemDiscount(IFPTransactionId aFiscalReceiptId, IFPItemDiscount[] aDiscountData, boolean aIsNegative, boolean aIsPercentage) throws EFiscalPrinterException {

		String methodName = "printAddItemDiscount()";
		try {
			criticalSectionWait();		
			try {
				// The monitoring event is posted inside the section. This method runs no deferred
				// logon, even though discounts apply to a receipt under way.
				if(!(printer instanceof TSpoofFiscalPrinter))
					TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printAddItemDiscount, "");				
	
				logStart(methodName);
				printer.printAddItemDiscount(aFiscalReceiptId, aDiscountData, aIsNegative, aIsPercentage);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}																		
	}

	@Override
	public void printCoupon(ICouponsPmtCoupon pmtCoupon, String userId) throws ECouponsException {
		// Only ECouponsException is caught and logged. Unchecked throwables pass through unlogged
		// and unwrapped, though the section is still released.
		checkLoginChange();
		String methodName = "printCoupon()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printCoupon(pmtCoupon, userId);
				logEnd(methodName);
			} catch (ECouponsException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}																	
		
	}

	@Override
	public boolean isCouponPrinterAvailable() {
		// Forwarded without the critical section, yet the port is still closed afterwards when
		// locDisconnectEveryCmd is set. An exception here is not logged.
		String methodName = "isCouponPrinterAvailable()";
		try {
			logStart(methodName);
			boolean vResult = printer.isCouponPrinterAvailable();
			logEnd(methodName);
			return vResult;
		} finally {
			if(locDisconnectEveryCmd)
				closePort();
		}
	}

	@Override
	public boolean checkRecItem(String aItemName, IFPVatRate aVatRate) throws EFiscalPrinterException {
		// Only EFiscalPrinterException is logged; other throwables propagate as they are, after
		// the section is released.
		String methodName = "checkRecItem()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				boolean result = printer.checkRecItem(aItemName, aVatRate);
				logEnd(methodName);
				return result;
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}
	}

	@Override
	public void printKitchenDoc(IDocDisplay aPrintableData) throws EKitchenDocException {
		// The kitchen, transport order, preliminary bill, numbered periodic report, VAT rate,
		// cashier report and order number commands skip the deferred logon and catch only their
		// declared exception.
		String methodName = "printKitchenDoc()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printKitchenDoc(aPrintableData);
				logEnd(methodName);
				return;
			} catch (EKitchenDocException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}
	}

	@Override
	public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data, ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {
		// The card payment daily report runs the deferred logon before taking the section; data
		// and mode are forwarded unchanged.
		checkLoginChange();
		String methodName = "printCardPaymentDailyReport()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printCardPaymentDailyReport(data, mode);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new ECardPaymentPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
	}

	@Override
	public void printTransportOrder(IPropertyCustomerDef aCustomer, String aOLOFCode, String aPickupData, boolean aIsDirectDelivery, boolean aIsUnfastednessShipping)
			throws ETransportOrderException {
		String methodName = "printTransportOrder()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printTransportOrder(aCustomer, aOLOFCode, aPickupData, aIsDirectDelivery, aIsUnfastednessShipping);
				logEnd(methodName);
				return;
			} catch (ETransportOrderException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}
		
	}

	@Override
	public void printPreliminaryBill(IFPPreliminaryBill aPreliminaryBill) throws EFiscalPrinterException {
		String methodName = "printPreliminaryBill()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printPreliminaryBill(aPreliminaryBill);
				logEnd(methodName);
				return;
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}
	}

	@Override
	public void printPeriodicReportByNumbers(int aFromNo, int aToNo, FPPeriodicReportType aReportType) throws EFiscalPrinterException {
		String methodName = "printPeriodicReportByNumbers()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printPeriodicReportByNumbers(aFromNo, aToNo, aReportType);
				logEnd(methodName);
				return;
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}						
	}

	@Override
	public void sendVatRates(IFPVatRate[] aVatRates) throws EFiscalPrinterException {
		String methodName = "sendVatRates()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.sendVatRates(aVatRates);
				logEnd(methodName);
				return;
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}								
	}

	@Override
	public void printCashierReport(IFPCashierShiftReportDef aFPCashierShiftReportDef) throws EFiscalPrinterException {
		String methodName = "printCashierReport()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printCashierReport(aFPCashierShiftReportDef);
				logEnd(methodName);
				return;
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}										
	}

	@Override
	public void printOrderNumber(int aOrderNumber, String aOLOFCode, String aPickupData) throws EOrderNumberException {
		String methodName = "printOrderNumber()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printOrderNumber(aOrderNumber, aOLOFCode, aPickupData);
				logEnd(methodName);
				return;
			} catch (EOrderNumberException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}										
	}

	@Override
	public void printConfirmation(IConfirmationAddNewCardPrintData aPrintableData) throws EConfirmationException {
		// printConfirmation runs the deferred logon, unlike the document and voucher printouts
		// that follow it.
		checkLoginChange();
		String methodName = "printConfirmation()";
		try {
			criticalSectionWait();		
			try {
				logStart(methodName);
				printer.printConfirmation(aPrintableData);
				logEnd(methodName);
			} catch (EConfirmationException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}					
		
	}

	@Override
	public void printDocument(String[] aLines, String aTitle) throws EFiscalPrinterException {
 		// Every printDocument overload logs as "printDocument()", so the journal does not tell
 		// them apart.
 		String methodName = "printDocument()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printDocument(aLines, aTitle);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}										
	}

	@Override
	public int getPrintDocumentLineSize() {
    return printer.getPrintDocumentLineSize();
	}

	@Override
	public void printEVoucher(String[] aLines, String aUserId) throws EPrepaidPrinterException {
		// E-voucher lines go to the device as given; only EPrepaidPrinterException is logged.
		String methodName = "printEVoucher()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printEVoucher(aLines, aUserId);
				logEnd(methodName);
			} catch (EPrepaidPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}										
		
	}

	@Override
	public void printCardPaymentDocument(String[] aLines, String aUserId) throws ECardPaymentPrinterException {
		// Both printCardPaymentDocument overloads log under the same name and catch only
		// ECardPaymentPrinterException.
		String methodName = "printCardPaymentDocument()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printCardPaymentDocument(aLines, aUserId);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}										
	}

	@Override
	public void printDocument(IFiscalPrinterProgressListener aListener, TFPPrintLine[] aLines) throws EFiscalPrinterException {
		String methodName = "printDocument()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printDocument(aListener, aLines);
				logEnd(methodName);
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}												
	}

	@Override
	public int getDocumentLineLenght() {
    return printer.getDocumentLineLenght();
	}

	@Override
	public void printCardPaymentDocument(TFPPrintLine[] aLines) throws ECardPaymentPrinterException {
		String methodName = "printCardPaymentDocument()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printCardPaymentDocument(aLines);
				logEnd(methodName);
			} catch (ECardPaymentPrinterException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}												
	}

	@Override
	public int getCardPaymentDocumentNormalLineLenght() {
    return printer.getCardPaymentDocumentNormalLineLenght();
	}

	@Override
	public int getCardPaymentDocumentBoldLineLenght() {
    return printer.getCardPaymentDocumentBoldLineLenght();
	}

	@Override
	public IFPDeviceVersion getDeviceVersion() throws EFiscalPrinterException {
		// Unlike the document printouts, this query also wraps unexpected throwables in
		// EFiscalPrinterException.
		String methodName = "getDeviceVersion()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				IFPDeviceVersion result = printer.getDeviceVersion();
				logEnd(methodName);
				return result;
			} catch (EFiscalPrinterException e) {
				logException(e, methodName);
				throw e;
			} catch (Throwable e) {
				logException(e, methodName);
				throw new EFiscalPrinterException(e.getMessage());
			}
		} finally {
			criticalSectionLeave();
			if(locDisconnectEveryCmd)
				closePort();
		}															
	}

	/** Takes the critical section; it is released in {@link #fsThreadJoin()}. */
	@Override
	public void fsThreadStart() {
		String methodName = "fsThreadStart()";
		// There is no try/finally here, so the section stays held after this method returns, until
		// fsThreadJoin runs. Each takeover attempt gets 60000, and the loop still retries until it
		// is granted.
		criticalSectionWait(60000);
		logStart(methodName);
		printer.fsThreadStart();
		logEnd(methodName);
	}

	@Override
	public void fsThreadJoin() throws EFiscalPrinterException {
		// fsThreadJoin does not take the section itself. It releases the one held since
		// fsThreadStart, in finally, so a failed join still frees it; the port is not closed here.
		String methodName = "fsThreadJoin()";
		try {
			logStart(methodName);
			printer.fsThreadJoin();
			logEnd(methodName);
		} catch (EFiscalPrinterException e) {
			logException(e, methodName);
			throw e;
		} finally {
			criticalSectionLeave();
		}
	}

	@Override
	public void setCriticalSection(ICriticalSection aCriticalSection) {
		
	}

	@Override
  public void printDocument(IMatrixFormat format, IDocumentPrintData documentContents)
      throws EDocumentPrintingException {
		// Matrix-format printing catches only EDocumentPrintingException; other throwables pass
		// through unlogged.
		String methodName = "printDocument()";
		try {
			criticalSectionWait();
			try {
				logStart(methodName);
				printer.printDocument(format, documentContents);
				logEnd(methodName);
			} catch (EDocumentPrintingException e) {
				logException(e, methodName);
				throw e;
			}
		} finally {
			criticalSectionLeave();
			if (locDisconnectEveryCmd)
				closePort();
		}

   }

	@Override
	public void dispose() {
		// There are no catch clauses. A failure in dispose propagates unlogged after the section
		// is released and the port is optionally closed.
		String methodName = "dispose()";
		try {
			criticalSectionWait();
			logStart(methodName);
			printer.dispose();
			logEnd(methodName);
		} finally {
			criticalSectionLeave();
			if (locDisconnectEveryCmd)
				closePort();
		}
		
		
	}




}
