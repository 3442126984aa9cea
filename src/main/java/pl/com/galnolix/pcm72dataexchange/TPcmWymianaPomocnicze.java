/*
 * Helps data exchange find documents already stored in the target database, so that incoming
 * records are updated rather than inserted twice. Each record kind has a LinkTypeDbToDb constant.
 * toMarker turns it into a short text marker, and TPcmTekstDok.getDokidFromParam uses that marker
 * with the register number, date and system number to look up a document id. searchForDoc and its
 * wrappers flag a record for update or insert, searchForFR picks an update or insert writer for a
 * fiscal report, and the clearing searches collect the ids of related document parts. Further
 * lookups find receipts by the RT text pattern or by document id, in the main and shop tables;
 * others search TypDok 49 documents through a GUI filter, or set and clear a uid text entry of
 * meaning 110 on a document.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.appbasegui.TFindDocumentFilter;
import pl.com.galnolix.appbasegui.TSelectFiltrData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Kasa;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static helpers and keeps no state; every method works on the connection its caller
 * passes in.
 */
public class TPcmWymianaPomocnicze {

	/**
	 * Receipt lookup: delegates with LinkTypeDbToDb.Receipt and no document type, so the marker
	 * passed on is RT.
	 */
	static UdrStruct searchForDoc(UdrStruct posData, IEventJournal eventLog, ISqlDbResource connection) throws ESqlDbException {

		return searchForDoc(posData, LinkTypeDbToDb.Receipt, eventLog, connection);
	}

	/**
	 * Minimarket lookup with marker MM; docType is passed on to getDokidFromParam as an extra
	 * match criterion.
	 */
	static UdrStruct searchForMMDoc(UdrStruct posData, IEventJournal eventLog, ISqlDbResource connection, Integer docType) throws ESqlDbException {

		return searchForDoc(posData, LinkTypeDbToDb.MiniMarketDoc, eventLog, connection, docType);
	}

	/**
	 * Lookup for a working-time event, using marker RCP and no document type.
	 */
	static UdrStruct searchForRcpEvent(UdrStruct posData, IEventJournal eventLog, ISqlDbResource connection) throws ESqlDbException {

		return searchForDoc(posData, LinkTypeDbToDb.RcpEvent, eventLog, connection);
	}

	/**
	 * Lookup for any link type without a document type; null makes the five-argument overload call
	 * the getDokidFromParam variant that takes no type.
	 */
	static UdrStruct searchForDoc(UdrStruct posData, LinkTypeDbToDb dataType, IEventJournal eventLog, ISqlDbResource connection) throws ESqlDbException {

		return searchForDoc(posData, dataType, eventLog, connection, null);
	}

	/**
	 * Returns posData as a TBasicUdrStruct with flags added. IsDokUpdate tells whether a matching
	 * document exists and DokId carries its id. IsChangeIstw is added as true when the found
	 * document was deleted or is inactive (Aktywny == 0); it is never written as false.
	 */
	static UdrStruct searchForDoc(UdrStruct posData, LinkTypeDbToDb dataType, IEventJournal eventLog, ISqlDbResource connection, Integer docType) throws ESqlDbException {

		TBasicUdrStruct rcpIdxRow;
		try {
			rcpIdxRow = UdrFactory.asBasicUdrStruct(posData);
			// -1 stays when neither DocumentType nor Type is present, which sends the record down
			// the marker lookup branch below.
			int docTyp = -1;
			if (posData.hasField("DocumentType")) {
				docTyp = posData.getFieldIntegerValue("DocumentType");
			} else if(posData.hasField("Type")){
				docTyp = posData.getFieldIntegerValue("Type");
			}
			
			// Document type 1003 skips the marker lookup, and only the DocId sent with the record
			// is checked. When DocId is missing or null, no flag is added at all, so the result
			// then carries neither IsDokUpdate nor DokId.
			if(docTyp == 1003){
				//W zdarzeniu zmiany należy sprawdzić czy ten dokument istnieje
				if(posData.hasField("DocId") && posData.getFieldStringValue("DocId") != null){
					// Integer.parseInt throws NumberFormatException for a non-numeric DocId. That
					// exception is not one of the two caught types, so it leaves the method as it
					// is.
					UdrStruct pcm_doc = TPcmDok.readDokRecordByDokId(Integer.parseInt(posData.getFieldStringValue("DocId")), connection, false);
					if(pcm_doc == null){
						rcpIdxRow.addBooleanValue("IsDokUpdate", false);
					} else{
						rcpIdxRow.addBooleanValue("IsDokUpdate", true);
						rcpIdxRow.addIntegerValue("DokId", pcm_doc.getFieldIntegerValue("DokId"));
					}
				}
			}else{
				// SystemNumber and Posid are read without a hasField check, so posData must carry
				// them whenever the type is not 1003.
				int rcpSystemNumber = posData.getFieldIntegerValue("SystemNumber");
				int rcpPosId = posData.getFieldIntegerValue("Posid");
				int ShopNumber = -1;
						
				// The shop number stays -1 when the record has no ShopNumber field; -1 is also the
				// value the fiscal report and clearing lookups pass.
				if(posData.hasField("ShopNumber"))
					ShopNumber = posData.getFieldIntegerValue("ShopNumber");
				IDateTime rcpDateTime = null;
				
				// DateTime is preferred; CreationDateTime is the fallback and is read without a
				// hasField check.
				if(posData.hasField("DateTime")){
					rcpDateTime = UdrGetter.getFieldAsDateTime(posData, "DateTime");
				}else{
					rcpDateTime = UdrGetter.getFieldAsDateTime(posData, "CreationDateTime");
				}
				
				int DokId = -1;
						
				// Without a docType the overload that takes no type is used; with one, its int
				// value is passed as an extra criterion.
				if(docType == null)	{
					DokId = TPcmTekstDok.getDokidFromParam(toMarker(dataType),
	                                                        rcpPosId,
	                                                        rcpDateTime,
	                                                        rcpSystemNumber,
	                                                        connection, false, ShopNumber);
					
				}
				else{
					
					DokId = TPcmTekstDok.getDokidFromParam(toMarker(dataType),
	                                                        rcpPosId,
	                                                        rcpDateTime,
	                                                        rcpSystemNumber,
	                                                        connection, false, ShopNumber, docType.intValue());				
				}
				
				
				UdrStruct pcm_doc = null;
				
				//Jeżeli mamy id dokumentu to możemy go porównać z bazą
				if(posData.hasField("DocId") && posData.getFieldStringValue("DocId") != null){
					// This read happens even when the marker lookup already found a document; its
					// result only matters when DokId is not positive.
					pcm_doc = TPcmDok.readDokRecordByDokId(Integer.parseInt(posData.getFieldStringValue("DocId")), connection, false);
				}
				
				//Jeżeli w pcmarkecie istnieje taki dokument
				if(DokId > 0){
					//Odczytujemy go z bazy pcmarket
					UdrStruct pcmarket_doc = TPcmDok.readDokRecordByDokId(DokId, connection, false);
					//W przypadku kiedy go nie znajdziemy oznacza to, że doszło do jego usunięcia
					if(pcmarket_doc == null){
						// A marker hit whose document cannot be read, or is inactive, still counts
						// as an update: DokId and IsDokUpdate are set below in every case, with
						// IsChangeIstw added on top.
						rcpIdxRow.addBooleanValue("IsChangeIstw", true);
					}else if (pcmarket_doc != null && pcmarket_doc.getFieldIntegerValue("Aktywny") == 0){
						//Dokument jest nieaktywny
						rcpIdxRow.addBooleanValue("IsChangeIstw", true);
					}
					//Czyli istnije i je zupdateajmy
					rcpIdxRow.addIntegerValue("DokId", DokId);
					rcpIdxRow.addBooleanValue("IsDokUpdate", true);
					eventLog.logEvent(Level.INFO, String.format("W bazie pcm jest dokument z drukarki nr %s o numerze systemowym %s oraz dacie %s - > %s. Przygotowanie do wykonania updatu dokumentu..", 
							String.valueOf(rcpPosId), String.valueOf(rcpSystemNumber), rcpDateTime.toStringFormatted("yy.MM.dd HH:mm:ss.SSS"), String.valueOf(DokId)));
					
				}else if(pcm_doc != null){
					// Fallback for when the marker lookup fails but the DocId given by the sender
					// exists: the sender's id becomes DokId.
					rcpIdxRow.addIntegerValue("DokId", Integer.parseInt(posData.getFieldStringValue("DocId")));
					rcpIdxRow.addBooleanValue("IsDokUpdate", true);
					if(pcm_doc.getFieldIntegerValue("Aktywny") == 0){
						//Dokument jest nieaktywny
						rcpIdxRow.addBooleanValue("IsChangeIstw", true);
					}
				}else{
					// Neither lookup matched, so the record is flagged for insertion as a new
					// document.
					rcpIdxRow.addBooleanValue("IsDokUpdate", false);
				}
			}
			
		} catch (UdrException ex) {
			// A UdrException from field access is wrapped with its message, so callers only see
			// ESqlDbException for these failures.
			throw new ESqlDbException(ex.getMessage(), ex);
		} catch (ESqlDbException ex) {
			throw ex;
		}
		return rcpIdxRow;
	}

	/**
	 * Chooses how a fiscal report is written. When a document already exists with marker FR and
	 * the report's PosId, reportTime and FRSystemNumber, it returns a TFiscalReportUpdate;
	 * otherwise it returns a TFiscalReportInsert built from the report alone. connection.release()
	 * runs in the finally block on every path, errors included, unlike searchForDoc and the
	 * clearing searches.
	 */
	static IFiscalReportWriter searchForFR(UdrStruct fiscalReport, ISqlDbResource connection) throws ESqlDbException{
		try{
			int drkPosId = fiscalReport.getFieldIntegerValue("PosId");
			IDateTime frDate = UdrGetter.getFieldAsDateTime(fiscalReport, "reportTime");
			int fiscalSystemNumber = fiscalReport.getFieldIntegerValue("FRSystemNumber");
			int pcmarketDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.FiscalReport),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			
			if (pcmarketDocId > 0){
				TBasicUdrStruct frParams = new TBasicUdrStruct();
				// The update parameters carry the original report under the key report, with the
				// found id added as pcmarketUpdateDokid.
				frParams.addBooleanValue("TransferAsOtherPaymentForm", UdrGetter.getFieldAsBoolean(fiscalReport, "TransferAsOtherPaymentForm"));
				frParams.addStructValue("report", fiscalReport);
				frParams.addIntegerValue("pcmarketUpdateDokid", pcmarketDocId);
				
				// Relations are loaded with the found id as the previous document. Only the first
				// one is used, and its DokId goes into pcmarketUpdateDokiFFd; with no relation,
				// that field is absent.
				ArrayList<Pcm72Zaleznosc> relation = Pcm72Zaleznosc.wczytajDlaPoprzedniDokId(pcmarketDocId, connection, false);
				
				if(relation.size() > 0){
					Pcm72Zaleznosc nrelation = relation.get(0);
					frParams.addIntegerValue("pcmarketUpdateDokiFFd", nrelation.getDokId());
				}
				
				return new TFiscalReportUpdate(frParams);
			}else{
				return new TFiscalReportInsert(fiscalReport);
			}
		}
		catch (Throwable ex) {
			// Because Throwable is caught, runtime errors such as a missing field also surface as
			// ESqlDbException.
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (connection != null) {
				connection.release();
			}
		}
	}
	
	/**
	 * Finds the document ids of a cashier clearing by CCSysId, the Creation date and the given
	 * register id. When the main, user and system parts all exist, their three ids come first.
	 * After them come 13 ids in every case, one per breakdown part in the order of the assignments
	 * below, with 0 for a part not found. The list therefore has 16 or 13 entries, and its size
	 * shows which case applies.
	 */
	static List<Integer> searchForShiftClearing(UdrStruct shiftClearing, int drkPosId, ISqlDbResource connection) throws ESqlDbException{
		List<Integer> ids = new ArrayList<Integer>();
		try{
			int CCUserDocId = 0;
			int CCSystemDocId = 0;
			int CCDocId = 0;
			int CCOdbioryDocId = 0;
			int CCWplatyDocId = 0;
			int CCWyplatyDocId = 0;
			int CCZwrotyDocId = 0;
			int CCBankDocId = 0;
			int CCMRDocId = 0;
			int CCCBDocId = 0;
			int CCBCDocId = 0;
			int CCSVDocId = 0;
			int CCPSDocId = 0;
			int CCGCDocId = 0;
			int CCWFDocId = 0;
			int CCBEDocId = 0;
			// Creation is read as a date value and wrapped into IDateTime for all the lookups.
			int fiscalSystemNumber = shiftClearing.getFieldIntegerValue("CCSysId");
			IDateTime frDate = TDateTimeFactory.createDateTime(shiftClearing.getFieldDateValue("Creation"));
			// The main clearing document is looked up first, because every later lookup depends on
			// it being found.
			CCDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearing),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			// The user part is only looked up when the main part exists, and the system part only
			// when the user part exists, so CCSystemDocId > 0 implies all three were found.
			if(CCDocId > 0)
				CCUserDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingUser),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			
			if(CCUserDocId > 0)
				CCSystemDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingSystem),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			
			// The three ids are added together or not at all. Example: CC 100, CCU 101 and CCS 0
			// leave all three out, and the list starts with the Odbiory id.
			if(CCSystemDocId > 0){
				ids.add(CCDocId);
				ids.add(CCUserDocId);
				ids.add(CCSystemDocId);
				
			}
			
			// Each breakdown part depends only on the main document, not on the user or system
			// parts; with no main document, all of them stay 0.
			if(CCDocId > 0)
				CCOdbioryDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingOdbiory),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			
			if(CCDocId > 0)
				CCWplatyDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWplaty),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			
			if(CCDocId > 0)
				CCWyplatyDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWyplaty),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			
			if(CCDocId > 0)
				CCZwrotyDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingZwroty),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			
			if(CCDocId > 0)
				CCBankDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingBank),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			if(CCDocId > 0)
				CCMRDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingMojeRachunki),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			if(CCDocId > 0)
				CCCBDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingCashBack),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			if(CCDocId > 0)
				CCBCDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingBonCard),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			if(CCDocId > 0)
				CCSVDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingSvs),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			if(CCDocId > 0)
				CCPSDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingPaySafe),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			if(CCDocId > 0)
				CCGCDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingGiftCard),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			if(CCDocId > 0)
				CCWFDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWplatyZaFakture),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			if(CCDocId > 0)
				CCBEDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingBillEnergy),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			
			// These 13 entries are appended unconditionally, which keeps each part at a fixed
			// offset from the end of the list.
			ids.add(CCOdbioryDocId);
			ids.add(CCWplatyDocId);
			ids.add(CCWyplatyDocId);
			ids.add(CCZwrotyDocId);
			ids.add(CCBankDocId);
			ids.add(CCMRDocId);
			ids.add(CCCBDocId);
			ids.add(CCBCDocId);
			ids.add(CCSVDocId);
			ids.add(CCPSDocId);
			ids.add(CCGCDocId);
			ids.add(CCWFDocId);
			ids.add(CCBEDocId);
			return ids;
		}
		catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Finds a partial clearing (marker PCOC) and its cash top-up document (PCZK) for the given
	 * register; the top-up is only looked up when the first one exists. Returns both ids in that
	 * order, or an empty list when either is missing, so a PCOC found alone is not reported.
	 */
	static List<Integer> searchForPartClearing(UdrStruct partClearing, int drkPosId, ISqlDbResource connection) throws ESqlDbException{
		List<Integer> ids = new ArrayList<Integer>();
		try{
			
			int CCPartClearingDocId = 0;
			int CCPartEnableCashDocId = 0;
			
			int fiscalSystemNumber = partClearing.getFieldIntegerValue("CCSysId");
			IDateTime frDate = TDateTimeFactory.createDateTime(partClearing.getFieldDateValue("Creation"));
			CCPartClearingDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.PartClearingOdbiorCzesciowy),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
			if(CCPartClearingDocId > 0)
				CCPartEnableCashDocId = TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.PartClearingZasilenieKasy),
					drkPosId, frDate, fiscalSystemNumber, connection, false, -1);
							
			if(CCPartEnableCashDocId > 0){
				ids.add(CCPartClearingDocId);
				ids.add(CCPartEnableCashDocId);
			}
			
			return ids;
		}
		catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}
	
	
	/**
	 * Maps a link type to the short marker that getDokidFromParam is given. Every LinkTypeDbToDb
	 * constant has a case, so Empty is only returned for a constant without one. A null type fails
	 * at the switch with NullPointerException.
	 */
	public static String toMarker(LinkTypeDbToDb type) {
		String result = "Empty";

		switch (type) {
		// RT is also hard-coded as the pattern prefix in szukajDokIdParagonu and
		// szukajSklepDokIdParagonu, so these must stay in line with it.
		case Receipt:
			//Paragon z drukarki
			result = "RT";
			break;
		case CashierClearingUser:
			//Rozliczenie kasjera na drukarce czesc uzytkownika
			result = "CCU";
			break;
		case CashierClearingSystem:
			//Rozliczenie kasjera na drukarce czesc systemowa
			result = "CCS";
			break;
		case CashierClearing:
			//Rozliczenie kasjera na drukarce
			result = "CC";
			break;
		case StanStacji:
			//Zdarzenie na stacji
			result = "SST";
			break;
		case FiscalReport:
			//Raport fiskalny z drukarki
			result = "FR";
			break;
		case ReceiptBill:
			//Rachunek z drukarki
			result = "RB";
			break;
		case Formula:
			//Wzór z drukarki
			result = "FM";
			break;
		case MiniMarketDoc:
			//Dokument Minimarketu
			result = "MM";
			break;
		case PartClearingOdbiorCzesciowy:
			result = "PCOC";
			break;
		case PartClearingZasilenieKasy:
			result = "PCZK";
			break;
		case CashierClearingOdbiory:
			result = "CCO";
			break;
		case CashierClearingWplaty:
			result = "CCWP";
			break;
		case CashierClearingWyplaty:
			result = "CCWY";
			break;
		case CashierClearingZwroty:
			result = "CCZ";
			break;
		case CashierClearingBank:
			result = "CCB";
			break;
		case RcpEvent:
			// Zdarzenie z czytnika ewidencji czasu pracy.
			result = "RCP";
			break;
		case CashierClearingMojeRachunki:
			result = "CCMR";
			break;
		case CashierClearingCashBack:
			result = "CCCB";
			break;
		case CashierClearingBonCard:
			result = "CCBC";
			break;
		case CashierClearingSvs:
			result = "CCSV";
			break;
		case CashierClearingPaySafe:
			result = "CCPS";
			break;
		case CashierClearingGiftCard:
			result = "CCGC";
			break;
		case CashierClearingWplatyZaFakture:
			result = "CCWF";
			break;
		case CashierClearingBillEnergy:
			result = "CCBE";
			break;			
		}

		return result;
	}

        /**
         * Finds a receipt document whose text entry of meaning 16 starts with RT;idDrk;idParagonu;
         * (matched with LIKE). Rows come newest first. With no date the newest match wins;
         * otherwise the first match whose calendar day equals that of data_paragonu wins, time
         * ignored. Returns null when nothing matches.
         */
        public static Integer szukajDokIdParagonu(
                int idDrk,
                int idParagonu,
                IDateTime data_paragonu,
                ISqlDbResource connection,
                boolean freeConnectionAfter) throws Exception {

            Integer result = null;
            UdrClosableIterator iter = null;

            try {
                String sql = 
                        "select td.*, d.Data from "
                        + "TekstDok td join Dok d on (d.DokId = td.DokId) "
                        + "where td.Tekst like :dTekst "
                        + "and td.Znaczenie=:dZnaczenie "
                        + "order by Data desc";

                // Example: idDrk 3 and idParagonu 120 give RT;3;120;%. The semicolon before %
                // keeps receipt 1205 from matching, and the leading RT;3; keeps register 13 out.
                String tekst = "RT;" + Integer.toString(idDrk) + ";"
                        + Integer.toString(idParagonu) + ";%";

                // Utworzenie listy parametrów.
                ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
                parametry.add(TSqlDbNamedFactory.createParam("dTekst", tekst));
                parametry.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));

                iter = TSqlDbNamedFactory.readIteratorWithRowConv(connection, sql, parametry, null, false);
                while (iter.next()) {
                    UdrStruct currentRow = iter.getCurrentValue();

                    IDateTime dt = TDateTimeFactory.createDateTime(currentRow.getFieldDateValue("Data"));
                    int dok_id = currentRow.getFieldIntegerValue("DokId");

                    if (data_paragonu == null) {
                        result = dok_id;
                        break;
                    } else if (dt.asDateOnly().compareTo(data_paragonu.asDateOnly()) == 0) {
                        result = dok_id;
                        break;
                    }
                }
                iter.close();
                iter = null;
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                // The connection is released only when the caller asks for it, on success and
                // failure alike.
                if (freeConnectionAfter) {
                    connection.release();
                }
            }

            return result;
        }

        /**
         * Checks that document idParagonu has TypDok 21, belongs to register idKasy and has no
         * text entry of meaning 16; if so, it returns idParagonu itself. Returns null when the
         * register number is unknown, the document is missing, the register differs, the text
         * entry exists, or data_paragonu is given and not exactly equal to the document's Data.
         */
        public static Integer szukajDokIdParagonu71(
                int idKasy,
                int idParagonu,
                IDateTime data_paragonu,
                ISqlDbResource connection,
                boolean freeConnectionAfter) throws Exception {

            Integer result = null;
            UdrStruct row = null;
            Pcm72Kasa kasa = null;

            try {
                // Wczytanie kasy.
                kasa = Pcm72Kasa.wczytajWgNumeru(connection, idKasy, false);
                if (kasa == null) {
                    return null;
                }

                // The two scalar subqueries add the register number linked through DokKasa as
                // NrKasy and the document's meaning-16 text as ZewnPow.
                String sql =
                        "select d.*, "
                        + "(select Numer from Kasa k join DokKasa dk on (k.KasaId=dk.KasaId) where dk.DokId=d.DokId) as NrKasy, "
                        + "(select Tekst from TekstDok td where td.DokId=d.DokId and td.Znaczenie=:dZnaczenie) as ZewnPow "
                        + "from Dok d "
                        + "where d.TypDok=:dTypDok "
                        + "and d.DokId=:dDokId";

                ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
                parametry.add(TSqlDbNamedFactory.createParam("dDokId", idParagonu));
                parametry.add(TSqlDbNamedFactory.createParam("dTypDok", 21));
                parametry.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));

                row = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, sql, parametry,
                        null,
                        false);

                if (row != null) {
                    IDateTime dt = TDateTimeFactory.createDateTime(row.getFieldDateValue("Data"));
                    int nr_kasy = 0;
                    boolean ma_zewn_pow = false;

                    // A document with no DokKasa link has NrKasy null and is treated as register
                    // 0, so it only passes the check below when idKasy is 0.
                    if (row.getFieldObjectValue("NrKasy") != null) {
                        nr_kasy = row.getFieldIntegerValue("NrKasy");
                    }

                    if (row.getFieldObjectValue("ZewnPow") != null) {
                        ma_zewn_pow = true;
                    }
                    int id_parametru = idParagonu;

                    if (nr_kasy == idKasy
                            && ma_zewn_pow == false) {

                        // Wyszukany paragon należy do kasy (ma dowiązanie w DokKasie)
                        // i nie ma powiązania z zewnętrznym paragonem.

                        if (data_paragonu != null) {
                            // Here the full date-time must match, not just the day.
                            if (dt.compareTo(data_paragonu) == 0) {
                                result = id_parametru;
                            }
                        } else {
                            result = id_parametru;
                        }
                    }
                }
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                if (freeConnectionAfter) {
                    connection.release();
                }
            }

            return result;
        }

        /**
         * Searches active TypDok 49 documents joined to their contractor, narrowed by the filter's
         * shop number, document number, customer id and date range. Returns one converted row per
         * document; filter values that are null add no condition. The iterator is closed in the
         * finally block, but the connection is left to the caller.
         */
        public static UdrTable szukajDokIdDokumentu(TFindDocumentFilter filter, ISqlDbResource connection) throws Exception {

            UdrClosableIterator iter = null;
            // Lista parametrów dla zapytania.
            ArrayList parametry = null;

            // Struktura z danymi dokumentów.
            TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            try {
                String sql = " SELECT d.dokid, d.data, d.Razem, d.NrDok, "
                            + "(Select Td.Tekst FROM TekstDok Td WHERE Td.DokId = D.DokId AND Td.Znaczenie = 88) AS KontrahentNazwa, dk.KontrId as KontrId ";
                sql += " FROM Dok d JOIN DokKontr dk ON (d.DokId = dk.DokId) ";
                sql += " WHERE d.TypDok = :dTypDok AND d.Aktywny = 1 ";

                parametry = TSqlDbNamedFactory.createEmptyParamList();
                parametry.add(TSqlDbNamedFactory.createParam("dTypDok", 49));

                if (filter.getNrSklepu() != null) {
                    // A shop number that is set excludes rows whose contractor id equals it,
                    // rather than selecting them.
                    sql += " AND dk.KontrId != :dNrSklepu ";
                    parametry.add(TSqlDbNamedFactory.createParam("dNrSklepu", filter.getNrSklepu()));
                }

                if (filter.getDocNumber() != null) {
                    sql += " AND d.NrDok LIKE :dNrDok";
                    // The number is wrapped in % on both sides, so any document number containing
                    // the text matches.
                    parametry.add(TSqlDbNamedFactory.createParam("dNrDok", "%" + filter.getDocNumber() + "%"));
                }

                if (filter.getCustomerExternalId() != null) {
                    sql += " AND dk.KontrId = :dKontrahentId";
                    // Integer.valueOf throws NumberFormatException for a non-numeric id; it is
                    // caught below and rethrown as Exception.
                    parametry.add(TSqlDbNamedFactory.createParam("dKontrahentId", Integer.valueOf(filter.getCustomerExternalId())));
                }

                //Jeżeli zdefniowany został filtr dotyczący okresu wyszukiwania doc
                if (filter.getSelectFiltrData() != null) {
                    TSelectFiltrData dateFilter = filter.getSelectFiltrData();
                    //Data od
                    IDateTime datefrom = null;
                    //Data do
                    IDateTime dateTo = null;

                    // Each case sets the lower bound and appends the matching SQL; a filter type
                    // with no case adds no date condition of its own.
                    switch (dateFilter.getFiltrType()) {
                        //Doadnie jest informacja o tym, że doc ma pochodzić z daty bierzacej
                        case Today:
                            // Today starts at today's midnight, as given by asDateOnly.
                            datefrom = TDateTimeFactory.createDateTime();
                            datefrom = datefrom.asDateOnly();
                            sql += " AND d.Data >= :dDataOd";
                            break;
                        case Beetwen:
                            // Beetwen bounds both ends inclusively with the filter's two times.
                            datefrom = dateFilter.getTime1();
                            dateTo = dateFilter.getTime2();
                            //Jezeli doadno info o przedziale od ... do ... 
                            sql += " AND d.Data >= :dDataOd AND d.Data <= :dDataDo ";
                            break;
                        case LastDay:
                            // LastDay starts at today's midnight, moved back by getLastDay()
                            // through subtractDays, which is called on datefrom itself.
                            datefrom = TDateTimeFactory.createDateTime();
                            datefrom = datefrom.asDateOnly();
                            //Szukany ilość dni do tyłu w stosunku do daty bierzacej
                            datefrom.subtractDays(dateFilter.getLastDay());
                            sql += " AND d.Data >= :dDataOd";
                            break;
                        case FromDate:
                            datefrom = dateFilter.getTime1();
                            sql += " AND d.Data >= :dDataOd";
                            break;
                    }

                    //Czy szukane doc pochodzą ze wczesnejszego dnia niz dzien bierzący
                    if (!dateFilter.isAfterTodayDate() && (dateFilter.getFiltrType() == TDbLibOperatorConfig.SelectFiltrData.Today
                            || dateFilter.getFiltrType() == TDbLibOperatorConfig.SelectFiltrData.LastDay
                            || dateFilter.getFiltrType() == TDbLibOperatorConfig.SelectFiltrData.FromDate)) {
                        // Unless isAfterTodayDate is set, the open-ended Today, LastDay and
                        // FromDate filters get an exclusive upper bound at tomorrow's midnight;
                        // for Today that gives the window from today 00:00 up to but not including
                        // tomorrow 00:00. Beetwen is left out, because it already binds dDataDo.
                        dateTo = TDateTimeFactory.createDateTime();
                        dateTo = dateTo.asDateOnly();
                        dateTo.addDays(1);
                        sql += " AND d.Data < :dDataDo";
                    }

                    //Dodanie parametrów
                    if (datefrom != null) {
                        // Only the bounds that were set are added as parameters.
                        parametry.add(TSqlDbNamedFactory.createParam("dDataOd", datefrom));
                    }
                    if (dateTo != null) {
                        parametry.add(TSqlDbNamedFactory.createParam("dDataDo", dateTo));
                    }
                }

                //Wyszukiwanie dokumentów
                iter = TSqlDbNamedFactory.readIteratorWithRowConv(connection,
                        sql, parametry,
                        new TSzukajDocumentConverter(),
                        false);
                // No ORDER BY is used, so rows come in whatever order the database returns.
                while (iter.next()) {
                    result.addElement(iter.getCurrentValue());
                }

            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                if (iter != null) {
                    iter.close();
                }
            }
            return result;
        }

        // Struktura do mojego wyszukiwania dokumentów.
        private static class TSzukajDocumentConverter implements UdrRowConverter {

            /**
             * Declares the five output columns: DokId as integer, NrDok as string, Data as date,
             * KontrahentNazwa as string and Razem as string, at positions 0 to 4.
             */
            @Override
            public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
                UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();

                result.put("DokId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                result.put("NrDok", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
                result.put("Data", new TUdrColumnMapItem(2, UdrStruct.FieldType.DATE));
                result.put("KontrahentNazwa", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
                result.put("Razem", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));

                return result;
            }

            /**
             * Builds the five-value row in the order declared by convertColumnMap, reading source
             * values by the column numbers found in columnMap.
             */
            @Override
            public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap,
                    Object[] fromRow) throws UdrException {
                Object[] result = new Object[5];
                TUdrIdFactory.createIdFactory().createFromInt(TNumbersFactory.createNumber(fromRow[
                        columnMap.get("DokId").getColumnNumber()].toString()).asInt());
                // DokId goes through its text form to an int.
                result[0] = TNumbersFactory.createNumber(fromRow[
                        columnMap.get("DokId").getColumnNumber()].toString()).asInt();
                result[1] = fromRow[columnMap.get("NrDok").getColumnNumber()].toString();
                result[2] = fromRow[columnMap.get("Data").getColumnNumber()];
                Object kontrahentNazwa = fromRow[columnMap.get("KontrahentNazwa").getColumnNumber()];
                // A document with no contractor name text gets an empty string instead of null.
                result[3] = kontrahentNazwa != null ? kontrahentNazwa.toString() : "";
                // Razem is turned into text with the pattern 0.00, two decimal places.
                result[4] = TNumbersFactory.createNumber(fromRow[columnMap.get("Razem").getColumnNumber()].toString()).toStringFormatted("0.00");

                return result;
            }
        }

        /**
         * Shop-table version of szukajDokIdParagonu. It searches SklepTekstDok and SklepDok of the
         * shop with number idSklepu, using the same RT;idDrk;numerParagonu;% pattern. Returns
         * {SklepId, SklepDokId} of the newest match when no date is given, or of the first match
         * whose Data equals data_paragonu exactly; returns null when none matches. An unknown shop
         * number throws.
         */
        public static Integer[] szukajSklepDokIdParagonu(int idSklepu, int idDrk, int numerParagonu, IDateTime data_paragonu, ISqlDbResource connection, boolean freeConnectionAfter) throws Exception {

            Pcm72Sklep sklep = null;
            Integer[] result = null;
            UdrClosableIterator iter = null;

            try {
                // The SQL filters by the loaded shop's SklepId, not by the number passed in.
                sklep = Pcm72Sklep.wczytaj(connection, idSklepu, true, false);
                if (sklep == null) {
                    String msg = "Nie znaleziono sklepu o numerze: " + Integer.toString(idSklepu);
                    throw new Exception(msg);
                }

                String sql = 
                        "select td.*, d.Data from "
                        + "SklepTekstDok td join SklepDok d on (d.SklepId=td.SklepId and d.SklepDokId = td.SklepDokId) "
                        + "where td.Tekst like :dTekst "
                        + "and td.Znaczenie=:dZnaczenie "
                        + "and td.SklepId=:dSklepId "
                        + "order by Data desc";

                String tekst = "RT;" + Integer.toString(idDrk) + ";"
                        + Integer.toString(numerParagonu) + ";%";

                // Utworzenie listy parametrów.
                ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
                parametry.add(TSqlDbNamedFactory.createParam("dTekst", tekst));
                parametry.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));
                parametry.add(TSqlDbNamedFactory.createParam("dSklepId", sklep.getSklepId()));

                iter = TSqlDbNamedFactory.readIteratorWithRowConv(connection, sql, parametry, null, false);
                while (iter.next()) {
                    UdrStruct currentRow = iter.getCurrentValue();

                    IDateTime dt = TDateTimeFactory.createDateTime(currentRow.getFieldDateValue("Data"));
                    int dok_id = currentRow.getFieldIntegerValue("SklepDokId");
                    int sklep_id = currentRow.getFieldIntegerValue("SklepId");

                    if (data_paragonu == null) {
                        result = new Integer[2];
                        result[0] = sklep_id;
                        result[1] = dok_id;
                        break;
                    } else if (dt.compareTo(data_paragonu) == 0) {
                        result = new Integer[2];
                        result[0] = sklep_id;
                        result[1] = dok_id;
                        break;
                    }
                }
                iter.close();
                iter = null;
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {

                if (freeConnectionAfter) {
                    connection.release();
                }
            }

            return result;
        }

        /**
         * Shop-table version of szukajDokIdParagonu71. It checks that SklepDok idParagonu of the
         * shop with number idSklepu has TypDok 21, belongs to register idKasy through SklepKasa
         * and has no meaning-16 text. Returns {SklepId, SklepDokId} or null; an unknown shop
         * number throws.
         */
        public static Integer[] szukajSklepDokIdParagonu71(
                int idSklepu,
                int idKasy,
                int idParagonu,
                IDateTime data_paragonu,
                ISqlDbResource connection,
                boolean freeConnectionAfter) throws Exception {

            Pcm72Sklep sklep = null;
            // Struktura dokumentu.
            UdrStruct row = null;
            // Wynik metody.
            Integer[] id_sklepu_dokid_parametr = null;

            try {
                // Wczytanie sklepu z bazy.
                sklep = Pcm72Sklep.wczytaj(connection, idSklepu, true, false);
                if (sklep == null) {
                    String msg = "Nie znaleziono sklepu o numerze: " + Integer.toString(idSklepu);
                    throw new Exception(msg);
                }

                String sql =
                        "select d.*, "
                        + "(select Numer from SklepKasa k where k.SklepId=d.SklepId and k.SklepKasaId=d.SklepKasaId) as NrKasy, "
                        + "(select Tekst from SklepTekstDok td "
                        + "where td.SklepId=d.SklepId and td.SklepDokId=d.SklepDokId and td.Znaczenie=:dZnaczenie) as ZewnPow "
                        + "from SklepDok d "
                        + "where d.TypDok=:dTypDok "
                        + "and d.SklepId=:dSklepId "
                        + "and d.SklepDokId=:dDokId";

                ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
                parametry.add(TSqlDbNamedFactory.createParam("dSklepId", sklep.getSklepId()));
                parametry.add(TSqlDbNamedFactory.createParam("dDokId", idParagonu));
                parametry.add(TSqlDbNamedFactory.createParam("dTypDok", 21));
                parametry.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));

                row = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, sql, parametry,
                        null,
                        false);

                if (row != null) {
                    IDateTime dt = TDateTimeFactory.createDateTime(row.getFieldDateValue("Data"));
                    int nr_kasy = 0;
                    boolean ma_zewn_pow = false;

                    if (row.getFieldObjectValue("NrKasy") != null) {
                        nr_kasy = row.getFieldIntegerValue("NrKasy");
                    }

                    if (row.getFieldObjectValue("ZewnPow") != null) {
                        ma_zewn_pow = true;
                    }

                    // As in szukajDokIdParagonu71, a null NrKasy counts as 0 here.
                    if (nr_kasy == idKasy
                            && ma_zewn_pow == false) {

                        // Wyszukany paragon należy do kasy
                        // i nie ma powiązania z zewnętrznym paragonem.
                        int dok_id = row.getFieldIntegerValue("SklepDokId");
                        int sklep_id = row.getFieldIntegerValue("SklepId");

                        if (data_paragonu != null) {
                            if (dt.compareTo(data_paragonu) == 0) {
                                id_sklepu_dokid_parametr = new Integer[2];
                                id_sklepu_dokid_parametr[0] = sklep_id;
                                id_sklepu_dokid_parametr[1] = dok_id;
                            }
                        } else {
                            id_sklepu_dokid_parametr = new Integer[2];
                            id_sklepu_dokid_parametr[0] = sklep_id;
                            id_sklepu_dokid_parametr[1] = dok_id;
                        }
                    }
                }
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                if (freeConnectionAfter) {
                    connection.release();
                }
            }

            return id_sklepu_dokid_parametr;
        }

        /**
         * Writes uid as the text entry of meaning 110 on document ostatnidokid. Does nothing when
         * wymianaDanych is false or uid is empty; uid must not be null, because length() is called
         * outside the try. Failures are only logged, so the caller cannot tell whether the entry
         * was written.
         */
        public static void ustawFlageWZapisie(ISqlDbResource connection,
                boolean wymianaDanych,
                String uid,
                int ostatnidokid,
                IEventJournal eventLog, boolean freeconnectionAfter) {

            if (wymianaDanych == false) {
                return;
            }

            if (uid.length() == 0) {
                return;
            }

            try {
                TPcmTekstDok.writeTekstDok(ostatnidokid, 110, uid, connection, freeconnectionAfter);
            } catch (Throwable e) {
                String msg = "[" + "ustawFlageWZapisie" + "] \n"
                        + e.getMessage();
                eventLog.logEvent(Level.SEVERE, msg, e);
            }

        }

        // Blokada zapisu; w razie błędu zgłaszany jest wyjątek.
        public static void ustawFlageWZapisieZWyjatkiem(ISqlDbResource connection, boolean wymianaDanych, String uid, int ostatnidokid, IEventJournal eventLog, boolean freeconnectionAfter) throws ESqlDbException {

            // Same guards and write as ustawFlageWZapisie, but failures are logged and then
            // thrown. An ESqlDbException is rethrown as it is; anything else becomes a new
            // ESqlDbException.
            if (wymianaDanych == false) {
                return;
            }

            if (uid.length() == 0) {
                return;
            }

            try {
                TPcmTekstDok.writeTekstDok(ostatnidokid, 110, uid, connection, freeconnectionAfter);
            } catch (ESqlDbException e) {
                String msg = "[" + "ustawFlageWZapisieZWyjatkiem" + "] \n"
                        + e.getMessage();
                eventLog.logEvent(Level.SEVERE, msg, e);
                throw e;
            } catch (Throwable e) {
                String msg = "[" + "ustawFlageWZapisieZWyjatkiem" + "] \n"
                        + e.getMessage();
                eventLog.logEvent(Level.SEVERE, msg, e);
                // This new exception gets only the message, not the cause, so only the log entry
                // above keeps the original stack trace.
                throw new ESqlDbException(e.getMessage());
            }

        }

        /**
         * Deletes the meaning-110 text entry from ostatnidokid, the entry the ustawFlageWZapisie
         * methods write; there is no wymianaDanych or uid check here. Errors are logged and not
         * thrown.
         */
        public static void zwolnijFlageWZapisie(ISqlDbResource connection,
                int ostatnidokid,
                IEventJournal eventLog, boolean freeconnectionAfter) {

            try {
                TPcmTekstDok.deleteTekstDok(connection, ostatnidokid,
                        110, freeconnectionAfter);
            } catch (Throwable e) {
                String msg = "[" + "zwolnijFlageWZapisie" + "] \n"
                        + e.getMessage();
                eventLog.logEvent(Level.SEVERE, msg, e);
            }

        }

        /**
         * Kinds of records exchanged between databases. Each constant has its own marker in
         * toMarker, which needs a matching case for any new constant; without one, the marker is
         * Empty.
         */
        public enum LinkTypeDbToDb { 
		Receipt,
		CashierClearing,
		CashierClearingUser,
		CashierClearingSystem,
		FiscalReport,
		ReceiptBill, 
		Formula,
		MiniMarketDoc,
		StanStacji,
		CashierClearingOdbiory,
		CashierClearingWplaty,
		CashierClearingWyplaty,
		CashierClearingZwroty,
		CashierClearingBank,
		PartClearingOdbiorCzesciowy,
		PartClearingZasilenieKasy,
		RcpEvent,
		CashierClearingMojeRachunki,
		CashierClearingCashBack,
		CashierClearingBonCard,
		CashierClearingSvs,
		CashierClearingPaySafe,
		CashierClearingGiftCard,
		CashierClearingWplatyZaFakture,
		CashierClearingBillEnergy
	};
}
