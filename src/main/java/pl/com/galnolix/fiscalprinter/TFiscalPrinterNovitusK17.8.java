package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFiscalPrinterNovitusK17
        extends TFiscalPrinterNovitusDelio403
        implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {

    @Override
    public void sendVatRates(IFPVatRate[] rates) throws EFiscalPrinterException {
        if (rates.length != 7) {
            throw new EFiscalPrinterException("Błąd programisty: dostarczona tablica stawek VAT do sterownika musi zawierać 7 elementów.");
        }
        sendAndCheck(calculateChecksum(String.format("\033P7$p1\rkasjer\r%s/%s/%s/%s/%s/%s/%s/",
                convertVatRateToString(rates[0]),
                convertVatRateToString(rates[1]),
                convertVatRateToString(rates[2]),
                convertVatRateToString(rates[3]),
                convertVatRateToString(rates[4]),
                convertVatRateToString(rates[5]),
                convertVatRateToString(rates[6])
        )));
    }

    private String convertVatRateToString(IFPVatRate rate) {
        if (rate == null) {
            return "99.99";
        }
        if (rate.isTaxFree()) {
            return "98.99";
        }
        return rate.getValue().toStringFormatted("0.00");
    }

    @Override
    public IFPStatus getPrinterStatus(int statusMask) throws EFiscalPrinterException {
        AFiscalPrinter.TFPStatus statusResult = null;
        int ptuCount = 0;
        int totalizersItr = 0;
        INumber val100 = TNumbersFactory.createNumber(100);
        INumber val101 = TNumbersFactory.createNumber(101);
        INumber val0 = TNumbersFactory.createNumber(0);
        readStatus();
        for (INumber ptuItem : status.ptu) {
            if (ptuItem.compareTo(val101) != 0) {
                ptuCount++;
            }
        }
        statusResult = new AFiscalPrinter.TFPStatus(ptuCount, "Posnet Thermal 1.02");
        if ((statusMask & 1) > 0) {
            statusResult.receiptCount = status.parNum;
            statusResult.isReceiptCount = true;
            if (status.fvNum != -1) {
                statusResult.invoiceCount = status.fvNum;
                statusResult.isInvoiceCount = true;                
            }
            if (status.printNum != -1) {
                statusResult.printsCount = status.printNum;
                statusResult.isPrintsCount = true;
            }
        }
        if ((statusMask & 0x20) > 0) {
            statusResult.reportCount = Integer.valueOf(TTools.selectWord(sendAndReceive(""), 6, "\r"));
            statusResult.isReportCount = true;
        }
        if ((statusMask & 2) > 0) {
            statusResult.cash = TNumbersFactory.createNumber(status.totalCash);
            statusResult.isCash = true;
        }
        if ((statusMask & 4) > 0) {
            for (int i = 0; i < status.ptu.length; i++) {
                if (status.ptu[i].compareTo(val101) != 0) {
                    boolean isTaxFree = false;
                    INumber vat = null;
                    if (status.ptu[i].compareTo(val100) == 0) {
                        vat = val0;
                        isTaxFree = true;
                    } else {
                        vat = TNumbersFactory.createNumber(status.ptu[i]);
                    }
                    INumber td = vat.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                    INumber a = status.brutto[i].divideStd(td, 2);
                    statusResult.setTotalizer(totalizersItr++, vat, isTaxFree, (char) (65 + i), a, status.brutto[i]);
                }
            }
            statusResult.isTotalizers = true;
        }
        if ((statusMask & 0x10) > 0) {
            int itr = 0;
            for (int i = 0; i < status.ptu.length; i++) {
                if (status.ptu[i].compareTo(val101) != 0) {
                    boolean isTaxFree = false;
                    INumber vat = null;
                    if (status.ptu[i].compareTo(val100) == 0) {
                        vat = val0;
                        isTaxFree = true;
                    } else {
                        vat = TNumbersFactory.createNumber(status.ptu[i]);
                    }
                    INumber td = vat.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                    INumber a = status.bruttoFV[i].divideStd(td, 2);
                    
                    statusResult.setTotalizerFV(itr++, vat, isTaxFree, (char) (65 + i), a, status.bruttoFV[i]);                                        
                }
            }
            statusResult.isTotalizersFV = true;
        }
        if ((statusMask & 8) > 0) {
            statusResult.ramClearCount = status.ramResetCounter;
            statusResult.uniqueNumber = status.serialNo;
            statusResult.firmwareVersion = "";
            statusResult.workMode = status.fiscalMode == 1
                    ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;
            statusResult.isRAMClearCount = true;
            statusResult.isUniqueNumber = true;
            statusResult.isVersionInfo = true;
            statusResult.isWorkMode = true;
        }
        return statusResult;
    }
    
    @Override
    protected void readStatus() throws EFiscalPrinterException {
        try {
            status.clear();
            sendOnly(calculateChecksum(""));
            String res = sendAndReceive("");
            String lastErrorText = TTools.selectWord(res, 0, ";/").replace("", "");
            status.lastErrorNo = Integer.valueOf(lastErrorText);
            status.fiscalMode = Integer.valueOf(TTools.selectWord(res, 1, ";/"));
            status.workMode = Integer.valueOf(TTools.selectWord(res, 2, ";/"));
            status.transactionFlag = Integer.valueOf(TTools.selectWord(res, 3, ";/"));
            status.ramResetCounter = Integer.valueOf(TTools.selectWord(res, 4, ";/"));
            status.lastRecordingPy = Integer.valueOf(TTools.selectWord(res, 6, ";/"));
            status.lastRecordingPm = Integer.valueOf(TTools.selectWord(res, 7, ";/"));
            status.lastRecordingPd = Integer.valueOf(TTools.selectWord(res, 8, ";/"));
            String n;
            for (int i = 1; i <= 7; i++) {
                n = TTools.selectWord(res, i, "/");
                status.ptu[i - 1] = TNumbersFactory.createNumber(n);
            }                        
            status.parNum = Integer.valueOf(TTools.selectWord(res, 16, ";/"));
            for (int i = 9; i <= 15; i++) {
                n = TTools.selectWord(res, i, "/");
                status.brutto[i - 9] = TNumbersFactory.createNumber(n);
            }                        
            int n1 = TTools.countWords(res, ";/");
            status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(res, (n1 - 2), ";/"));
            status.serialNo = TTools.selectWord(res, n1 - 1, ";/");
            status.serialNo = status.serialNo.substring(0, status.serialNo.length() - 4);
            
            // suma brutto fv
            sendOnly(calculateChecksum(""));
            res = sendAndReceive("");
            for (int i = 9; i <= 15; i++) {
                n = TTools.selectWord(res, i, "/");
                status.bruttoFV[i - 9] = TNumbersFactory.createNumber(n);
            }
            
            // liczba wydrukow
            sendOnly(calculateChecksum(""));
            res = sendAndReceive("");
            try {
                if (TTools.countWords(res, "/") == 7) {
                    status.fvNum = Integer.valueOf(TTools.selectWord(res, 2, ";/\r"));
                    status.printNum = Integer.valueOf(TTools.selectWord(res, 0, ";/\r", "").substring(5));
                } else {
                    status.fvNum = Integer.valueOf(TTools.selectWord(res, 1, ";/\r"));
                    status.printNum = status.fvNum + Integer.valueOf(TTools.selectWord(res, 0, ";/\r", "").substring(5));
                }
            } catch (Exception e) {
                status.fvNum = -1;
                status.printNum = -1;                
            }
        } catch (NumberFormatException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
        }
    }

    @Override
    protected TFiscalPrinterThermal102.ISuplementaryMessage getSuplementaryMessage(int errNo) {
        return new TFiscalPrinterThermal102.ISuplementaryMessage() {
            @Override
            public boolean consumed() {
                if (errNo >= 1 && errNo <= 58
                        || errNo >= 82 && errNo <= 84
                        || errNo >= 99
                        || errNo >= 1000 && errNo <= 1076
                        || errNo >= 1084 && errNo <= 1087) {
                    return true;
                }
                return false;
            }

            @Override
            public String getMessage() {
                switch (errNo) {
                    case 1:
                        return "Niezaprogramowany zegar";
                    case 2:
                        return "Błąd transmisji";
                    case 3:
                        return "Błąd ilości parametrów";
                    case 4:
                        return "Błąd parametru";
                    case 5:
                        return "Błąd zegara";
                    case 6:
                        return "Błąd modułu fiskalnego";
                    case 7:
                        return "";
                    case 8:
                        return "Sprzedaż musi być zerowa. Wykonaj raport fiskalny dobowy.";
                    case 9:
                        return "Błąd operacji I/O";
                    case 10:
                        return "";
                    case 11:
                        return "Zła ilość stawek PTU";
                    case 12:
                        return "";
                    case 13:
                        return "Refiskalizacja niedozwolona";
                    case 14:
                        return "";
                    case 15:
                        return "Błąd tekstu paragonu";
                    case 16:
                        return "Błąd nazwy towaru";
                    case 17:
                        return "Błąd ilości towaru";
                    case 18:
                        return "Błąd stawki PTU towaru";
                    case 19:
                        return "Błąd ceny towaru";
                    case 20:
                        return "Błąd wartości towaru";
                    case 21:
                        return "";
                    case 22:
                        return "Błąd operacji STORNO";
                    case 23:
                        return "Błąd liczby linii paragonu";
                    case 24:
                        return "Przepełnienie bufora wydruku";
                    case 25:
                        return "Błąd danych kasjera lub tekstu";
                    case 26:
                        return "Błąd kwoty WPŁATA";
                    case 27:
                        return "Błąd kwoty SUMA lub RABAT";
                    case 28:
                        return "Przepełnienie totalizera";
                    case 29:
                        return "";
                    case 30:
                        return "Błąd kwoty WPŁATA";
                    case 31:
                        return "Przepełnienie stanu gotówki";
                    case 32:
                        return "Ujemny stan kasy wyzerowany";
                    case 33:
                        return "Błąd tekstu zmiany kasjera";
                    case 34:
                        return "Błąd kwoty lub tekstu";
                    case 35:
                        return "Sprzedaż zerowa";
                    case 36:
                        return "Istnieje zapis o tej dacie";
                    case 37:
                        return "Operacja anulowana";
                    case 38:
                        return "";
                    case 39:
                        return "Błąd symbolu PTU";
                    case 40:
                        return "";
                    case 41:
                        return "Błąd numeru kasy";
                    case 42:
                        return "Błąd numeru kasjera";
                    case 43:
                        return "Błąd numeru pararagonu";
                    case 44:
                        return "Błąd pola Kontrahent";
                    case 45:
                        return "Błąd pola Terminal";
                    case 46:
                        return "Błąd pola Nazwa Karty";
                    case 47:
                        return "Błąd pola Numer karty";
                    case 48:
                        return "Błąd pola Data miesiąc";
                    case 49:
                        return "Błąd pola Data rok";
                    case 50:
                        return "";
                    case 51:
                        return "Błąd pola Kwota";
                    case 52:
                        return "Niepusta tablica wycen";
                    case 53:
                        return "";
                    case 54:
                        return "Brak wyceny leku";
                    case 55:
                        return "Brak opisu leku";
                    case 56:
                        return "Błąd kwoty OPŁATA";
                    case 57:
                        return "Przepełnienie tablicy wycen";
                    case 58:
                        return "Bufor offline pełny";
                    case 82:
                        return "Niedozwolony rozkaz";
                    case 83:
                        return "";
                    case 84:
                        return "";
                    case 99:
                        return "Niedozwolony rozkaz";
                    case 1000:
                        return "Błąd inicjalizacji";
                    case 1001:
                        return "Błąd pamięci RAM";
                    case 1002:
                        return "";
                    case 1003:
                        return "Brak numeru NIP";     
                    case 1004:
                        return "Błąd rabatu";
                    case 1005:
                        return "Błąd danych";
                    case 1006:
                        return "Tryb niefiskalny";
                    case 1007:
                        return "Brak zaprogramowanych stawek";          
                    case 1008:
                        return "Koniec pamięci fiskalnej";
                    case 1009:
                        return "Błąd pamięci RAM";        
                    case 1010:
                        return "Błąd bazy PLU";        
                    case 1011:
                        return "";        
                    case 1012:
                        return "Błąd danych kasjera"; 
                    case 1013:
                        return "Błąd stanu kasy";
                    case 1014:
                        return "";
                    case 1015:
                        return "Brak numeru unikatowego";
                    case 1016:
                        return "Brak pamięci fiskalnej";     
                    case 1017:
                        return "Brak drukarki";
                    case 1018:
                        return "";          
                    case 1019:
                        return "Zmiana pamięci fiskalnej";
                    case 1020:
                        return "Stawki PTU już zaprogramowane";
                    case 1021:
                        return "";
                    case 1022:
                        return "";
                    case 1023:
                        return "";
                    case 1024:
                        return "Błąd zakresu raportu";     
                    case 1025:
                        return "Brak danych w tym zakresie";
                    case 1026:
                        return "Przepełniony bufor komunikacji";
                    case 1027:
                        return "";
                    case 1028:
                        return "Błąd danych w pamięci fisk.";
                    case 1029:
                        return "";
                    case 1030:
                        return "Błąd mapy pam. fiskalnej";
                    case 1031:
                        return "";
                    case 1032:
                        return "Błąd transmisji";
                    case 1033:
                        return "Błąd magistrali pamięci fisk.";  
                    case 1034:
                        return "Drukarka jest zajęta";
                    case 1035:
                        return "";                      
                    case 1036:
                        return "Błąd nieprawidłowe logo graficzne";
                    case 1037:
                        return "Brak papieru";   
                    case 1038:
                        return "";
                    case 1039:
                        return "Błąd instalacji karty pamięci";
                    case 1040:
                        return "Karta pamięci została zamknięta";
                    case 1041:
                        return "";
                    case 1042:
                        return "Pamięć podręczna pełna.";  
                    case 1043:   
                        return "";
                    case 1044:
                        return "";    
                    case 1045:  
                        return "";
                    case 1046:
                        return "Brak danych";  
                    case 1047:
                        return "Karta niegotowa";    
                    case 1048:
                        return "";    
                    case 1049:
                        return "Błąd otwierania karty";               
                    case 1050:
                        return "Błąd pliku id.txt";    
                    case 1051:
                        return "Błąd pliku no.txt";     
                    case 1052:
                        return "";
                    case 1053:
                        return "Błąd hasła karty pamięci";  
                    case 1054:
                        return "Brak dostępu";    
                    case 1055:
                        return "";
                    case 1056:
                        return ""; 
                    case 1057:
                        return "Błąd bazy kart Kopii El.";      
                    case 1058:
                        return "Błąd bazy plików Kopii El.";     
                    case 1059:
                        return "";
                    case 1060:
                        return ""; 
                    case 1061:
                        return "Błąd formatowania karty pamięci";  
                    case 1062:
                        return "Błąd dostępu wew. karty pamięci"; 
                    case 1063:
                        return "Błąd linii wew. kopii elektron."; 
                    case 1064:
                        return "Błąd weryf.wew. kopii elektron.";  
                    case 1065:
                        return "Brak bieżącej karty pamięci"; 
                    case 1066:
                        return "Błąd stanu kopii zapasowej"; 
                    case 1067:
                        return "Błąd podpisu kopii zapasowej"; 
                    case 1068:
                        return "Błąd danych weryf. zapisu"; 
                    case 1069:
                        return "";
                    case 1070:
                        return "";
                    case 1071:
                        return "";
                    case 1072:
                        return "";
                    case 1073:
                        return "";
                    case 1074:
                        return "Błędna grafika wydruku"; 
                    case 1075:
                        return "Błędna grafika";
                    case 1076:
                        return "Grafika już zaprogramowana";
                    case 1084:
                        return "Niedozwolona wersja programu";
                    case 1085:
                        return "";
                    case 1086:
                        return "Wykonaj zaległy raport dobowy";
                    case 1087:
                        return "Błąd źródła pamięci podręcznej";
                    default:
                        return "";
                }
            }
        };
    }

}
