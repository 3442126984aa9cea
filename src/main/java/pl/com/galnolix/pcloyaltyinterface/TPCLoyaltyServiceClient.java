/*
 * Builds loyalty-service request packets for one till, sends them over the XML comm client and
 * checks each reply before it is turned into a typed answer object. Each public request method
 * puts the same pcbPacket header (from createStandardRequest, with an optional SHA-256 token) in
 * front of a request-specific body, then calls sendReceiveAndCheck. That call posts the packet to
 * a service path taken from the packet enum, rejects replies whose result code is unknown or
 * fatal, and rejects replies whose requestId differs. One transInfoRequest overload runs the same
 * exchange on a worker thread behind a modal progress dialog, with retries and a user prompt. All
 * request methods are synchronized on the client.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.net.SocketTimeoutException;
import java.security.MessageDigest;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.document.sale.shared.ISaleDocumentUiInteraction;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

/**
 * Holds the till and shop numbers, tenant and token key that go into every packet header, and the
 * comm clients built once in the constructor.
 */
public class TPCLoyaltyServiceClient {

    /**
     * Appended to the base service URL to form the root that every XML service name is resolved
     * against.
     */
    private final String SERVICE_DOMAIN = "/services/onltrans/";
    private final String SSL_KEY_STORAGE_FILE = "pclClient.jks";
    /**
     * Both aliases are handed to the XML comm client together with the key store file, so the
     * store may hold a key under either name.
     */
    private final String[] SSL_KEY_STORAGE_ALIAS = {"mpayclient", "pclclient"};

    private final TXMLCommClient xmlClient;
    private final IPCLoyaltyBase64Coder base64Coder;
    private String posNo;
    /**
     * Volatile because setShopNumber may change it while requests read it; each request copies the
     * value into its header when the packet is built.
     */
    private volatile String shopNumber;
    private volatile String cfgHost = "";
    //Tenant klienta na platformie PCL (token)
    private String tenant = "";

    //Wersja protokołu (schematu XMLa) [pcbPacket.protocolVer]
    public static final String PROTOCOL_VER = "1.0.0";
    private TJsonCommClient jsonClient;
    private IEventJournal log;
    private String hostAddress;
    //Klucz do tokena
    private String tokenInstKey;

    /**
     * Each constant pairs the value written to the packetType header attribute with the service
     * name, which is lowercased into the URL path (for example CARDINFO posts to "cardinfo" under
     * SERVICE_DOMAIN).
     */
    private enum PCL_PACKET {
        PING("PING", "PING"),
        TRANSINFO("TRANSINFO", "TRANSINFO"),
        FWPINFO("FWPINFO", "FWPINFO"),
        /**
         * Shares the FWPINFO packet type but is sent to the separate "fwpprecheck" service.
         */
        FWPPRECHECK("FWPINFO", "FWPPRECHECK"),
        CARDINFO("CARDINFO", "CARDINFO"),
        DOWNLRULE("DOWNLRULE", "DOWNLRULE"),
        COUPONEM("COUPONEM", "COUPONEM"),
        COUPONCHECK("COUPONCHECK", "COUPONCHECK"),
        VOUCHERCHECK("VOUCHERCHECK", "VOUCHERCHECK"),
        CARDREG("CARDREG", "CARDREG"),
        CUSTINFO("CUSTINFO", "CUSTINFO");

        private String packetType;
        private String serviceName;

        private PCL_PACKET(String packetType, String serviceName) {
            this.packetType = packetType;
            this.serviceName = serviceName;
        }

        public String getPacketType() {
            return packetType;
        }

        public String getServiceName() {
            return serviceName;
        }
    };

    /**
     * Passes the key store as sslKeyStorage + "pclClient.jks" and hands the timeouts to both comm
     * clients unchanged, with no seconds conversion; cfgHost and hostAddress keep their initial
     * values here.
     */
    public TPCLoyaltyServiceClient(String baseServiceUrl, String sslKeyStorage,
            String sslKeyStorePass, int connectTimeout, int readTimeout,
            String posNo, String shopNo,
            String tenant, String tokenInstKey, IPCLoyaltyBase64Coder base64Coder,
            IXMLHandlerCreator xmlFactory, IEventJournal log) throws EXMLCommException {
        this.xmlClient = new TXMLCommClient(baseServiceUrl + SERVICE_DOMAIN, connectTimeout, readTimeout, sslKeyStorage + SSL_KEY_STORAGE_FILE, sslKeyStorePass, SSL_KEY_STORAGE_ALIAS, log, xmlFactory);
        try {
            // If the JSON client cannot be built the exception is only printed; construction goes
            // on and jsonClient stays null.
            this.jsonClient = new TJsonCommClient(baseServiceUrl, connectTimeout, readTimeout, log, xmlFactory);
        } catch (EJsonCommException e) {
            e.printStackTrace();
        }
        this.log = log;
        this.posNo = posNo;
        this.shopNumber = shopNo;
        this.tenant = tenant;
        this.base64Coder = base64Coder;
        this.tokenInstKey = tokenInstKey;
    }

    /**
     * Reads the timeouts in seconds from the config section (defaults 10 s connect, 30 s read) and
     * multiplies them by 1000 for the comm clients, e.g. 30 becomes 30000. A failure to build the
     * XML client is rethrown as EPCLoyaltyInterfaceException; a JSON client failure is only
     * printed.
     */
    public TPCLoyaltyServiceClient(ISIngleSectionConfigParams config,
            String destinationFolder,
            String baseServiceUrl,
            String posNo, String shopNo,
            String tenant, String tokenInstKey, IPCLoyaltyBase64Coder base64Coder,
            IXMLHandlerCreator xmlFactory, IEventJournal log) throws EPCLoyaltyInterfaceException {
        try {
            int connectTimeout = config.readParamAsIntWithDefault("COM_ConnectTimeoutSec", 10);
            int readTimeout = config.readParamAsIntWithDefault("COM_ReadTimeoutSec", 30);
            this.cfgHost = baseServiceUrl + SERVICE_DOMAIN;
            this.hostAddress = baseServiceUrl;
            this.log = log;
            // The key store is expected as pclClient.jks inside the destination folder; prepareDir
            // supplies the folder part of the path.
            String sslKeyStorageFile = TTools.prepareDir(destinationFolder) + SSL_KEY_STORAGE_FILE;
            String sslKeyStorePass = config.readParamAsStringWithDefault("COM_SSLKeyStoragePassword", "");
            String[] sslKeyStorageAliases = SSL_KEY_STORAGE_ALIAS;
            this.posNo = posNo;
            this.shopNumber = shopNo;
            this.tenant = tenant;
            this.base64Coder = base64Coder;
            this.tokenInstKey = tokenInstKey;
            this.xmlClient = new TXMLCommClient(this.cfgHost, connectTimeout * 1000, readTimeout * 1000,
                    sslKeyStorageFile, sslKeyStorePass, sslKeyStorageAliases,
                    log, xmlFactory);
            try {
                this.jsonClient = new TJsonCommClient(baseServiceUrl, connectTimeout * 1000, readTimeout * 1000, log, xmlFactory);
            } catch (EJsonCommException e) {
                e.printStackTrace();
            }
        } catch (EXMLCommException ex) {
            throw new EPCLoyaltyInterfaceException(ex.getMessage(), ex);
        }
    }

    /**
     * Sends the card code in the body and parses the checked reply into a card answer.
     */
    public synchronized TRPCLCardAnswer cardInfoRequest(String cardCode, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.CARDINFO, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        body.addSubElement("cardCode", cardCode);
        xmlRequest.addSubElement(body);
        return TRPCLCardAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.CARDINFO));
    }

    /**
     * Unlike the other requests, takes the till and shop numbers as arguments instead of the
     * stored ones, so the ping can test other identifiers.
     */
    public synchronized TRPCLPingAnswer pingRequest(String receivedKasaNo, String receivedShopNo, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(receivedKasaNo, receivedShopNo, PCL_PACKET.PING, requestCounter, true);
        return TRPCLPingAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.PING));
    }

    /**
     * Requests discount rules changed after the given time; the booleans travel as "1"/"0"
     * elements.
     */
    public synchronized TRPCLRegulaAnswer downlRabRequest(IDateTime after, boolean inclDiscountOffline, boolean inclSemiOnline, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.DOWNLRULE, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        // Millisecond precision is kept in the "after" value, e.g. "yyyy-MM-dd HH:mm:ss.SSS"
        // yields 23 characters.
        body.addSubElement("after", after.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
        body.addSubElement("inclDiscountOffline", inclDiscountOffline ? "1" : "0");
        body.addSubElement("inclSemiOnline", inclSemiOnline ? "1" : "0");
        xmlRequest.addSubElement(body);
        return TRPCLRegulaAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.DOWNLRULE));
    }

    /**
     * Same DOWNLRULE service as the time-based query, but the body carries only the rule id; a
     * null id is sent as the text "null".
     */
    public synchronized TRPCLRegulaAnswer downlRabRequestById(Integer id, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.DOWNLRULE, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        body.addSubElement("id", String.valueOf(id));
        xmlRequest.addSubElement(body);
        return TRPCLRegulaAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.DOWNLRULE));
    }

    /**
     * Issues a plain GET on the "ping" path through receiveGet; no header packet is built and the
     * reply skips the result-code and requestId checks.
     */
    public synchronized TRPCLPingAnswer pingRequest() throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        return TRPCLPingAnswer.createFromXML(sendReceiveAndCheck(PCL_PACKET.PING.getServiceName().toLowerCase()));

    }

    /**
     * Copies the transaction's XML child elements directly into the body; the casts assume toXML
     * returns TXMLElement children.
     */
    public synchronized TRPCLFiscalPresentAnswer fwpInfoRequest(TRPCLTransaction transaction, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.FWPINFO, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        for (IXMLElement el : transaction.toXML().getSubelements()) {
            body.addSubElement((TXMLElement) el);
        }
        xmlRequest.addSubElement(body);
        return TRPCLFiscalPresentAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.FWPINFO));
    }

    /**
     * Builds the same FWPINFO packet as fwpInfoRequest and differs only in the service it is
     * posted to.
     */
    public synchronized TRPCLFiscalPresentAnswer fwpInfoCheckRequest(TRPCLTransaction transaction, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.FWPINFO, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        for (IXMLElement el : transaction.toXML().getSubelements()) {
            body.addSubElement((TXMLElement) el);
        }

        xmlRequest.addSubElement(body);

        // The header keeps packetType FWPINFO while the URL path becomes "fwpprecheck".
        return TRPCLFiscalPresentAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.FWPPRECHECK));
    }

    /**
     * Single synchronous exchange: errors from the comm layer or the reply checks reach the caller
     * directly. With activeCall false the header is marked offline="1".
     */
    public synchronized TRPCLTransInfoAnswer transInfoRequest(TRPCLTransaction transaction, INumber requestCounter, boolean activeCall) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber,
                PCL_PACKET.TRANSINFO, requestCounter, activeCall);
        TXMLElement body = new TXMLElement("body", "");
        for (IXMLElement el : transaction.toXMLtransInfo().getSubelements()) {
            body.addSubElement((TXMLElement) el);
        }
        xmlRequest.addSubElement(body);
        return TRPCLTransInfoAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.TRANSINFO));
    }

    /**
     * Wywołanie żądania komunikatu {transInfo} z innym wysyłaniem przechwyceniem błędów
     */
    public synchronized TRPCLTransInfoAnswer transInfoRequest(TRPCLTransaction transaction,
            INumber requestCounter,
            boolean activeCall,
            ISaleDocumentUiInteraction uiInteraction) throws
            EPCLoyaltyInterfaceException,
            NoSuchFieldException,
            SocketTimeoutException,
            EXMLCommException,
            EPCLoyaltyConnectionException {
        //Wersja blokująca = modalna
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber,
                PCL_PACKET.TRANSINFO, requestCounter, activeCall);
        TXMLElement body = new TXMLElement("body", "");
        for (IXMLElement el : transaction.toXMLtransInfo().getSubelements()) {
            body.addSubElement((TXMLElement) el);
        }

        xmlRequest.addSubElement(body);

        // probaNr counts retries within one round; with maxIloscProb = 2 a round makes at most
        // three attempts (0, 1, 2), hence "/ 3" in the dialog text.
        int probaNr = 0;
        int maxIloscProb = 2;//3 proby
        boolean wyslane = false;
        TRPCLTransInfoAnswer createFromXML = null;
        TPCLoyaltyServiceClient.SendReceiveAndCheckThread sendReceiveAndCheckThread = null;
        // Each pass of this loop is one round: a fresh worker thread and dialog, starting again
        // from attempt 1 because probaNr is still 0 here. The loop ends on a parsed answer, on a
        // NO answer, or by the OPTION1 exception.
        while (!wyslane) {
            //Wyślij żądanie w nowym wątku i poczekaj na wynik; 
            //Jesli watek podjac sie nie powiodl to ponow proby a potem zapytaj, czy pracowac w trybie offline
            TUiBlockingListener blockingProgressListener = uiInteraction.createBlockingProgressListener("Łączenie z serwisem PC-Loyalty", 1000, true, true, true, true);
            blockingProgressListener.setOperationMainDescription("Próba numer 1 / " + (maxIloscProb + 1));
            sendReceiveAndCheckThread
                    = new TPCLoyaltyServiceClient.SendReceiveAndCheckThread(probaNr,
                            maxIloscProb, xmlRequest, blockingProgressListener);
            Thread th = new Thread(sendReceiveAndCheckThread);
            th.start();//poczatek wątku
            // This thread still holds the client's monitor while it waits; the worker calls the
            // private, unsynchronized sendReceiveAndCheck, so making that method synchronized
            // would deadlock here.
            try {
                //Poczekaj na zakończenie wątku
                blockingProgressListener.block();
            } catch (EBlockingOperationAborted ex) {
                // On abort the worker is told to make no further attempts and is waited for. The
                // result field is then read and handled like any other round.
                ex.printStackTrace();
                sendReceiveAndCheckThread.aborted = true;
                try {
                    th.join();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }

            // Read only after block() returned or join() finished, so the worker has stopped
            // writing its result fields.
            createFromXML = sendReceiveAndCheckThread.createFromXML;

            if (createFromXML != null) {
                wyslane = true;
            }

            // A null answer means every attempt in the round failed or the round was aborted. NO
            // stops retrying; OPTION1 raises a connection exception; any other answer starts
            // another round.
            if (!wyslane) {
                IUiToolkit.AnswerType answer = uiInteraction.createWindowQuestionAboutConnectionToSericePCL();
                if (answer == IUiToolkit.AnswerType.NO) {
                    wyslane = true;
                } else if (answer == IUiToolkit.AnswerType.OPTION1) {
                    throw new EPCLoyaltyConnectionException("Nie nawiązano połączenia z serwisem PC-Loyalty");
                }
            }
        }
        
        // Reached with no answer only after the user chose NO. The last failure of the final round
        // is rethrown with its own type; if the worker recorded none, the method returns null.
        if (sendReceiveAndCheckThread.exceptionToThrow != null  
                && createFromXML == null) {
            if(sendReceiveAndCheckThread.exceptionToThrow instanceof EPCLoyaltyInterfaceException){
                throw (EPCLoyaltyInterfaceException)sendReceiveAndCheckThread.exceptionToThrow;
            }
            if(sendReceiveAndCheckThread.exceptionToThrow instanceof NoSuchFieldException){
                 throw (NoSuchFieldException)sendReceiveAndCheckThread.exceptionToThrow;
            }
            if(sendReceiveAndCheckThread.exceptionToThrow instanceof SocketTimeoutException){
                 throw (SocketTimeoutException)sendReceiveAndCheckThread.exceptionToThrow;
            }
            if(sendReceiveAndCheckThread.exceptionToThrow instanceof EXMLCommException){
                 throw (EXMLCommException)sendReceiveAndCheckThread.exceptionToThrow;
            }
            
        }

        return createFromXML;
    }

    /**
     * Copies the coupon's XML children into the body and posts them to the COUPONEM service.
     */
    public synchronized TRPCLCouponAnswer couponEmissionRequest(TRPCLCoupon coupon, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.COUPONEM, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        for (IXMLElement el : coupon.toXml().getSubelements()) {
            body.addSubElement((TXMLElement) el);
        }
        xmlRequest.addSubElement(body);
        return TRPCLCouponAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.COUPONEM));
    }

    /**
     * Sends the coupon and card codes side by side in the body, without the nested coupon element
     * used by checkCouponOnlineRequest.
     */
    public synchronized TRPCLCouponAnswer checkCouponPointsRequest(String couponCode, String kartaCode, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.COUPONCHECK, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        body.addSubElement("code", couponCode);
        body.addSubElement("cardCode", kartaCode);
        xmlRequest.addSubElement(body);
        return TRPCLCouponAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.COUPONCHECK));
    }

    /**
     * Shares the COUPONCHECK service with checkCouponPointsRequest but wraps the code in a coupon
     * element, so the two bodies differ in shape.
     */
    public synchronized TRPCLCouponAnswer checkCouponOnlineRequest(String couponCode, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.COUPONCHECK, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        TXMLElement coupon = new TXMLElement("coupon", "");
        coupon.addSubElement("code", couponCode);
        body.addSubElement(coupon);
        xmlRequest.addSubElement(body);
        return TRPCLCouponAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.COUPONCHECK));
    }

    /**
     * The voucher code is nested as body/voucher/code.
     */
    public synchronized TRPCLVoucherCheckAnswer voucherCheck(INumber requestCounter, String voucherCode) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.VOUCHERCHECK, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        TXMLElement voucher = new TXMLElement("voucher", "");
        voucher.addSubElement("code", voucherCode);
        body.addSubElement(voucher);
        xmlRequest.addSubElement(body);
        return TRPCLVoucherCheckAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.VOUCHERCHECK));
    }

    /**
     * The registration's XML children become the body of a CARDREG packet.
     */
    public synchronized TRPCLCardRegAnswer cardRegRequest(TRPCLCardReg registration, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.CARDREG, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        for (IXMLElement el : registration.toXML().getSubelements()) {
            body.addSubElement((TXMLElement) el);
        }
        xmlRequest.addSubElement(body);
        return TRPCLCardRegAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.CARDREG));
    }

    /**
     * The name pair is serialized through TRPCLCustomer and added as one element of the body.
     */
    public synchronized TRPCLCustInfoAnswer custInfoRequest(String firstName, String lastName, INumber requestCounter) throws EPCLoyaltyInterfaceException, NoSuchFieldException, SocketTimeoutException, EXMLCommException {
        TXMLElement xmlRequest = createStandardRequest(posNo, shopNumber, PCL_PACKET.CUSTINFO, requestCounter, true);
        TXMLElement body = new TXMLElement("body", "");
        TRPCLCustomer customer = new TRPCLCustomer(firstName, lastName);
        body.addSubElement(customer.toXml());
        xmlRequest.addSubElement(body);
        return TRPCLCustInfoAnswer.createFromXML(sendReceiveAndCheck(xmlRequest, PCL_PACKET.CUSTINFO));
    }

//Tworzy standardowe żądanie wysyłane do serwisu
    private TXMLElement createStandardRequest(String kasaNo, String shopNo,
            PCL_PACKET packet, INumber requestCounter, boolean activeCall) {
        // Produces the header every packet shares; the caller adds the body afterwards, and the
        // reply check compares its requestId with the one set here.
        TXMLElement ret = new TXMLElement("pcbPacket", "");
//Atrybuty
        ret.addAttribute("protocolVer", PROTOCOL_VER);
        ret.addAttribute("packetType", packet.getPacketType().toString());
        ret.addAttribute("direction", "REQUEST");
        ret.addAttribute("shopNo", shopNo);
        ret.addAttribute("posNo", kasaNo);
        // asInt reduces the counter to an int, e.g. a counter of 42 gives requestId="42".
        ret.addAttribute("requestId", String.valueOf(requestCounter.asInt()));
        String token = this.createToken();
        // An empty token, from a missing key or a hashing failure, leaves the token attribute out
        // entirely.
        if (token.length() > 0) {
            ret.addAttribute("token", token);
        }
        if (!activeCall) {
            ret.addAttribute("offline", "1");
        }
        return ret;
    }

    /**
     * Tworzenie tokenu komunikacji
     */
    private String createToken() {
        // The timestamp is taken before the key check, at one-second resolution in the format
        // yyyyMMddHHmmss (14 digits).
        IDateTime dateTime = TDateTimeFactory.createDateTime();
        String timeStamp = dateTime.toStringFormatted("yyyyMMddHHmmss");
        // A null or blank key disables the token: the method returns "" and the header carries no
        // token attribute.
        if (this.tokenInstKey == null || this.tokenInstKey.trim().length() == 0) {
            return "";
        }
        // Tenant, timestamp and key are concatenated and hashed; only tenant and timestamp are
        // repeated in clear, so the token is tenant + 14-digit timestamp + base64 of the 32-byte
        // SHA-256 digest.
        String tokenSource = this.tenant + timeStamp + this.tokenInstKey;
        String ret = "";
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-256");
            md.update(tokenSource.getBytes("UTF-8"));
            byte[] digest = md.digest();
            // Any exception in hashing or encoding is printed and leaves ret as "", which drops
            // the token from the header.
            String encodedToString = this.base64Coder.encodeToString(digest);
            ret = this.tenant + timeStamp + encodedToString;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

//Wysyłanie i odbieranie oraz sprawdzenie poprawności wiadomości
    private IXMLElement sendReceiveAndCheck(TXMLElement xmlRequest, PCL_PACKET pckType)
            throws EPCLoyaltyInterfaceException, SocketTimeoutException, EXMLCommException, NoSuchFieldException {
        // Posts with Content-Type application/xml to the lowercased service name. The result code
        // is checked before the requestId, so a fatal service error is reported even when the id
        // also differs.
        IXMLElement rsp = xmlClient.sendAndReceive(xmlRequest, pckType.getServiceName().toLowerCase(), new TXMLCommProperty("Content-Type", "application/xml"));
        checkException(rsp);
        checkRequestId(rsp, xmlRequest);
        return rsp;
    }

    /**
     * GET variant used only by the argument-less ping: the string is used as the path, and the
     * reply is returned without any checks.
     */
    private IXMLElement sendReceiveAndCheck(String requestXML)
            throws EPCLoyaltyInterfaceException, SocketTimeoutException,
            EXMLCommException, NoSuchFieldException {
        return this.xmlClient.receiveGet(requestXML);
    }

//Sprawdzanie ewentualnych błędów z pakietu od serwisu
    private void checkRequestId(IXMLElement response, TXMLElement request) throws EPCLoyaltyInterfaceException {
        // Compared ignoring case; a mismatch raises BLADPAKIETU_NUMER so a reply to another
        // request is never parsed as this one.
        if (!response.getAttributes().getValue("requestId").equalsIgnoreCase(request.getAttributes().getValue("requestId"))) {
            throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EPCLoyaltyWSError.EWSError.BLADPAKIETU_NUMER), "Nieprawidłowy numer pakietu");
        }
    }

    private void checkException(IXMLElement rsp) throws EPCLoyaltyInterfaceException, NoSuchFieldException {
        // Every reply handled by sendReceiveAndCheck is expected to have a result element with
        // code and message children.
        String responseCode = rsp.getSubelement("result").getSubelement("code").getValue();        
        EPCLoyaltyWSError error = new EPCLoyaltyWSError(responseCode);
        // A code that EPCLoyaltyWSError does not recognize yields a null error and is reported as
        // BLADPAKIETU_KODBLEDU.
        if (error.getError() == null) {
            throw new EPCLoyaltyInterfaceException(new EPCLoyaltyWSError(EPCLoyaltyWSError.EWSError.BLADPAKIETU_KODBLEDU), EPCLoyaltyWSError.EWSError.BLADPAKIETU_KODBLEDU.toString());
        }
        // Only the codes listed in isMainErrorRequest abort here, with the service's message text;
        // any other recognized code passes through to the caller's answer parser.
        if (isMainErrorRequest(error.getError())) {
            throw new EPCLoyaltyInterfaceException(error, rsp.getSubelement("result").getSubelement("message").getValue());
        }
    }

    /**
     * Lists the nine codes treated as fatal packet or identification errors (authentication,
     * unknown shop or till, direction, type, counter, till id, shop id, missing tenant); every
     * other code returns false.
     */
    private boolean isMainErrorRequest(EPCLoyaltyWSError.EWSError error) {
        switch (error) {
            case BLADPAKIETU_AUTH:
            case BLADDANYCH_SKLEPNIEZNANY:
            case BLADDANYCH_KASANIEZNANA:
            case BLADPAKIETU_KIERUNEK:
            case BLADPAKIETU_TYP:
            case BLADPAKIETU_LICZNIK:
            case BLADPAKIETU_IDKASY:
            case BLADPAKIETU_IDSKLEPU:
            case BLADPAKIETU_NOTENANT:
                return true;
            default:
                return false;
        }
    }

    public String getCfgHost() {
        return cfgHost;
    }

    /**
     * Changes only the stored string; the XML client keeps the URL it was built with.
     */
    public void setCfgHost(String cfgHost) {
        this.cfgHost = cfgHost;
    }

    public String getShopNumber() {
        return shopNumber;
    }

    /**
     * Takes effect from the next request built, since each header reads shopNumber when the packet
     * is created.
     */
    public void setShopNumber(String shopNumber) {
        this.shopNumber = shopNumber;
    }

    /**
     * Runs one round of TRANSINFO attempts for the blocking transInfoRequest and hands back either
     * the parsed answer or the last exception through its fields.
     */
    private class SendReceiveAndCheckThread implements Runnable {

        int probaNr;
        int maxIloscProb;
        TXMLElement xml;        
        Exception exceptionToThrow = null;
        TRPCLTransInfoAnswer createFromXML = null;
        TUiBlockingListener blockingProgressListener = null;
        /**
         * Volatile because the UI thread sets it on abort while this worker polls it between
         * attempts and during the pause.
         */
        volatile boolean aborted = false;

        SendReceiveAndCheckThread(int probaNr,
                int maxIloscProb,
                TXMLElement xml,
                TUiBlockingListener blockingProgressListener) {
            this.probaNr = probaNr;
            this.maxIloscProb = maxIloscProb;
            this.xml = xml;            
            this.blockingProgressListener = blockingProgressListener;
        }

        @Override
        public void run() {
            try {

                // aborted is checked only between attempts, so a send that is already in progress
                // runs until it completes or times out.
                while (!aborted) {
                    try {
                        createFromXML = TRPCLTransInfoAnswer.createFromXML(sendReceiveAndCheck(xml, PCL_PACKET.TRANSINFO));
                        break;
                    } catch (EXMLCommException | SocketTimeoutException | NoSuchFieldException | EPCLoyaltyInterfaceException ex) {
                        exceptionToThrow = ex;
                        // Each failure is stored, then retried while retries remain. Example with
                        // maxIloscProb 2: failures at probaNr 0 and 1 raise it to 1 and 2 and
                        // relabel the dialog "2 / 3" and "3 / 3"; a third failure at 2 ends the
                        // loop.
                        if (probaNr < maxIloscProb) {                            
                            probaNr += 1;                            
                            if (blockingProgressListener != null) {
                                blockingProgressListener.setOperationMainDescription("Próba numer " + (probaNr + 1) + " / " + (maxIloscProb + 1));
                            }
                            // Pauses about five seconds (100 steps of 50 ms) before the next
                            // attempt, moving the progress bar 0 to 99 percent; an abort cuts the
                            // pause short.
                            for (int i = 0; i < 100 && !aborted; i++) {
                                blockingProgressListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, i);
                                TTools.sleep(50);
                            }                            
                        } else {
                            break;
                        }
                    }
                }

            } finally {
                // Runs on every exit, including a RuntimeException, so the waiting block() call
                // always returns.
                blockingProgressListener.release();
            }

        }

    }

}
