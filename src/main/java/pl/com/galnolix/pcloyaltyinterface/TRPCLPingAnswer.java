/*
 * Reads a PING reply into nested objects: the answer holds a TPing, which holds a TParams with two
 * flags. Missing ping or params elements never leave a null object behind; they only make the
 * flags false.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odpowiedź PING: parametry serwisu (body/ping/params: uniqueEmail, uniquePhoneNo jako 0/1).
 */
public class TRPCLPingAnswer extends TRPCLAnswer
{
	/** Parametry serwisu. */
	public static class TParams
	{
		private final boolean uniqueEmail;
		private final boolean uniquePhoneNo;

		TParams(IXMLElement params)
		{
			// Only the exact text "1" sets a flag; "0", any other text, a missing element or a
			// null params all give false.
			uniqueEmail = params != null && "1".equals(TPCLoyaltyXMLParser.getStringValue(params, "uniqueEmail"));
			uniquePhoneNo = params != null && "1".equals(TPCLoyaltyXMLParser.getStringValue(params, "uniquePhoneNo"));
		}

		public boolean isUniqueEmail()
		{
			return uniqueEmail;
		}

		public boolean isUniquePhoneNo()
		{
			return uniquePhoneNo;
		}
	}

	/** Treść odpowiedzi ping. */
	public static class TPing
	{
		private final TParams params;

		TPing(IXMLElement ping) throws NoSuchFieldException
		{
			// params is passed as null when ping or its params child is missing, so getParams is
			// never null.
			params = new TParams(ping != null && ping.hasSubelement("params") ? ping.getSubelement("params") : null);
		}

		public TParams getParams()
		{
			return params;
		}
	}

	private final TPing ping;

	private TRPCLPingAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		super(packet);
		ping = new TPing(bodyElement("ping"));
	}

	static TRPCLPingAnswer createFromXML(IXMLElement packet) throws NoSuchFieldException
	{
		return new TRPCLPingAnswer(packet);
	}

	public TPing getPing()
	{
		return ping;
	}
}
