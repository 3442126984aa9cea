/*
 * Runs a TPosHTSCEngine built by TFactoryPosHTSC against the TShop point of sale and drives it
 * over a loopback socket with THtscPeerStandIn, which sends JSON requests carrying request_type,
 * receiptId and data. The engine turns each request into a call on TShop. The test then reads the
 * reply fields and the state TShop recorded (items, total, lastItemId, lastCall) to see which
 * arguments the engine passed. The engine is enabled before the peer connects, and the peer is
 * closed before the engine is disabled.
 */
package pl.com.galnolix.poshtsc;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCCustomer;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCPayment;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCProduct;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCReceipt;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import stubs.apps.THtscPeerStandIn;

/** L10: the HTSC link from TFactoryPosHTSC, driven by the self-checkout stand-in over 127.0.0.1. */
class TPosHTSCEngineTest {

	/** Test POS: one open receipt, products priced 2.49 per unit. */
	static class TShop implements IPOSHTSCApplication {
		/**
		 * receipt and items are shared by every handler: transactionStart attaches items to
		 * receipt, so products added later show up in the status reply.
		 */
		final HTSCReceipt receipt = new HTSCReceipt();
		final List<HTSCProduct> items = new ArrayList<>();
		String lastItemId = "-", lastCall = "-";

		public HTSCReceipt transactionStart(String receiptId) {
			receipt.setReceiptId(receiptId);
			receipt.setState(TPosHTSCData.ENUM_TR_STATE.OPEN);
			receipt.setTransactionItems(items);
			receipt.setTotalAmount(TNumbersFactory.ZERO);
			return receipt;
		}
		public HTSCProduct transactionAddProduct(String transactionId, String barcode, String itemId, String quantity, String weight)
				throws EPOSHTSCApplication {
			// Only barcodes starting with 59 are found; any other barcode throws, and the engine
			// turns that exception into an error reply.
			if (!barcode.startsWith("59"))
				throw new EPOSHTSCApplication("Nie znaleziono towaru " + barcode);
			// String.valueOf records a null itemId as the text null, so the test can tell an
			// absent id from an empty one.
			lastItemId = String.valueOf(itemId);
			HTSCProduct p = new HTSCProduct();
			p.setId(items.size() + 1);
			p.setBarcode(barcode);
			p.setQuantity(TNumbersFactory.createNumber(quantity));
			// The price stored is the line value, 2.49 times the quantity: quantity 2 gives 4.98.
			p.setPrice(TNumbersFactory.createNumber("2.49").multiply(p.getQuantity()));
			items.add(p);
			// The running total is kept on the shared receipt, so the status request sees every
			// accepted product.
			receipt.setTotalAmount(receipt.getTotalAmount().add(p.getPrice()));
			return p;
		}
		public HTSCReceipt transactionStatus(String transactionId) { return receipt; }
		/**
		 * login always throws, so a login request is expected to come back with request_result 1.
		 */
		public void login(String login, String password) throws EPOSHTSCApplication { throw new EPOSHTSCApplication("Złe hasło"); }
		public void logout() {}
		public HTSCProduct[] transactionAddBags(String t, String b1, String b2, String b3) { return new HTSCProduct[0]; }
		public void transactionRemoveProduct(String t, String itemId) {}
		public HTSCCustomer transactionAddLoyalty(String t, String barcode) { return new HTSCCustomer(); }
		public void transactionAddNIP(String t, String nip) {}
		public void transactionCancel(String t, boolean redeem) {}
		public HTSCReceipt transactionEnd(String t) { return receipt; }
		public HTSCPayment transactionPaymentCommit(String t, int type, int currencyId, String paidAmount, String cardNumber) {
			// Joins every payment argument with | so one assertion checks everything the engine
			// parsed from the request.
			lastCall = t + "|" + type + "|" + currencyId + "|" + paidAmount + "|" + cardNumber;
			return new HTSCPayment();
		}
		public void transactionPaymentCancel(String t) {}
		public HTSCProduct[] productSearch(String barcode, int identifier, String name) {
			// Records the search arguments in the same joined form as the payment call.
			lastCall = barcode + "|" + identifier + "|" + name;
			return new HTSCProduct[0];
		}
		public String[] getCashierMenuList() { return new String[] { "Raport", "Wyloguj" }; }
		public void processCashierMenuSelection(String menuItem) {}
		public void shutdownPos() {}
		public String getPosVersion() { return "7.6"; }
	}

	@Test
	void selfCheckoutTransactionOverTheLink() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port; the socket is closed at once so the engine can bind
		// that port itself.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		TShop shop = new TShop();
		TPosHTSCEngine engine = TFactoryPosHTSC.createPosHTSC(EventJournalFactory.createEventJournalConsole(), shop, port, true);
		engine.enable();
		THtscPeerStandIn peer = new THtscPeerStandIn(port);
		try {
			// A type 1 request with data en must leave the engine's customer language set to
			// ENGLISH and answer request_result 0.
			JSONObject r = peer.request(new JSONObject().put("request_type", 1).put("receiptId", "R1").put("data", "en"));
			assertEquals(0, r.getInt("request_result"));
			assertEquals(TPosHTSCEngine.HTSCUILanguage.ENGLISH, engine.getCustomerLanguage());

			r = peer.request(new JSONObject().put("request_type", 4).put("receiptId", "R1")
					.put("data", new JSONObject().put("barcode", "5900000000017").put("quantity", "2").put("weight", "0")));
			assertEquals(0, r.getInt("request_result"));
			// price is sent in hundredths: 2.49 x 2 = 4.98 becomes 498.
			assertEquals(498, r.getJSONObject("data").getInt("price"));
			// The request carried no itemId, so the engine passed null, recorded as the text null.
			assertEquals("null", shop.lastItemId);
			assertEquals(2, shop.items.get(0).getQuantity().asInt());

			r = peer.request(new JSONObject().put("request_type", 4).put("receiptId", "R1")
					.put("data", new JSONObject().put("barcode", "123")));
			// Barcode 123 does not start with 59, so the reply has request_result 1 and the
			// exception text of TShop under message.message.
			assertEquals(1, r.getInt("request_result"));
			assertEquals("Nie znaleziono towaru 123", r.getJSONObject("message").getString("message"));

			// A type 0 request returns the receipt from transactionStatus; the rejected barcode
			// added nothing, so one item and the total 498 remain.
			r = peer.request(new JSONObject().put("request_type", 0).put("receiptId", "R1"));
			assertEquals(498, r.getJSONObject("transaction_data").getInt("total_amount"));
			assertEquals(1, r.getJSONObject("transaction_data").getJSONArray("transaction_items").length());

			// the customer pays 40.00 in cash (type 2, currency 1) for 37.50: the paid amount is not a card number
			assertEquals(0, peer.request(new JSONObject().put("request_type", 8).put("receiptId", "R1").put("data", new JSONObject()
					.put("payment_id", 2).put("payment_number", 1).put("payment_amount", 3750).put("paid_amount", 4000))).getInt("request_result"));
			// paid_amount 4000 reaches transactionPaymentCommit as the paidAmount string, and
			// cardNumber is null because the request has no card field.
			assertEquals("R1|2|1|4000|null", shop.lastCall);
			// search "barcode;name;limit": no product identifier, the limit is not one
			assertEquals(0, peer.request(new JSONObject().put("request_type", 7).put("data", "5909;woda;5")).getInt("request_result"));
			// The search text is split on semicolons: 5909 becomes the barcode and woda the name,
			// the identifier stays 0, and the trailing 5 is not passed to productSearch.
			assertEquals("5909|0|woda", shop.lastCall);

			// The entries from getCashierMenuList are joined with semicolons in the data string.
			assertEquals("Raport;Wyloguj", peer.request(new JSONObject().put("request_type", 9)).getString("data"));
			// The 1.17 in the reply comes from the engine itself, not from getPosVersion, which
			// returns 7.6.
			assertEquals("1.17", peer.request(new JSONObject().put("request_type", 20)).getString("data"));
			assertEquals(1, peer.request(new JSONObject().put("request_type", 17)
					.put("data", new JSONObject().put("login", "a").put("password", "b"))).getInt("request_result"));

			// a question from the POS waits for the terminal's answer
			assertEquals(Boolean.TRUE, engine.sendMessageRequest(TPosHTSCData.ENUM_TYPE.Info, TPosHTSCData.ENUM_INPUTTYPE.Bool,
					TPosHTSCData.ENUM_RECIEVER.Client, "Czy klient jest pełnoletni?", false));
			// sendMessageRequest blocks until the peer answers over the link; the test expects
			// THtscPeerStandIn to answer true to a Bool input and 3 to an Int input.
			assertEquals(Integer.valueOf(3), engine.sendMessageRequest(TPosHTSCData.ENUM_TYPE.Info, TPosHTSCData.ENUM_INPUTTYPE.Int,
					TPosHTSCData.ENUM_RECIEVER.Assistant, "Podaj ilość (3 szt.)", false));

			// an unknown type is answered with ERROR (as UNKNOWN)
			assertEquals(1, peer.request(new JSONObject().put("request_type", 55), 99).getInt("request_result"));
		} finally {
			// Runs even when an assertion fails, so the socket and the port are released for later
			// tests.
			peer.close();
			engine.disable();
		}
	}
}
