/*
 * Answers requests from the peer behind TPosHTSCEngine by driving the POS application, and lets
 * the POS side put questions to that peer. handelMessage hands each incoming message to a new
 * thread, which picks a handler by message type. A handler reads the receipt id and fields from
 * the message, calls the matching IPOSHTSCApplication method and sends back a reply of the same
 * type with an OK or ERROR result. handelMessageRequest sends a prompt and may poll
 * messageResponseMap until processMessageResponse stores the answer under the same id; starting a
 * transaction clears that map.
 */
package pl.com.galnolix.poshtsc;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEShouldBreakListener;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCCustomer;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCProduct;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCReceipt;
import pl.com.galnolix.poshtsc.TPosHTSCData.BAG_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.DATA_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.DATA_TYPE;
import pl.com.galnolix.poshtsc.TPosHTSCData.ENUM_INPUTTYPE;
import pl.com.galnolix.poshtsc.TPosHTSCData.ENUM_RECIEVER;
import pl.com.galnolix.poshtsc.TPosHTSCData.ENUM_TYPE;
import pl.com.galnolix.poshtsc.TPosHTSCData.LOGIN_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.MESSAGE_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.PAYMENT_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.PRODUCT_FIELD;
import pl.com.galnolix.stela.tools.TTools;

public class TPosHTSCProtocol {
    /**
     * Sent unchanged as the data of every API_VERSION reply; the peer reads it to learn which
     * protocol revision this side speaks.
     */
    private final String API_VERSION = "1.17";

    private final IEventJournal log;
    private final IPOSHTSCApplication posApplication;
    private final TPosHTSCEngine engine;

    /**
     * Holds answers to prompts, keyed by message_id, until handelMessageRequest collects them.
     * Handler threads write to it while a caller's thread polls it, so a concurrent map is used;
     * start of a transaction clears it.
     */
    private volatile Map<Integer, TPosHTSCMessage> messageResponseMap = new ConcurrentHashMap<>();

    TPosHTSCProtocol(final IEventJournal log, final IPOSHTSCApplication posApplication, final TPosHTSCEngine engine) {
        this.log = log;
        this.posApplication = posApplication;
        this.engine = engine;
    }

    /**
     * Returns at once: the message is handled on its own new thread, named after its type. Two
     * messages can therefore be processed at the same time, and their replies may go out in a
     * different order from the requests.
     */
    public void handelMessage(final TPosHTSCMessage message) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                switch (message.getType()) {
                case STATUS:
                    processStatus(message);
                    break;
                case TR_START:
                    processTrStart(message);
                    break;
                case TR_END:
                    processTrEnd(message);
                    break;
                case TR_CANCEL:
                    processTrCancel(message);
                    break;
                case TR_ADD_ITEM:
                    processTrAddItem(message);
                    break;
                case TR_REMOVE_ITEM:
                    processTrRemoveItem(message);
                    break;
                case TR_ADD_LOYALTY:
                    processTrAddLoyalty(message);
                    break;
                case ITEM_SEARCH:
                    processItemSearch(message);
                    break;
                case COMMIT_PAYMENT:
                    processTrCommitPayment(message);
                    break;
                case CASHIER_MENU_LIST:
                    processCashierMenuList(message);
                    break;
                case PING:
                    processPing(message);
                    break;
                case TR_ADD_BAGS:
                    processTrAddBags(message);
                    break;
                case SEND_CONFIG:
                    processSendConfig(message);
                    break;
                case CASHIER_MENU_SELECTION:
                    processCashierMenuSelection(message);
                    break;
                case MESSAGE_RESPONSE:
                    processMessageResponse(message);
                    break;
                case CANCEL_PAYMENT:
                    processTrCancelPayment(message);
                    break;
                case LOGIN:
                    processLogin(message);
                    break;
                case LOGOUT:
                    processLogout(message);
                    break;
                case SHUTDOWN_POS:
                    processShutdownPos(message);
                    break;
                case API_VERSION:
                    processAPIVersion(message);
                    break;
                case VERSION:
                    processVersion(message);
                    break;
                case TR_ADD_NIP:
                    processTrAddNIP(message);
                    break;
                default:
                    processUnknown(message);
                    // The ERROR reply has already been sent by the time this is logged; the log
                    // text reads "unrecognised message".
                    log.logEvent(Level.SEVERE, "Nierozpoznana wiadomość.");
                }
            }
        };
        new Thread(task, "TPosHTSCProtocol - handelMessage: " + message.getType().toString()).start();
    }

    /**
     * Sends a MESSAGE_REQUEST prompt and, only when an answer is expected, blocks the calling
     * thread until it arrives or shouldStop says to break. Returns null when no answer is awaited
     * or the wait is broken off. An Int or List answer comes back as an Integer, Bool as a
     * Boolean, and Double, String, Date and DateRange as the raw String.
     */
    public Object handelMessageRequest(ENUM_TYPE type, ENUM_INPUTTYPE inputtype, ENUM_RECIEVER reciever, String message, String question_list, boolean cancellable, IVEShouldBreakListener shouldStop) {
        Object result = null;
        // nextInt(9000) yields 0..8999, so ids fall in 1000..9999. For example, a draw of 0 gives
        // 1000 and a draw of 8999 gives 9999.
        int messageId = (new Random()).nextInt(9000) + 1000;
        TPosHTSCMessage messsage = new TPosHTSCMessage(DATA_TYPE.MESSAGE_REQUEST);
        messsage.putMessage(MESSAGE_FIELD.type, type.getValue());
        messsage.putMessage(MESSAGE_FIELD.input_type, inputtype.getValue());
        messsage.putMessage(MESSAGE_FIELD.message, message);
        // question_list is omitted when null, so prompts without choices carry no such field.
        if (question_list != null)
            messsage.putMessage(MESSAGE_FIELD.question_list, question_list);
        messsage.putMessage(MESSAGE_FIELD.reciever, reciever.getValue());
        messsage.putMessage(MESSAGE_FIELD.message_id, messageId);
        messsage.putMessage(MESSAGE_FIELD.cancellable, cancellable);
        engine.sendMessage(messsage);

        // odpowiedz jest oczekiwana, gdy wymagane jest wejscie lub asystent moze anulowac komunikat
        if ((inputtype != ENUM_INPUTTYPE.None) || ((inputtype == ENUM_INPUTTYPE.None) && (cancellable) && ((reciever == ENUM_RECIEVER.Assistant) || (reciever == ENUM_RECIEVER.Both)))) {
            // With shouldStop null this loop exits only when an answer arrives, so the caller can
            // block indefinitely.
            while ((shouldStop == null) || (!shouldStop.shouldBreak())) {
                TPosHTSCMessage response = messageResponseMap.get(messageId);
                if (response != null) {
                    // The answer is removed once read, so each stored response is returned to a
                    // single waiting caller.
                    messageResponseMap.remove(messageId);
                    switch (inputtype) {
                    case Int:
                        result = (Object) (Integer) response.getDataInt(DATA_FIELD.data, MESSAGE_FIELD.answer_int);
                        break;
                    case List:
                        // A List answer is read as an int, the chosen position from question_list,
                        // not as the option text.
                        result = (Object) (Integer) response.getDataInt(DATA_FIELD.data, MESSAGE_FIELD.answer_list);
                        break;
                    case Bool:
                        result = (Object) (Boolean) response.getDataBool(DATA_FIELD.data, MESSAGE_FIELD.answer_bool);
                        break;
                    case Double:
                        result = response.getDataString(DATA_FIELD.data, MESSAGE_FIELD.answer_double);
                        break;
                    case String:
                        result = response.getDataString(DATA_FIELD.data, MESSAGE_FIELD.answer_string);
                        break;
                    case Date:
                        result = response.getDataString(DATA_FIELD.data, MESSAGE_FIELD.answer_string);
                        break;
                    case DateRange:
                        result = response.getDataString(DATA_FIELD.data, MESSAGE_FIELD.answer_string);
                        break;
                    }
                    // Leaves the polling loop. The inner break only ends the switch.
                    break;
                }
                // Polls every 250 ms, so an answer is picked up at most about a quarter of a
                // second after processMessageResponse stores it.
                TTools.sleep(250);
            }
        }

        return result;
    }

    /**
     * Starts a ping from this side with an OK result. processPing only answers a ping from the
     * peer.
     */
    public void sendPing() {
        TPosHTSCMessage messsage = new TPosHTSCMessage(DATA_TYPE.PING);
        messsage.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        engine.sendMessage(messsage);
    }

    /*
     * Przekazuje stan transakcji w stanowisku kasowym
     */
    private void processStatus(TPosHTSCMessage posMessage) {
        // The reply reuses the request's type so the peer can match it to its STATUS request.
        TPosHTSCMessage transacionStatusResponse = new TPosHTSCMessage(posMessage.getType());

        String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);
        IPOSHTSCApplication.HTSCReceipt receipt = posApplication.transactionStatus(receiptId);

        transacionStatusResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        // The reply carries the receipt the application reports for the given id. Nothing is
        // caught here, so the result is always OK.
        transacionStatusResponse.putTransactionData(receipt);

        engine.sendMessage(transacionStatusResponse);
    }

    /*
     * Rozpoczyna nową transakcję na kasjerze
     */
    private void processTrStart(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionStartResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);

            // The language is set only after transactionStart returns normally. If it throws, the
            // customer language is left as it was.
            HTSCReceipt receipt = posApplication.transactionStart(receiptId);

            // okreslenie jezyka UI
            //
            if (posMessage.getDataString(DATA_FIELD.data).equals("en")) {
                engine.setCustomerLanguage(TPosHTSCEngine.HTSCUILanguage.ENGLISH);
            } else {
                engine.setCustomerLanguage(TPosHTSCEngine.HTSCUILanguage.POLISH);
            }

            transacionStartResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
            transacionStartResponse.putTransactionData(receipt);
        } catch (EPOSHTSCApplication e) {
            transacionStartResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            transacionStartResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
        }

        engine.sendMessage(transacionStartResponse);

        // Runs after the reply is sent, whether the start succeeded or failed. Every answer still
        // stored from earlier prompts is discarded.
        messageResponseMap.clear();
    }

    /*
     * Kończy bieżącą transakcję
     */
    private void processTrEnd(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionEndResponse = new TPosHTSCMessage(posMessage.getType());

        String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);

        // Nothing is caught here, so a normal return always produces an OK reply with the final
        // receipt.
        HTSCReceipt receipt = posApplication.transactionEnd(receiptId);

        transacionEndResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        transacionEndResponse.putTransactionData(receipt);

        engine.sendMessage(transacionEndResponse);
    }

    /*
     * Anuluje bieżącą transakcję
     */
    private void processTrCancel(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionCancelResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);
            // On success only the OK result is sent back, with no receipt data.
            posApplication.transactionCancel(receiptId, false);

            transacionCancelResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication e) {
            transacionCancelResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            transacionCancelResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
        }

        engine.sendMessage(transacionCancelResponse);
    }

    /*
     * Dodaje do transakcji wybrany towar
     */
    private void processTrAddItem(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionAddItemResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);
            String barcode = posMessage.getDataString(DATA_FIELD.data, PRODUCT_FIELD.barcode);
            String quantity = posMessage.getDataString(DATA_FIELD.data, PRODUCT_FIELD.quantity);
            String weight = posMessage.getDataString(DATA_FIELD.data, PRODUCT_FIELD.weight);
            String price = posMessage.getDataString(DATA_FIELD.data, PRODUCT_FIELD.price);

            // Only barcode, quantity and weight are passed on; the second argument is null.
            // Quantity and weight stay as the peer sent them, as strings.
            HTSCProduct product = posApplication.transactionAddProduct(receiptId, barcode, null, quantity, weight);

            transacionAddItemResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
            // On success the reply holds the added product's data; the peer gets no full receipt
            // here.
            transacionAddItemResponse.putData(product);
        } catch (EPOSHTSCApplication e) {
            transacionAddItemResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            // Unlike the cancel and remove replies, this error reply fills a whole message block
            // (type, input type and receiver all 0) around the exception text.
            transacionAddItemResponse.putMessage(MESSAGE_FIELD.type, 0);
            transacionAddItemResponse.putMessage(MESSAGE_FIELD.input_type, 0);
            transacionAddItemResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
            transacionAddItemResponse.putMessage(MESSAGE_FIELD.reciever, 0);
        }

        engine.sendMessage(transacionAddItemResponse);
    }

    /*
     * Anuluje całość/część pozycji
     */
    private void processTrRemoveItem(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionRemoveItemResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);
            // data is passed on unparsed; how it selects the item, or the part of it to remove, is
            // left to transactionRemoveProduct.
            String data = posMessage.getDataString(DATA_FIELD.data);

            posApplication.transactionRemoveProduct(receiptId, data);

            transacionRemoveItemResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication e) {
            transacionRemoveItemResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            transacionRemoveItemResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
        }

        engine.sendMessage(transacionRemoveItemResponse);
    }

    /*
     * Do transakcji dodaje podany kod rabatowy
     */
    private void processTrAddLoyalty(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionAddLoyaltyResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);
            String data = posMessage.getDataString(DATA_FIELD.data);

            HTSCCustomer customer = posApplication.transactionAddLoyalty(receiptId, data);

            transacionAddLoyaltyResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
            // Only the customer's name is returned; if the application returns a customer, no
            // other fields reach the peer.
            transacionAddLoyaltyResponse.putData(DATA_FIELD.data, customer.getName());
        } catch (EPOSHTSCApplication e) {
            transacionAddLoyaltyResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            transacionAddLoyaltyResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
        }

        engine.sendMessage(transacionAddLoyaltyResponse);
    }

    /*
     * Do transakcji dodaje NIP
     */
    private void processTrAddNIP(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionAddNIPResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);
            String nip = posMessage.getDataString(DATA_FIELD.data);

            posApplication.transactionAddNIP(receiptId, nip);

            transacionAddNIPResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication e) {
            transacionAddNIPResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            // Unlike the other error replies, message type is 1 here while input type and receiver
            // stay 0.
            transacionAddNIPResponse.putMessage(MESSAGE_FIELD.type, 1);
            transacionAddNIPResponse.putMessage(MESSAGE_FIELD.input_type, 0);
            transacionAddNIPResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
            transacionAddNIPResponse.putMessage(MESSAGE_FIELD.reciever, 0);
        }

        engine.sendMessage(transacionAddNIPResponse);
    }

    /*
     * Wstawiam kwotę płatności
     */
    private void processTrCommitPayment(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionCommitPaymentResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);
            int payment_id = posMessage.getDataInt(DATA_FIELD.data, PAYMENT_FIELD.payment_id);
            int payment_number = posMessage.getDataInt(DATA_FIELD.data, PAYMENT_FIELD.payment_number);
            // Amounts arrive as ints and go on as decimal strings without scaling; for example,
            // 1250 becomes "1250".
            String payment_amount = Integer.toString(posMessage.getDataInt(DATA_FIELD.data, PAYMENT_FIELD.payment_amount));
            String paid_amount = Integer.toString(posMessage.getDataInt(DATA_FIELD.data, PAYMENT_FIELD.paid_amount));

            // Payment data is added only if the commit returns normally. On an exception, the
            // reply carries just the ERROR result and the message block.
            // payment_id is the payment type, payment_number the currency of that payment method and
            // paid_amount what the customer paid; the message carries no card number.
            transacionCommitPaymentResponse.putPayment(posApplication.transactionPaymentCommit(receiptId, payment_id, payment_number, paid_amount, null));
            // The payment data is written before the result field; both end up in the same reply.
            transacionCommitPaymentResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication e) {
            transacionCommitPaymentResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            transacionCommitPaymentResponse.putMessage(MESSAGE_FIELD.type, 0);
            transacionCommitPaymentResponse.putMessage(MESSAGE_FIELD.input_type, 0);
            transacionCommitPaymentResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
            transacionCommitPaymentResponse.putMessage(MESSAGE_FIELD.reciever, 0);
        }

        engine.sendMessage(transacionCommitPaymentResponse);
    }

    private void processTrCancelPayment(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionCancelPaymentResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);
            posApplication.transactionPaymentCancel(receiptId);

            transacionCancelPaymentResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication e) {
            transacionCancelPaymentResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            // The error reply has only the exception text; unlike commit payment, it sets no type,
            // input type or receiver.
            transacionCancelPaymentResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());

        }

        engine.sendMessage(transacionCancelPaymentResponse);
    }

    /*
     * Dodaje reklamówki do transakcji
     */
    private void processTrAddBags(TPosHTSCMessage posMessage) {
        TPosHTSCMessage transacionAddBagsResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String receiptId = posMessage.getDataString(DATA_FIELD.receiptId);

            // Each bag count is read as an int and passed as a string. For example, counts 2, 0
            // and 1 become "2", "0" and "1".
            String bag1 = Integer.toString(posMessage.getDataInt(DATA_FIELD.data, BAG_FIELD.bag1));
            String bag2 = Integer.toString(posMessage.getDataInt(DATA_FIELD.data, BAG_FIELD.bag2));
            String bag3 = Integer.toString(posMessage.getDataInt(DATA_FIELD.data, BAG_FIELD.bag3));

            // The reply carries whatever bag data transactionAddBags returns, followed by the OK
            // result.
            transacionAddBagsResponse.putBags(posApplication.transactionAddBags(receiptId, bag1, bag2, bag3));
            transacionAddBagsResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication e) {
            transacionAddBagsResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            transacionAddBagsResponse.putMessage(MESSAGE_FIELD.type, 0);
            transacionAddBagsResponse.putMessage(MESSAGE_FIELD.input_type, 0);
            transacionAddBagsResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
            transacionAddBagsResponse.putMessage(MESSAGE_FIELD.reciever, 0);
        }

        engine.sendMessage(transacionAddBagsResponse);
    }

    /*
     * Przeszukuje kartoteki artykułów
     */
    private void processItemSearch(TPosHTSCMessage posMessage) {
        TPosHTSCMessage itemSearchResponse = new TPosHTSCMessage(posMessage.getType());

        // The data field is read three times and split on ';'. Positions 0, 1 and 2 give query,
        // extra and limit, and limit is parsed with 0 as its fallback.
        String query = TTools.selectWord(posMessage.getDataString(DATA_FIELD.data), 0, ";", null);
        String extra = TTools.selectWord(posMessage.getDataString(DATA_FIELD.data), 1, ";", null);
        int limit = TTools.parseInt(TTools.selectWord(posMessage.getDataString(DATA_FIELD.data), 2, ";", null), 0);

        // The query is the barcode (or its fragment) and extra the name; the message names no
        // product identifier (0).
        itemSearchResponse.putProducts(posApplication.productSearch(query, 0, extra));
        // Nothing is caught here, so the result is always OK, even when the search finds nothing.
        itemSearchResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(itemSearchResponse);
    }

    /*
     * Ładuje listę opcji w menu POS
     */
    private void processCashierMenuList(TPosHTSCMessage posMessage) {
        TPosHTSCMessage cashierMenuListResponse = new TPosHTSCMessage(posMessage.getType());

        String[] response = posApplication.getCashierMenuList();

        // The menu options are joined into one ';'-separated string. The peer must split on ';',
        // so an option that contains ';' would read as two.
        cashierMenuListResponse.putData(DATA_FIELD.data, TTools.strJoinSeparated(";", response));
        cashierMenuListResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(cashierMenuListResponse);
    }

    private void processPing(TPosHTSCMessage posMessage) {
        // Echoes the PING type with an OK result and no other data.
        TPosHTSCMessage shutdownPOSResponse = new TPosHTSCMessage(posMessage.getType());

        shutdownPOSResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(shutdownPOSResponse);
    }

    private void processSendConfig(TPosHTSCMessage posMessage) {
        TPosHTSCMessage sendConfigResponse = new TPosHTSCMessage(posMessage.getType());

        // Same rule as the customer language in processTrStart: only exactly "en" gives English,
        // anything else Polish. This one sets the cashier's language.
        if (posMessage.getDataString(DATA_FIELD.data).equals("en")) {
            engine.setCashierLanguage(TPosHTSCEngine.HTSCUILanguage.ENGLISH);
        } else {
            engine.setCashierLanguage(TPosHTSCEngine.HTSCUILanguage.POLISH);
        }

        sendConfigResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());

        engine.sendMessage(sendConfigResponse);
    }

    private void processCashierMenuSelection(TPosHTSCMessage posMessage) {
        TPosHTSCMessage cashierMenuResponse = new TPosHTSCMessage(posMessage.getType());

        try {
            String selection = posMessage.getDataString(DATA_FIELD.data);

            // The selection string is passed through unchanged; its meaning is up to the
            // application.
            posApplication.processCashierMenuSelection(selection);
            cashierMenuResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication e) {
            cashierMenuResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            cashierMenuResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
        }

        engine.sendMessage(cashierMenuResponse);
    }

    private void processMessageResponse(TPosHTSCMessage posMessage) {
        // message_id is the id that handelMessageRequest put in the prompt; a waiting caller finds
        // the answer under that key.
        int messageId = posMessage.getDataInt(DATA_FIELD.data, MESSAGE_FIELD.message_id);

        // The whole message is stored, and the waiting caller reads the answer field that fits its
        // input type. A second answer with the same id replaces the first if it has not been
        // collected yet.
        messageResponseMap.put(messageId, posMessage);

        TPosHTSCMessage messageResponse = new TPosHTSCMessage(DATA_TYPE.MESSAGE_REQUEST);
        messageResponse.putData(DATA_FIELD.request_respose, TPosHTSCData.ENUM_RESULT.OK.getValue());
        // The acknowledgement is sent right after the answer is stored, before any waiting caller
        // has read it.
        engine.sendMessage(messageResponse);
    }

    private void processLogin(TPosHTSCMessage posMessage) {
        TPosHTSCMessage cashierLoginResponse = new TPosHTSCMessage(posMessage.getType());
        try {
            String login = posMessage.getDataString(DATA_FIELD.data, LOGIN_FIELD.login);
            // The credentials are passed straight to posApplication.login; nothing here checks or
            // keeps them.
            String password = posMessage.getDataString(DATA_FIELD.data, LOGIN_FIELD.password);

            posApplication.login(login, password);
            cashierLoginResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication e) {
            cashierLoginResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            cashierLoginResponse.putMessage(MESSAGE_FIELD.type, 0);
            cashierLoginResponse.putMessage(MESSAGE_FIELD.input_type, 0);
            cashierLoginResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
            // The login error block uses receiver 1, unlike the 0 used by the transaction error
            // replies.
            cashierLoginResponse.putMessage(MESSAGE_FIELD.reciever, 1);
        }
        engine.sendMessage(cashierLoginResponse);
    }

    private void processLogout(TPosHTSCMessage posMessage) {
        TPosHTSCMessage cashierLogoutResponse = new TPosHTSCMessage(posMessage.getType());
        // Nothing is caught here, so the reply is always OK.
        posApplication.logout();
        cashierLogoutResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        engine.sendMessage(cashierLogoutResponse);
    }

    private void processShutdownPos(TPosHTSCMessage posMessage) {
        TPosHTSCMessage shutdownPOSResponse = new TPosHTSCMessage(posMessage.getType());
        try {
            // The OK reply is sent only after shutdownPos returns normally. If it throws, the peer
            // gets ERROR with the exception text.
            posApplication.shutdownPos();

            shutdownPOSResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        } catch (EPOSHTSCApplication e) {
            shutdownPOSResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
            shutdownPOSResponse.putMessage(MESSAGE_FIELD.message, e.getMessage());
        }
        engine.sendMessage(shutdownPOSResponse);
    }

    private void processAPIVersion(TPosHTSCMessage posMessage) {
        TPosHTSCMessage apiVersionResponse = new TPosHTSCMessage(posMessage.getType());
        apiVersionResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        apiVersionResponse.putData(DATA_FIELD.data, API_VERSION);
        engine.sendMessage(apiVersionResponse);
    }

    private void processVersion(TPosHTSCMessage posMessage) {
        TPosHTSCMessage versionResponse = new TPosHTSCMessage(posMessage.getType());
        versionResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.OK.getValue());
        // Returns the POS application's own version string, which is separate from the protocol's
        // API_VERSION.
        versionResponse.putData(DATA_FIELD.data, posApplication.getPosVersion());
        engine.sendMessage(versionResponse);
    }

    private void processUnknown(TPosHTSCMessage posMessage) {
        // Echoes the unknown type back with only an ERROR result, so the peer can match the
        // failure to its request.
        TPosHTSCMessage transacionStartResponse = new TPosHTSCMessage(posMessage.getType());
        transacionStartResponse.putData(DATA_FIELD.request_result, TPosHTSCData.ENUM_RESULT.ERROR.getValue());
        engine.sendMessage(transacionStartResponse);
    }
}
