/*
 * Static helpers for a loyalty service client. They convert values to and from JSON, build request
 * packets (diagnostics, event fetch, event confirmation, event results and a sample receipt
 * calculation), and store an authorization token and an encrypted crypto key as files in a
 * directory. Event results branch on an info_id read from each event's params and call one of
 * three result builders that query IRad3ServiceData. The save and read methods for the token and
 * key share their file names through constants and go through the writeData/readData pair, so
 * reading needs the same directory string that saving used.
 */
package pl.com.galnolix.retail.loyalty.rad3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.encfile.EEncCryptException;
import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.mplatform.TMPLatformMCUID;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsRequest.TRad3ObjectRequestCompany;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsRequest.TRad3ObjectRequestDevice;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsRequest.TRad3ObjectRequestEvent;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsRequest.TRad3ObjectRequestLocation;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsRequest.TRad3ObjectRequestReceipt;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsRequest.TRad3ObjectRequestReceiptDetail;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsResponse.TRad3ObjectResponseEvent;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestDiagnostics;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestEventsConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestEventsGet;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestEventsResult;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptCalculate;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TRad3Tools 
{
    /**
     * File names are appended directly to the caller's directory string, so that string must
     * already end with a path separator.
     */
    private static final String RAD3_FILE_TOKEN = "rad3_token.dat";
    private static final String RAD3_FILE_CRYPTOKEY = "rad3_cryptokey.dat";
    /**
     * The same passphrase is used to encrypt in saveAuthorization and decrypt in
     * readAuthorizationCryptoKey; changing it leaves previously saved key files undecryptable, and
     * the reader then returns the encrypted text.
     */
    private static final String CIPHER_KEY_PASS = "CIPHER_KEY_PASS_PLACEHOLDER";

    public static String parseJSONString(JSONObject view, String key)
    {
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // yields null rather than an empty string.
        if (view.isNull(key)) 
            return null;
        else
            return view.optString(key, null);
    }

    public static String parseString(String text)
    {
        return (text != null) ? text : "";
    }
    
    public static INumber parseNumber(String number)
    {
        // The result starts as ZERO, so any string the factory rejects, including null, quietly
        // becomes zero instead of raising an error.
        INumber _number = TNumbersFactory.ZERO;
        try{
            _number = TNumbersFactory.createNumber(number);
        }catch(Exception e){}
        return _number;
    }
    
    public static String parseTime(IDateTime time)
    {
        // Milliseconds are divided down to whole Unix seconds with truncation, so 1500 ms becomes
        // "1".
        return Long.toString(time.getCalendar().getTimeInMillis() / 1000);
    }

    /**
     * Builds a fixed two-line receipt stamped with the current date and time, using the given id
     * as both the RAD id and the terminal number.
     */
    public static TRad3RequestReceiptCalculate getReceiptTest(String radId) 
    {
        IDateTime dataTimeNow = TDateTimeFactory.createDateTime();
        TRad3RequestReceiptCalculate receiptCalculate = new TRad3RequestReceiptCalculate();
        receiptCalculate.setRadId(radId);
        receiptCalculate.setTerminalUniqueNumber(radId);
                
        
        TRad3ObjectRequestReceipt receipt = new TRad3ObjectRequestReceipt();
        receipt.setReceiptNumber("1");
        receipt.setPrintoutNumber("1");
        receipt.setDailyReportNumber("1");
        receipt.setTimestampDate(dataTimeNow.toStringFormatted("yyyy.MM.dd"));
        receipt.setTimestampTime(dataTimeNow.toStringFormatted("HH:mm:ss"));
        receipt.setTotalPositions("2");
        // The receipt total and cash match the two detail lines below: 10.00 + 15.00 = 25.00, and
        // totalPositions "2" matches positions 1 and 2.
        receipt.setValue("25.00");
        receipt.setCash("25.00");
        receipt.setCurrency("PLN\\t\\t3\\tJan\\tPLN 0 25.00\\t");
        receipt.setFiscalization("");
        receipt.setCardNumber("202012345678912341");
                
        
        List<TRad3ObjectRequestReceiptDetail> receiptDetails = new ArrayList<TRad3ObjectRequestReceiptDetail>();
        TRad3ObjectRequestReceiptDetail receiptDetail = new TRad3ObjectRequestReceiptDetail();
        receiptDetail.setReceiptNumber("1");
        receiptDetail.setTimestampDate(dataTimeNow.toStringFormatted("yyyy.MM.dd"));
        receiptDetail.setTimestampTime(dataTimeNow.toStringFormatted("HH:mm:ss"));
        receiptDetail.setPosition("1");
        receiptDetail.setTotalPositions("2");
        receiptDetail.setGroup("0");
        receiptDetail.setQuantity("1.00");
        receiptDetail.setPrice("10.00");
        receiptDetail.setValue("10.00");
        receiptDetail.setProdCode("5900699100768");
        receiptDetail.setProdBarcode("5900699100768");
        receiptDetail.setVat("A");
        receiptDetail.setCurrency("PLN");
        receiptDetail.setProdName("Piwo {=}szt{=}0{=}23.00");
        receiptDetail.setIsPackage(false);
        receiptDetail.setIsReturn(false);
        receiptDetail.setIsCancelled(false);
        
        TRad3ObjectRequestReceiptDetail receiptDetail2 = new TRad3ObjectRequestReceiptDetail();
        receiptDetail2.setReceiptNumber("1");
        receiptDetail2.setTimestampDate(dataTimeNow.toStringFormatted("yyyy.MM.dd"));
        receiptDetail2.setTimestampTime(dataTimeNow.toStringFormatted("HH:mm:ss"));
        receiptDetail2.setPosition("2");
        receiptDetail2.setTotalPositions("2");
        receiptDetail2.setGroup("0");
        receiptDetail2.setQuantity("1.00");
        receiptDetail2.setPrice("15.00");
        receiptDetail2.setValue("15.00");
        receiptDetail2.setProdCode("5900699100768");
        receiptDetail2.setProdBarcode("5900699100768");
        receiptDetail2.setVat("A");
        receiptDetail2.setCurrency("PLN");
        receiptDetail2.setProdName("Piwo nr 2 {=}szt{=}0{=}23.00");
        receiptDetail2.setIsPackage(false);
        receiptDetail2.setIsReturn(false);
        receiptDetail2.setIsCancelled(false);
        // Only the second position carries a linked product, with a linked quantity of 1.
        receiptDetail2.setLinkedProdCode("5900699100157");
        receiptDetail2.setLinkedQuantity("1");
        
        receiptDetails.add(receiptDetail);
        receiptDetails.add(receiptDetail2);
                
        receiptCalculate.setReceipt(receipt);
        receiptCalculate.setReceiptDetails(receiptDetails);
        
        return receiptCalculate;
    }
    

    /**
     * Writes the JSON text to a fixed absolute path, replacing any existing file; I/O errors are
     * only printed, so callers get no signal of failure.
     */
    public static void saveJSONToFile(JSONObject json)
    {
        FileWriter file = null;
        try {
            file = new FileWriter(new File("c:\\Projects\\ReceiptRAD3.json"));
            file.write(json.toString());
        } 
        catch (IOException e) {
            e.printStackTrace();
        } 
        finally {
            // The writer is flushed and closed only if it was opened; if the constructor threw,
            // file is still null.
            if (file != null)
                try {
                file.flush();
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
        
    public static TRad3RequestDiagnostics getDiagnostic(String nrRad, String mcuid, IRad3ServiceData data)
    {
        IAppVersion av = data.getAppVersion();
        String appVersion = av.getBaseAppVersion()+"."+av.getMajorVersion()+"."+av.getMinorVersion();
        String appSubVersion = Integer.toString(av.getPatchVersion());
        
        // Falls back to "0" when fetching or stringifying the last receipt number throws,
        // including when it returns null.
        String lastReceiptNo = "0";
        try {
            lastReceiptNo = data.getLastReceiptNumber().toString();
        } catch (Exception e) {}        
        
        TRad3ObjectRequestDevice device = new TRad3ObjectRequestDevice();
        device.setLastReceiptNo(lastReceiptNo);
        device.setMcuid(mcuid);
        device.setPosVer(appVersion+"."+appSubVersion);
        
        TRad3ObjectRequestLocation location = new TRad3ObjectRequestLocation(); 
        location.setId(nrRad);
        location.setDevice(device);
        
        TRad3ObjectRequestCompany company = new TRad3ObjectRequestCompany();
        company.setNip(data.getShopNip());
        company.setLocation(location);
        
        TRad3RequestDiagnostics diagnostic = new TRad3RequestDiagnostics();
        diagnostic.setMpVendorCode("INSFT");
        diagnostic.setMpFirmwareVer(appVersion);
        diagnostic.setMpFirmwareSubVer(appSubVersion);
        diagnostic.setMpVer(appVersion+"."+appSubVersion);
        diagnostic.setTime(parseTime(TDateTimeFactory.createDateTime()));
        diagnostic.setMpuid(mcuid);
        diagnostic.setCompany(company);
        return diagnostic;
    }    
        
    public static TRad3RequestEventsGet getEventsGet(String radId)
    {
        TRad3RequestEventsGet eventsGet = new TRad3RequestEventsGet();
        eventsGet.setRadId(radId);
        return eventsGet;
    }
    
    /**
     * Copies only the event ids into a confirmation; a null list produces a confirmation with an
     * empty event list rather than null.
     */
    public static TRad3RequestEventsConfirm getEventsConfirm(List<TRad3ObjectResponseEvent> events)
    {
        TRad3RequestEventsConfirm eventsConfirm = new TRad3RequestEventsConfirm();
        List<TRad3ObjectRequestEvent> request = new ArrayList<>();
        if (events != null)
        {
            for(TRad3ObjectResponseEvent event : events) 
            {
                TRad3ObjectRequestEvent event2 = new TRad3ObjectRequestEvent();
                event2.setEventId(event.getEventId());
                request.add(event2);
            }  
        }
        eventsConfirm.setEvents(request);
        return eventsConfirm;
    }
    
    /**
     * Each incoming event becomes one result entry with the same id, so the output order and count
     * match the input list.
     */
    public static TRad3RequestEventsResult getEventsResult(String radId, List<TRad3ObjectResponseEvent> events, IRad3ServiceData data)
    {
        TRad3RequestEventsResult eventsResult = new TRad3RequestEventsResult();
        eventsResult.setRadId(radId);

        List<TRad3ObjectRequestEvent> request = new ArrayList<>();
        if (events != null)
        {
            for(TRad3ObjectResponseEvent event : events) 
            {
                TRad3ObjectRequestEvent event2 = new TRad3ObjectRequestEvent();
                event2.setEventId(event.getEventId());
                
                try{
                    // Params must be a JSON object string; if parsing fails, or a result builder
                    // throws, the catch below marks this single event as failed and the loop
                    // continues.
                    JSONObject params = new JSONObject(event.getParams());
                    String info_id = params.optString("info_id");
                    String param = params.optString("param");
                    
                    // info_id "0" returns the cash summary, "1" returns an archived receipt range
                    // taken from param, and "2" returns fiscalization status; any other value
                    // leaves type and result unset but still reports success.
                    if ("0".equals(info_id))
                    {
                        event2.setEventType("sendEcrInfo");
                        event2.setResult(getEventResultCashSummary(data));
                    }
                    else if ("1".equals(info_id))
                    {
                        event2.setEventType("sendEcrInfo");
                        event2.setResult(getEventResultArchReceipt(param, data));
                    }
                    else if ("2".equals(info_id))
                    {
                        event2.setEventType("FiscalizedInfo");
                        event2.setResult(getEventResultFiscalInfo(data));
                    }
                    event2.setSuccess("true");
                }catch(Exception e)
                {
                    event2.setSuccess("false");
                }

                // The ECR type is set after the try block, so it is present on both successful and
                // failed entries.
                event2.setEcrType("Rad3-PcPos");
                request.add(event2);
            }  
        }
        
        
        eventsResult.setEvents(request);
        return eventsResult;
    }

    
    // The token is stored as is, the crypto key is stored encrypted
    public static void saveAuthorization(String dir, String token, String cryptokey) throws Exception
    {
        String file_token = token;
        // Encryption runs before either file is written, so if it throws, neither the token file
        // nor the key file is touched.
        String file_cryptokey = TEncFileFactory.encryptPasswd(cryptokey, CIPHER_KEY_PASS);
        writeData(dir, RAD3_FILE_TOKEN, file_token);
        writeData(dir, RAD3_FILE_CRYPTOKEY, file_cryptokey);
    }
    
    public static String readAuthorizationToken(String dir)
    {
        return readData(dir, RAD3_FILE_TOKEN);
    }
    
    public static String readAuthorizationCryptoKey(String dir)
    {
        String file_cryptokey = readData(dir, RAD3_FILE_CRYPTOKEY);

        try{
            // If decryption fails, the raw file content is returned unchanged; a missing file
            // gives an empty string, which is then passed to decryption.
            file_cryptokey = TEncFileFactory.decryptPasswd(file_cryptokey, CIPHER_KEY_PASS);
        }catch(EEncCryptException e){}
        
        return file_cryptokey;
    }
    
    private static void writeData(String dir, String name, String data)
    {
        try{
            // Creates the directory chain first, then deletes any existing file so the writer
            // starts from an empty file; all errors are swallowed, so a failed write leaves no
            // trace.
            new File(dir).mkdirs();            
            File file = new File(dir + name);
            if (file.exists()) 
                file.delete();
            
            FileWriter fileWriter = new FileWriter(new File(dir + name));
            fileWriter.write(data);
            fileWriter.close();
        }catch(Exception e){}
    }
    
    private static String readData(String dir, String name)
    {
        String data = "";
        StringBuilder sb = new StringBuilder();
        // Lines are concatenated without separators, so multi-line content loses its line breaks;
        // a missing or unreadable file yields whatever was read before the failure, usually an
        // empty string.
        try (BufferedReader br = new BufferedReader(new FileReader(new File(dir + name)))) {
        
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        }catch(Exception e){}

        try{
            data = sb.toString();
        }catch(Exception e){data = "";}
        
        return data;
    }    
    
    // intervalId has the form "<first>:<second>"
    public static String getEventResultArchReceipt(String intervalId, IRad3ServiceData data) throws Exception
    {
        // For example, "10:15" calls getArchReceipt(10, 15); input without a colon or with
        // non-numeric parts throws, and that exception reaches the caller.
        String[] params = intervalId.split(":");
        UdrStruct udr = data.getArchReceipt(Integer.parseInt(params[0]), Integer.parseInt(params[1]));
        if (udr != null)
        {
            // The MCUID is built from the configured shop id and register number, and its
            // first-position form is sent along with the converted receipt.
            TMPLatformMCUID mcuidMPlatform = new TMPLatformMCUID(data.getShopIdMPlatformRAD3Config(), data.getNrKasyMPlatformRAD3().intValue());
            return TRad3PrepareReceiptData.changeUdrToTRad3RequestReceiptsSend(udr, mcuidMPlatform.getMcuidWithFirstPos(), data).getJSON().toString();
        }
        // A null archive lookup gives an empty result string rather than an error.
        return "";
    }
    
    public static String getEventResultFiscalInfo(IRad3ServiceData data) throws Exception
    {
        JSONObject fiscalJSON = new JSONObject();
        // The result is a one-field JSON object, such as {"is_fiscalized":true} when the status is
        // true.
        fiscalJSON.put("is_fiscalized", data.getFiscalizationStatus());
        return fiscalJSON.toString();
    }
    
    public static String getEventResultCashSummary(IRad3ServiceData data) throws Exception
    {
        // The summary string is passed through unchanged as the event result.
        return data.getCashSummaryString();
    }    
    
}
