/*
 * Reads the result element of a reply packet into an error code, mapped through EPCLoyaltyWSError,
 * and the message text.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Wynik odpowiedzi serwisu PC-Loyalty (result/code, result/message).
 */
public class TRPCLResult
{
	private final EPCLoyaltyWSError.EWSError resultCode;
	private final String resultMessage;

	TRPCLResult(IXMLElement packet) throws NoSuchFieldException
	{
		// result itself is required and fetched with getSubelement, whose NoSuchFieldException the
		// constructor passes on; code and message use the NoThrow readers.
		IXMLElement result = packet.getSubelement("result");
		this.resultCode = new EPCLoyaltyWSError(result.getSubelementValueNoThrow("code")).getError();
		this.resultMessage = result.getSubelementValueNoThrow("message");
	}

	public EPCLoyaltyWSError.EWSError getResultCode()
	{
		return resultCode;
	}

	public String getResultMessage()
	{
		return resultMessage;
	}
}
