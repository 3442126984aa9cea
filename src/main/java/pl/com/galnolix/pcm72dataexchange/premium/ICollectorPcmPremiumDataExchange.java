/*
 * Entry points for feeding POS records to a collector: send methods for receipts, cash movements,
 * bills, daily fiscal reports and refunds, plus exportCompleted to write what was gathered.
 * IReceiptRefundDesc pairs a refund record with its retail document aspects.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspectsImpl;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrStruct;

public abstract interface ICollectorPcmPremiumDataExchange
{
  public abstract void receiptSend(UdrStruct paramUdrStruct)
    throws ESqlDbException;

  public abstract void payInOutSend(UdrStruct paramUdrStruct)
    throws ESqlDbException;

  public abstract void billSend(UdrStruct paramUdrStruct)
    throws ESqlDbException;

  public abstract UdrStruct fiscalReportDailySend(UdrStruct paramUdrStruct)
    throws ESqlDbException;

  public abstract UdrStruct exportCompleted(boolean paramBoolean)
    throws ESqlDbException;

  public abstract void receiptRefundSend(IReceiptRefundDesc paramIReceiptRefundDesc)
    throws ESqlDbException;

  public static abstract interface IReceiptRefundDesc
  {
    public abstract UdrStruct getUdr();

    public abstract PcmRetailDocAspectsImpl getAspects();
  }
}
