package pl.com.galnolix.retail.customersui;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Tworzy edytory wizualne klientów: listę wyboru klienta i jej parametry.
 */
public class TVECustomerFactory {

	/** Parametry listy tylko do przeglądu: wybór klienta jest wyłączony. */
	private static final IVECustomerParams READ_ONLY = () -> IVECustomerParams.AllowType.NO;

	/**
	 * Parametry listy klientów. Kontrole pól (CheckType, CheckUniqueTIN) dotyczą edycji klienta, której
	 * lista wyboru nie prowadzi; lista czyta tylko allowChoose.
	 */
	public static IVECustomerParams createVECustomerParams(IVECustomerParams.CheckType checkNip, boolean required,
			IVECustomerParams.CheckType checkName, IVECustomerParams.CheckType checkAddress,
			IVECustomerParams.CheckType checkCity, IVECustomerParams.CheckType checkZipCode,
			IVECustomerParams.CheckType checkPhone, IVECustomerParams.CheckType checkEmail,
			IVECustomerParams.CheckUniqueTIN checkUniqueTin, IVECustomerParams.AllowType allowChoose) {
		return () -> allowChoose;
	}

	/**
	 * Lista wyboru klienta; wybór trafia do propCustDef.setValueFromCustomerId.
	 *
	 * @param searchText         początkowy tekst szukania w nazwie (null: cała lista)
	 * @param selectedCustomerId klient zaznaczony na starcie (null: pierwszy wiersz)
	 * @param keypad             klawiatura ekranowa kontekstu klawiszy (null: bez niej)
	 */
	public static IVisualEditor createVECustomerList(IUiToolkit toolkit, IPropertyCustomerDef propCustDef,
			boolean asReadOnly, IVECustomerListConfig listConfig, IVECustomerListColumnConfig columnConfig,
			boolean showFilter, boolean customerCardWithLetters, boolean opt3, boolean opt4, boolean opt5,
			boolean opt6, String searchText, UdrIdentifier selectedCustomerId, IVECustomerParams params,
			ICheckChooseCustomer check, IVisualKeypad keypad) {
		return new TVECustomerList(toolkit, propCustDef, listConfig, Messages.getInstance().getString(
				"TVECustomerList.Lista_klientow"), searchText, selectedCustomerId, asReadOnly ? READ_ONLY : params, check, keypad);
	}

	/**
	 * Jak createVECustomerList, z tytułem okna podanym przez wołającego (pusty: tytuł domyślny).
	 */
	public static IVisualEditor createVECustomerListWithTitle(IUiToolkit toolkit,
			IPropertyCustomerDefForList propCustDef, boolean asReadOnly, IVECustomerListConfig listConfig,
			IVECustomerListColumnConfig columnConfig, boolean showFilter, String title,
			boolean customerCardWithLetters, boolean opt3, boolean opt4, boolean opt5, boolean opt6,
			String searchText, UdrIdentifier selectedCustomerId, IVECustomerParams params,
			ICheckChooseCustomer check, IVisualKeypad keypad) {
		String t = title == null || title.isEmpty() ? Messages.getInstance().getString("TVECustomerList.Lista_klientow")
				: title;
		return new TVECustomerList(toolkit, propCustDef, listConfig, t, searchText, selectedCustomerId,
				asReadOnly ? READ_ONLY : params, check, keypad);
	}
}
