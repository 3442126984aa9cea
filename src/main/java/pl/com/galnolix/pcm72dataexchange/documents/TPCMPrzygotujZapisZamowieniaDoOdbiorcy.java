/*
 * Adapts the shared document-save preparation to orders from a customer, reading extra fields from
 * udrFromMM. przygotujDaneWejsciowe copies the incoming status onto the document and, for some
 * cancellations, clears the reservation option and changes stock quantities for each item. Item
 * prices are derived from the item's gross retail price, and the line type and customer link are
 * chosen from existing positions, the shop id or the incoming customer. getDanePoZapisaniu then
 * reports the saved ids. isUpdatedStockOrderCancellation is meaningful only after
 * przygotujDaneWejsciowe has run.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.math.BigDecimal;
import java.util.HashMap;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Przygotowuje zapis zamowienia do odbiorcy */
public class TPCMPrzygotujZapisZamowieniaDoOdbiorcy extends TPCMPrzygotujZapisDokumentu {

  /**
   * When sklepId is non-null, it overrides the customer on the document-customer link. posDocType
   * must be non-null when przygotujDaneWejsciowe runs, because it is unboxed in an == comparison
   * there, and unboxing null throws a NullPointerException.
   */
  private Integer sklepId = null;
  private Integer posDocType = null;
  /**
   * Becomes true only when the cancellation branch has changed stock quantities for the items.
   */
  private boolean isUpdatedStockOrderCancellation = false;
  /**
   * The incoming structure is kept here so the overrides can read Status, IsPending, ExtType,
   * CustomerExternalId and DocItems from it.
   */
  UdrStruct udrFromMM;
  
  public boolean isUpdatedStockOrderCancellation() {
    return isUpdatedStockOrderCancellation;
  }

  // konstruktor

  public TPCMPrzygotujZapisZamowieniaDoOdbiorcy(
    int aTypDok,
    UdrStruct udrFromMM,
    UdrStruct udrDok,
    HashMap<Integer, UdrStruct> kontrByExtId, HashMap<Integer, UdrStruct> towarByExtId,
    PcmMmDocAspects asp, Integer aSklepId, Integer aPosDocType ) {

    super( aTypDok, udrFromMM, udrDok, kontrByExtId, towarByExtId, asp, false );
      
    sklepId = aSklepId;
    posDocType = aPosDocType;
    
    this.udrFromMM = udrFromMM;
  }

  // przygotowanie danych
  @Override
  public void przygotujDanePodstawowe() throws UdrException {
    super.przygotujDanePodstawowe();
  }

  @Override
  public void przygotujDaneWejsciowe( ISqlDbResource aResource ) throws Exception {
    super.przygotujDaneWejsciowe( aResource );

    // This runs after the base class has filled insupdDok, and it copies the incoming Status into
    // opcja1 only for POS document types 33 and 1003.
    if( (posDocType == 33 || posDocType == 1003) && udrFromMM.hasField("Status")) {
      Integer docstatus = udrFromMM.getFieldIntegerValue("Status");
      insupdDok.setOpcja1(docstatus);

      // A status of 5 or 1 clears a set opcja4. Stock quantities are changed only for type 33 with
      // status 1, and only when StockReservationWebOrderFromCustomer is "1". That change goes to
      // the MM-related warehouse with the correction flag on and no price update.
      if((docstatus == 5 || docstatus == 1) && insupdDok.getOpcja4() == 1) {
        insupdDok.setOpcja4(0);      
        if(posDocType == 33 && docstatus == 1) {
          if(udrFromMM.hasNotNullField("StockReservationWebOrderFromCustomer") && udrFromMM.getFieldStringValue("StockReservationWebOrderFromCustomer").equals("1")) {
            updateIstw(udrFromMM.getFieldTableValue("DocItems"), asp.getMmRelatedMagId(), true, asp, false, aResource, false);
            isUpdatedStockOrderCancellation = true;
          }
        }
      }
    }
  }
      
  
  /**
   * For each DocItems row, the ExternalId is mapped to a product id through the key mapping, and
   * TPcmTowar.zmienIloscCzytajCene is called with CorrectedDeliveryQuantity. The resource is not
   * released by this call. Any Throwable becomes an ESqlDbException, and rows handled before the
   * failure have already been applied.
   */
  private static void updateIstw(UdrTable itemsTab, 
                    int MagId, boolean czyKorekta, PcmRetailDocAspects asp, 
                    boolean aCloseResourceAfterExecute, ISqlDbResource aResource, boolean czyAktualizujCene) throws ESqlDbException {
      try {
      for( int ix = 0; ix < itemsTab.getCount(); ix++ ){
        UdrStruct item = (UdrStruct)itemsTab.getValue( ix );
        TPcmTowar.zmienIloscCzytajCene(
          asp.getKeyMapping().getPcmTowId(item.getFieldStringValue("ExternalId")),
          MagId,
          TNumbersFactory.createNumber( item.getFieldBigDecimalValue("CorrectedDeliveryQuantity") ),
          czyAktualizujCene,
          czyKorekta,
          aResource, false, asp.getStockLogger() );
      }
      
     } catch( Throwable ex ) {
        throw new ESqlDbException( ex.getMessage(), ex );
      }
      
  }  
 
  // zapis danych
  @Override
  protected void przygotujZapisDokumentu() throws Exception {
    super.przygotujZapisDokumentu();
    // The total is recomputed after base preparation as net plus tax, for example 100.00 + 23.00 =
    // 123.00.
    insupdDok.setRazem( insupdDok.getNetto().add( insupdDok.getPodatek() ) );
  }

  @Override
  protected TPCMPrzygotujCenyPozycji przygotujCenyPozycjiDokumentu( UdrStruct udrPozycja, UdrStruct towar, UdrStruct kontrTowar, int typKonfigu, int typDok ) throws UdrException {
    // The warehouse price comes from the customer-specific product's cenamag when one exists,
    // otherwise from the product's cenaew. The net unit price is RetailPriceBrutto × 100 /
    // (VatRateValue + 100) at 4 decimals, so 123.00 at 23 gives 100.0000. For a quantity of 2,
    // wartosc is then 200.0000.
    int uzyjTypuCen = insupdDok.getPoziomCen();
    BigDecimal cenaMag;

    if( kontrTowar != null )
      cenaMag = kontrTowar.getFieldBigDecimalValue( "cenamag" );
    else
      cenaMag = towar.getFieldBigDecimalValue( "cenaew" );

    INumber ilosc = TNumbersFactory.createNumber( udrPozycja.getFieldBigDecimalValue( "correcteddeliveryquantity" ) );
    INumber mnoznikVat = TNumbersFactory.createNumber( udrPozycja.getFieldBigDecimalValue( "VatRateValue" ) ).add( TNumbersFactory.HUNDRED );
    INumber cenaDom = TNumbersFactory.createNumber( towar.getFieldBigDecimalValue( "CenaDet" ) );
    // cena netto wyliczona z ceny detalicznej brutto pozycji i stawki VAT
    INumber cenaNetto = TNumbersFactory.createNumber( udrPozycja.getFieldBigDecimalValue( "RetailPriceBrutto" ) )
      .multiply( TNumbersFactory.HUNDRED ).divideStd( mnoznikVat, 4 );
    INumber wartosc = cenaNetto.multiply( ilosc ).round( 4 );

    TPCMPrzygotujCenyPozycji result = new TPCMPrzygotujCenyPozycji();
    // There is no discount, so the price before discount, the price after discount and the retail
    // price all equal the derived net price. The default price comes from the product's CenaDet.
    result.metodaWprowadzania = 3;
    result.poziomCen = uzyjTypuCen;
    result.rabatProc = TNumbersFactory.ZERO;
    result.cenaPrzedRab = TNumbersFactory.createNumber( cenaNetto );
    result.cenaPoRab = cenaNetto;
    result.wartosc = wartosc;
    result.cenaDet = cenaNetto;
    result.cenaMag = TNumbersFactory.createNumber( cenaMag );
    result.cenaDomyslna = cenaDom;
    return result;
  }

  @Override
  public TBasicUdrStruct getDanePoZapisaniu( int typTransakcyjny ) throws UdrException {
    // Reports the active flag and the saved document id, which appears under both DocId and
    // ExtDokId, together with the caller's transaction type. Each position gets its kolejnosc (as
    // ExtId text and as an integer) plus its receipt item identifier.
    TBasicUdrStruct result = new TBasicUdrStruct();
    
    result.addIntegerValue( "Aktywny", insupdDok.getAktywny() );
    
    result.addStringValue( "DocId", String.valueOf( insupdDok.getDokid() ) );
    result.addStringValue( "ExtDokId", String.valueOf( insupdDok.getDokid() ) );
    result.addIntegerValue( "TypDok", typTransakcyjny );

    TBaseUdrTable tableItemSnx = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
    String extId;
    for( TPCMPozycjaDokumentu item : insupdPozycjaDokumentu ) {
      TBasicUdrStruct structItem = new TBasicUdrStruct();
      
      extId = String.valueOf(item.pozDok.getKolejnosc());
      structItem.addStringValue("ExtId", extId);
      
      structItem.addIdentifierValue("ReceiptItemId", TUdrIdFactory.createIdFactory().createFromInt(item.pozDok.getReceiptItemId()));

      structItem.addIntegerValue("Kolejnosc", item.pozDok.getKolejnosc());

      tableItemSnx.addElement( structItem );
    }
    result.addTableValue( "DocItems", tableItemSnx );

    return result;
  }

  @Override
  protected TPCMPozycjaDokumentu createPozycjaDokumentu( UdrStruct udrPozycja, UdrStruct towar, UdrStruct kontrTowar, int kolejnosc, int typPoz ) throws UdrException {
    // The typPoz argument is ignored. The line type is copied from the first existing position
    // whose towId equals ExternalId parsed as an int, and stays 0 when there is no match or no
    // existing positions. It is forced back to 0 for document type 49 with status 5 or 1. Any
    // exception, such as a non-numeric ExternalId, also falls back to 0.
    int typPozWopcji = 0;
    try {
    if( existPozycjaDokumentu != null && udrPozycja.hasField("ExternalId") && udrPozycja.getFieldObjectValue("ExternalId") != null && udrPozycja.getFieldStringValue("ExternalId").length() > 0 )
      {
        int referencedTowId = Integer.parseInt(udrPozycja.getFieldStringValue("ExternalId"));
        for (Pcm72PozDok pozDok : existPozycjaDokumentu ) {
          if(pozDok != null && pozDok.getTowId() == referencedTowId  )
          {
            typPozWopcji = pozDok.getTypPoz();
            break;
          }
        }

        String typDok = "TypDok";
  
        if (udrDok.hasField( typDok ) && udrDok.getFieldObjectValue(typDok) != null) {
          if(udrDok.getFieldIntegerValue( typDok ) == 49) {
            String docStatus = "Status";
            if (udrFromMM.hasNotNullField(docStatus) && (udrFromMM.getFieldIntegerValue(docStatus) == 5 || udrFromMM.getFieldIntegerValue(docStatus) == 1)) {
              typPozWopcji = 0;
            }
          }
        }
      }
    
    } catch (Exception e) {
      typPozWopcji = 0;
      e.printStackTrace();
    }
    return super.createPozycjaDokumentu( udrPozycja, towar, kontrTowar, kolejnosc, typPozWopcji );
  }

  @Override
  protected void przygotujZapisTekstDok() throws UdrException {
    super.przygotujZapisTekstDok();
  }

  // zapis tekstu dokumentu
  @Override
  protected void przygotujZapisTekstDokAkceptacjaDokumentu() throws UdrException {
    // Builds the meaning-119 text. When description type 52 exists, the text is "1" only if that
    // description equals "1". Otherwise IsPending decides: 0, 2 and 4 give "1", and any other
    // value, such as 3, gives "0".
    String txtzAkcept = "";

    if( hasDescriptionType( 52 ) ) {
      if( getDescriptionType( 52 ).equals( "1" ) )
        txtzAkcept = "1";
      else
        txtzAkcept = "0";
    }
    else {
      int res = udrFromMM.getFieldIntegerValue("IsPending");

      if(res == 0 || res == 2 || res == 4)
        txtzAkcept ="1";
      else
        txtzAkcept ="0";   
  
    }

    Pcm72TekstDok txtDok = new Pcm72TekstDok();
    txtDok.setZnaczenie( 119 );
    txtDok.setTekst( txtzAkcept );
    tmpTekstDokList.add( txtDok );
  }

  @Override
  protected void przygotujZapisDokKontr() throws UdrException {
    // ExtType 1 links the document to CustomerExternalId parsed as an integer. A non-null sklepId
    // is checked afterwards, so it replaces that link. When neither applies, tmpDokKontr is left
    // as it was.
    if( udrFromMM.hasField("ExtType") && udrFromMM.getFieldIntegerValue("ExtType") == 1 )
    {
      tmpDokKontr = new Pcm72DokKontr();
      tmpDokKontr.setKontrId(Integer.valueOf(udrFromMM.getFieldStringValue("CustomerExternalId")));
 
    }
    if( sklepId != null )
    {
      tmpDokKontr = new Pcm72DokKontr();
      tmpDokKontr.setKontrId(sklepId);
    }
  }

}
