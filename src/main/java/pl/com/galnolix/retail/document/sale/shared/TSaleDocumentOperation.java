/*
 * Defines the fixed vocabulary of a point-of-sale sale screen: the operations a cashier can run on
 * a receipt, the special buttons used outside a receipt, the self-service panels and the
 * sale-panel buttons. Receipt operations are given as an enum plus two static arrays lined up by
 * index, so the entry at index i of the names array and index i of the types array describe the
 * same operation. Special buttons follow the same pattern: a names array and a default-captions
 * array, both ordered like SpecialButtonsType. The two small enums at the end each carry a
 * parameter name, and SalePanelButtonsType also carries a translated caption, fetched once through
 * Messages when that enum is initialized.
 */
package pl.com.galnolix.retail.document.sale.shared;

/**
 * Only static members and nested enums are declared, so instances of this class carry no state of
 * their own.
 */
public class TSaleDocumentOperation {
	// definicje nazw przycisków obsługi paragonu
	public final static String REC_OPER_BTN_NAME_KITCHEN_PRINTER = "KitchenPrinter";
	/**
	 * Like KitchenPrinter above, each value here also appears letter for letter in
	 * receiptOperationButtonsNames; for example "ReceiptFreeze" sits at the same index as
	 * RcptOperType_ReceiptFreeze in receiptOperationButtonsTypes, so a renamed value must be
	 * changed in both places.
	 */
	public final static String REC_OPER_BTN_NAME_RECEIPT_FREEZE = "ReceiptFreeze";
	public final static String REC_OPER_BTN_NAME_PRELIMINARY_BILL = "PreliminaryBill";
	public final static String REC_OPER_BTN_NAME_KITCHEN_COMMENT = "KitchenComment";
	public final static String REC_OPER_BTN_NAME_KITCHEN_COMMENT_TO_POSITION = "KitchenCommentToPosition";
	public final static String REC_OPER_BTN_NAME_RECEIPT_SPLIT = "ReceiptSplit";
	public final static String REC_OPER_BTN_NAME_ASSIGN_RECEIPTS_TO_OTHER_CASHIER = "AssignReceiptsToOtherCashier";
	public final static String REC_OPER_BTN_NAME_GASTRO_COMMENTS = "GastroComments";
	public final static String REC_OPER_BTN_NAME_GASTRO_SET = "GastroSet";
	
	/**
	 * These two differ from the constants above by keeping the RcptOperType_ prefix. Their values
	 * equal the names of the Fiskaltrust constants in ReceiptOperationType and SpecialButtonsType,
	 * and they appear among the last entries of both receiptOperationButtonsNames and
	 * specialButtonsNames.
	 */
	public final static String REC_OPER_BTN_NAME_RcptOperType_Fiskaltrust_PrintLastReceipt = "RcptOperType_Fiskaltrust_PrintLastReceipt";
	public final static String REC_OPER_BTN_NAME_RcptOperType_Fiskaltrust_PrintLastInvoice = "RcptOperType_Fiskaltrust_PrintLastInvoice";
	
	/**
	 * Button name for each receipt operation, aligned by index with receiptOperationButtonsTypes:
	 * index 0 "ItemQuantity" pairs with RcptOperType_ItemQuantity, and index 8 "CustomerCheck"
	 * pairs with RcptOperType_LoyaltyCheck. Inserting or removing an entry here without the same
	 * change at the same index in the other array shifts every later pair. Most entries drop the
	 * RcptOperType_ prefix, some keep it, and four are built with toString(), which here returns
	 * the constant name, so renaming such a constant also renames its button.
	 */
	public static String[] receiptOperationButtonsNames = new String[] { "ItemQuantity", "ItemPrice", "ItemDeleteSelected", "ItemDiscountPerc", 
		"ReceiptDiscountPerc", "ReceiptSave", "ReceiptCancel", "PriceCheck", "CustomerCheck", "ReadWeight", "ItemDeleteLast", "ItemDeleteByBarcode", 
		"OpenDrawer", "PaperFeed", "AddCustomer", "SetLoyaltyCouponCode", "SetLoyaltyCouponCodes", "ShowLastReceipt", "CardSale", "CardRefund", 
		"PackageReturn", "PackageReturnPerm", "BillbirdBill", "BillbirdRemoveAllBills", "BillbirdRemoveSelectedBill", "PrintLabels", "DrawerStatus", 
		"Inventory", "ImportInventory", "ReceiptRefund", "Invoice", "RePrintInvoice", "RePrintRefund", "ReceiptDiscountValue", "KitchenPrinter", 
		"SetPriceLevel", "PetrolPrices", "PetrolExternalReleaseSave", "ReceiptExternalReleaseSave", "RePrintRefundInvoice", "RefundInvoice", 
		"ReceiptRozchodWewnetrznySave", "ReceiptFreeze", "RcptOperType_PrintLabelsForce", "ModeWydaniePrezentu", "ModePrzyjecieZuzOpak", 
		"LoyaltyTransactionsList", "ZlecenieTransportu", "ItemValue", "StandardExternalReleaseSave", "LoyaltySrvPcflota", "LoyaltySrvUta", 
		"LoyaltySrvDkv", "RePrintWZ", "PetrolDocumentSS", "MultiReceiptInvoice", "AirlineTicket", "PrintItemsInfo", "PreliminaryBill", 
		"KitchenComment", "KitchenCommentToPosition", "ReceiptSplit", "PrintLabelsByReceiptItem", "AssignReceiptsToOtherCashier", 
		"GastroComments", "GastroSet", "ChangePaymentMethodForAnyReceipt", "SetLoyaltyDiscountCouponCodes", "DisableDiscountRules", 
		"AddCustomerFromList", "PcLoyaltyCoupon", "CustomerNip", "TransactionHistory", "DispenserHistory", "ExtOperator", 
		"ImportExternalOrder", "ModeWydaniePrezentuFiskalnego", "ClearCustomer", "PrintCustomerData", "KitchenItemOrder", "ItemMarkupPerc", 
		"ReceiptMarkupPerc", "ReceiptMarkupValue", "RePrintPayInPayOut", "AddCardByPcLoyalty", "ZamrozJakoBon", "InvoiceVAT", "InvoiceVATSave", 
		"InvoiceVATReprint", "ReceiptDiscountFromPcLoyaltyPoints", "ReceiptRoomSave", "RcptOperType_LockSession", 
		ReceiptOperationType.RcptOperType_PCLAddCustomerByPhoneNo.toString(), "RcptOperType_ProfitCardAddCard", "RcptOperType_ProfitCardCheckAwards", 
		"RcptOperType_ReceiptDeliverySave", "RcptOperType_ReceiptAddDeliveryDriver", ReceiptOperationType.RcptOperType_MPlatformRuleList.toString(),
		ReceiptOperationType.RcptOperType_PCLoyaltyRuleList.toString(), ReceiptOperationType.RcptOperType_ReadWeightReceipt.toString(),
		"ShowLots", "DocumentList", "ItemAddByBarcode", "SCOServiceButtons", "ShiftClose", "FiscalDaily", "TurnOffWorkModeSelfService", "ReceiptComment",
		"RcptOperType_PagerNumber", "SpecBtn_ExitProgram",  "RcptOperType_Fiskaltrust_PrintLastReceipt", "RcptOperType_Fiskaltrust_PrintLastInvoice" 
	};
	
	/**
	 * Operation for each entry of receiptOperationButtonsNames at the same index. The order
	 * follows that array, not the declaration order of ReceiptOperationType, so a constant's
	 * ordinal() is not its index here: RcptOperType_ReceiptDiscountPerc sits at index 4 in this
	 * array but has ordinal 6.
	 */
	public static ReceiptOperationType[] receiptOperationButtonsTypes = new ReceiptOperationType[] {
		ReceiptOperationType.RcptOperType_ItemQuantity, ReceiptOperationType.RcptOperType_ItemPrice, ReceiptOperationType.RcptOperType_ItemDeleteSelected, 
		ReceiptOperationType.RcptOperType_ItemDiscountPerc, ReceiptOperationType.RcptOperType_ReceiptDiscountPerc, ReceiptOperationType.RcptOperType_ReceiptSave,
		ReceiptOperationType.RcptOperType_ReceiptCancel, ReceiptOperationType.RcptOperType_PriceCheck, ReceiptOperationType.RcptOperType_LoyaltyCheck,
		ReceiptOperationType.RcptOperType_ReadWeight, ReceiptOperationType.RcptOperType_ItemDeleteLast, ReceiptOperationType.RcptOperType_ItemDeleteByBarcode,
		ReceiptOperationType.RcptOperType_OpenDrawer, ReceiptOperationType.RcptOperType_PaperFeed, ReceiptOperationType.RcptOperType_AddCustomer, 
		ReceiptOperationType.RcptOperType_SetLoyaltyCouponCode, ReceiptOperationType.RcptOperType_SetLoyaltyCouponCodes, ReceiptOperationType.RcptOperType_ShowLastReceipt,
		ReceiptOperationType.RcptOperType_CardSale, ReceiptOperationType.RcptOperType_CardRefund, ReceiptOperationType.RcptOperType_PackageReturn, 
		ReceiptOperationType.RcptOperType_PackageReturnPerm, ReceiptOperationType.RcptOperType_BillbirdBill, ReceiptOperationType.RcptOperType_BillbirdlRemoveAllBills,
		ReceiptOperationType.RcptOperType_BillbirdRemoveSelectedBill, ReceiptOperationType.RcptOperType_PrintLabels, ReceiptOperationType.RcptOperType_DrawerStatus, 
		ReceiptOperationType.RcptOperType_Inventory, ReceiptOperationType.RcptOperType_ImportInventory, ReceiptOperationType.RcptOperType_ReceiptRefund, 
		ReceiptOperationType.RcptOperType_Invoice, ReceiptOperationType.RcptOperType_RePrintInvoice, ReceiptOperationType.RcptOperType_RePrintRefund, 
		ReceiptOperationType.RcptOperType_ReceiptDiscountValue, ReceiptOperationType.RcptOperType_KitchenPrinter, ReceiptOperationType.RcptOperType_SetPriceLevel, 
		ReceiptOperationType.RcptOperType_PetrolPrices, ReceiptOperationType.RcptOperType_PetrolExternalReleaseSave, ReceiptOperationType.RcptOperType_ReceiptExternalReleaseSave, 
		ReceiptOperationType.RcptOperType_RePrintRefundInvoice, ReceiptOperationType.RcptOperType_RefundInvoice, ReceiptOperationType.RcptOperType_ReceiptRozchodWewnetrznySave, 
		ReceiptOperationType.RcptOperType_ReceiptFreeze, ReceiptOperationType.RcptOperType_PrintLabelsForce, ReceiptOperationType.RcptOperType_ModeWydaniePrezentu, 
		ReceiptOperationType.RcptOperType_ModePrzyjecieZuzOpak, ReceiptOperationType.RcptOperType_LoyaltyTransactionsList, ReceiptOperationType.RcptOperType_ZlecenieTransportu,
		ReceiptOperationType.RcptOperType_ItemValue, ReceiptOperationType.RcptOperType_StandardExternalReleaseSave, ReceiptOperationType.RcptOperType_LoyaltySrvPcflota, 
		ReceiptOperationType.RcptOperType_LoyaltySrvUta, ReceiptOperationType.RcptOperType_LoyaltySrvDkv, ReceiptOperationType.RcptOperType_RePrintWZ, 
		ReceiptOperationType.RcptOperType_PetrolDocumentSS, ReceiptOperationType.RcptOperType_MultiReceiptInvoice, ReceiptOperationType.RcptOperType_AirlineTicket, 
		ReceiptOperationType.RcptOperType_PrintItemsInfo, ReceiptOperationType.RcptOperType_PreliminaryBill, ReceiptOperationType.RcptOperType_KitchenComment, 
		ReceiptOperationType.RcptOperType_KitchenCommentToPosition, ReceiptOperationType.RcptOperType_ReceiptSplit, ReceiptOperationType.RcptOperType_PrintLabelsByReceiptItem, 
		ReceiptOperationType.RcptOperType_AssignReceiptsToOtherCashier, ReceiptOperationType.RcptOperType_GastroComments, ReceiptOperationType.RcptOperType_GastroSet, 
		ReceiptOperationType.RcptOperType_ChangePaymentMethodForAnyReceipt, ReceiptOperationType.RcptOperType_SetLoyaltyDiscountCouponCodes, 
		ReceiptOperationType.RcptOperType_DisableDiscountRules, ReceiptOperationType.RcptOperType_AddCustomerFromList, ReceiptOperationType.RcptOperType_PcLoyaltyCoupon,
		ReceiptOperationType.RcptOperType_CustomerNip, ReceiptOperationType.RcptOperType_TransactionHistory, ReceiptOperationType.RcptOperType_DispenserTransactions,
		ReceiptOperationType.RcptOperType_ExtOperator, ReceiptOperationType.RcptOperType_ImportExternalOrder, ReceiptOperationType.RcptOperType_ModeWydaniePrezentuFiskalnego,
		ReceiptOperationType.RcptOperType_ClearCustomer, ReceiptOperationType.RcptOperType_PrintCustomerData, ReceiptOperationType.RcptOperType_KitchenItemOrder, 
		ReceiptOperationType.RcptOperType_ItemMarkupPerc, ReceiptOperationType.RcptOperType_ReceiptMarkupPerc, ReceiptOperationType.RcptOperType_ReceiptMarkupValue, 
		ReceiptOperationType.RcptOperType_RePrintPayInPayOut, ReceiptOperationType.RcptOperType_AddCardByPcLoyalty, ReceiptOperationType.RcptOperType_ZamrozJakoBon, 
		ReceiptOperationType.RcptOperType_InvoiceVAT, ReceiptOperationType.RcptOperType_InvoiceVATSave, ReceiptOperationType.RcptOperType_InvoiceVATReprint,
		ReceiptOperationType.RcptOperType_ReceiptDiscountFromPcLoyaltyPoints, ReceiptOperationType.RcptOperType_ReceiptRoomSave, ReceiptOperationType.RcptOperType_LockSession,
		ReceiptOperationType.RcptOperType_PCLAddCustomerByPhoneNo, ReceiptOperationType.RcptOperType_ProfitCardAddCard, ReceiptOperationType.RcptOperType_ProfitCardCheckAwards,
		ReceiptOperationType.RcptOperType_ReceiptDeliverySave, ReceiptOperationType.RcptOperType_ReceiptAddDeliveryDriver, ReceiptOperationType.RcptOperType_MPlatformRuleList,
		ReceiptOperationType.RcptOperType_PCLoyaltyRuleList, ReceiptOperationType.RcptOperType_ReadWeightReceipt, ReceiptOperationType.RcptOperType_ShowLots,
		ReceiptOperationType.RcptOperType_DocumentList, ReceiptOperationType.RcptOperType_ItemAddByBarcode, ReceiptOperationType.RcptOperType_SCOServiceButtons,
		ReceiptOperationType.RcptOperType_ShiftClose, ReceiptOperationType.RcptOperType_FiscalDaily, ReceiptOperationType.RcptOperType_TurnOffWorkModeSelfService,
		ReceiptOperationType.RcptOperType_ReceiptComment, ReceiptOperationType.RcptOperType_PagerNumber, ReceiptOperationType.SpecBtn_ExitProgram,
		ReceiptOperationType.RcptOperType_Fiskaltrust_PrintLastReceipt, ReceiptOperationType.RcptOperType_Fiskaltrust_PrintLastInvoice
	};
	
	// definicje operacji możliwych podczas obsługi paragonu
	public enum ReceiptOperationType {
		/**
		 * No constant overrides toString(), so toString() yields the declared name; the toString()
		 * entries in receiptOperationButtonsNames depend on this.
		 */
		RcptOperType_ItemQuantity,
		RcptOperType_ItemPrice,
		RcptOperType_ItemDeleteSelected,
		RcptOperType_ItemDiscountPerc,
		RcptOperType_ReceiptSave,
		RcptOperType_ReceiptCancel,
		RcptOperType_ReceiptDiscountPerc,
		RcptOperType_PriceCheck,
		/**
		 * Its button name is "CustomerCheck", which is not this constant's name with the prefix
		 * removed, so only the shared array index links the two.
		 */
		RcptOperType_LoyaltyCheck,
		RcptOperType_ReadWeight,
		RcptOperType_ItemDeleteLast,
		RcptOperType_ItemDeleteByBarcode,
		RcptOperType_OpenDrawer,
		RcptOperType_PaperFeed,
		RcptOperType_AddCustomer,
		RcptOperType_SetLoyaltyCouponCode,
		RcptOperType_SetLoyaltyCouponCodes,
		RcptOperType_ShowLastReceipt,
		RcptOperType_CardSale,
		RcptOperType_CardRefund,
		RcptOperType_PackageReturn,
		RcptOperType_PackageReturnPerm,
		RcptOperType_BillbirdBill,
		/**
		 * Paired with the button name "BillbirdRemoveAllBills", which differs from this constant's
		 * name without the prefix; the link exists only through the shared array index.
		 */
		RcptOperType_BillbirdlRemoveAllBills,
		RcptOperType_BillbirdRemoveSelectedBill,
		RcptOperType_PrintLabels,
		RcptOperType_DrawerStatus,
		RcptOperType_Inventory,
		RcptOperType_ImportInventory,
		RcptOperType_ReceiptRefund,
		RcptOperType_Invoice,
		RcptOperType_RePrintInvoice,
		RcptOperType_RePrintRefund,
		RcptOperType_ReceiptDiscountValue,
		RcptOperType_KitchenPrinter,
		RcptOperType_SetPriceLevel,
		RcptOperType_PetrolPrices,
		RcptOperType_PetrolExternalReleaseSave,
		RcptOperType_ReceiptExternalReleaseSave,
		RcptOperType_RePrintRefundInvoice,
		RcptOperType_RefundInvoice,
		RcptOperType_ReceiptRozchodWewnetrznySave,
		RcptOperType_ReceiptFreeze,
		RcptOperType_PrintLabelsForce,
		RcptOperType_ModeWydaniePrezentu,
		RcptOperType_ModePrzyjecieZuzOpak,
		RcptOperType_LoyaltyTransactionsList,
		RcptOperType_ZlecenieTransportu,
		RcptOperType_ItemValue,
		RcptOperType_StandardExternalReleaseSave,
		RcptOperType_LoyaltySrvPcflota,
		RcptOperType_LoyaltySrvUta,
		RcptOperType_LoyaltySrvDkv,
		RcptOperType_RePrintWZ,
		RcptOperType_PetrolDocumentSS,
		RcptOperType_MultiReceiptInvoice,
		RcptOperType_AirlineTicket,
		RcptOperType_PrintItemsInfo,
		RcptOperType_PreliminaryBill,
		RcptOperType_KitchenComment,
		RcptOperType_ReceiptSplit,
		RcptOperType_PrintLabelsByReceiptItem,
		RcptOperType_AssignReceiptsToOtherCashier,
		RcptOperType_GastroComments,
		RcptOperType_GastroSet,
		RcptOperType_ChangePaymentMethodForAnyReceipt,	
		RcptOperType_SetLoyaltyDiscountCouponCodes,
		RcptOperType_DisableDiscountRules,
		RcptOperType_AddCustomerFromList,
		RcptOperType_PcLoyaltyCoupon,
		RcptOperType_CustomerNip,				//wprowadzenie NIPu nabywcy
		RcptOperType_TransactionHistory,
		/**
		 * Its button name is "DispenserHistory", so here too the pairing rests on the array index
		 * and not on the name.
		 */
		RcptOperType_DispenserTransactions,
		RcptOperType_ExtOperator,
		RcptOperType_ImportExternalOrder,
		RcptOperType_ModeWydaniePrezentuFiskalnego,
		RcptOperType_ClearCustomer,
		RcptOperType_PrintCustomerData,
		RcptOperType_KitchenItemOrder,
		/**
		 * Declared well after KitchenComment, yet in both button arrays it directly follows
		 * KitchenComment, another place where ordinal order and array order differ.
		 */
		RcptOperType_KitchenCommentToPosition,
		RcptOperType_ItemMarkupPerc,
		RcptOperType_ReceiptMarkupPerc,
		RcptOperType_ReceiptMarkupValue,
		RcptOperType_RePrintPayInPayOut,
		RcptOperType_AddCardByPcLoyalty,
		RcptOperType_ZamrozJakoBon,
		RcptOperType_InvoiceVAT,
		RcptOperType_InvoiceVATSave,
		RcptOperType_InvoiceVATReprint,
		RcptOperType_ReceiptDiscountFromPcLoyaltyPoints,	
		RcptOperType_ReceiptRoomSave,
		RcptOperType_LockSession,
		RcptOperType_ProfitCardAddCard,
		RcptOperType_ProfitCardCheckAwards,
		/**
		 * Declared after the two ProfitCard constants but placed before them in both button
		 * arrays. Its button text is "RcptOperType_PCLAddCustomerByPhoneNo", produced by
		 * toString().
		 */
		RcptOperType_PCLAddCustomerByPhoneNo,
		RcptOperType_ReceiptDeliverySave,
		RcptOperType_ReceiptAddDeliveryDriver,
		RcptOperType_MPlatformRuleList,
		RcptOperType_PCLoyaltyRuleList,
		RcptOperType_ReadWeightReceipt,
		RcptOperType_ShowLots,
		RcptOperType_DocumentList,
		RcptOperType_ItemAddByBarcode,
		RcptOperType_SCOServiceButtons,
		RcptOperType_ShiftClose,
		RcptOperType_FiscalDaily,
		RcptOperType_TurnOffWorkModeSelfService,
		RcptOperType_ReceiptComment,
		RcptOperType_PagerNumber,
		/**
		 * Carries the SpecBtn_ prefix although it belongs to this enum. Its receipt-button name is
		 * the full "SpecBtn_ExitProgram", while specialButtonsNames uses plain "ExitProgram" for
		 * SpecialButtonsType.SpecBtn_ExitProgram.
		 */
		SpecBtn_ExitProgram,
		RcptOperType_Fiskaltrust_PrintLastReceipt,
		RcptOperType_Fiskaltrust_PrintLastInvoice
	}

	/**
	 * Stored name of each special button, in the same order as SpecialButtonsType and
	 * specialButtonsDefaultDescriptions: index 1 is "ExitProgram", SpecBtn_ExitProgram (ordinal 1)
	 * and "Wyjście z programu". All three hold 65 entries, so a new button has to be added to each
	 * at the same position. Early names lack the enum's SpecBtn_ prefix while many later ones keep
	 * it, and index 16 "PrintReceipt" belongs to SpecBtn_PrintReceiptRefund.
	 */
	public static String[] specialButtonsNames = new String[] { "NewReceipt", "ExitProgram", "LockSession", "ChangeOperator", "CashIn",
			"CashOut", "ShiftOpen", "ShiftClose", "FiscalDaily", "FiscalPeriod", "CashDrawer", "PaperFeed", "ProgramTesting", "DrawerStatus", 
			"DatabaseReports", "PrintInvoice", "PrintReceipt", "RePrintInvoice", "RePrintReceipt", "WebBrowser", "ExtOperator", 
			"ReprintShiftReport", "AddCashiersReport", "PricePlan", "RePrintRefundInvoice", "RefundInvoice", "Rcp_Start",
			"Rcp_Stop", "AssignReceiptsToOtherCashier", "ChangePaymentMethodForAnyReceipt", "InvoiceForReceiptList", "SpecBtn_ReceiptRefundInvoiceList", 
			"SpecBtn_ReceiptList", "SpecBtn_ExternalReleaseList", "SpecBtn_ReceiptExternalReleaseList", "SpecBtn_Domestic_ReleaseList", 
			"SpecBtn_RECEIPTREFUNDList", "ForceReloadInventories", "PonownyWydrukWZ", "FindReceipt", "SpecBtn_CardPaymentDayReport", 
			"SpecBtn_MoveReceiptsToOtherTable", "SpecBtn_GiftCardsActivate", "SpecBtn_GiftCardsTopUp", "SpecBtn_GiftCardsCheck", 
			"SpecBtn_CardPaymentLastTransaction", "SpecBtn_ReceiptsMerge", "SpecBtn_ReprintPayInPayOut","SpecBtn_PayInPayOutList", 
			"SpecBtn_FiscalReportList", "SpecBtn_InvoiceVATList", "SpecBtn_InvoiceVATReprint", "SpecBtn_OrderFromCustomerList", 
			"SpecBtn_OrderFromCustomerListNew", "SpecBtn_FormulaList", "SpecBtn_Delivery", "SpecBtn_OrderFromCustomerNew", 
			"SpecBtn_OrderFromCustomerProcessing", "SpecBtn_AllDocumentList", "SpecBtn_TurnOnWorkModeSelfService",
			"SpecBtn_TurnOffWorkModeSelfService", "SpecBtn_OrderFromCustomerWebList", "RcptOperType_Fiskaltrust_PrintLastReceipt", 
			"RcptOperType_Fiskaltrust_PrintLastInvoice","SpecBtn_RAD3Menu" };

	/**
	 * Default caption for each special button, at the same index as specialButtonsNames. All but
	 * two are literals. The two Fiskaltrust captions come from
	 * Messages.getInstance().getString(...) while the class is initialized, so they are looked up
	 * once and the array keeps those strings. Any exception thrown there makes the initialization
	 * of the whole class fail.
	 */
	public static String[] specialButtonsDefaultDescriptions = new String[] { "Nowy paragon", "Wyjście z programu", "Blokada sesji", 
			"Zmiana operatora", "Wpłata", "Wypłata", "Otwarcie zmiany", "Raport kasjera", "Raport dobowy", "Raport okresowy", "Szuflada",
			"Wysuw papieru", "Test", "Stan kasy", "Raporty z bazy danych", "Wydruk faktury", "Wydruk zwrotu do paragonu",
			"Ponowny wydruk faktury", "Ponowny wydruk zwrotu do paragonu", "Przeglądarka WWW> ", "Dodatkowy kasjer",
			"Ponowny wydruk raportu zmiany", "Raport wg. kasjera dodatkowego", "Harmonogramy zmian cen",
			"Ponowny wydruk faktury do zwrotu", "Faktura do zwrotu", "RCP zameldowanie", "RCP wymeldowanie",
			"Przypisanie rachunków do innego kasjera", "Zmiana płatności dla paragonu", "Lista faktur do paragonów",
			"Lista faktur do zwrotów do paragonów", "Lista paragonów", "Lista WZ", "Lista WZ paragonowych", "Lista RW",
			"Lista zwrotów do paragonów", "Wymuś przeładowanie wykazów", "Lista WZ", "Przywołaj rachunek",
			"Serwis Płatności Zamknięcie dnia", "Przeniesienie rachunków na inny stolik", "Karty podarunkowe - aktywacja",
			"Karty podarunkowe - doładowanie", "Karty podarunkowe - sprawdzenie karty", "Serwis Płatności Ostatnia transakcja",
			"Łączenie rachunków", "Lista wpłat i wypłat", "Lista wpłat i wypłat", 
			"Lista raportów dobowych", "Lista faktur VAT", "Ponowny wydruk faktury VAT", "Lista zamówień od odbiorców",
			"Lista zamówień internetowych od odbiorców do akceptacji", "Lista receptur", "Dostawa na telefon", "Zamówienie od odbiorcy", 
			"Zamówienie od odbiorcy realizacja", "Lista zbiorcza dokumentów", "Włącz tryb samoobsługowy", "Wyłącz tryb samoobsługowy", 
			"Lista zamówień internetowych od odbiorców", Messages.getInstance().getString("TVESepcialButtonEditor.Fiskaltrust_wydruk_ostatniego_paragonu"), 
			Messages.getInstance().getString("TVESepcialButtonEditor.Fiskaltrust_wydruk_ostatniej_faktury_VAT"), "Menu RAD3" };

	/**
	 * Ordinal order matches the index order of specialButtonsNames and
	 * specialButtonsDefaultDescriptions, so values()[i] names the same button as index i of those
	 * arrays; reordering constants breaks that match.
	 */
	public enum SpecialButtonsType {
		SpecBtn_NewReceipt,
		SpecBtn_ExitProgram,
		SpecBtn_LockSession,
		SpecBtn_ChangeOperator,
		SpecBtn_CashIn,
		SpecBtn_CashOut,
		SpecBtn_ShiftOpen,
		SpecBtn_ShiftClose,
		SpecBtn_FiscalDaily,
		SpecBtn_FiscalPeriod,
		SpecBtn_CashDrawer,
		SpecBtn_PaperFeed,
		SpecBtn_ProgramTesting,
		SpecBtn_DrawerStatus,
		SpecBtn_DatabaseReports,
		SpecBtn_PrintInvoice,
		SpecBtn_PrintReceiptRefund,
		SpecBtn_RePrintInvoice,
		SpecBtn_RePrintReceiptRefund,
		SpecBtn_WebBrowser,
		SpecBtn_ExtOperator,
		SpecBtn_ReprintShiftReport,
		SpecBtn_AddCashiersReport,
		SpecBtn_PricePlan,
		SpecBtn_RePrintRefundInvoice,
		SpecBtn_RefundInvoice,
		SpecBtn_Rcp_Start,
		SpecBtn_Rcp_Stop,
		SpecBtn_AssignReceiptsToOtherCashier,
		SpecBtn_ChangePaymentMethodForAnyReceipt,
		SpecBtn_InvoiceForReceiptList,
		SpecBtn_ReceiptRefundInvoiceList,
		SpecBtn_ReceiptList,
		SpecBtn_ExternalReleaseList,
		SpecBtn_ReceiptExternalReleaseList,
		SpecBtn_Domestic_ReleaseList,
		SpecBtn_RECEIPTREFUNDList,
		SpecBtn_ForceReloadInventories,
		SpecBtn_PonownyWydrukWZ,
		SpecBtn_FindReceipt,
		SpecBtn_CardPaymentDayReport,
		SpecBtn_MoveReceiptsToOtherTable,
		SpecBtn_GiftCardsActivate,
		SpecBtn_GiftCardsTopUp,
		SpecBtn_GiftCardsCheck,
		SpecBtn_CardPaymentLastTransaction,
		SpecBtn_ReceiptsMerge,
		SpecBtn_ReprintPayInPayOut,
		SpecBtn_PayInPayOutList,
		SpecBtn_FiscalReportList,
		SpecBtn_InvoiceVATList,
		SpecBtn_InvoiceVATReprint,
		SpecBtn_OrderFromCustomerList,
		SpecBtn_OrderFromCustomerListNew,
		SpecBtn_FormulaList,
		SpecBtn_Delivery,
		SpecBtn_OrderFromCustomerNew,
		SpecBtn_OrderFromCustomerProcessing,
		SpecBtn_AllDocumentList,
		SpecBtn_TurnOnWorkModeSelfService,
		SpecBtn_TurnOffWorkModeSelfService,
		SpecBtn_OrderFromCustomerWebList,
		/**
		 * These two share their names with ReceiptOperationType constants but are separate
		 * constants of a different enum type, equal to those only by name().
		 */
		RcptOperType_Fiskaltrust_PrintLastReceipt,
		RcptOperType_Fiskaltrust_PrintLastInvoice,
		SpecBtn_RAD3Menu
	}
	
	/**
	 * Each panel carries the parameter name passed to its constructor: CARD_PANEL returns
	 * "CardPanel" from getParamName(), which differs from the constant's own name().
	 */
	public enum SelfServiceFunctionalPanel {
		PRODUCT_IMAGE("ProductImage"),
		INFORMATION_FOR_CUSTOMER("InformationForCustomer"),
		CARD_PANEL ("CardPanel");
		
		/**
		 * Assigned only in the constructor and never changed afterwards.
		 */
		private String paramName;
		
		private SelfServiceFunctionalPanel(String paramName) {
			this.paramName = paramName;
		}
		
		public String getParamName() {
			return paramName;
		} 
	}

	/**
	 * Each button has a short name and a caption. The caption is fetched from Messages when the
	 * enum is initialized, so each constant's description is fixed at that moment, and an
	 * exception from Messages makes initialization of the enum fail.
	 */
	public enum SalePanelButtonsType {
		SaleBtn_SellPosition("SellPosition", Messages.getInstance().getString("TSaleDocumentOperation.Sprzedaz")),
		SaleBtn_ReturnPackage("ReturnPackage", Messages.getInstance().getString("TSaleDocumentOperation.Zwrot_opakowania")),
		SaleBtn_info("Info", Messages.getInstance().getString("TSaleDocumentOperation.Info")),
		SaleBtn_SaveReceipt("SaveReceipt", Messages.getInstance().getString("TSaleDocumentOperation.Suma")),
		SaleBtn_SavePetrolExternalRelease("SavePetrolExternalRelease", Messages.getInstance().getString("TSaleDocumentOperation.WZ_paliw")),
		/**
		 * Its short name is "PrintLabel", singular, unlike the constant name, so a lookup by
		 * getName() has to use exactly that string.
		 */
		SaleBtn_PrintLabels("PrintLabel", Messages.getInstance().getString("TSaleDocumentOperation.Drukuj_etykietki")),
		SaleBtn_Value("Value", Messages.getInstance().getString("TSaleDocumentOperation.Wartosc")),
		SaleBtn_ShowLots("ShowLots", Messages.getInstance().getString("TSaleDocumentOperation.Pokaz_partie"));

		/**
		 * Separate from Enum.name(), which is final and returns the constant name: for
		 * SaleBtn_info, name() gives "SaleBtn_info" while getName() gives "Info".
		 */
		private String name;
		private String description;

		private SalePanelButtonsType(String name, String description) {
			this.name = name;
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}
	}
}
