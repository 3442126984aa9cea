/*
 * Builds and holds the shared state for card transactions: a data directory with a trailing
 * separator, a journal tagged PT3, the AES key loaded from that directory, the terminal link and
 * the print manager. TPT3Transaction objects created here read and replace the package-private
 * terminal and AESKey fields directly, so pairing in one transaction changes the key used by later
 * ones. Wiring must finish in the constructor before any transaction runs, and dispose turns the
 * terminal's communication off.
 */
package pl.com.galnolix.cardpayment.paytel3;

import java.io.File;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.frob.TFROBPrintManager;
import pl.com.galnolix.cardpayment.frob.TFROBTerminal;
import pl.com.galnolix.cardpayment.frob.TFROBTools;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TPT3Service implements ICardPaymentService {

  final String dataDir;
  final IEventJournal eventLog;
  final boolean isCashBackAvailable;
  TFROBTerminal terminal;
  final TFROBPrintManager printManager;
  /**
   * Not final because a successful pairing in TPT3Transaction replaces it with the newly generated
   * key.
   */
  byte[] AESKey;

  TPT3Service(String dataDir,
          String port,
          ISerialPort serialPort,
          IEventJournal eventLog,
          IFiscalPrinter fiscalPrinter,
          String deviceCode,
          boolean isCashBackAvailable) {
    
    // Ensures a trailing separator so file names can be appended directly, e.g. "/data" becomes
    // "/data/" while "/data/" stays as it is.
    if (dataDir.endsWith(File.separator)) {
      this.dataDir = dataDir;
    }
    else {
        this.dataDir = dataDir + File.separator;
    }

    this.eventLog = EventJournalFactory.createTypeDependentEventJournal("PT3", eventLog);

    this.isCashBackAvailable = isCashBackAvailable;
    
    // The key is loaded from the normalised directory, the same place pairing later writes a new
    // key to.
    AESKey = TFROBTools.readAESKey(this.dataDir);

    
    // An exception while encoding the key for the log is caught and only its message is logged, so
    // it does not abort construction.
    try {
      this.eventLog.logEvent(Level.FINE, String.format("FROB_PARAMS[" + TFROBTools.encData(TTools.bytes2HexString(AESKey)) + "]"));
    }
    catch (Exception ex) {
      this.eventLog.logEvent(Level.FINE, String.format("FROB_PARAMS[" + ex.getMessage() + "]"));
    }

    // The terminal is built first because the print manager takes it as an argument; the terminal
    // then receives the key and the print manager through setters, which closes the two-way link.
    terminal = new TFROBTerminal(deviceCode, this.eventLog, serialPort, port, TFROBTerminal.TERMINAL_MODE.CONTINOUS, TTools.PlCharSet.ISO_8859_2);
    printManager = new TFROBPrintManager(fiscalPrinter, terminal, TTools.PlCharSet.ISO_8859_2, this.dataDir);
    
    terminal.setAESKey(AESKey);
    terminal.setPrintManager(printManager);
  }

  @Override
  public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
    return new TPT3Transaction(visualEditor, this);
  }

  @Override
  public void dispose() {
    if ( terminal != null  )
      terminal.disableCommunication(false);
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public boolean isFeatureWaitForCardSwipe() {
    return false;
  }

  @Override
  public String getDescription() {
    return "PayTel (protokół ECR-EFT)";
  }

  @Override
  public String getName() {
    return "PayTel3";
  }

  @Override
  public boolean isDailyReportAvailable() {
    return true;
  }

  @Override
  public boolean isLastTransactionAvailable() {
    return true;
  }

  @Override
  public boolean isParingAvailable() {
    return true;
  }
}
