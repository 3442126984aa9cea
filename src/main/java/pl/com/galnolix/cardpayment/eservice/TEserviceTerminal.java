/*
 * Groups the enumerations of the terminal protocol; only Operation is public, and
 * TEserviceTransaction passes op_01StartApplication to the exchange to start a payment.
 */
package pl.com.galnolix.cardpayment.eservice;

/**
 * Stale protokolu terminala eService (naglowek, zadanie, operacja pakietu).
 */
public class TEserviceTerminal {

	enum UPHeader {UP0_toTerminal, UP1_toPC}

	enum TaskType {tt_01CardPayment, tt_02Fleet, tt_03TopUp, tt_04EVoucher}

	public enum Operation {
		op_01StartApplication, op_51EndTransaction, op_52Progress, op_53BatchInfo, op_70CashierDialog,
		op_71CashierDialogResult
	}
}
