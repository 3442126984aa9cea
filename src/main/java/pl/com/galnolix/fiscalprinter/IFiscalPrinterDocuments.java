package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;

/**
 * Document printing for fiscal devices
 */
public interface IFiscalPrinterDocuments {

  /**
   *
   * @param data
   *
   * @throws EDocumentPrintingException
   */
  void printDocument(IDocumentPrintData data)
      throws EDocumentPrintingException;

  /**
   *
   * @param data
   *
   * @throws EDocumentPrintingException
   */
  void printReportSale(IDocumentPrintData data)
      throws EDocumentPrintingException;

  /**
   *
   * @param data
   *
   * @throws EDocumentPrintingException
   */
  void printReportPackages(IDocumentPrintData data)
      throws EDocumentPrintingException;

  /**
   *
   * @param data
   *
   * @throws EDocumentPrintingException
   */
  void printReportReceipts(IDocumentPrintData data)
      throws EDocumentPrintingException;

  /**
   *
   * @param data
   *
   * @throws EDocumentPrintingException
   */
  void printReportInvoices(IDocumentPrintData data)
      throws EDocumentPrintingException;

  /**
   *
   * @param data
   *
   * @throws EDocumentPrintingException
   */
  void printProductList(IDocumentPrintData data)
      throws EDocumentPrintingException;

  /**
   * Releases resources held by this printer. Do not call the printing methods after it.
   */
  void dispose();

  /**
   * Maximum number of characters per printed line. Text is laid out to this width.
   */
  int getLineLenght();

}
