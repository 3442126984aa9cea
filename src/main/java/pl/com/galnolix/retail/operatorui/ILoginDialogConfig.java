/*
 * Declares the settings a login dialog reads: button visibility, keys, icons and captions, barcode
 * and card readers, fonts, title, default login mode and whether to use a virtual keyboard, plus
 * callbacks for exiting and for Rcp start and stop.
 */
package pl.com.galnolix.retail.operatorui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrReader;

public interface ILoginDialogConfig {

	public enum LoginType {
		User,
		Code
	}
	
	public enum AutomaticalySafePayIn {
		None,
		AmountFromShiftClose,
		SumOfPayInShiftClose
	}
	
	public enum PrintFiscalReportOverdue {
		No,
		Ask
	}

	
	boolean isOkBtnVisible();
	boolean isCancelBtnVisible();
	boolean isExitBtnVisible();
	
	/**
	 * The three flags above cover OK, cancel and exit; the mode-switch button has key and icon but
	 * no visibility flag.
	 */
	IVirtualKey getKeyExitProgram();
	IVirtualKey getKeyOk();
	IVirtualKey getKeyCancel();
	IVirtualKey getKeySwitchLoginMode();
	IVirtualIcon getIconYes();
	IVirtualIcon getIconCancel();
	IVirtualIcon getIconExit();
	IVirtualIcon getIconSwitchLoginMode();
	
	LoginType getDefaultLoginType();
	
	String getDialogTitle();

	IBarcodeReader getBcdReader();
	IMsrReader getMsrReader();
	Font getLblFont();
	Font getTxtFieldFont();
	boolean getUseVirtualKbd();
	
	
	/**
	 * Unlike the getters, action methods perform work and return nothing.
	 */
	void actionExitApplication();

	
	/**
	 * Rcp start and stop each get icon, key, visibility flag, caption and action, declared in the
	 * same order.
	 */
	IVirtualIcon getIconRcpStart();
	IVirtualKey getKeyRcpStart();
	boolean isRcpStartBtnVisible();
	String getRcpStartCaption();
	void actionRcpStart();

	IVirtualIcon getIconRcpStop();
	IVirtualKey getKeyRcpStop();
	boolean isRcpStopBtnVisible();
	String getRcpStopCaption();
	void actionRcpStop();
}
