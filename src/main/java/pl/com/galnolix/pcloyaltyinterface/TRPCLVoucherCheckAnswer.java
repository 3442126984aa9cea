/*
 * Represents a VOUCHERCHECK reply that carries only the result; all parsing happens in the
 * TRPCLAnswer constructor.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odpowiedź VOUCHERCHECK: wynik wykonania.
 */
public class TRPCLVoucherCheckAnswer extends TRPCLAnswer
{
	private TRPCLVoucherCheckAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		super(packet);
	}

	static TRPCLVoucherCheckAnswer createFromXML(IXMLElement packet) throws NoSuchFieldException
	{
		return new TRPCLVoucherCheckAnswer(packet);
	}
}
