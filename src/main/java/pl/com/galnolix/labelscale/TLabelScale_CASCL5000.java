/*
 * Exports product records to a CAS CL 5000 label scale by writing an XML job file and running the
 * external CAScale program on it. setParams declares the settings this device exposes, and export
 * reads them back through the getParamAs helpers. TExpBuf decides which PLU records to send, and
 * they go into a CAS_POLSKA document made of a communication block, a defaults block and a data
 * block. After the program exits with code 0, the handled records are flagged and saved, and the
 * export start time is stored as a device property. readParams must run before the program path is
 * built, since it fills cascaleDir.
 */
package pl.com.galnolix.labelscale;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.exeapp.TProcess;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

class TLabelScale_CASCL5000 extends ALabelScale implements ILabelScale {

    /**
     * Constant names double as parameter short names: setParams registers each under toString()
     * and the getters look it up the same way, so renaming a constant changes the stored key.
     */
    private enum EParams {

        Medium, TCPIP_Address, TCPIP_Port, RS232_Port, RS232_BaudRate, Timeout, Retry, Type, Subtype,
        DebugMess, Progress, CascalePath, PluCreateMethod, PluWhatIsWeighed, PluStart, PluEnd, Name
    }
    /**
     * Directory of the external program, ending with a file separator once readParams has run;
     * empty until then.
     */
    private String cascaleDir = "";

    TLabelScale_CASCL5000() {
        super("pl.com.galnolix.labelscale." + "TLabelScaleCASCL5000",
                Messages.getInstance().getString("TLabelScale_CASCL5000.Komunikacja_wagami_CAS_przez_program_PCas_exe")
                + Messages.getInstance().getString("TLabelScale_CASCL5000.Dokumentacja")
                + "http://docs.example/labelscale/cascl5000",
                "CAS CL 5000", "LS_CASCL5000");
    }

    /**
     * Fills the caller's map with one definition per setting, keyed by short name, so an existing
     * entry with the same key is replaced. Indexed-list defaults are positions: Medium 0 selects
     * TCPIP and RS232_BaudRate 3 selects 57600.
     */
    @Override
    public void setParams(HashMap<String, ISingleParamDef> params) {
        ISingleParamDef param;

        // NAZWA
        param = SingleParamDefFactory.createSingleParamDef(EParams.Name.toString(),
                ISingleParamDef.ParamValueType.vt_String,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Nazwa"), "", 0, 0);
        params.put(param.getShortName(), param);
        // TYP KOMUNIKACJI
        param = SingleParamDefFactory.createSingleParamDef(EParams.Medium.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Medium_komunikacyjne"), 0, new String[]{"TCPIP", "RS232", "USB"});
        params.put(param.getShortName(), param);
        // TYP KOMUNIKACJI=TCPIP
        param = SingleParamDefFactory.createSingleParamDef(EParams.TCPIP_Address.toString(),
                ISingleParamDef.ParamValueType.vt_String,
                Messages.getInstance().getString("TLabelScale_CASCL5000.TCP_IP_Adres_Wagi"), "192.168.0.12", 0, 0);
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.TCPIP_Port.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.TCP_Port_Wagi"), "20304", 1, 65535);
        params.put(param.getShortName(), param);
        // TYP KOMUNIKACJI=RS232
        param = SingleParamDefFactory.createSingleParamDef(EParams.RS232_Port.toString(),
                ISingleParamDef.ParamValueType.vt_StringList,
                "RS-232 - Port", 0, new String[]{"COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10"});
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.RS232_BaudRate.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.RS_232_PREDKOSC"), 3, new String[]{"9600", "19200", "38400", "57600", "115200"});
        params.put(param.getShortName(), param);
        // KOMUNIKACJA
        param = SingleParamDefFactory.createSingleParamDef(EParams.Timeout.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Timeou_komunikacji_ms"), "5000", 1, 60000);
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.Retry.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Ilosc_prob_nawiazania_polaczenia"), "3", 1, 10);
        params.put(param.getShortName(), param);
        // RODZAJE WAG
        param = SingleParamDefFactory.createSingleParamDef(EParams.Type.toString(),
                ISingleParamDef.ParamValueType.vt_StringList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Typ_wagi"), 0, new String[]{"LP", "RW", "POS", "NT"});
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.Subtype.toString(),
                ISingleParamDef.ParamValueType.vt_StringList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Model_wagi"), 0, new String[]{"CL5000", "CL5000JR", "LP16", "POSCALE"});
        params.put(param.getShortName(), param);
        // KOMUNIKATY
        param = SingleParamDefFactory.createSingleParamDefYesNo(EParams.DebugMess.toString(),
                Messages.getInstance().getString("TLabelScale_CASCL5000.Czy_wyswietlac_komunikaty_na_ekranie"), true);
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDefYesNo(EParams.Progress.toString(),
                Messages.getInstance().getString("TLabelScale_CASCL5000.Czy_wyswietlac_pasek_postepu"), true);
        params.put(param.getShortName(), param);
        //KATALOG PROGRAMU CAScale
        param = SingleParamDefFactory.createSingleParamDef(EParams.CascalePath.toString(),
                ISingleParamDef.ParamValueType.vt_String,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Kartoteka_programu_CAScale"), "c:\\Program Files\\CASPL\\CASCALE\\", 0, 0);
        params.put(param.getShortName(), param);
        //SPOSÓB TWORZENIA NUMERU PLU
        param = SingleParamDefFactory.createSingleParamDef(EParams.PluCreateMethod.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Sposob_tworzenia_numeru_PLU"), 0, new String[]{Messages.getInstance().getString("TLabelScale_CASCL5000.Numer_towaru_z_automatu"), Messages.getInstance().getString("TLabelScale_CASCL5000.Numer_towaru_z_kodu_kreskowego")});
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.PluWhatIsWeighed.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Jako_kody_wazone"), 0, new String[]{Messages.getInstance().getString("TLabelScale_CASCL5000.Krotkie"), Messages.getInstance().getString("TLabelScale_CASCL5000.Dlugie")});
        params.put(param.getShortName(), param);
        // Both bounds accept 1 to 999999999 and default to 1 and 1000; nothing here checks that
        // the start lies below the end.
        param = SingleParamDefFactory.createSingleParamDef(EParams.PluStart.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Kod_poczatkowy_kody_krotkie"), "1", 1, 999999999);
        params.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParams.PluEnd.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                Messages.getInstance().getString("TLabelScale_CASCL5000.Kod_koncowy_kody_krotkie"), "1000", 1, 999999999);
        params.put(param.getShortName(), param);
    }

    /**
     * Returns the text of the configured value; for list types this is the chosen item, e.g.
     * "TCPIP" for Medium.
     */
    private String getParamAsString(EParams paramName) {
        return config.getParam(paramName.toString()).getValue();
    }

    /**
     * Returns the position of the chosen item, which export and the XML builders compare against
     * fixed indexes.
     */
    private int getParamAsIndex(EParams paramName) {
        return config.getParam(paramName.toString()).getValueIndex();
    }

    /**
     * Parses the text value; a non-numeric value is logged as SEVERE and -1 is returned instead of
     * throwing, so callers must be ready to receive -1.
     */
    private int getParamAsInt(EParams paramName) {
        int result = -1;

        try {
            result = Integer.valueOf(config.getParam(paramName.toString()).getValue());
        } catch (NumberFormatException ex) {
            log.logEvent(Level.SEVERE, Messages.getInstance().getString("TLabelScale_CASCL5000.Blad_odczytu_parametru_konfiguracyjnego") + paramName.toString(), ex);
        }
        return result;
    }

    /**
     * Builds the block telling CAScale how to reach the scale and what to do with the data. Yes/no
     * settings are written as their list index, not their text.
     */
    private TXMLElement prepareXMLKomunikacja() {
        TXMLElement result = new TXMLElement(Messages.getInstance().getString("TLabelScale_CASCL5000.Komunikacja"), "");
        result.addSubElement("PASEKPOSTEPU", String.valueOf(getParamAsIndex(EParams.Progress)));
        result.addSubElement("DEBUGMESS", String.valueOf(getParamAsIndex(EParams.DebugMess)));
        //komunikacja
        result.addSubElement(Messages.getInstance().getString("TLabelScale_CASCL5000.Typ"), getParamAsString(EParams.Medium));
        // Index 0 is TCPIP, the first Medium item; RS232 and USB both send the selected COM port
        // as the address.
        if (getParamAsIndex(EParams.Medium) == 0) {
            result.addSubElement(Messages.getInstance().getString("TLabelScale_CASCL5000.Adres"), getParamAsString(EParams.TCPIP_Address));
        } else {
            result.addSubElement(Messages.getInstance().getString("TLabelScale_CASCL5000.Adres"), getParamAsString(EParams.RS232_Port));
        }
        // Port and baud rate are written whatever the medium, so the file always carries both.
        result.addSubElement("Port", getParamAsString(EParams.TCPIP_Port));
        result.addSubElement("BaudRate", getParamAsString(EParams.RS232_BaudRate));
        result.addSubElement("Interval", getParamAsString(EParams.Timeout));
        result.addSubElement("Retry", getParamAsString(EParams.Retry));
        //typ wagi
        result.addSubElement("TYPWAGI", getParamAsString(EParams.Type));
        result.addSubElement("RODZAJWAGI", getParamAsString(EParams.Subtype));
        // zadanie dla programu wagowego
        result.addSubElement("AKCJA", Messages.getInstance().getString("TLabelScale_CASCL5000.Wysylka"));
        result.addSubElement(Messages.getInstance().getString("TLabelScale_CASCL5000.TypDanych"), "PLU");
        return result;
    }

    /**
     * Fixed defaults shared by every record in the file.
     */
    private TXMLElement prepareXMLDefault() {
        TXMLElement result = new TXMLElement("DEFAULT", "");

        result.addAttribute("DEPARTMENT", "1");
        result.addAttribute("PLUTYPE", "1");
        result.addAttribute("ITEMCODEPREFIX", "00000");

        return result;
    }

    /**
     * Uses the record's sendPlu and sendBarcode fields together with the product's name and price.
     */
    private TXMLElement prepareItem(TExpBuf.TPluRec pluRec) {
        return prepareItem(pluRec.sendPlu, pluRec.product.getName(), pluRec.product.getPrice(), pluRec.sendBarcode);
    }

    private TXMLElement prepareItem(int plu, String nazwa, INumber cena, String barcode) {
        TXMLElement result = new TXMLElement("RECORD", "");

        result.addAttribute("PLU", String.valueOf(plu));
        // The name is converted to the Windows Polish character set to match the windows-1250
        // encoding the file is written in.
        result.addAttribute("NAZWA01", TTools.convertPl(nazwa, TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS));
        // Price is sent as an integer count of hundredths, e.g. 12.34 becomes 1234.
        result.addAttribute("UNITPRICE", String.valueOf(cena.multiply(TNumbersFactory.HUNDRED).asInt()));
        result.addAttribute("ITEMCODE", barcode);
        return result;
    }

    /**
     * Only records marked for adding or updating become RECORD elements; records with any other
     * status are left out, and an empty Dane element is possible.
     */
    private TXMLElement prepareXMLDane(TExpBuf expBuf) throws ELabelScaleException {
        ArrayList<TExpBuf.TPluRec> pluRecs = expBuf.getPluRecs();
        TXMLElement result = new TXMLElement("Dane", "");

        for (TExpBuf.TPluRec pluRec : pluRecs) {
            if (pluRec.status == TExpBuf.EStatus.st_Add
                    || pluRec.status == TExpBuf.EStatus.st_Upd) {
                result.addSubElement(prepareItem(pluRec));
            }
        }
        return result;
    }

    /**
     * Appends the separator when missing, e.g. c:\CASCALE becomes c:\CASCALE\ on Windows, because
     * the executable path is formed by direct concatenation.
     */
    private void readParams() {
        cascaleDir = getParamAsString(EParams.CascalePath);
        if (!cascaleDir.endsWith(File.separator)) {
            cascaleDir += File.separator;
        }
    }

    /**
     * Runs one export to the device; every failure, whatever its type, leaves this method as an
     * ELabelScaleException.
     */
    @Override
    public void export(ILabelScaleController.EExportType eType) throws ELabelScaleException {
        TExpBuf expBuf;
        IDateTime beginTime;

        msgAdd(Messages.getInstance().getString("TLabelScale_CASCL5000.EKSPORT_WAGI_O_ID") + deviceId + " [CAS CL 5000]", ILabelScaleProgressListener.LPVState.LPV_None);
        readParams();
        try {
            expBuf = new TExpBuf(this, dataSource);
            // The clear request only resets the export state for this device: no file is written,
            // no program runs and LastExportTime is left unchanged.
            if (eType == ILabelScaleController.EExportType.et_ClearPosProductExport) {
                expBuf.clearAllPosProductExport(deviceId);
            } else {
                // Taken before the buffer is prepared, so the stored time marks the start of this
                // export rather than its end.
                beginTime = TDateTimeFactory.createDateTime();
                expBuf.prepareExpBuf(deviceId, eType);
                // Index 0 of each list picks automatic PLU numbering and short weighed codes;
                // PluStart and PluEnd arrive as -1 if their text does not parse.
                expBuf.verifyPluRecs(getParamAsIndex(EParams.PluCreateMethod) == 0 ? TExpBuf.EPluCreateMehod.cm_Auto : TExpBuf.EPluCreateMehod.cm_Barcode,
                        getParamAsIndex(EParams.PluWhatIsWeighed) == 0 ? TExpBuf.ECodeSL.sl_Short : TExpBuf.ECodeSL.sl_Long,
                        getParamAsInt(EParams.PluStart), getParamAsInt(EParams.PluEnd));
                // With nothing to send, the file and program steps are skipped, but LastExportTime
                // is still updated below.
                if (expBuf.getCountToSend() != 0) {
                    TXMLElement cas = new TXMLElement("CAS_POLSKA", "");
                    cas.addSubElement(prepareXMLKomunikacja());
                    cas.addSubElement(prepareXMLDefault());
                    cas.addSubElement(prepareXMLDane(expBuf));

                    // The file name is joined to workingDir without a separator, the same way as
                    // with cascaleDir, so workingDir is expected to end with one.
                    FileOutputStream out = new FileOutputStream(workingDir + "cascale.xml");
                    TXMLHandler xmlHndl = new TXMLHandler("usascii");
                    msgAdd(Messages.getInstance().getString("TLabelScale_CASCL5000.Przygotowanie_pliku_cascale"), ILabelScaleProgressListener.LPVState.LPV_None);
                    xmlHndl.writeXMLDocument(cas, out, "windows-1250");
                    out.close();
                    msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

                    msgAdd(Messages.getInstance().getString("TLabelScale_CASCL5000.Uruchomienie_programu_CASCALE"), ILabelScaleProgressListener.LPVState.LPV_None);
                    // Checked before launch so that a missing program produces a message naming
                    // the expected path rather than a process failure.
                    String exeFileName = String.format("%sCAScale.exe", cascaleDir);
                    File exeFile = new File(exeFileName);
                    if (!exeFile.exists()) {
                        throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_CASCL5000.Brak_sterownika_wagi") + exeFileName);
                    }
                    // Both paths are quoted because the default program directory contains spaces.
                    int exitCode = TProcess.runProcess(String.format("\"%sCAScale.exe\" \"%scascale.xml\"",
                            cascaleDir, workingDir), log, Level.FINE);
                    // A non-zero exit code aborts before any record is flagged, so nothing is
                    // marked as transferred.
                    if (exitCode != 0) {
                        throw new ELabelScaleException(Messages.getInstance().getString("TLabelScale_CASCL5000.Blad_uruchomienia_programu_cascala") + exitCode);
                    }
                    msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);
                    // Every record with a status other than st_None is flagged, which also covers
                    // statuses that prepareXMLDane did not write; saveTrOk then stores the flags
                    // for this device.
                    for (TExpBuf.TPluRec rec : expBuf.getPluRecs()) {
                        if (rec.status != TExpBuf.EStatus.st_None) {
                            rec.trOk = true;

                        }
                    }
                    expBuf.saveTrOk(deviceId);
                }
                // The fixed-width pattern down to milliseconds makes the stored text sort in time
                // order.
                String bTimeS = beginTime.toStringFormatted("yyyyMMddHHmmssSSS");
                dataSource.writeProperty(deviceId, "LastExportTime", bTimeS);
            }
            msgAdd(Messages.getInstance().getString("TLabelScale_CASCL5000.Zakonczono_poprawnie"), ILabelScaleProgressListener.LPVState.LPV_Ok);
            msgNotifyEnd();
        } catch (Exception ex) {
            msgS(ILabelScaleProgressListener.LPVState.LPV_Error);
            String errorText = Messages.getInstance().getString("TLabelScale_CASCL5000.Blad_podczas_przesylania_danych_do_wagi_o_ID") + deviceId;
            msgNotifyError(errorText + "\n" + ex.getMessage(), ex);
            msgNotifyEnd();
            throw new ELabelScaleException(errorText,ex);
        }
    }
}
