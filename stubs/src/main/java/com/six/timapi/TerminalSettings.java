// Stand-in for the SIX TIM API SDK (com.six.timapi, vendor jar not in any registry): only the members
// pl.com.galnolix.cardpayment.sixpayment.TSIXPaymentEngine calls, answering in-process like a terminal.
package com.six.timapi;

import java.util.EnumSet;

import com.six.timapi.constants.ConnectionMode;
import com.six.timapi.constants.Guides;

public class TerminalSettings {
	String integratorId = "", logDir = "", connectionIPString = "", terminalId = "";
	boolean autoCommit = true, autoShiftManagement = true;
	ConnectionMode connectionMode = ConnectionMode.BROADCAST;
	EnumSet<Guides> guides = EnumSet.of(Guides.RETAIL);

	public void setIntegratorId(String v) { integratorId = v; }
	public void setLogDir(String v) { logDir = v; }
	/**
	 * Never read: transactions here always wait for commit(), whereas the TIM API commits by
	 * itself when this is true.
	 */
	public void setAutoCommit(boolean v) { autoCommit = v; }
	public void setAutoShiftManagement(boolean v) { autoShiftManagement = v; }
	public void setConnectionMode(ConnectionMode v) { connectionMode = v; }
	public void setConnectionIPString(String v) { connectionIPString = v == null ? "" : v; }
	public void setTerminalId(String v) { terminalId = v == null ? "" : v; }
	public void setGuides(EnumSet<Guides> v) { guides = v; }
}
