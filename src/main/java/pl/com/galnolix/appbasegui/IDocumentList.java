/*
 * Declares a document list that acts as a dynamic table data source and is filled again by reload
 * for a date range. A reload is narrowed by the kind of date, a status identifier and a filter,
 * and reports its progress as it runs. The nested enums name the date kinds, the order statuses
 * and the list kinds. The nested interfaces supply filter criteria and let callers read and set
 * column and date selections.
 */
package pl.com.galnolix.appbasegui;

import java.util.List;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.udr.UdrDataSourceDynamicTable;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IDocumentList extends UdrDataSourceDynamicTable
{
    
  /**
   * Number of documents currently held by the list.
   */
  int getCount( );
  
  /**
   * Reloads for the range pFrom to pTo, choosing which date pDateType compares; failures are
   * reported as EVisualEditingException.
   */
  void reload( IDateTime pFrom,
               IDateTime pTo,
	       ProgressListener pProgress,
               DocumentListDateType pDateType,
               UdrIdentifier pStatusIdentifier,
               IDocumentListFilter pFilter) throws EVisualEditingException;
  /**
   * Releases what the list holds once it is no longer used.
   */
  void dispose();
  int[] getDocumentTypes();
  TDocumentListType getDocListType();

  /**
   * Selects which document date the reload range is compared against.
   */
  public static enum DocumentListDateType
  {
    OperationDate,
    DeliveryDateTime,
    IssueDateTime,
    LastUpdate;
  };

  public static enum OrderInternalStatusType
  {
    Oczekujaca,
    Odrzucona,
    Potwierdzona,
    WRealizacji,
    CzesciowoZrealizowana,
    Zrealizowana;
  };

  public static enum OrderFromCustomerStatusType
  {
    Oczekujace,
    Odrzucone,
    Potwierdzone,
    WRealizacji,
    RealizowaneCzesciowo,
    Zrealizowane,
    Przygotowane,
    ZrealizowanePDFEmail;
  }
  
  /**
   * Kinds of document list that getDocListType can report.
   */
  public static enum TDocumentListType
  {
    ZBIORCZA,
    SERWISOWY_EKSPORT_DOKUMENTOW,
    PARAGONY,
    WZ,
    WZ_PARAGONOWE,
    FAKTURA_DO_PARAGONU,
    RW_PARAGONOWE,
    ZWROT_DO_PARAGONU,
    KOREKTA_FAKTURY_DO_ZWROTU,
    PZ,
    PZ_AKCEPTACJA,
    PZ_AKTUALIZACJA,
    PZ_ZWROT,
    PZ_ROZBIEZNOSC,
    MP,
    MP_AKCEPTACJA,
    MP_AKTUALIZACJA,
    MP_ZWROT,
    MP_ROZBIEZNOSC,
    ZAMOWIENIE_WEWNETRZNE,
    ZAMOWIENIE_WEWNETRZNE_AKCEPTACJA,
    ZAMOWIENIE_WEWNETRZNE_AKTUALIZACJA,
    ZAMOWIENIE_ZEWNETRZNE,
    ZAMOWIENIE_ZEWNETRZNE_AKCEPTACJA,
    ZAMOWIENIE_OD_ODBIORCY,
    ZAMOWIENIE_OD_ODBIORCY_AKCEPTACJA,
    REMANENT,
    REMANENT_AKCEPTACJA,
    REMANENT_AKTUALIZACJA,
    REKLAMACJA,
    REKLAMACJA_STATUS_AKTYWNE,
    REKLAMACJA_STATUS_POZYTYWNIE_ROZPATRZONE,
    REKLAMACJA_STATUS_ODRZUCONE,
    REKLAMACJA_STATUS_DO_ZWROTU,
    REKLAMACJA_AKCEPTACJA,
    STRATA,
    STRATA_AKCEPTACJA,
    STRATA_AKTUALIZACJA,
    WYDANIE_WEWNETRZNE,
    WYDANIE_ZEWNETRZNE,
    OBROT_OPAKOWANIAMI,
    OBROT_OPAKOWANIAMI_AKCEPTACJA,
    OBROT_OPAKOWANIAMI_AKTUALIZACJA,
    RECEPTURA,
    PRZESUNIECIE_TOWAROW,
    FAKTURA_VAT,
    PW,
    RW
  }

  /**
   * Criteria a reload can narrow the documents by: statuses, cashiers, products and document
   * types.
   */
  @SuppressWarnings( "PublicInnerClass" )
  public static interface IDocumentListFilter {
    public OrderInternalStatusType[] getInternalOrderStatusType( );
    public int[] getStatusType( );
    public List<UdrIdentifier> getSelectedCashierId( );
    public List<UdrIdentifier> getSelectedProductId( );
    public int[] getDocTypes( );
    public boolean isReclamationStatusToRefundNotCreatedDocument( );
    public boolean isServiceExport();
  }
  
  /**
   * Column layout as parallel arrays of justification, width, title and name; setSizes changes one
   * column's width.
   */
  public static interface IColumnConfigurator {
      public void revalidate();
      public int[] getJustifies();
      public int[] getSizes();
      public String[] getTitles();
      public String[] getNames();
      
      public void setSizes(int column, int size);
  }
  
  /**
   * Reads and stores the chosen columns, passed in as a single string.
   */
  public static interface ISelectColumnsController {
    public void updateColumns( String pColumns );
    public String[] readColumns();
  }
  
  public static interface ISelectDateController {
    public void updateSelectDate( String pDate );
    public String readSelectDate();
  }
  
  /**
   * Sets the table filter inherited from the dynamic table data source.
   */
  public void setFiltr(TUdrDataSourceDynamicTableFilter pFiltr);
}
