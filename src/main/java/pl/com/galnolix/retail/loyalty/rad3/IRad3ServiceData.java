/*
 * Defines the data the remote-service integration needs from the point of sale: archived receipts
 * looked up by receipt id and till number, tracking of which receipts were sent, receipt counters,
 * shop and till identity, currency and fiscal status, and storage of ids returned by the service.
 * Implementations also hold a connection that closeConnection releases.
 */
package pl.com.galnolix.retail.loyalty.rad3;

import java.util.List;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.udr.UdrStruct;

public interface IRad3ServiceData {

	public UdrStruct getArchReceipt(int receiptUdrId, int nrKasy);

	public void markReceiptIsSendedToRAD3(int receiptUdrId, int nrKasy);

	public List<UdrStruct> getNotSendedReceipt();

	public void closeConnection();

	public Integer getNrKasyMPlatformRAD3();

	public Integer getMaxReceiptId();

	public IAppVersion getAppVersion();

	public Integer getLastReceiptNumber();

	public String getShopIdMPlatformRAD3Config();

	public String getShopNip();

	public String getCashSummaryString();

	public void storeOnlineRequestIdRad3(Integer receiptUdrId, Integer nrKasy, String onlineRequestIdRad3);

	public void storeLocationId(String locationId);

	public String getDefaultCurrency();

	public boolean getFiscalizationStatus();
}
