/*
 * Reads and writes rows of the PaymentForm table as UdrStruct records through static methods that
 * build SQL text with positional or named parameters and pass it to TSqlDbFactory or
 * TSqlDbNamedFactory. Every full-row read goes through TPaymentFormUdrRowConverter, which maps
 * columns onto twelve struct fields and derives IsDeleted from IsActive and, when the query joins
 * it, the per-pos PosPaymentForm link. paymentFormWrite chooses insert or update from whether the
 * struct carries a PaymentFormId and from the write mode. The dataExchange methods match records
 * on ExternalId, and the upsert runs inside a transaction it starts, commits or rolls back itself.
 * The deletes here set IsActive to 0 rather than removing PaymentForm rows, and a static id
 * factory set through setIdFactory is read by several paths, so it must be set before they run.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibPaymentForm {
	/**
	 * Shared id factory for paths that take no factory argument: paymentFormsReadByReceiptId,
	 * TPaymentIdRovConverter and dataExchangePaymentFormWrite all read it, so setIdFactory has to
	 * be called before them; it starts as null.
	 */
	private static IUdrIdFactory locIdFactory = null;
	private static IUdrIdFactory getIdFactory(){
		return locIdFactory;
	}
	public static void setIdFactory(IUdrIdFactory idFactory){
		locIdFactory = idFactory;
	}
	//SQL
	private static String selectQuery(){
		return "SELECT * FROM PaymentForm";
	}
	private static String readQuery(){
		return
			selectQuery() +
			" WHERE PaymentFormId=?";
	}
	/**
	 * Uses named :PosId and :ReceiptId markers, so it goes through TSqlDbNamedFactory; the join
	 * yields one PaymentForm row per matching ReceiptPayment row, so a form paid twice on one
	 * receipt appears twice.
	 */
	private static String readQueryByDocumentId(){
		String sb =""+
		"SELECT PaymentForm.* FROM ReceiptPayment join PaymentForm "+
		"ON ( ReceiptPayment.PaymentFormId=PaymentForm.PaymentFormId) "+
		" WHERE ReceiptPayment.PosId = :PosId AND ReceiptPayment.ReceiptId "+
		" = :ReceiptId ";
		return sb;
	}
	private static String readAllQuery(){
		return selectQuery();
	}
	/**
	 * Leaves the VALUES list open so callers append the Creation and LastUpdate values and the
	 * closing parenthesis. Without card service it holds six placeholders; with it,
	 * CardPaymentService becomes column and placeholder 7.
	 */
	private static String insertQuery( boolean withCardService ){
		String cardService = "";
		if ( withCardService )
			cardService = ",CardPaymentService";
		return
			"INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,ExternalId,IsAuthorization "+cardService+
			",Creation,LastUpdate) VALUES(?,?,?,?,?,?"+(withCardService?",?":"")+"";
	}
	/**
	 * Both dates come from the server, so only parameters 1-6, or 1-7 with card service, are
	 * bound.
	 */
	private static String insertNowDateQuery( boolean withCardService ){
		return insertQuery(withCardService)+",getdate(),getdate())";
	}
	/**
	 * Creation is bound as the next placeholder, 7 or 8 with card service, while LastUpdate takes
	 * the server time.
	 */
	private static String insertWithDateQuery( boolean withCardService ){
		return  insertQuery(withCardService)+",?,getDate())";
	}
	/**
	 * Already opens seven placeholders, eight with card service, the last of which is Creation;
	 * the caller appends LastUpdate and PaymentFormId. PaymentFormId is an explicit column here,
	 * which is why callers can wrap the statement in IDENTITY_INSERT.
	 */
	private static String insertWithIdQuery( boolean withCardService ){
		String cardService = "";
		if ( withCardService )
			cardService = "CardPaymentService,";
		return
			"INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,ExternalId,IsAuthorization,  "+cardService+
			"Creation,LastUpdate,PaymentFormId) VALUES(?,?,?,?,?,?,?"+ (withCardService?",?":"") +"";
	}
	/**
	 * Without card service, withLastUpdate gives placeholders 7 Creation, 8 LastUpdate, 9
	 * PaymentFormId; without withLastUpdate, LastUpdate is getDate() and PaymentFormId is 8. Card
	 * service shifts each by one.
	 */
	private static String insertWithIdAndDateQuery( boolean withLastUpdate, boolean withCardService){
		if ( withLastUpdate )
			return insertWithIdQuery(withCardService)+",?,?)";
		else
			return insertWithIdQuery(withCardService)+",getDate(),?)";
	}
	/**
	 * SET list for parameters 1-6, plus CardPaymentService as 7 when requested; callers must
	 * append the rest of the SET list and the WHERE clause.
	 */
	private static String updateQuery(boolean withCardService){
		String sb = ""+
			"UPDATE PaymentForm SET  IsActive=?,Name=?,IsChangeAllowed=?,Type=?, ExternalId=?, IsAuthorization =? ";
		if ( withCardService )
			sb = sb + ",CardPaymentService = ? ";
		return sb;
	}
	/**
	 * PaymentFormId is the last placeholder: 7, or 8 with card service, and Creation is left
	 * untouched.
	 */
	private static String updateNowDateQuery(boolean withCardService){
		return  updateQuery(withCardService)+",LastUpdate=getdate() WHERE PaymentFormId=?";
	}
	/**
	 * Example without card service: withLastUpdate binds 7 Creation, 8 LastUpdate, 9
	 * PaymentFormId; otherwise 7 Creation and 8 PaymentFormId.
	 */
	private static String updateWithDateQuery(boolean withLastUpdate, boolean withCardService){
		if ( withLastUpdate )
			return  updateQuery(withCardService) +",Creation=?,LastUpdate=? WHERE PaymentFormId=?";
		else
			return  updateQuery(withCardService) +",Creation=?,LastUpdate=getDate() WHERE PaymentFormId=?";
	}
	/**
	 * The row stays and is only marked inactive; moving LastUpdate makes the since-last-update
	 * reads return it again.
	 */
	private static String deleteQuery(){
		return
			"UPDATE PaymentForm SET  IsActive=0, LastUpdate=getDate() WHERE PaymentFormId=?";
	}
	/**
	 * Used to test whether a PaymentFormId exists and to fetch its LastUpdate for the regenerate
	 * comparison in paymentFormWrite.
	 */
	private static String getIsPaymentForm(){
		String sb =""+
		"Select LastUpdate from PaymentForm  WHERE PaymentFormId=?";
		return sb;
	}
	//-------------------------------  
	public static UdrStruct paymentFormDeleteById(
  			IUdrIdFactory aIdFactory,
  			UdrIdentifier aPaymentFormId,
  			ISqlDbResource aSqlDbResource,
  			boolean aCommit ) throws ESqlDbException{
			
		// Marks the form inactive by id and returns a struct with just the id and IsDeleted true,
		// built the same way whether or not a row matched; no last-added-id query is passed since
		// no row is created.
		TSqlDbFactory.write( 
  				aSqlDbResource, 
				deleteQuery(),
				TSqlDbFactory.createOneIntIdParamList( aPaymentFormId, aIdFactory ), 
				"",
				aCommit
  		);
  		TBasicUdrStruct lUdrStruct = new TBasicUdrStruct();
  		lUdrStruct.addIdentifierValue("PaymentFormId", aPaymentFormId );
  		lUdrStruct.addBooleanValue("IsDeleted", true );  		
  		return lUdrStruct;
  	}			
  	
	/**
	 * Reads one row by PaymentFormId through the full row converter, so the result carries the
	 * derived IsDeleted and the other eleven fields.
	 */
	public static UdrStruct paymentFormReadById(
			IUdrIdFactory aFactory,
			UdrIdentifier aPaymentFormId,
			ISqlDbResource aDbSource
		)
	throws ESqlDbException
	{
			return TSqlDbFactory.readStructWithRowConv( 
                    aDbSource,
                    readQuery(),
                    TSqlDbFactory.createOneIntIdParamList( aPaymentFormId, aFactory ),
                    new TPaymentFormUdrRowConverter( aFactory ),  
                    "blad ProductReadById",
                    true
                );                 
	}			

	/**
	 * Returns an iterator over the payment forms used by one receipt, read through the full row
	 * converter.
	 */
	public static UdrClosableIterator paymentFormsReadByReceiptId(
			IUdrIdFactory aFactory,
			UdrIdentifier DocumentId,
			ISqlDbResource aDbSource
		)
	throws ESqlDbException, UdrException
	{
			ArrayList<ISqlDbStatementParam> lParamList = new ArrayList<ISqlDbStatementParam>();
			// The receipt identifier is split by the static factory, not the aFactory argument,
			// into an int array: element 0 is PosId and element 1 is ReceiptId.
			int[] lPosIdAndReceiptId = locIdFactory.getIntTabFromId(DocumentId);
			lParamList.add( TSqlDbNamedFactory.createParam( "PosId", lPosIdAndReceiptId[0] ));
			lParamList.add(TSqlDbNamedFactory.createParam( "ReceiptId", lPosIdAndReceiptId[1]));
			
			return TSqlDbNamedFactory.readIteratorWithRowConv(
					aDbSource, 
					readQueryByDocumentId() , 
					lParamList, 
					new TPaymentFormUdrRowConverter( aFactory ),
					true
					);
	}
	
	/**
	 * Returns the active form with the given external id; inactive rows with the same ExternalId
	 * are not matched.
	 */
	public static UdrStruct paymentFormReadByExtId(
			IUdrIdFactory aFactory,
			String aExtId,
			ISqlDbResource aDbSource
		)
	throws ESqlDbException
	{
		// The :dExternalId marker is bound by name, so the parameter created below must use
		// exactly that name.
		String sb=""+
		"select * from PaymentForm where ExternalId=:dExternalId and IsActive=1";				
		ArrayList<ISqlDbStatementParam> lParam = TSqlDbNamedFactory.createEmptyParamList();
		lParam.add(TSqlDbNamedFactory.createParam( "dExternalId", aExtId ) );
		//Przeczytaj UDR struct
		return TSqlDbNamedFactory.readStructWithRowConv(
							aDbSource, 
							 sb ,
							 lParam,                                  
		                 new TPaymentFormUdrRowConverter( aFactory ),
		                 "[paymentFormReadByExtId]",
		                 true );
	}		

	/**
	 * Returns an iterator over every PaymentForm row, active or not, with no parameters to bind.
	 */
	public static UdrClosableIterator paymentFormReadListForBuffer(
			IUdrIdFactory aFactory,
			ISqlDbResource aDbSource,
			boolean aRelease
		)
	throws ESqlDbException
	{
		try{
			ArrayList<ISqlDbStatementParam> lParamList = new ArrayList<ISqlDbStatementParam>();
			return TSqlDbFactory.readIteratorWithRowConv(
					aDbSource, 
					readAllQuery() , 
					lParamList, 
					new TPaymentFormUdrRowConverter( aFactory ),
					false
					);
		}finally{
			// When aRelease is true the resource is released as soon as the iterator has been
			// obtained.
			if(aRelease)aDbSource.release();
		}
	}
	
	/**
	 * Binds parameters 1-6 in the column order shared by the insert and update builders, plus 7
	 * for CardPaymentService when withPaymentService is set; a missing ExternalId is bound as an
	 * empty string.
	 */
	private static ArrayList<ISqlDbStatementParam> addParams(
			UdrStruct aPaymentFormStruct,
			boolean withPaymentService
			) throws UdrException {
		ArrayList<ISqlDbStatementParam> lParamList = new ArrayList<ISqlDbStatementParam>();
		// lIsDeleted carries the value bound to IsActive: 1 when IsDeleted is absent or false, 0
		// when IsDeleted is true.
		int lIsDeleted = 1; 
		if( aPaymentFormStruct.hasField("IsDeleted"))
			lIsDeleted = aPaymentFormStruct.getFieldBooleanValue("IsDeleted") ? 0:1;
		lParamList.add( TSqlDbFactory.createParam( 1, lIsDeleted ) );
		lParamList.add( TSqlDbFactory.createParam( 2, aPaymentFormStruct.getFieldStringValue("Name")));
		int IsChangeAllowed=  aPaymentFormStruct.getFieldBooleanValue("IsChangeAllowed") ? 1:0;
		lParamList.add( TSqlDbFactory.createParam( 3, IsChangeAllowed ));
		lParamList.add( TSqlDbFactory.createParam( 4, aPaymentFormStruct.getFieldIntegerValue("Type")  ));
		if( aPaymentFormStruct.hasField("ExternalId") )
			lParamList.add( TSqlDbFactory.createParam( 5, aPaymentFormStruct.getFieldStringValue("ExternalId")));
		else	
			lParamList.add( TSqlDbFactory.createParam( 5, ""));
		// Without IsAuthorization, 0 is bound to parameter 6.
		if( aPaymentFormStruct.hasField("IsAuthorization") )
			lParamList.add(
					TSqlDbFactory.createParam(
							6, 
							aPaymentFormStruct.getFieldBooleanValue("IsAuthorization")?1:0
							));
		else
			lParamList.add(
					TSqlDbFactory.createParam(	6, 0 ));
		// Parameter 7 is added only when the SQL was built with card service, so the list length
		// matches the placeholder count.
		if ( withPaymentService ){
			lParamList.add(
					TSqlDbFactory.createParam(
							7,
							aPaymentFormStruct.getFieldStringValue("PaymentServiceName")
					));
		}
		return lParamList;
	}
	/**
	 * Builds the eight parameters of insertWithExtIdQuery and updateExtIdQuery in their order:
	 * IsActive, Name, IsChangeAllowed, Type, card service, IsAuthorization, Ordinal, ExternalId;
	 * the last one doubles as the WHERE key of the update.
	 */
	private static ArrayList<ISqlDbStatementParam> addParamsDataExchange(
			UdrStruct aPaymentFormStruct,
			String cardPaymentService 
			) throws UdrException {
		try{
			int lIsDeleted = 1; 
			if( aPaymentFormStruct.hasField("IsDeleted"))
				lIsDeleted = aPaymentFormStruct.getFieldBooleanValue("IsDeleted") ? 0:1;
			ArrayList<ISqlDbStatementParam> lParamList = new ArrayList<ISqlDbStatementParam>();
			lParamList.add( TSqlDbFactory.createParam( 1, lIsDeleted ) );
			lParamList.add( TSqlDbFactory.createParam( 2, aPaymentFormStruct.getFieldStringValue("Name")));
			int IsChangeAllowed=  aPaymentFormStruct.getFieldBooleanValue("IsChangeAllowed") ? 1:0;
			lParamList.add( TSqlDbFactory.createParam( 3, IsChangeAllowed ));
			lParamList.add( TSqlDbFactory.createParam( 4, aPaymentFormStruct.getFieldIntegerValue("Type")  ));
			
			// The card service comes from the caller rather than the struct, so a value already
			// stored for the external id is written back unchanged.
			lParamList.add( TSqlDbFactory.createParam( 5, cardPaymentService ));
			
			
			int IsAuthorization = 0; 
			if( aPaymentFormStruct.hasField("IsAuthorization") ) IsAuthorization = (aPaymentFormStruct.getFieldBooleanValue("IsAuthorization") ? 1:0) ;
			
			lParamList.add(
				TSqlDbFactory.createParam( 6, IsAuthorization ));
		
				
				// Ordinal is taken from the kolejnosc field of the nested FORMAPLATNPOS7 struct;
				// either one missing or null gives -1.
				if(aPaymentFormStruct.hasNotNullField("FORMAPLATNPOS7")){
					if(aPaymentFormStruct.getFieldStructValue("FORMAPLATNPOS7").hasNotNullField("kolejnosc"))
						lParamList.add(TSqlDbFactory.createParam( 7, UdrFactory.getValueAsInteger(aPaymentFormStruct.getFieldStructValue("FORMAPLATNPOS7").getFieldObjectValue("kolejnosc")) ));
					else 
						lParamList.add(TSqlDbFactory.createParam( 7, -1 ));
				}else {
					lParamList.add(TSqlDbFactory.createParam( 7, -1 ));
				}
				// PaymentFormExtId becomes the ExternalId column on insert and the match key on
				// update.
				lParamList.add(TSqlDbFactory.createParam( 8, aPaymentFormStruct.getFieldStringValue("PaymentFormExtId")));
										
			
			return lParamList;
			}catch(UdrException eUdr){
				throw eUdr;
			}
	}


	
	/**
	 * Inserts or updates one form and returns the struct, with PaymentFormId merged in on the
	 * insert paths. Struct errors and SQL errors are both rethrown as ESqlDbException with the
	 * method name prefixed to the message.
	 */
	public static UdrStruct paymentFormWrite(
		IUdrIdFactory aIdFactory,
		UdrStruct aPaymentForm,
		ISqlDbResource aSqlDbResource,
		String aComment,
		TDbLib.WriteMode aWriteMode,
		boolean aIdentityInsert,
		boolean aCommit
	) throws ESqlDbException{
		ArrayList<ISqlDbStatementParam> lParamList = new ArrayList<ISqlDbStatementParam>();
		try{
			// Card service is written only when PaymentServiceName exists and is non-null; this
			// flag decides both the SQL shape and every later parameter number.
			boolean lWithPaymentService = false; 
			if ( aPaymentForm.hasField("PaymentServiceName") ){
				if ( aPaymentForm.getFieldStringValue("PaymentServiceName") != null )
					lWithPaymentService = true;
			}
			UdrIdentifier lPaymentFormId = aPaymentForm.getFieldIdentifierValue("PaymentFormId");
	    	int lNewPaymentFormId = -1; 
			// New record: synchronization modes bind Creation after the core parameters and let
			// LastUpdate be server time, while NORMAL uses server time for both. The new id comes
			// back from the write through the resource's last-added-id SQL.
			if( lPaymentFormId.isNull() ){
				lParamList = addParams( aPaymentForm, lWithPaymentService );
				// nowy obiekt poprostu generuj nowe id
				if ( (aWriteMode==TDbLib.WriteMode.SYNCHRONIZATION) || (aWriteMode==TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) ){									
					// jesli synchronizacja dodaj date
					lParamList.add( TSqlDbFactory.createParam( lWithPaymentService ? 8 : 7, aPaymentForm.getFieldDateValue("Creation") ) );
					lNewPaymentFormId = TSqlDbFactory.write(  aSqlDbResource,  insertWithDateQuery(lWithPaymentService),  lParamList,  aSqlDbResource.getLastAddedIdSql(), aCommit );
				}else {
					if ( aWriteMode==TDbLib.WriteMode.NORMAL ){
						lNewPaymentFormId = TSqlDbFactory.write( aSqlDbResource,  insertNowDateQuery(lWithPaymentService),  lParamList,  aSqlDbResource.getLastAddedIdSql(),  aCommit  );
					}
				}
				//zwroc struct z nowo wygenerowanym id
				TBasicUdrStruct lIdStruct = new TBasicUdrStruct();
				// Merges a struct holding only the new PaymentFormId into the input, so the caller
				// gets the record with its id.
				lIdStruct.addIdentifierValue("PaymentFormId", aIdFactory.createFromInt( lNewPaymentFormId ));
				aPaymentForm = UdrFactory.combineUdrStruct( aPaymentForm, lIdStruct );
				return aPaymentForm;
			}else {
				// SYNCHRONIZATION with a known id inserts with that id and does not check for an
				// existing row. Example without card service: 1-6 core, 7 Creation, 8
				// PaymentFormId, LastUpdate from getDate().
				if ( aWriteMode==TDbLib.WriteMode.SYNCHRONIZATION ){
					lParamList = addParams(aPaymentForm, lWithPaymentService);
					int lLastParamNumber = lWithPaymentService ? 8 : 7;
					lParamList.add( TSqlDbFactory.createParam( lLastParamNumber, aPaymentForm.getFieldDateValue("Creation")));
					// jezeli mamy id, zaloz go
					lParamList.add( TSqlDbFactory.createParam(lLastParamNumber+1, aIdFactory.getIntFromId( aPaymentForm.getFieldIdentifierValue("PaymentFormId"))));
					String lInsert = "";
					// IDENTITY_INSERT, a SQL Server setting, is switched on only around this one
					// statement so the explicit PaymentFormId can be stored.
					if ( aIdentityInsert )
						lInsert = " SET IDENTITY_INSERT paymentform ON; "; 
					lInsert +=  insertWithIdAndDateQuery(false, lWithPaymentService);
					if ( aIdentityInsert )
						lInsert += "; SET IDENTITY_INSERT paymentform OFF; ";
	    			lNewPaymentFormId = TSqlDbFactory.write( aSqlDbResource,lInsert, lParamList, "", aCommit  );
	    			//dopisz nowo generowane id
					TBasicUdrStruct lIdStruct = new TBasicUdrStruct();
					lIdStruct.addIdentifierValue("PaymentFormId", aIdFactory.createFromInt( lNewPaymentFormId ));
					aPaymentForm = UdrFactory.combineUdrStruct( aPaymentForm, lIdStruct );
					return aPaymentForm;
				}else if ( (aWriteMode==TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (aWriteMode==TDbLib.WriteMode.REGENERATEDATABASE) ){
					boolean lIsPaymentForm = true; 
					boolean lBLastUpdate   = false; 
					//Sprawdz czy istnieje taki obiekt
					try {
						UdrStruct lResult = TSqlDbFactory.readStructWithRowConv(
								aSqlDbResource,
								getIsPaymentForm() ,
								TSqlDbFactory.createOneIntIdParamList( aPaymentForm.getFieldIdentifierValue("PaymentFormId"),aIdFactory),
								new TLastUpdateConverter(),
								"",
								false 
								);
						if ( aWriteMode==TDbLib.WriteMode.REGENERATEDATABASE ){
							// Strictly after, so an equal timestamp still writes. Example: stored
							// 10:05 and incoming 10:00 returns without writing; incoming 10:05 or
							// later goes on.
							if ( lResult.getFieldDateValue("LastUpdate").after(aPaymentForm.getFieldDateValue("LastUpdate"))){
								//Nie zapisuj 
								return aPaymentForm;
							}	
						}
					}catch( ESqlDbException e ){
						//Nie zwrocono żadnych wartości wiec nie ma takiej formy platnosci
							lIsPaymentForm = false;
					}
					// Only REGENERATEDATABASE writes the struct's own LastUpdate;
					// SYNCHRONIZATION_WITH_CHECK lets the server set it.
					if ( aWriteMode==TDbLib.WriteMode.REGENERATEDATABASE ) lBLastUpdate = true; 
					lParamList = addParams( aPaymentForm, lWithPaymentService );
					// Example for REGENERATEDATABASE without card service: 7 Creation, 8
					// LastUpdate, 9 PaymentFormId; SYNCHRONIZATION_WITH_CHECK stops at 8
					// PaymentFormId. One list serves insert and update because both builders put
					// PaymentFormId last.
					int lParamIdPos;
					lParamIdPos = lWithPaymentService ? 8 : 7; 
					lParamList.add( TSqlDbFactory.createParam( lParamIdPos, aPaymentForm.getFieldDateValue("Creation")));
					if (lBLastUpdate){
						lParamList.add( TSqlDbFactory.createParam( lParamIdPos+1, aPaymentForm.getFieldDateValue("LastUpdate")));
						//Id dla where klauzuli
						lParamList.add( TSqlDbFactory.createParam( (lParamIdPos+2), aIdFactory.getIntFromId(aPaymentForm.getFieldIdentifierValue("PaymentFormId"))));
					}else{
						lParamList.add( TSqlDbFactory.createParam( lParamIdPos+1, aIdFactory.getIntFromId(aPaymentForm.getFieldIdentifierValue("PaymentFormId"))));
					}
					if ( !lIsPaymentForm ){
						String lInsert = "";
						if ( aIdentityInsert )  
							lInsert = " SET IDENTITY_INSERT paymentform ON; "; 
						lInsert +=  insertWithIdAndDateQuery( lBLastUpdate, lWithPaymentService );	
						if ( aIdentityInsert )
							lInsert += "; SET IDENTITY_INSERT paymentform OFF; ";
		    			lNewPaymentFormId = TSqlDbFactory.write( aSqlDbResource,lInsert, lParamList, "", aCommit  );
		    		}else{
		    			// The update is wrapped with the same IDENTITY_INSERT switch as the insert
		    			// when aIdentityInsert is set.
		    			String lInsert = "";
		    			if ( aIdentityInsert ) 
		    				lInsert = " SET IDENTITY_INSERT paymentform ON; ";
		    			lInsert += updateWithDateQuery( lBLastUpdate, lWithPaymentService );
		    			if ( aIdentityInsert )
		    				lInsert += "; SET IDENTITY_INSERT paymentform OFF; ";
		    			lNewPaymentFormId = TSqlDbFactory.write( aSqlDbResource, lInsert, lParamList, "", aCommit  );
		    		}
				}else if ( aWriteMode==TDbLib.WriteMode.NORMAL ){
					// NORMAL with a known id is a plain update: core parameters, then
					// PaymentFormId at 7 or 8, with LastUpdate set by the server and Creation
					// untouched.
					lParamList = addParams(aPaymentForm, lWithPaymentService);
					lParamList.add( TSqlDbFactory.createParam( lWithPaymentService ? 8 : 7, aIdFactory.getIntFromId( aPaymentForm.getFieldIdentifierValue("PaymentFormId"))));
					lNewPaymentFormId = TSqlDbFactory.write( aSqlDbResource,  updateNowDateQuery(lWithPaymentService),  lParamList,  "", aCommit  );
				}
			}
			// Update paths return the struct as given, without merging any id.
			return aPaymentForm;
		}catch( UdrException eDb ){
			throw new ESqlDbException( "Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite " + eDb.getMessage(), eDb ); 
		}catch( ESqlDbException eDb ){
			throw new ESqlDbException( "Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite " + eDb.getMessage(), eDb ); 
		}
	}
	//REplikacja 
	public static UdrClosableIterator paymentFormRateReadListForBufferSinceLastUpdate(
			IUdrIdFactory aFactory,
			ISqlDbResource aDbSource,
			boolean aActive,
			IDateTime aLastUpdate,
			UdrIdentifier aPosId,
			boolean aRelease
		) throws ESqlDbException {
		// Returns forms changed at or after aLastUpdate, oldest first; with a pos id the converter
		// also sees that pos's link row, so IsDeleted reflects it.
		try {
			int lPosId = 0; 
			try {
				// Any exception while converting the pos id gives -1, which reads PaymentForm
				// alone without the PosPaymentForm join.
				lPosId = aFactory.getIntFromId(aPosId);
			} catch (Exception e) {
				lPosId = -1; 
			}
			
			return TSqlDbFactory.readIteratorWithRowConv(
					aDbSource, 
					getSelectForReadingPaymentFormSinceLastUpdate( aActive, lPosId ),
					getSelectSinceLastUpdateParam(aLastUpdate), 
					new TPaymentFormUdrRowConverter( aFactory ),
					false
					);
		}catch( ESqlDbException e ){
			throw new ESqlDbException( e.getMessage(), e ); 
		}finally{
			// With aRelease the resource is released as soon as the iterator has been obtained, as
			// in the plain buffer read.
			if( aRelease ) aDbSource.release();
		}
	}
	/**
	 * With a pos id, the LEFT OUTER JOIN keeps every form and adds the link columns under ppf
	 * aliases, null where that pos has no link row. The pos id is an int put into the text; only
	 * LastUpdate is a placeholder, parameter 1.
	 */
	private static String getSelectForReadingPaymentFormSinceLastUpdate( 
			boolean aActiveOnly, 
			int aPosId ){
		String lSQl = "";
		lSQl += "SELECT pf.* ";
		
		//kolumny powiazania formy platnosci z posem
		if ( aPosId != -1 )
			lSQl += ", ppf.PosId AS ppfPosId, ppf.PaymentFormId AS ppfPaymentFormId, ppf.IsActive AS ppfIsActive ";
		
		lSQl += " FROM PaymentForm pf ";
		
		//ROBISZ JOINA dla posa
		if ( aPosId != -1 )
			lSQl += " LEFT OUTER JOIN PosPaymentForm ppf ON pf.PaymentFormId = ppf.PaymentFormId AND ppf.PosId = " + aPosId; 
		
		// The >= comparison means a row whose LastUpdate equals the given time is returned again
		// on the next read from that time.
		lSQl +=	" WHERE pf.LASTUPDATE>=? ";
		
		if (aActiveOnly)
			lSQl = lSQl + " AND pf.IsActive=1 ";

		// Ascending LastUpdate order, so the last row read holds the newest change time.
		lSQl = lSQl +" ORDER BY pf.LASTUPDATE";
		return lSQl;
	}
	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam( IDateTime aLastUpdate ){
		ArrayList<ISqlDbStatementParam> lParamList = new ArrayList<ISqlDbStatementParam>();
		lParamList.add( TSqlDbFactory.createParam( 1, aLastUpdate ) );
		return lParamList;
	}

	/**
	 * The count is aliased Ile, which the one-int converter in paymentFormCountSinceLastUpdate
	 * maps to the Count field.
	 */
	private static String getCountSelectSindLastUpdate(){
		return "Select Count(*) as Ile From PaymentForm Where LastUpdate>=?";
	}
	
	/**
	 * Counts rows with LastUpdate at or after the given time, active or not.
	 */
	public static int paymentFormCountSinceLastUpdate(
			ISqlDbResource aDbSource,
			IDateTime aLastUpdate
		) throws ESqlDbException {
		// Read before the query so both error messages can name the database controller; both
		// failure kinds are rethrown with the same message.
		String lDescription = aDbSource.getDbControllerDescription();
		
		try {
			return TSqlDbFactory.readStructWithRowConv(
							aDbSource, 
							getCountSelectSindLastUpdate()
							,TSqlDbFactory.createOneDateTimeParamList(aLastUpdate) //iSqlDbStatementParamList       
			                ,TSqlDbFactory.createOneIntUdrRowConverter("Count","Ile")                  
			                ,""
							,true
							).getFieldIntegerValue("Count");
		} catch (UdrException e) {
			throw new ESqlDbException(
					"[TDbLibPaymentForm:paymentFormCountSinceLastUpdate]" +
					lDescription + "Wystąpił błąd przy odczycie ilości form platności w bazie"
					);
		}catch( ESqlDbException e ){
			throw new ESqlDbException(
					"[TDbLibPaymentForm:paymentFormCountSinceLastUpdate]" +
					lDescription + "Wystąpił błąd przy odczycie ilości form platności w bazie"
					);
		}
	}
	
	/**
	 * Eight placeholders in the order built by addParamsDataExchange, with both dates from the
	 * server.
	 */
	private static String insertWithExtIdQuery(  ){
		String lQuery =
			"INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,"+
			"CardPaymentService,IsAuthorization,Ordinal,";
			lQuery += "ExternalId,Creation,LastUpdate) VALUES(?,?,?,?,?,?,?,?,getdate(),getdate())";
		return lQuery;
	}
	
	/**
	 * Matches on ExternalId rather than PaymentFormId, so every row carrying that external id is
	 * updated; Creation is not touched.
	 */
	private static String updateExtIdQuery(){
		String lQuery =
			"UPDATE PaymentForm SET IsActive=?, Name=?, IsChangeAllowed=?, Type=?, "+
			" CardPaymentService = ?, IsAuthorization = ?, Ordinal = ?, ";
		    lQuery = lQuery+" LastUpdate=getdate() WHERE ExternalId=? ";
		return lQuery;
	}
	
	/**
	 * Deactivates every row with the given external id and moves LastUpdate forward.
	 */
	private static String deleteExtQuery(){
		return
			"UPDATE PaymentForm SET  IsActive=0, LastUpdate = GETDATE() WHERE ExternalId=?";
	}		
	/**
	 * No WHERE clause: every row becomes inactive, and LastUpdate is left as it was.
	 */
	private static String deleteAllWithExtIdQuery(){
		return	"UPDATE PaymentForm SET  IsActive=0  ";
	}	
	
   //data exchenge
	public static void dataExchangePaymentFormWrite(
			UdrStruct dataExchangePaymentForm,
 			ISqlDbResource aDbSource,
 			String aDescription,
 			boolean aRelease
			)
	throws ESqlDbException{
		// Upserts a form from exchange data in its own transaction: a row found by external id is
		// updated; otherwise an active form with the same type and name gets the external id and
		// is updated; otherwise a new row is inserted. Any failure, including a commit failure
		// raised unchecked, rolls back and is rethrown as ESqlDbException.
		try {
			String lExt = dataExchangePaymentForm.getFieldStringValue("PaymentFormExtId");
			locStartTransaction(aDbSource);
			boolean lExistInPaymentForm= false;
			//czy istnieje w posie 
			Pos72PaymentForm tmp = Pos72PaymentForm.wczytajWgExternalId(aDbSource, lExt,false);
			if(tmp != null ){
				//Istnieje i nie dopisuj niczego juz
				lExistInPaymentForm=true;
			}else{
				
				// The static factory is used here, so setIdFactory must have been called; the
				// match compares name ignoring case and type, and skips forms marked deleted.
				IUdrIdFactory idf = getIdFactory();
				//A moze jest juz w tabeli PaymentForm z tymi danymi 
				UdrIdentifier PaymentId = dataExchangePaymentFormExist( dataExchangePaymentForm.getFieldIntegerValue("type"),dataExchangePaymentForm.getFieldStringValue("name"),aDbSource ,idf, false);
				if(PaymentId!= null){
					//Istnieje i nie dopisuj niczego juz tylko dopisz external ID
					lExistInPaymentForm=true;
					// Writes the external id first, inside the same transaction, so the update
					// keyed on ExternalId below finds this row.
					String lUpdateForm = "UPDATE PaymentForm SET  ExternalId=? WHERE PaymentFormId=?";
					ArrayList<ISqlDbStatementParam> lParamsFromForm = new ArrayList<ISqlDbStatementParam>();
					lParamsFromForm.add(TSqlDbFactory.createParam( 1, lExt )) ; 
					lParamsFromForm.add(TSqlDbFactory.createParam( 2, idf.getIntFromId(PaymentId)));
					TSqlDbFactory.write(
							aDbSource, 
						  	 lUpdateForm,
						  	 lParamsFromForm, 
						  	""
							,false 	
							);
					
				}
			}
			// Only a row found by external id supplies its stored card service; the name-match and
			// new-row cases write an empty string.
			String lCardoPaymentService = "";
			if ( tmp != null ){
			  	lCardoPaymentService = tmp.getCardPaymentService();
			}
			ArrayList<ISqlDbStatementParam> lInsertParamList = new ArrayList<ISqlDbStatementParam>(); 
			lInsertParamList = addParamsDataExchange( dataExchangePaymentForm, lCardoPaymentService );
			
			// Every write here passes false for commit, so the single commit below applies them
			// together.
			if ( !lExistInPaymentForm )
				TSqlDbFactory.write( aDbSource,  insertWithExtIdQuery(),  lInsertParamList,  "", false );
			else
				TSqlDbFactory.write( aDbSource,  updateExtIdQuery(),  lInsertParamList,  "", false );
			locCommitTransaction(aDbSource);
		}catch(SqlDbNoneTransactionException eTransaction){
			locRollbackTransaction(aDbSource);
			throw new ESqlDbException( "Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite ", eTransaction );
		}catch(Exception e){
			locRollbackTransaction(aDbSource);
			throw new ESqlDbException( "Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite ", e );
		}finally{
			if( aRelease ) aDbSource.release();
		}	
	
	}
	
	
	/**
	 * Removes the pos links of the form found by external id, then marks every PaymentForm row
	 * with that external id inactive. A failure in the link step, including no form found, does
	 * not stop the deactivation.
	 */
	public static void  dataExchangePaymentFormDelete( 
			String aPaymentFormExt,
			ISqlDbResource aDbSource,
			boolean aComit
			)throws ESqlDbException{

			ArrayList<ISqlDbStatementParam> lParam = new ArrayList<ISqlDbStatementParam>();
		
			// Parameter 1 is the external id matched by the deactivating update.
			lParam.add( TSqlDbFactory.createParam(1, aPaymentFormExt ) );
			try {
				try {
					//przeczytaj id na podstawie extid 
					Pos72PaymentForm tmp = Pos72PaymentForm.wczytajWgExternalId(aDbSource, aPaymentFormExt,false);
					//tutaj delete powiazan
					Pos72PosPaymentForm.deleteRecordsByPaymentFormId(aDbSource, false, String.valueOf(tmp.getPaymentFormId()));
				} catch (Exception e) {
					// brak powiazan do usuniecia nie przerywa kasowania
				}
			TSqlDbFactory.write( aDbSource,  deleteExtQuery(),  lParam, "", aComit );
		}catch(ESqlDbException eDTB){
			throw new ESqlDbException( "DataExchange - Błąd przy kasowaniu formy płatnosci o extid =  " + aPaymentFormExt+"  "+eDTB.getMessage(), eDTB );
		}catch(Exception e){
				throw new ESqlDbException( "DataExchange - Błąd przy kasowaniu formy płatnosci [PosPaymentForm] o extid =  " + aPaymentFormExt+"  "+e.getMessage(), e );
		}
	}
	
	/**
	 * Deactivates all forms in one statement, committing when aComit is set.
	 */
	public static void  dataExchangePaymentFormDeleteAll( 
			ISqlDbResource aDbSource,
			boolean aComit
			) throws ESqlDbException{
		try{
			ArrayList<ISqlDbStatementParam> lParam = TSqlDbFactory.createEmptyParamList();
			TSqlDbFactory.write( aDbSource,  deleteAllWithExtIdQuery(),  lParam, "", aComit );
		}catch(ESqlDbException eDTB){
			throw new ESqlDbException( "DataExchange - Błąd przy kasowaniu wszystkich form płatności "+eDTB.getMessage(), eDTB );
		}
	}
	//tabela
	public static UdrIdentifier readPaymentFormByType(
			int aType,
			ISqlDbResource aDbSource,
			boolean aRelease
			) throws ESqlDbException ,UdrException{
		// Returns the PaymentFormId of the row with the given type through the id-only converter,
		// which depends on the static factory; any Throwable is wrapped in ESqlDbException with
		// the type in the message.
		try{
			String lQuery = "SELECT PaymentFormId FROM " +
							" PaymentForm WHERE Type = ?" ;
			ArrayList<ISqlDbStatementParam> lParamList = new ArrayList<ISqlDbStatementParam>();
			lParamList.add( TSqlDbFactory.createParam( 1, aType ) );
	      return TSqlDbFactory.readStructWithRowConv(
	    		  aDbSource, 
	    		  lQuery,  
	    		  lParamList, 
	    		  new TPaymentIdRovConverter(), 
	    		  "", aRelease 
	    		  ).getFieldIdentifierValue("PaymentFormId");
		}catch(Throwable t){
			
			throw new ESqlDbException("Blad odczytu formy platnosci o typie="+aType, t);
		}
	}
	
	
	/**
	 * Linear scan of every form through the full converter, so IsDeleted is the derived flag;
	 * returns the id of the first row with an equal type, a name equal ignoring case and IsDeleted
	 * false, or null if none matches.
	 */
	public static UdrIdentifier dataExchangePaymentFormExist(
			int type,
			String name,
			ISqlDbResource aDbSource  ,
			IUdrIdFactory aIdFactory,
			boolean aRelease
		)
	throws ESqlDbException
	{
			
			try{
				
				UdrIdentifier lBooleanA =null;
				// Passing false keeps the resource open for the scan; releasing is left to this
				// method's finally block.
				UdrClosableIterator iter = paymentFormReadListForBuffer( aIdFactory, aDbSource, false);
				while( iter.next() ){
					UdrStruct lPaymentForm = iter.getCurrentValue(); 
					if( ( name.compareToIgnoreCase( lPaymentForm.getFieldStringValue("name") ) == 0 ) &&
						( type == lPaymentForm.getFieldIntegerValue("type")) &&
						( false ==lPaymentForm.getFieldBooleanValue("IsDeleted")))	
					{
						lBooleanA= lPaymentForm.getFieldIdentifierValue("PaymentFormId");
						break;
					}
				}
				iter.close();
				return lBooleanA; 
			}catch(UdrException eBD){
				throw new ESqlDbException("DataExchange odczyt wszystkich form płatności", eBD );
			}catch(ESqlDbException eBD){
			throw new ESqlDbException("DataExchange odczyt wszystkich form płatności", eBD );
			
			}finally{
				if(aRelease)aDbSource.release();
			}
	}
	
	
	
	/*Metody wspomagajace transakcje*/
	private static void locStartTransaction(ISqlDbResource aDbSource)
			throws SqlDbNoneTransactionException {
		// Turns an out-of-resources failure into SqlDbNoneTransactionException, which
		// dataExchangePaymentFormWrite catches to roll back.
		try {
			aDbSource.startTransaction();
		} catch (SqlDbOutOfResourcesException e1) {
			throw new SqlDbNoneTransactionException(e1.getMessage(), e1);
		}
	}
	/**
	 * Commit failures are rethrown unchecked, so the caller rolls back and reports the error.
	 */
	private static void locCommitTransaction(ISqlDbResource aDbSource) {
		try {
			aDbSource.commitTransaction();
		} catch (SQLException e2) {
			throw new RuntimeException(e2.getMessage(), e2);
		} catch (SqlDbOutOfResourcesException e2) {
			throw new RuntimeException(e2.getMessage(), e2);
		}
	}
	/**
	 * Rollback errors are printed and swallowed, so the caller's own exception is the one that
	 * propagates.
	 */
	private static void locRollbackTransaction(ISqlDbResource aDbSource) {
		try {
			aDbSource.rollbackTransaction();
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (SqlDbOutOfResourcesException e1) {
			e1.printStackTrace();
		}
	}
	
	
	//---------------CONVERTERS----------------------------------------------  
	private static class TPaymentIdRovConverter implements UdrRowConverter{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aSqlDbColumnMap) {
			UdrColumnMap columnMap = UdrFactory.createColumnMap();
			columnMap.put("PaymentFormId",	
					TSqlDbFactory.createColumnMapItem( 0, UdrStruct.FieldType.IDENTIFIER ) 
					);
			return columnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aSqlDbColumnMap,
				Object[] aSqlDbRecord) throws UdrException {
			Object[] convertedRecord = new Object[1];
			convertedRecord[0] = TDbLibPaymentForm.getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt( aSqlDbRecord[ aSqlDbColumnMap.get("PaymentFormId").getColumnNumber()]));
			return convertedRecord;
		}}
	
	/**
	 * Turns a PaymentForm row into the twelve-field layout declared in convertColumnMap;
	 * convertRow fills its array slot for slot at those positions, so both must change together.
	 */
	private static class TPaymentFormUdrRowConverter implements UdrRowConverter {
		/**
		 * Factory given by the caller for this converter, separate from the static field of the
		 * same name in the outer class.
		 */
		private IUdrIdFactory locIdFactory = null; 
		
		TPaymentFormUdrRowConverter(IUdrIdFactory aUdrIdFactory ){
			locIdFactory = aUdrIdFactory; 
		}
		// **********************************************************************
		public UdrColumnMap convertColumnMap(UdrColumnMap aSqlDbColumnMap ) {
			UdrColumnMap columnMap = UdrFactory.createColumnMap();
			columnMap.put( "PaymentFormId", TSqlDbFactory.createColumnMapItem( 0, UdrStruct.FieldType.IDENTIFIER ));
			columnMap.put( "IsDeleted", TSqlDbFactory.createColumnMapItem( 1, UdrStruct.FieldType.BOOLEAN ));
			columnMap.put( "IsReadOnly", TSqlDbFactory.createColumnMapItem( 2, UdrStruct.FieldType.BOOLEAN ) );
			columnMap.put( "Name", TSqlDbFactory.createColumnMapItem( 3, UdrStruct.FieldType.STRING ) );
			columnMap.put( "IsChangeAllowed", TSqlDbFactory.createColumnMapItem( 4, UdrStruct.FieldType.BOOLEAN ) );
			columnMap.put( "Type", TSqlDbFactory.createColumnMapItem( 5, UdrStruct.FieldType.INTEGER ) );
			columnMap.put( "Creation", TSqlDbFactory.createColumnMapItem( 6, UdrStruct.FieldType.DATE ) );
			columnMap.put( "LastUpdate", TSqlDbFactory.createColumnMapItem( 7, UdrStruct.FieldType.DATE ) );
			columnMap.put( "ExternalId", TSqlDbFactory.createColumnMapItem( 8, UdrStruct.FieldType.STRING ) );
			columnMap.put( "PaymentServiceName", TSqlDbFactory.createColumnMapItem( 9, UdrStruct.FieldType.STRING ) );
			columnMap.put( "IsAuthorization", TSqlDbFactory.createColumnMapItem( 10, UdrStruct.FieldType.BOOLEAN ) );
			columnMap.put( "Ordinal", TSqlDbFactory.createColumnMapItem( 11, UdrStruct.FieldType.INTEGER ) );
			return columnMap;
		}

		// **********************************************************************
		public Object[] convertRow(UdrColumnMap aSqlDbColumnMap, Object[] aSqlDbRecord) throws UdrException {
			Object[] lConvertedRecord = new Object[12];
				// Slot 0 is the identifier built from the key column through this converter's
				// factory.
				lConvertedRecord[0] = locIdFactory.createFromInt(
						UdrFactory.getKeyIdAsInt( aSqlDbRecord[ aSqlDbColumnMap.get("PaymentFormId").getColumnNumber()]));
				
                //jesli jest powiazanie z posem, uwzglednij jego aktywnosc
			
				try{if (  (((Integer)aSqlDbRecord[ aSqlDbColumnMap.get("IsActive").getColumnNumber()]).intValue() == 1)&& aSqlDbRecord[ aSqlDbColumnMap.get("ppfIsActive").getColumnNumber()]  == null ){
		        	// IsDeleted is the inverse of an effective active flag: an active form with no
		        	// link row for the pos counts as active, and a link with IsActive 1 makes it
		        	// active even if the form is not. Example: IsActive 1 with ppfIsActive 0 gives
		        	// IsDeleted true. If the ppfIsActive lookup throws, the catch decides from
		        	// IsActive alone.
		        	lConvertedRecord[1] = false; 
		        }else if ( (aSqlDbRecord[ aSqlDbColumnMap.get("ppfIsActive").getColumnNumber()]  != null )&&(((Integer)aSqlDbRecord[ aSqlDbColumnMap.get("ppfIsActive").getColumnNumber()]).intValue() == 1))
		        	lConvertedRecord[1] = false;
		        else{
		        	// Reached when the form is inactive without a link row, or the link value is
		        	// anything other than 1.
		        	lConvertedRecord[1] = true;
		        } }
				catch(Exception e){
					//Jesli bedzie blad lub cos
					lConvertedRecord[1] =  (( (Integer)aSqlDbRecord[ aSqlDbColumnMap.get("IsActive").getColumnNumber()]).intValue() == 1) ? new Boolean(false) : new Boolean(true);
				}
				// IsReadOnly has no column behind it and is always false.
				lConvertedRecord[2] = new Boolean(false);
				
				String lDefaultString = "";
				// A null Name becomes an empty string.
				lConvertedRecord[3] = aSqlDbRecord[ aSqlDbColumnMap.get("Name").getColumnNumber()] != null ? aSqlDbRecord[ aSqlDbColumnMap.get("Name").getColumnNumber()].toString(): lDefaultString;
				// IsChangeAllowed 0 gives false and any other value true.
				lConvertedRecord[4] = ((Integer)aSqlDbRecord[ aSqlDbColumnMap.get("IsChangeAllowed").getColumnNumber()]).intValue() == 0 ? new Boolean(false) : new Boolean(true);
					
				// A null Type becomes -1.
				int lIntValue = -1; 
				if ( aSqlDbRecord[ aSqlDbColumnMap.get("Type").getColumnNumber()] != null )
					lIntValue = ((Integer)aSqlDbRecord[ aSqlDbColumnMap.get("Type").getColumnNumber()]).intValue(); 
				
				lConvertedRecord[5] = lIntValue; 
				// Creation and LastUpdate are cast to java.sql.Date and stored as they are, null
				// included.
				lConvertedRecord[6] = (Date)aSqlDbRecord[ aSqlDbColumnMap.get("CREATION").getColumnNumber()];
			
				lConvertedRecord[7] =(Date)aSqlDbRecord[ aSqlDbColumnMap.get("LASTUPDATE").getColumnNumber()];
		
				// A null ExternalId becomes an empty string.
				lConvertedRecord[8] =(aSqlDbRecord[ aSqlDbColumnMap.get("ExternalId").getColumnNumber()]  == null)? "" : (String)aSqlDbRecord[ aSqlDbColumnMap.get("ExternalId").getColumnNumber()];
				
				// The CardPaymentService column fills the PaymentServiceName slot, with an empty
				// string when the column is missing or null; since that is non-null, a struct read
				// here and written back through paymentFormWrite always takes the card-service SQL
				// shape.
				if ( aSqlDbColumnMap.containsKey("CardPaymentService") && aSqlDbRecord[ aSqlDbColumnMap.get("CardPaymentService").getColumnNumber()] != null )
					lConvertedRecord[9] =(String)aSqlDbRecord[ aSqlDbColumnMap.get("CardPaymentService").getColumnNumber()];
				else
					lConvertedRecord[9] = new String("");
				// Only a non-null value equal to 1 gives true; null and other values give false.
				if(aSqlDbRecord[ aSqlDbColumnMap.get("IsAuthorization").getColumnNumber()] != null  &&
						((Integer)aSqlDbRecord[ aSqlDbColumnMap.get("IsAuthorization").getColumnNumber()]).intValue() == 1    ) 
							lConvertedRecord[10] =new Boolean(true);
				else
					lConvertedRecord[10] =new Boolean(false);
											
				// A null Ordinal gives -1; if the lookup or cast throws, the slot is null instead.
				try{//porzadek
					lIntValue = -1;
				  if ( aSqlDbRecord[ aSqlDbColumnMap.get("Ordinal").getColumnNumber()] != null )
				    lIntValue = ((Integer)aSqlDbRecord[ aSqlDbColumnMap.get("Ordinal").getColumnNumber()]).intValue(); 
					  lConvertedRecord[11] =lIntValue;
				  }catch( Exception e){
				    lConvertedRecord[11] =null;
				  }
		
			return lConvertedRecord;
		}
	}
	/**
	 * Reads only LastUpdate, for the existence check and date comparison in paymentFormWrite.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter{

			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap aSqlDbColumnMap ) {
				UdrColumnMap lCM = UdrFactory.createColumnMap();
				lCM.put("LastUpdate", TSqlDbFactory.createColumnMapItem( 0, UdrStruct.FieldType.DATE ));
				return lCM;
			}

			@Override
			public Object[] convertRow(UdrColumnMap aSqlDbColumnMap, Object[] aSqlDbRecord) throws UdrException {
				Object[] lConvertedRecord = new Object[1];
					lConvertedRecord[0] =(Date)aSqlDbRecord[ aSqlDbColumnMap.get("LastUpdate").getColumnNumber()];
				return lConvertedRecord;
			}
		}

}
