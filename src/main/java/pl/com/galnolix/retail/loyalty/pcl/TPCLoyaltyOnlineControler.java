/*
 * Connects the point-of-sale to an online loyalty web service. It checks cards, vouchers and
 * coupons, registers cards, looks up customers, prices a fiscal gift and builds the transaction
 * record sent at checkout. Service requests go through TPCLoyaltyServiceClient and are wrapped in
 * pause(true)/pause(false) on the shared TPCLoyaltyOfflineThread. That thread's service-online
 * flag is the shared state: connectToPCLService sets it from a ping, and EXMLCommException
 * failures clear it. Several entry points test the flag and try one reconnect before giving up.
 * Non-OK result codes become ECouponPaymentException, ELoyaltyException or its fiscal-gift
 * variant, EPCLoyaltyInterfaceException, or an error dialog, depending on the method.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyWSError;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyWSError.EWSError;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceDataProvider;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceListener;
import pl.com.galnolix.pcloyaltyinterface.TPCLoyaltyServiceClient;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardReg;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardRegAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCouponAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCouponEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCustInfoAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCustomer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLFiscalPresentAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLFiscalPresentEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLPayment;
import pl.com.galnolix.pcloyaltyinterface.TRPCLPingAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLRegulaInfo;
import pl.com.galnolix.pcloyaltyinterface.TRPCLResult;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransaction;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionCoupon;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionDiscountCorrection;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionItem;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionItemDiscount;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionItemDiscount.DiscountSrc;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionVoucher;
import pl.com.galnolix.pcloyaltyinterface.TRPCLVoucherCheckAnswer;
import pl.com.galnolix.retail.document.sale.shared.ECouponPaymentException;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo.ILoyaltyDiscountCoupon;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ELoyaltyFiscalPresentException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter.IDiscountItemRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter.ILoyaltyPointsPayments;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter.IVoucherInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter.IVoucherItemRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule.WebLoyaltyRuleType;
import pl.com.galnolix.retail.loyalty.TDiscountCoupon;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

/**
 * All collaborators come in through the constructor and none is null-checked, so every method
 * assumes the client, offline thread, data provider, user interface and journal are present.
 */
public class TPCLoyaltyOnlineControler {
	/**
	 * Holds the service-online flag that every method here reads or writes. It is paused while a
	 * request is in flight and resumed in finally blocks.
	 */
	public TPCLoyaltyOfflineThread locPcLoyaltyOffLineThread = null;
	/**
	 * Performs the actual requests; host and shop number are changed through setCfgHost and
	 * setShopNumber below.
	 */
	public TPCLoyaltyServiceClient locPcLoyaltyServiceClient = null; 
	private ILoyaltyUserInterface locLoyaltyUserInterface;
	private IEventJournal locLog = null;
	private IPCLoyaltyServiceDataProvider locPCLDataProv;
	/**
	 * Initial true is always overwritten by the constructor argument; it is only reported by
	 * isPCLoyalty and changes no behaviour in this class.
	 */
	private boolean locIsPCLoyalty = true;	
	public TPCLoyaltyOnlineControler(TPCLoyaltyServiceClient aPcLoyaltyServiceClient, TPCLoyaltyOfflineThread aPcLoyaltyOffLineThread, 
			IPCLoyaltyServiceDataProvider aPCLDataProv,
			ILoyaltyUserInterface aLoyaltyUserInterface, IEventJournal aLog, boolean aIsPCLoyalty) {
		locPcLoyaltyServiceClient  = aPcLoyaltyServiceClient;
		locPcLoyaltyOffLineThread = aPcLoyaltyOffLineThread;
		locPCLDataProv              = aPCLDataProv;
		locLoyaltyUserInterface = aLoyaltyUserInterface;
		locLog               = aLog;
		locIsPCLoyalty   = aIsPCLoyalty;
	}

	public boolean isPCLoyalty() {
		return locIsPCLoyalty;
	}

	/**
	 * Listeners are kept by the offline thread, not by this controller.
	 */
	public void addListener(IPCLoyaltyServiceListener aListener) {		
		locPcLoyaltyOffLineThread.addListener(aListener);  
	}

	/**
	 * Removal goes by the listener's getPCLTag() value rather than by the instance passed in.
	 */
	public void removeListener(IPCLoyaltyServiceListener aListener) {		
		locPcLoyaltyOffLineThread.removeListeners(aListener.getPCLTag());  
	}
	
	/**
	 * Pings the service and records the outcome on the offline thread's flag. Any exception,
	 * including a null ping or missing params, leaves isServiceOnline false. The finally block
	 * therefore always writes a definite online or offline state, and always resumes the thread.
	 * Nothing is thrown to the caller; failures are only printed.
	 */
	public void connectToPCLService() {
		boolean isServiceOnline = false;
		TRPCLPingAnswer ping = null;
		try {
			locLog.logEvent(Level.FINER,  "-> pingInfo() [ONLINE]");	
			locPcLoyaltyOffLineThread.pause(true);
			ping = locPcLoyaltyServiceClient.pingRequest();                // 2. Sprawdzamy połączenie z serwerem PCLoyalty 
			// Copies the server's uniqueness settings for e-mail and phone number into the data
			// provider; this happens only on a successful ping.
			locPCLDataProv.setParams(ping.getPing().getParams().isUniqueEmail(), ping.getPing().getParams().isUniquePhoneNo());
			isServiceOnline = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so a failed ping marks the service offline even
			// if it was previously online.
			locPcLoyaltyOffLineThread.setServiceOnline(isServiceOnline);				
			locLog.logEvent(Level.FINER, "<- pingInfo() [ONLINE]");
			locPcLoyaltyOffLineThread.pause(false);
		}	
	}

	public boolean isPCLoyaltyOnline() {
		return locPcLoyaltyOffLineThread.isServiceOnline();
	}

	/**
	 * Returns the card entry for a card number after verifyCard has rejected error codes and
	 * out-of-date or blocked cards. A request is attempted even when the reconnect fails. Socket
	 * timeouts and XML communication errors are rethrown as new exceptions with fixed messages,
	 * and only the XML error marks the service offline.
	 */
	public TRPCLCardEntry readCardInfoFromService(String cardNumber) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException, Exception {
		try {
			locPcLoyaltyOffLineThread.pause(true);
			if (locPcLoyaltyOffLineThread.isServiceOnline() == false)             // 2. Sprawdzamy połączenie z serwerem  Loyalty
				connectToPCLService();	
			// getRequestId from the data provider supplies the request identifier sent with each
			// call here.
			TRPCLCardAnswer cardAnswer = locPcLoyaltyServiceClient.cardInfoRequest(cardNumber, locPCLDataProv.getRequestId());                   // 3. Pobieramy karte	
			verifyCard(cardAnswer);
			return cardAnswer.getCard();
		} catch (EPCLoyaltyInterfaceException e) {
			e.printStackTrace();
			throw e;			
		} catch (SocketTimeoutException e) {
			// The original timeout exception is replaced, so its stack trace is not kept; callers
			// see only the fixed message.
			throw new SocketTimeoutException("Upłynął limit połączenia próby czasu połączenia z systemem lojalnościowym"); 
		} catch (EXMLCommException e) {
		    locPcLoyaltyOffLineThread.setServiceOnline(false);
			throw new EXMLCommException("Brak połączenia z serwisem lojalnościowym");  
		} catch (NoSuchFieldException e) {
		    e.printStackTrace();
		    throw e;
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}
	}

	/**
	 * Turns a card answer into an exception when it is unusable. Listed error codes are rethrown
	 * with the server's own code and message. For any other code, including OK, the card's
	 * validity dates are checked against the current time.
	 */
	private void verifyCard(TRPCLCardAnswer cardAnswer) throws EPCLoyaltyInterfaceException {
		if (cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KOD &&
		  cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KARTANIEAKTUALNA &&	
		  cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KARTAZABLOKOWANA &&	
		  cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KONTONIEAKTYWNE &&	
		  cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KODNIEJEDNOZNACZNY &&
		  cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_KARTANIEZAINICJOWANA &&
		  cardAnswer.getResult().getResultCode() != EWSError.BLADKARTY_UJEMNYSTANKONTA &&
		  cardAnswer.getResult().getResultCode() != EWSError.BLADINNY &&
		  cardAnswer.getResult().getResultCode() != EWSError.BLADPAKIETU_KONFIGCAP) {
			// Example: validFrom is tomorrow, so compareTo(now) is greater than 0 and the card is
			// reported as not current. A null date skips that check.
			if (cardAnswer.getCard().getValidFrom() != null && cardAnswer.getCard().getValidFrom().compareTo(TDateTimeFactory.createDateTime()) > 0)
				throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EWSError.BLADKARTY_KARTANIEAKTUALNA), cardAnswer.getResult().getResultMessage()); 			
			if (cardAnswer.getCard().getValidTo() != null && cardAnswer.getCard().getValidTo().compareTo(TDateTimeFactory.createDateTime()) < 0)
				throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EWSError.BLADKARTY_KARTANIEAKTUALNA), cardAnswer.getResult().getResultMessage()); 
			// An invalidation date already in the past means the card is blocked; a future
			// invalidation date is still accepted.
			if (cardAnswer.getCard().getInvalidated() != null && cardAnswer.getCard().getInvalidated().compareTo(TDateTimeFactory.createDateTime()) < 0)
				throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EWSError.BLADKARTY_KARTAZABLOKOWANA), cardAnswer.getResult().getResultMessage());
		} else 
		    throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(cardAnswer.getResult().getResultCode()), cardAnswer.getResult().getResultMessage());
	}

	/**
	 * Registers a card for a named customer and returns the answer, or null. Null comes back in
	 * three cases: the service stays offline after one reconnect attempt (a dialog is shown), the
	 * server returns a non-OK code (its message is shown), or an exception occurs (only printed).
	 * Only EXMLCommException also marks the service offline.
	 */
	public TRPCLCardRegAnswer cardReg(String aCardNo, String aFirstName, String aLastName) {
		TRPCLCardRegAnswer result = null; 
		if (locPcLoyaltyOffLineThread.isServiceOnline() == false) {           // 2. Sprawdzamy połączenie z serwerem Loyalty 		
			connectToPCLService();	
			if (locPcLoyaltyOffLineThread.isServiceOnline()== false) {		    	
				locLoyaltyUserInterface.showErrorMessage("Brak połączenia z serwisem PC-Loyalty","Dodanie karty systemu PC-Loyalty wymaga połączenia online.");
				return result;
	    	}
		}
		
		try {
			locPcLoyaltyOffLineThread.pause(true);
            TRPCLCustomer customer = new TRPCLCustomer(aFirstName, aLastName);			
			// The registration is stamped with the current date-time of this till, not a server
			// time.
			TRPCLCardReg crc = new TRPCLCardReg(aCardNo, TDateTimeFactory.createDateTime(), customer);
			result = locPcLoyaltyServiceClient.cardRegRequest(crc, locPCLDataProv.getRequestId());
			if (result.getResult().getResultCode() != EWSError.OK) {
				locLoyaltyUserInterface.showErrorMessage("Błąd",result.getResult().getResultMessage());
				result = null;  	
			} 
		} catch (EXMLCommException e) {
			e.printStackTrace();
			locPcLoyaltyOffLineThread.setServiceOnline(false);	
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}
		return result;
	}

	/**
	 * Follows the same pattern as cardReg: reconnect once, show the offline dialog, null on a
	 * non-OK code or on exception. It queries customer info by first and last name instead of
	 * registering a card.
	 */
	public TRPCLCustInfoAnswer custInfo(String aFirstName, String aLastName) {
		TRPCLCustInfoAnswer result = null; 
		if (locPcLoyaltyOffLineThread.isServiceOnline() == false) {           // 2. Sprawdzamy połączenie z serwerem Loyalty 		
			connectToPCLService();	
			if (locPcLoyaltyOffLineThread.isServiceOnline()== false) {		    	
				locLoyaltyUserInterface.showErrorMessage("Brak połączenia z serwisem PC-Loyalty","Dodanie karty systemu PC-Loyalty wymaga połączenia online.");
				return result;
	    	}
		}
		
		try {
			locPcLoyaltyOffLineThread.pause(true);
			result = locPcLoyaltyServiceClient.custInfoRequest(aFirstName, aLastName, locPCLDataProv.getRequestId());
			if (result.getResult().getResultCode() != EWSError.OK) {
				locLoyaltyUserInterface.showErrorMessage("Błąd",result.getResult().getResultMessage());
				result = null;  	
			} 
		} catch (EXMLCommException e) {
			e.printStackTrace();
			locPcLoyaltyOffLineThread.setServiceOnline(false);	
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}
		return result;
	}
	
	
	/**
	 * Validates a voucher code locally and then asks the service about it. Any failure ends in
	 * ECouponPaymentException with its second argument false. A valid voucher returns the answer
	 * only when the result code is OK. Local checks run before any network use, so a malformed or
	 * repeated code never reaches the service.
	 */
	public TRPCLVoucherCheckAnswer voucherCheck(String aCode, IVoucherInfo[] aVoucherCodes) throws ECouponPaymentException {
		int len = aCode.length();
		boolean is13Bon = len == 13;
		boolean isNormalBon = len == 16;
		// Only lengths 13 and 16 are accepted; for example a 12-character code fails here before
		// the check-digit test.
		if (is13Bon==false&&isNormalBon==false) {
			throw new ECouponPaymentException("Niewłaściwa długość bonu.",false);
		}
		if (is13Bon) {
			// For a 13-character code the first 12 characters are handed to calculateEAN13Sum, and
			// the returned value is compared with the whole entered code. A mismatch in the last
			// character rejects the voucher.
			String BonPrefix = aCode.substring(0,12);
			String code =TTools.calculateEAN13Sum(BonPrefix);
			if (code.equalsIgnoreCase(aCode)==false) {
				throw new ECouponPaymentException("Niewłaściwa cyfra kontrolna bonu.",false);
			}
		}
		// Rejects a code already present among the vouchers entered on this sale; the comparison
		// is exact, case-sensitive equals.
		for (IVoucherInfo vi : aVoucherCodes) {
			if (vi.getCode().equals(aCode)) {
				throw new ECouponPaymentException("Ten bon został już wprowadzony.",false);
			}
		}
		if (locPcLoyaltyOffLineThread.isServiceOnline() == false) {           // 2. Sprawdzamy połączenie z serwerem Loyalty 		
			connectToPCLService();
			if (locPcLoyaltyOffLineThread.isServiceOnline()== false) {
				throw new ECouponPaymentException("Brak połączenia z serwisem PC-Loyalty. Wykorzystanie bonów serwisu PC-Loyalty wymaga połączenia online.", false);
	    	}
		}
		
		try {
			locPcLoyaltyOffLineThread.pause(true);
			String coupon = aCode;
			// The service is queried with the 12-character prefix for 13-character codes and with
			// the full code for 16-character ones.
			if (is13Bon) coupon = aCode.substring(0,12);
			
			TRPCLVoucherCheckAnswer voucherAnswer = locPcLoyaltyServiceClient.voucherCheck(locPCLDataProv.getRequestId(), coupon);
			if (voucherAnswer.getResult().getResultCode() != EWSError.OK) {
				// Both branches throw. The listed voucher errors pass the server message through
				// unchanged, and any other code gets a generic service-error prefix.
				switch (voucherAnswer.getResult().getResultCode()) {
				case BLADBONU_PRZEKROCZENIEKWOTYPARAG:
				case BLADBONU_NIEZGODNOSCNOMINALU:
				case BLADBONU_NIEZGODNOSCREGULY:
				case BLADBONU_PRZEKROCZENIENOMINALUWLINIACH:
				case BLADBONU_BRAKDANYCH:
				case BLADBONU_BLADDANYCH:
				case BLADBONU_BONNIEWAZNY:
				case BLADBONU_BONZREALIZOWANY:
					throw new ECouponPaymentException(voucherAnswer.getResult().getResultMessage(), false);
				default:
					throw new ECouponPaymentException("Błąd serwisu PC-Loyalty - "+voucherAnswer.getResult().getResultMessage(), false);
				}
			}
			return voucherAnswer; 
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new ECouponPaymentException("Błąd serwisu PC-Loyalty online. Upłynął limit czasu żądania ", false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			throw new ECouponPaymentException("Błąd serwisu PC-Loyalty online. ", false);
		} catch (EPCLoyaltyInterfaceException e) {
			e.printStackTrace();
			throw new ECouponPaymentException("Błąd serwisu PC-Loyalty online. ", false);
		} catch (EXMLCommException e) {
			e.printStackTrace();
			locPcLoyaltyOffLineThread.setServiceOnline(false);
			throw new ECouponPaymentException("Błąd połączenia z serwisem PC-Loyalty online. ", false);
		} catch (ECouponPaymentException e) {
            throw e;
		} catch (Exception e) {
            e.printStackTrace();
            throw new ECouponPaymentException("Inny błąd serwisu PC-Loyalty online. ", false);            
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}			
	}

	
	/**
	 * Checks each points coupon against the service for the given shop. Accepted coupons are
	 * collected as TDiscountCoupon with the server's code, priority, nominal and validTo, with
	 * null validFrom and rule id. Codes the server rejects go into aErrors. Exceptions are only
	 * printed, so such a coupon appears in neither the result nor aErrors.
	 */
	public ArrayList<ILoyaltyDiscountCoupon> checkCouponPoints(String aShopNumber, HashMap<String, ILoyaltyDiscountCoupon> coupons,HashSet<String> aErrors) {
		ArrayList<ILoyaltyDiscountCoupon> bCoupons = new ArrayList<>();
		try {
			locPcLoyaltyOffLineThread.pause(true);
			for (ILoyaltyDiscountCoupon item : coupons.values()) {
				// Once the flag is false the loop stops and returns what it has. Example: with
				// three coupons, an EXMLCommException on the second clears the flag, so the third
				// is never sent and only the first can be in the result.
				if (locPcLoyaltyOffLineThread.isServiceOnline() == false) {           // 2. Sprawdzamy połączenie z serwerem Loyalty 		
					return bCoupons;
				}
				try {
					String coupon = item.getCouponCode();
					// Codes of any length other than 16 are cut to their first 12 characters. A
					// code shorter than 12 throws inside the try and falls to the generic handler.
					if (coupon.length()!=16)
						coupon = coupon.substring(0, 12);
					TRPCLCouponAnswer couponAnswer = locPcLoyaltyServiceClient.checkCouponPointsRequest(coupon ,aShopNumber ,locPCLDataProv.getRequestId());
					if (couponAnswer.getResult().getResultCode() != EWSError.OK) {
						aErrors.add(item.getCouponCode());
					} else {
						TRPCLCouponEntry coupen = couponAnswer.getCouponEntry();
						bCoupons.add(new TDiscountCoupon(
								   coupen.getCode(), 
								   coupen.getPriority(), 
								   coupen.getNominal(),  
								   null, 
								   coupen.getValidTo(), 
								   null));
						
					}					
				} catch (EXMLCommException e) {
	                locPcLoyaltyOffLineThread.setServiceOnline(false);
		 			e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}
		return bCoupons;
	}
	
	/**
	 * Same loop as checkCouponPoints but uses the online coupon request. The code entered by the
	 * cashier is kept in the result, together with validFrom and the rule id. An
	 * EPCLoyaltyInterfaceException here also counts the coupon as an error in aErrors.
	 */
	public ArrayList<ILoyaltyDiscountCoupon> verifyOnlineCoupons(ILoyaltyDiscountCoupon[] coupons,HashSet<String> aErrors) {
		ArrayList<ILoyaltyDiscountCoupon> bCoupons = new ArrayList<>();
		try {
			locPcLoyaltyOffLineThread.pause(true);
			for (ILoyaltyDiscountCoupon item : coupons) {
				if (locPcLoyaltyOffLineThread.isServiceOnline() == false) {           // 2. Sprawdzamy połączenie z serwerem Loyalty 		
					return bCoupons;
				}
				try {
					String coupon = item.getCouponCode();
					TRPCLCouponAnswer couponAnswer = locPcLoyaltyServiceClient.checkCouponOnlineRequest(coupon,locPCLDataProv.getRequestId());
					if (couponAnswer.getResult().getResultCode() != EWSError.OK) {
						aErrors.add(item.getCouponCode());
					} else {
						TRPCLCouponEntry coupen = couponAnswer.getCouponEntry();
						// The entered code, not the server's getCode(), identifies the coupon in
						// the result, so later lookups by the entered code keep working.
						bCoupons.add(new TDiscountCoupon(
								   coupon, 
								   coupen.getPriority(), 
								   coupen.getNominal(),  
								   coupen.getValidFrom(), 
								   coupen.getValidTo(), 
								   coupen.getRuleId()));
						
					}					
				} catch (EXMLCommException e) {
	                locPcLoyaltyOffLineThread.setServiceOnline(false);
		 			e.printStackTrace();
		 		} catch (EPCLoyaltyInterfaceException e) {
		 			aErrors.add(item.getCouponCode());
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}
		return bCoupons;
	}
	
	/**
	 * Prices the single active item of the sale as a fiscal gift. The item is sent to the
	 * service's check request, and the returned quantity and unit price are written back through
	 * the discount setter when they differ. With no active items it returns silently. Offline
	 * state, more than one item, or an item type that cannot be a gift throws
	 * ELoyaltyFiscalPresentException before any request.
	 */
	public void calculateFiscalPresent(String shopNumer, ILoyaltyDiscountSetter aDiscountSetter) throws ELoyaltyException {
	    if (aDiscountSetter.getItemsActiveCount() == 0)                               // 1. Nie ma pozycji w transakcji
	    	return;	
	    // No reconnect is attempted here; an offline flag rejects the gift immediately.
	    if (locPcLoyaltyOffLineThread.isServiceOnline() == false)               // 2. Sprawdzamy połączenie z serwerem Loyalty 		
			throw new ELoyaltyFiscalPresentException("Realizacja usługi fiskalnego wydania prezentu wymaga połączenia online z serwisem lojalnościowym PC-Loyalty. ");
	    if (aDiscountSetter.getItemsActiveCount() > 1)
	    	throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Do_paragonu_moze_byc_przyspisany_tylko_1_prezent")); //$NON-NLS-1$
	    // The item index is the first non-storno position, which, given the single-active-item
	    // check above, is meant to be the gift.
	    int i = getIndexItem(aDiscountSetter); 
	    if (aDiscountSetter.isItemPriceOpenOrOnlyDiscountFromCard(i) == false)
	    	throw new ELoyaltyFiscalPresentException("Jako prezent nie może zostać wybrany produkt, który nie podlega rabatowaniu."); 
	    if (aDiscountSetter.isItemHasPackage(i))
	    	throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Jako_prezent_nie_moze_zostac_wybrany_tandem")); //$NON-NLS-1$
	    if (aDiscountSetter.isItemGastroSet(i))
	    	throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Jako_prezent_nie_moze_zostac_wybrany_zestaw")); //$NON-NLS-1$
	    if (aDiscountSetter.isItemPrepaid(i))
	    	throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Jako_prezent_nie_moze_zostac_wybrany_prepaid")); //$NON-NLS-1$
	    if (aDiscountSetter.isItemPackage(i))
	    	throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TPCLoyaltyService.Jako_prezent_nie_moze_zostac_wybrane_opakowanie")); //$NON-NLS-1$
		
    	locLog.logEvent(Level.FINER,  "-> calculateFiscalPresent()"); //$NON-NLS-1$
		try {
			String docNumber = locPCLDataProv.prepareDocNumber(aDiscountSetter);
			TRPCLTransaction tran = new TRPCLTransaction(shopNumer, aDiscountSetter.getTransactionUUID().toString(),String.valueOf(aDiscountSetter.getTransactionNumber()) , docNumber, aDiscountSetter.getTransactionTime(), aDiscountSetter.isSaveAsInvoiceVat());
			INumber quantity = aDiscountSetter.getItemQuantity(i);
			INumber basePrice = aDiscountSetter.getItemBasePrice(i); 
			INumber baseValue = aDiscountSetter.getItemBaseValue(i);
			// The item is sent with its base value; the base price is kept only to compare with
			// the price the service returns.
			tran.addTransactionItem(new TRPCLTransactionItem(
					aDiscountSetter.getItemUUID(i),
					aDiscountSetter.getItemProductDefaultBarcode(i),
					aDiscountSetter.getItemProductName(i), 
					aDiscountSetter.getItemProductGroup(i).getName(),
					aDiscountSetter.getItemProductVatRate(i).getNumericValue(),
			        quantity, 
			        baseValue, 
			        null));
			locPcLoyaltyOffLineThread.pause(true);
			TRPCLFiscalPresentAnswer fiscalAnswer = locPcLoyaltyServiceClient.fwpInfoCheckRequest(tran, locPCLDataProv.getRequestId());
			checkFiscalPresentError(fiscalAnswer);
			TRPCLTransactionItem item = fiscalAnswer.getFiscalPresentEntry().getFiscalItem();
			// The unit price is derived from the returned line amount divided by the returned
			// quantity. Example: amount 20 for quantity 2 gives price 10; with a base price of 12
			// the item's price is set to 10. Quantity and price are written only when they differ
			// from the current ones.
			INumber price = item.getAmount().divideStd(item.getQuantity(),2);
			if (quantity.compareTo(item.getQuantity())!=0)
				aDiscountSetter.setQuanatity(i, item.getQuantity());
			if (price.compareTo(basePrice)!=0)
				aDiscountSetter.setPrice(i, price);
		} catch (ELoyaltyFiscalPresentException e) {
			// Rethrows the error text produced by checkFiscalPresentError, so the specific message
			// is not replaced by the generic handlers below.
			throw new ELoyaltyFiscalPresentException(e.getMessage());			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Wybrany towar nie został zaakceptowany przez system lojalnościowy");
		} catch (EPCLoyaltyInterfaceException e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Wybrany towar nie został zaakceptowany przez system lojalnościowy");
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Brak połączenia z serwisem PC-Loyalty");
		} catch (EXMLCommException e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Brak połączenia z serwisem PC-Loyalty");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Inny błąd wykonywania transakcji systemu lojalnościowego PC-Loyalty.");
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}
        locLog.logEvent(Level.FINER, "<- calculateFiscalPresent()");
	}


	/**
	 * Sends the fiscal gift for final registration and returns the points before and after, their
	 * difference, and zeros for the last two values. Unlike calculateFiscalPresent it checks
	 * neither the online flag nor the item count. A null fiscal entry in an OK answer leads to the
	 * exit log and a null return.
	 */
	public TPCLoyaltyTransInfoPoints transactionTotalFiscalPresentVerify(String aShopNumber,ISaleTransactionInfo aTransactionInfo,TPCLoyaltyPackageBuffer  aPackageBuffer) throws ELoyaltyException {
		int i = getIndexItem(aTransactionInfo);
		locLog.logEvent(Level.FINER,   "-> transactionTotalFiscalPresentVerify()  [ONLINE]"); //$NON-NLS-1$
		try {
		    String docNumber = locPCLDataProv.prepareDocNumber(aTransactionInfo);
			locPcLoyaltyOffLineThread.pause(true);
			TRPCLTransaction tran = new TRPCLTransaction(aShopNumber, aTransactionInfo.getTransactionUUID().toString(),String.valueOf(aTransactionInfo.getTransactionNumber()) , docNumber, aTransactionInfo.getTransactionTime(), aTransactionInfo.isSaveAsInvoiceVat());
			
			INumber quantity = aTransactionInfo.getItemQuantity(i);
			INumber baseValue = aTransactionInfo.getItemBaseValue(i);
			tran.addTransactionItem(new TRPCLTransactionItem(
					aTransactionInfo.getItemUUID(i), 
					aTransactionInfo.getItemProductDefaultBarcode(i), 
					aTransactionInfo.getItemProductName(i), 
					aTransactionInfo.getItemProductGroup(i).getName(),
					aTransactionInfo.getItemProductVatRate(i).getNumericValue(),
			        quantity, 
			        baseValue, 
			        null));
			// If the gift equals the one last sent (tran.compareTo gives 0), the buffered
			// transaction and its request id are reused instead of drawing a new id, so a repeated
			// send carries the same identity.
			INumber requestId = null;
			// the same fiscal gift is resent with its previous request id
			if (aPackageBuffer.isLastFiscalGift() && tran.compareTo(aPackageBuffer.getLastFiscalGift()) == 0) {                          
				tran = aPackageBuffer.getLastFiscalGift();
				requestId = aPackageBuffer.getLastFiscalGiftRequestId();
			} else {		                    
				requestId = locPCLDataProv.getRequestIdWithThrow();
			}
			// The buffer is updated on every call, before the request, so a failed or timed-out
			// request is recognised as the same gift on the next attempt.
			aPackageBuffer.setLastFiscalGift(tran);
			aPackageBuffer.setLastFiscalGiftRequestId(requestId);
			TRPCLFiscalPresentAnswer fiscalAnswer = locPcLoyaltyServiceClient.fwpInfoRequest(tran, requestId);
			checkFiscalPresentError(fiscalAnswer);
			TRPCLFiscalPresentEntry enry = fiscalAnswer.getFiscalPresentEntry();  	
			if (enry != null) {
				// Points change is pointsAfter minus pointsBefore. Example: 100 before and 40
				// after gives -60. Returning here skips the exit log line below.
				return new TPCLoyaltyTransInfoPoints(enry.getPointsBefore(), enry.getPointsAfter(), enry.getPointsAfter().subtract(enry.getPointsBefore()), TNumbersFactory.ZERO, TNumbersFactory.ZERO);
			}
		} catch (ELoyaltyFiscalPresentException e) {
			throw new ELoyaltyFiscalPresentException(e.getMessage());			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Wybrany towar nie został zaakceptowany przez system lojalnościowy");
		} catch (EPCLoyaltyInterfaceException e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Wybrany towar nie został zaakceptowany przez system lojalnościowy");
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Brak połączenia z serwisem PC-Loyalty");
		} catch (EXMLCommException e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Brak połączenia z serwisem PC-Loyalty");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ELoyaltyFiscalPresentException("Inny błąd wykonywania transakcji systemu lojalnościowego PC-Loyalty");
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}
        locLog.logEvent(Level.FINER,  "<- transactionTotalFiscalPresentVerify()  [ONLINE]");
		return null;
	}
	
		
	/**
	 * Maps a fiscal-gift result code to an ELoyaltyFiscalPresentException with a user message.
	 * Only OK returns normally. Any code not listed, including card or voucher codes other than a
	 * negative balance, falls to the default message with the numeric code from getCode().
	 */
	public void checkFiscalPresentError(TRPCLFiscalPresentAnswer fiscalAnswer  ) throws ELoyaltyFiscalPresentException {
		EWSError error = fiscalAnswer.getResult().getResultCode();
		switch (error) {
			case OK:
				break;
			case BLADTRANS_TOWARNIEZNANY:
				throw new ELoyaltyFiscalPresentException("Towar nieznany w serwisie lojalnościowym.");
			case BLADTRANS_ZAMALACENA:
				throw new ELoyaltyFiscalPresentException("Cena nagrody nie może być niższa od ceny formalnej.");
			case BLADTRANS_ZAMALOPKTBEZDOPLATY:
				throw new ELoyaltyFiscalPresentException("Za mało punktów lojalnościowych.");
			case BLADTRANS_ZAMALOPKTZDOPLATA:
				throw new ELoyaltyFiscalPresentException("Za mało punktów lojalnościowych. Dopłata nie jest możliwa.");
			case BRAK_PRZYPISANEJ_REGULY:
				throw new ELoyaltyFiscalPresentException("Brak reguł fiskalnego wydania prezentu w serwisie lojalnościowym.");
			case BLADTRANS_TOWARPOZAREGULA:
				throw new ELoyaltyFiscalPresentException("Wybrany towar nie jest objęty regułą fiskalnego wydania prezentu.");
			case BLADKARTY_UJEMNYSTANKONTA:
				throw new ELoyaltyFiscalPresentException("Ujemny stan konta.");
			default:
				throw new ELoyaltyFiscalPresentException("Nierozpoznany numer błędu +["+error.getCode()+"] po stronie systemu kasowego.");
		}
	}	
	
	
	/**
	 * Maps a transaction result code to an exception. OK returns normally. Most known errors throw
	 * ELoyaltyException whose message is the enum constant's string form plus a period. Three
	 * points-coupon errors get messages telling the cashier to remove the entered coupons, and
	 * unknown codes throw the fiscal-gift exception type with the numeric code.
	 */
	public void checkTransactionError(TRPCLResult aResult) throws ELoyaltyException {
		EWSError error = aResult.getResultCode();
		switch (error) {			
			case BLADBONU_BRAKREGULYEM:
			case BLADBONU_BRAKREGULYRE:
			case BLADBONU_PRZEKROCZENIEKWOTYPARAG:
			case BLADBONU_NIEZGODNOSCNOMINALU:
			case BLADBONU_NIEZGODNOSCREGULY:
			case BLADBONU_PRZEKROCZENIENOMINALUWLINIACH:
			case BLADBONU_BRAKDANYCH:
			case BLADBONU_BLADDANYCH:
			case BLADBONU_BONNIEWAZNY:
			case BLADBONU_BONZREALIZOWANY:
				throw new ELoyaltyException(error.toString()+".");
			case OK:
				break;
			case BLADKARTY_UJEMNYSTANKONTA:
			case BLADPLATNOSCI_OGRANICZENIE:
			case BLADPLATNOSCI_UMORZENIEPONIZEJMIN:
			case BLADPLATNOSCI_ZAMALOPKT:
			case BLADPLATNOSCI_PRZEKROCZENIEKWOTYPARAG:
				throw new ELoyaltyException(error.toString()+".");
			case BLADKUPONUZAPKT_BLADDANYCH:
				throw new ELoyaltyException("Błąd danych realizacji kuponu punktowego. Usuń wprowadzone kupony punktowe serwisu PC-Loyalty.");
			case BLADKUPONUZAPKT_KUPONNIEWAZNY:
				throw new ELoyaltyException("Kupon przypisany do paragonu został już zrealizowany lub jest nie ważny. Usuń wprowadzone kupony punktowe serwisu PC-Loyalty.");
			case BLADKUPONUZAPKT_PRZEKROCZENIENOMINALUEMISJI:
				throw new ELoyaltyException("Suma upustów z kuponu przewyższa jego nominał. Usuń wprowadzone kupony punktowe serwisu PC-Loyalty.");				
			case BLADKUPONUZAPKT_STANPONIZEJMIN:
			case BLADKUPONUZAPKT_BRAKNOMINALU:
			case BLADKUPONUZAPKT_NIEZGODNYNOMINAL:
			case BLADKUPONUZAPKT_FORMATOPISU:
			case BLADKUPONUZAPKT_KONIECLICZNIKA:
			case BLADKUPONUZAPKT_BRAKDANYCH:
				throw new ELoyaltyException(error.toString()+".");
			case BLADRABATU_BRAKREGULY:
			case BLADRABATU_BLADNOMINALU:
			case BLADRABATU_BLADPKT:
			case BLADRABATU_OGRANICZENIE:
			case BLADRABATU_MINWARTPARAGONU:
			case BLADRABATU_ZAMALOPKT:
				throw new ELoyaltyException(error.toString()+".");
			case BLADKUPONU_BRAKREGULYEM:
			case BLADKUPONU_BRAKREGULYRE:
			case BLADKUPONU_PRZEKROCZENIEKWOTYPARAG:
			case BLADKUPONU_NIEZGODNOSCNOMINALU:
			case BLADKUPONU_NIEZGODNOSCREGULY:
			case BLADKUPONU_PRZEKROCZENIENOMINALUWLINIACH:
			case BLADKUPONU_BRAKDANYCH:
			case BLADKUPONU_BLADDANYCH:
			case BLADKUPONU_NIEWAZNY:
			case BLADKUPONU_ZREALIZOWANY:
				throw new ELoyaltyException(error.toString()+".");

			default:
				throw new ELoyaltyFiscalPresentException("Nierozpoznany numer błędu +["+error.getCode()+"] po stronie systemu kasowego.");
		}    
	}
	
	
    /**
     * Builds the full transaction record for the service from a completed sale. Items exclude
     * storno and returned lines, and each carries its points discounts and vouchers. Coupon
     * discounts are then attached to the items, with corrections where discounts exceed a coupon
     * or the points total exceeds the old transaction value. Realised vouchers, emitted vouchers
     * and coupons, and points payments are added last. The returned object is only built, not
     * sent.
     */
    public TRPCLTransaction prepareTransactionOnline(ISaleTransactionInfo aCompleteTransactionInfo,String aShopNumer,String aDocNumer,ICouponsPmtCoupon[] aVoucherEmitedList, ICouponsPmtCoupon[] aCouponEmitedList, INumber aTransactionTotalValueOld)
			throws ELoyaltyException {
		// For a VAT invoice the invoice receipt id and invoice document number replace the
		// transaction number and aDocNumer. The time is the moment of building, not the sale time.
		TRPCLTransaction tran = new TRPCLTransaction(aShopNumer, 
				aCompleteTransactionInfo.getTransactionUUID().toString(), 
				aCompleteTransactionInfo.isSaveAsInvoiceVat()?String.valueOf(aCompleteTransactionInfo.getInvoiceReceiptId()):String.valueOf(aCompleteTransactionInfo.getTransactionNumber()), 
			    aCompleteTransactionInfo.isSaveAsInvoiceVat()?String.valueOf(aCompleteTransactionInfo.getInvoiceDocNumber()):aDocNumer, 
			    TDateTimeFactory.createDateTime(),
			    aCompleteTransactionInfo.getTransactionValue(), 
			    aCompleteTransactionInfo.isSaveAsInvoiceVat());
		 
	    // Per-code accumulators keyed by voucher or coupon code, so a code used on several items
	    // is realised once with the summed value.
	    HashMap<String, TLocCouponValueUsed> couponDiscountAll = new HashMap<>();
	    HashMap<String, TLocCouponValueUsed> couponVoucherAll = new HashMap<>();
	    // Only the last points-discount rule's external id is kept; it labels the single
	    // correction entry added after the item loop.
	    String discountRuleExternalId = "";    	
		INumber discountTotal = TNumbersFactory.ZERO;
		for (int i=0; i < aCompleteTransactionInfo.getItemsCount(); i++) {
				if (aCompleteTransactionInfo.isItemStorno(i) || aCompleteTransactionInfo.isItemReturn(i))
					continue;

				INumber quanatity = aCompleteTransactionInfo.getItemQuantity(i);
				INumber value =	aCompleteTransactionInfo.getItemValue(i);
				ArrayList<TRPCLTransactionItemDiscount> lisdiscount = new ArrayList<TRPCLTransactionItemDiscount>();

				ArrayList<IDiscountItemRule> pclRules = aCompleteTransactionInfo.getPCLoyaltyDiscount(i);
				for (IDiscountItemRule rule : pclRules) {
					// Only points-discount rules are sent here; other rule types on the item are
					// ignored.
					if (rule.getDiscountFrom() == WebLoyaltyRuleType.Regula_RabatZaPunkty) {
						discountRuleExternalId = rule.getExternalId();
							lisdiscount.add(new TRPCLTransactionItemDiscount(DiscountSrc.DISCOUNT,
									true,
									discountRuleExternalId, 
									TNumbersFactory.ZERO,
									rule.getPointsUsed()));
						// discountTotal sums the points used across all items and rules, for the
						// comparison with aTransactionTotalValueOld below.
						discountTotal = discountTotal.add(rule.getPointsUsed());
					}							
				}
				ArrayList<IVoucherItemRule> vouchers = aCompleteTransactionInfo.getPCLoyaltyVoucher(i);
				for (IVoucherItemRule rule : vouchers) {
					lisdiscount.add(new TRPCLTransactionItemDiscount(DiscountSrc.VOUCHERRE,
							true,
							rule.getCode(), 
							rule.getValue(),
							TNumbersFactory.ZERO));

					// Adds this item's voucher value to what earlier items used of the same code.
					// Example: voucher V used 30 on item 1 and 20 on item 2 ends with valueUsed 50
					// and a single realisation entry. The other fields come from the latest rule
					// seen for that code.
					INumber voucherUsed = TNumbersFactory.ZERO;
					TLocCouponValueUsed vuText = couponVoucherAll.get(rule.getCode());
					if (vuText != null)
						voucherUsed = vuText.valueUsed;
					TLocCouponValueUsed lj = new TLocCouponValueUsed();
					lj.valueUsed = rule.getValue().add(voucherUsed);
					lj.code = rule.getCode();
					lj.extId = rule.getExternalId();
					lj.name = rule.getRuleName();
					lj.orginalValue = rule.getOryginalValue();
					couponVoucherAll.put(rule.getCode(), lj);                       

				}
				tran.addTransactionItem(
					new TRPCLTransactionItem(
					aCompleteTransactionInfo.getItemUUID(i),
					aCompleteTransactionInfo.getItemProductDefaultBarcode(i),
					aCompleteTransactionInfo.getItemProductName(i), 
					aCompleteTransactionInfo.getItemProductGroup(i).getName(),
					aCompleteTransactionInfo.getItemProductVatRate(i).getNumericValue(),
					quanatity, 
					value, 
					lisdiscount));
		}
		// Coupon discounts are attached to items by UUID after all items exist, since
		// addDiscountItem needs the target item already in the transaction.
		for (IPCLRuleUsed rule : aCompleteTransactionInfo.getUsedRules()) {
			
			if (rule.getRuleType() == WebLoyaltyRuleType.Regula_KuponPunktowy) {
				INumber upustItemAll = TNumbersFactory.ZERO;
				INumber coupon = rule.getCouponValue();
				for (TPCLRuleUsedItem ruleItem : rule.getUsedItemList()) {
					TRPCLTransactionItemDiscount dis = new TRPCLTransactionItemDiscount(DiscountSrc.COUPONRE,
							true,
							rule.getCouponCode(), 
							ruleItem.getDiscountValue(),
							TNumbersFactory.ZERO);
					upustItemAll = upustItemAll.add(ruleItem.getDiscountValue());
					tran.addDiscountItem(ruleItem.getUUID(), dis);										
				}
				// A positive difference means item discounts exceed the coupon value and is sent
				// as a correction. Example: discounts 15 and 10 against a coupon of 20 give a
				// correction of 5. An equal or smaller sum adds nothing.
				INumber difference = upustItemAll.subtract(coupon);
				if (difference.isPositive())
					tran.addDiscountsCorrectionItems(new TRPCLTransactionDiscountCorrection(DiscountSrc.COUPONRE,
							rule.getCouponCode(),   
							difference,
							TNumbersFactory.ZERO));	
			}  else 
				
			if (rule.getRuleType() == WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja) {
				INumber upustItemAll = TNumbersFactory.ZERO;
				INumber coupon = rule.getCouponValue();
				for (TPCLRuleUsedItem ruleItem : rule.getUsedItemList()) {
					TRPCLTransactionItemDiscount dis = new TRPCLTransactionItemDiscount(DiscountSrc.COUPONRE,
							true,
							rule.getCouponCode(), 
							ruleItem.getDiscountValue(),
							TNumbersFactory.ZERO);
					upustItemAll = upustItemAll.add(ruleItem.getDiscountValue());
					tran.addDiscountItem(ruleItem.getUUID(), dis);										
				}
	        	// The online amount coupon is also listed for realisation, with its coupon value
	        	// and the fixed rule-type code also used in the coupon realisation loop below.
	        	TRPCLRegulaInfo real = new TRPCLRegulaInfo( rule.getRuleName(),rule.getRuleExternalId(), 2076);
				tran.addCouponToRealization(new TRPCLTransactionCoupon(coupon,rule.getCouponCode(), real));				
				// As in the points-coupon branch above, the correction is the item sum minus
				// the coupon's discount value, here taken from rule.getCoupon().
				if (upustItemAll.compareTo(coupon) > 0)
				tran.addDiscountsCorrectionItems(new TRPCLTransactionDiscountCorrection(DiscountSrc.COUPONRE,
						rule.getCoupon().getCouponCode(),   
						upustItemAll.subtract(rule.getCoupon().getDiscount().getValue()),
						TNumbersFactory.ZERO));
			}
		}

		// Example: points used 120 against an old total of 100 gives correction 100 - 120 = -20,
		// and 20 is passed after negate() as the last argument. When points do not exceed the old
		// total, no correction is added.
		if (discountTotal.isPositive()) {
			if (discountTotal.compareTo(aTransactionTotalValueOld) > 0) {
				INumber correction = aTransactionTotalValueOld.subtract(discountTotal);
				tran.addDiscountsCorrectionItems(new TRPCLTransactionDiscountCorrection(DiscountSrc.DISCOUNT,
								discountRuleExternalId,   
								TNumbersFactory.ZERO,
								correction.negate()));
			}
		}
		
		 //voucher actualy realised
		for (Map.Entry<String, TLocCouponValueUsed> entry : couponVoucherAll.entrySet()) {
			TLocCouponValueUsed used = entry.getValue();
        	TRPCLRegulaInfo real = new TRPCLRegulaInfo(used.name, used.extId, 2071);
	    	tran.addVoucherToRealization(new TRPCLTransactionVoucher(used.valueUsed, used.code, real));		    			
		}				

		 //coupon actualy realised
		for (Map.Entry<String, TLocCouponValueUsed> entry : couponDiscountAll.entrySet()) {
			TLocCouponValueUsed used = entry.getValue();
        	TRPCLRegulaInfo real = new TRPCLRegulaInfo(used.name, used.extId, 2076);
			tran.addCouponToRealization(new TRPCLTransactionCoupon(used.orginalValue,used.code, real));				
			if (used.valueUsed.compareTo(used.orginalValue) > 0) {
				INumber difference = used.orginalValue.subtract(used.valueUsed);
				tran.addDiscountsCorrectionItems(new TRPCLTransactionDiscountCorrection(DiscountSrc.COUPONRE,
						used.code,   
						difference,
						TNumbersFactory.ZERO));
			}
		}					

		// Emitted vouchers and coupons take their rule name, external id and type from each
		// coupon's additional info.
		for (ICouponsPmtCoupon coupon : aVoucherEmitedList) {
			String ruleName = coupon.getAdditionalInfo().getRuleName();
			String ruleExtId = coupon.getAdditionalInfo().getRuleExtId();
			int ruleType = coupon.getAdditionalInfo().getRuleType();
			TRPCLRegulaInfo real = new TRPCLRegulaInfo(ruleName, ruleExtId, ruleType);
			tran.addVoucherToEmission(new TRPCLTransactionVoucher(coupon.getCouponId(), coupon.getAmount(), real));						
		}
		
		for (ICouponsPmtCoupon coupon : aCouponEmitedList) {
			String ruleName = coupon.getAdditionalInfo().getRuleName();
			String ruleExtId = coupon.getAdditionalInfo().getRuleExtId();
			int ruleType = coupon.getAdditionalInfo().getRuleType();
			TRPCLRegulaInfo real = new TRPCLRegulaInfo(ruleName, ruleExtId, ruleType);
			tran.addCouponToEmission(new TRPCLTransactionCoupon(coupon.getCouponId(), coupon.getAmount(), real));						
		}

		// Each points payment becomes a payment entry with both its money value and its points
		// value under a fixed rule-type code.
		for (ILoyaltyPointsPayments pclPoint : aCompleteTransactionInfo.getPCLoyaltyPointPayments()) {
			String ruleName = pclPoint.getRuleName();
			String ruleExtId = pclPoint.getExternalId();
			TRPCLRegulaInfo real = new TRPCLRegulaInfo(ruleName, ruleExtId, 2066);
			tran.addPayments(new TRPCLPayment(pclPoint.getValue(), pclPoint.getPointsValue(), real));				
		}		
		return tran;
	}
		
		
    /**
     * Accumulator for one voucher or coupon code. Defaults of empty strings and ZERO keep every
     * field non-null before the first add.
     */
    private class TLocCouponValueUsed {
    	private String code;
    	private INumber valueUsed;
    	private INumber orginalValue;
    	private String extId;
    	private String name;
		public TLocCouponValueUsed() {
			super();
			this.code = "";
			this.valueUsed = TNumbersFactory.ZERO;
			this.orginalValue = TNumbersFactory.ZERO;
			this.extId = "";
			this.name = "";
		}
	}


	/**
	 * Returns the index of the first non-storno item. It returns 0 when all items are storno, when
	 * there are none, or when reading the items throws, so callers always get a usable index.
	 */
	private int getIndexItem(ISaleTransactionInfo aDiscountSetter) {
		try {
			for(int i = 0; i< aDiscountSetter.getItemsCount(); i++)
				if (!aDiscountSetter.isItemStorno(i))
					return i;
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}		

	public String getCfgHost() {
		return locPcLoyaltyServiceClient.getCfgHost();
	}
	
	/**
	 * Changing the shop number is bracketed by pause like the requests, so the offline thread
	 * stays held while the client is reconfigured.
	 */
	public void setShopNumber(String aShopNumber) {
		try {
			locPcLoyaltyOffLineThread.pause(true);
			locPcLoyaltyServiceClient.setShopNumber(aShopNumber);
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}	
	}
	
	/**
	 * The host is changed under the same pause bracket as setShopNumber; getCfgHost reads it
	 * without pausing.
	 */
	public void setCfgHost(String aHost) {
		try {
			locPcLoyaltyOffLineThread.pause(true);
			locPcLoyaltyServiceClient.setCfgHost(aHost);
		} finally {
			locPcLoyaltyOffLineThread.pause(false);
		}
	}	
	
}
