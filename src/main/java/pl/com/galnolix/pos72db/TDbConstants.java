package pl.com.galnolix.pos72db;

/**
 * Holds the integer and string codes shared by the document tables. Each nested group has its own
 * numbering, so the same number means different things in different groups: 1 is Receipt here,
 * description in ReceiptItemIndexType and pos in DocumentSourceType. Compare a code only with
 * constants from its own group.
 */
public class TDbConstants {
	// wartosci ujemne zarezerwowane dla typow dokumentow
	public final static int FiscalReport = -5; //raport fiskalny
	/**
	 * Negative values are kept for document-type variants. The ordinary receipt and document codes
	 * run from 1 upward, so a new variant of this kind takes the next free negative number, and 0
	 * stays Reserved.
	 */
	public final static int ReceiptWithCustomerCard = -4; //paragon od klienta bez NIP'u ale z numerem kartoteki
	public final static int ReceiptRefundInvoiceWithNip = -3; //paragon z NIPem zwrotny do faktury (tworzony na MP)
	public final static int FakturaVatSplitPayment = -2;
	public final static int InvoiceForReceiptWithNip = -1;

	public final static int Reserved = 0; // zarezerwowane
	public final static int Receipt = 1;// paragon
	public final static int Canceled_receipt = 2; // anulowany paragon
	public final static int Pay_in = 3; //Wplata do kasy
	public final static int Pay_out = 4; // Wyplata z kasy
	public final static int Document_on_open = 5; // Dokument na utarg
	public final static int Document_on_close = 6; // Dokument na straty
	public final static int Bills = 7; // Faktura
	public final static int RECEIPTREFUND = 8;//Zwrot do paragonu
	public final static int InvoiceForReceipt = 9; // faktura do paragonu - (tworzona celem wydrukowania)
	public final static int Formula = 10; // Formula (wydanie wewnetrzne)
	public final static int Formula_Correction = 11; // Korekta formuly
	public final static int ReceiptRefundInvoice = 12;// - paragon zawierajacy zwrot do Faktury - generowanej w celu umozliwienia zwrotow pierwotnych
	public final static int ReceiptExternalRelease = 13;// Paragon zawierajacy rozchod zewnetrzny
	public final static int ExternalRelease = 14;// Wydanie zewnetrzne (stary typ dokumentu)
	public final static int Domestic_Release = 15;// Wydanie na rynek krajowy
	public final static int NOTAOBCIAZENIOWA = 16; //notaobciazeniowa
	public final static int WYDANIE_PREZENTU = 17;
	public final static int PRZYJECIE_ZUZYTYCH_OPAKOWAN = 18;
	public final static int DOKUMENT_FIFO = 19;
	public final static int FrozenReceipt = 20;
	public final static int SafeOpen = 21; // otwarcie sejfu (dzien)
	public final static int SafeClose = 22; // zamkniecie sejfu (dzien)
	public final static int SafePayIn = 23; // wplata do sejfu
	public final static int SafePayOut = 24; // wyplata z sejfu
	public final static int SafeAcceptation = 25; // zatwierdzenie roznicy z informacji dziennych (tworzony po zatwierdzeniu podsumowania)
	public final static int SafeRelease = 26; // rozchod dnia do kasy sklepu
	public final static int SafeInventory = 27; // remanent gotowkowy
	public final static int ZamowienieKuchenne = 28;
	public final static int FakturaFiskalna = 29;
	public final static int FakturaFiskalnaKorekta = 30;
	public final static int FakturaVat = 31;
	public final static int Document_on_close_group = 32; // Dokument na straty powstaly ze zgrupowania dokumentow
	public final static int OrderFromCustomer = 33; // zamowienie od klienta ER
	public final static int ReceiptCopyForInvoice = 34;
	public final static int OrderFromCustomerCopy = 35; // kopia zamowienia fiskalnego
	public final static int ZamrozenieRemanentu = 36; //Wystawianie dokumentu powoduje jednoczesne utworzenie mrozonego dokumentu zerowego i pierwszego towaru
	public final static int WebOrderFromCustomer = 37; // zamowienie od klienta ER z MP
	public final static int tmp_RECEIPTREFUND_450zl = 38;


	/**
	 * The codes from 1001 upward form a second block after the 1–38 block.
	 * TDbSelectDateDocumentList repeats these numbers as literals, so changing one here without
	 * changing it there makes the list keys point to another type.
	 */
	public final static int ExternalDelivery = 1001; //Przyjecie z zewnatrz
	public final static int InternalDelivery = 1002; //Przyjecie wewnetrzne
	public final static int InternalOrder = 1003; //Zamówienie wewnętrzne
	public final static int InternalDeliveryCorrection = 1004; //Skorygowane przyjecie wewnetrzne
	public final static int Inventory = 1005; //Inventory
	public final static int Reclamation = 1006; //Reklamacja
	public final static int Waste = 1007; //Rozchód wewnętrzny (do zniszczenia)
	public final static int ExternalDeliveryCorrection = 1008; //Skorygowane przyjecie zewnetrzne
	public final static int InternalIssue = 1009; //Wydanie Wewnętrzne
	public final static int ZwrotDoDostawcy = 1010; //Zwrot do Dostawcy
	public final static int Kontrakt = 1011; // UWAGA kontrakty nie sa zapisywane jako TDocuments
	public final static int ZamowienieZewnetrzne = 1012;
	public final static int PrzesuniecieTowarowPrzecenionych = 1013;
	public final static int ZmianaStawekVat = 1014;
	public final static int WydanieZewnetrzne = 1015; //Wydanie Zewnetrzne - zwrot do dostawcy wiele dokumentów dostawy
	public final static int ObrotOpakowaniami = 1016; //Obrót opakowaniami akcyzowymi
	public final static int Tymczasowy = 1017; //Tymczasowy
	public final static int PoprzedniaWersja = 1018; //Poprzednia Wersja danych
	public final static int Stan_Stacji = 1019; //Stan stacji
	public final static int PW = 1020; //PW - przychód wewnętrzny
	public final static int RW = 1021; //RW - rozchód wewnętrzny
	public final static int BO = 1022; //BO
	public final static int PrzerzutMW = 1023; // przyjecie miedzy magazynowe
	public final static int WZOczekujacy = 1024; //dokument oczekujący jeszcze na zaksięgowanie WZ
	public final static int ReceiptAdvance = 1025; //paragon za PLU z wagi przez internet - nie sprzedana ilość towaru jest zwracana na stan;



	///////////////////
	// transient
	public final static int FiscalReportList = 1998; //Transient - ukrywa sie na gui
	public final static int Lot = 1999;
	public final static int HotelExternalRelease = 2013;
	/**
	 * This value is a count, not a document type. Its number 50 lies in the unused gap between 38
	 * and 1001, so it does not match any type code defined here.
	 */
	public final static int ExportDocumentPartSize = 50;


	/**
	 * Holds a string key, not a number. It is visible only inside this package.
	 */
	static class ConfigGroup {
		static String DocDescription = "_docDescription";
	}



	/**
	 * Codes for the kind of link from one receipt or document to another. These form a separate
	 * numbering from the document types above.
	 */
	public static class ReceiptToReceiptType {

		public final static int Default = 0;
		public final static int InvoiceToReceipt = 1; //Faktura na utarg (faktura zawiera wszystkie skorygowane paragony)
		public final static int RefundToReciept = 2; //Zwrot na utarg (zwrot zawiera skorygowane paragony)
		public final static int CashTransferToRefund = 3; //Przekazanie gotowki do formuly zwrotu
		public final static int FormulaToReceipt = 4;
		public final static int FormulaCorrectiveToRefund = 5;
		public final static int ReclamationForReceipt = 6; //Reklamacja korygujaca paragon - nie uzywane - korekty tworzone sa od strony reklamacji
		public final static int ReturnForDocument = 7; //Zwrot na utarg (zwrot zawiera skorygowane dokumenty wewnetrzne) reklamacji
		public final static int PackagesRotationToReceipt = 8; //Wystawienie paragonu z opakowaniami kaucjowanymi
		public final static int TemporaryDocumentToReceipt = 9; //Powiazany z paragonem dokument tymczasowy - mozna z niego paragon utworzyc
		public final static int PreviousVersionToReceipt = 10; //Utworzenie poprzedniej wersji Paragonu
		public final static int SafeCloseToOpen = 11;
		public final static int SafeInventoryPayIn = 12;
		public final static int SafeInventoryPayOut = 13;
		public final static int FrozenToFrozen = 14;
		public final static int RefundToReclamation = 15; // reclamationAttributeId
		public final static int ReceiptToFrozen = 16;
		public final static int InvoiceVatToWZ = 17;
		public final static int PayInToInvoiceVat = 18;
		public final static int CashierShiftCloseGroup = 19;
		public final static int FormulaToDocument = 20;
		public final static int InvoiceCorrectionToInvoice = 21;
		public final static int CreatedByOrderFromCustomer = 22;
		public final static int FormulaToFormula = 23;
		public final static int CreatedByExternalReceiptIssue = 24; // tworzone w procedurze completeReceiptStart
	}

	public interface ReceiptDescriptionType {
		public final static int Default = 0;
		public final static int DocumentTextComment = 1; //Tekst dokumentu
		public final static int ReceipRefundCashOutDescription = 2; //Opis wyplaty do dokumentu zwrotu
		public final static int InvoiceAddtionalInfoRegistrationNumber = 3;
		public final static int InvoiceAddtionalInfoName = 4;
		public final static int InvoiceAddtionalInfoMeterInfo = 5;
		public final static int InvoiceAddtionalInfoComment = 6;
		public final static int InvoiceAddtionalInfoCarType = 7;
		/**
		 * The value stored under this description type is one of the DocumentSourceType codes, 0
		 * to 4.
		 */
		public final static int DocumentSource = 8; //Niejawne zrodlo dokumentu (patrz: DocumentSourceType)
		public final static int ZmianaTime = 9;
		public final static int TextInfo = 10;
		public final static int KitchenInfo = 11;
		public final static int ExportedReceipt = 12; //Paragon wyeksportowany
		public final static int SendedPart = 13; //Czesc paragonu jako czesc

		public final static int PcmCustomerId = 14;
		public final static int NotChangeStockOnPcmSynchronization = 15;
		public final static int AirlineTicket = 16;
		public final static int ReceiptQuestion = 17;
		public final static int KitchenComment = 18;
		public final static int GastroTableNumber = 19;
		public final static int RecEditorInfo = 20; //inf o RecEditor'ze
		public final static int Tandems = 21; //tandemy / w innym dokumencie wplacono za jeden towar, z czego wynika ze jakis inny powinien byc rozchodowany
		public final static int ExtRecInfo = 22; //mem z externalRelease
		public final static int ExtRecItemsInfo = 23; //mem z externalReleaseItems
		public final static int ChangedByFifo = 24; //dokument zmodyfikowany na poczet strategii fifo
		public final static int UpdatetByPcm = 25; //czy dokument zostal zaktualizowany przez pcm update
		public final static int GastroComments = 26; //Opis zamowien dla gastro
		public final static int ReceiptPaymentHistory = 27; //dodatkowe informacje o platnosciach
		public final static int ReclamationReason = 28; //Reklamacja - Opis przyczyny reklamacji
		public final static int ReclamationRealisation = 29; //Reklamacja - Opis realizacji reklamacji
		public final static int ReclamationDecision = 30; //Reklamacja - Decyzja
		public final static int OperationDateAfterAccept = 31; //Data operacji zapisana z daty o ktorej byla mowa podczas akceptacji
		public final static int FrozenKitchenOrderStatus = 32; //oczekuje/zrealizowane/odrzucone
		public final static int InventoryLotCleared = 33;
		public final static int CustomerNip = 34;
		public final static int ApplicationType = 35; //Podtyp Zamowienia zewnetrznego
		/**
		 * This is a description-type code (36) and is different from the ReturnType interface
		 * below. The interface's 0 and 1 are the values stored under it.
		 */
		public final static int ReturnType = 36; //Typ dokumentu zwrotu
		public final static int ItemTandemGroup = 37; //Informacja o przynaleznosci dokumentu wewnetrznego do jakiejs grupy
		public final static int ItemTandemParent = 38; //Informacja czy dokument jest czescia grupy a jak to to (1) czy nadlezny czy (2) podlegly
		public final static int KitchenInfoPosNo = 39; //numer stanowiska (kuchnia)
		public final static int KitchenInfoOrderNo = 40; //numer zamowienia (kuchnia)
		public final static int KitchenInfoOrderTime = 41; //czas zamówienia
		public final static int FrozenKOSOrderStatus = 42; //Status zamowienia internetowego W_REALIZACJI, ZREALIZOWANE, ODRZUCONE
		public final static int FrozenKOSOperatorLogin = 43; //Login operatora ktory realizowal zamowienie internetowe
		public final static int FrozenKOSDoneMessage = 44; //Wiadomosc komunikatu z realizacji
		public final static int ReceiptRefundComment2 = 45;
		public final static int TransactionUUID = 46; //UUID transakcji
		public final static int InvoiceDateOfSale = 47;
		public final static int OriginalReceiptExtId = 48;
		public final static int ServiceRequestId = 49; //request id tworzenie docelowych dokumentow przez tasks
		public final static int ServiceOfflineResponse = 50; //czy był to skutek komendy z taska
		public final static int SmsSentDateTime = 51; //data i czas wyslania sms'a

		public final static int DeliveryInTransit = 52; //blokada zmiany rodzaju dokumentu (bo przynajmniej jeden dokument utworzony w oparciu o wz nie jest wysłany)

		public final static int FrozenReceiptLastEditedPosId = 53; //ostatnie posID zmodyfikowane w oparciu o ta rezerwacje
		public final static int InvoicePaidIn = 54;

		public final static int InvoicePaymentFormType = 55;
		public final static int LockedForEdition = 56;
		public final static int LockedForEditionGastro = 57;

		public final static int PcmDokZmiana = 58; //uzywany w celu odróżnienia zamowienia odbiorcy od updatu
		public final static int zntxDrukNazwa = 59;
		public final static int zntxDrukNIP = 60;
		public final static int zntxDrukUlica = 61;
		public final static int zntxDrukKod = 62;
		public final static int zntxDrukMiasto = 63;
		public final static int zntxDrukAdres = 64;
		public final static int zntxDrukBank = 65;
		public final static int zntxDrukKonto = 66;
		public final static int zntxDrukNrDomu = 67;
		public final static int zntxDrukNrLokalu = 68;
		public final static int zntxDrukWojewodztwo = 69;
		public final static int zntxDrukPowiat = 70;
		public final static int zntxDrukGmina = 71;
		public final static int zntxDrukPoczta = 72;
		public final static int zntxDrukKrajNazwa = 73;
		public final static int zntxDrukKrajKod = 74;
		public final static int zntxPlatnikDrukNazwa = 75;
		public final static int zntxPlatnikDrukNIP = 76;
		public final static int zntxPlatnikDrukUlica = 77;
		public final static int zntxPlatnikDrukKod = 78;
		public final static int zntxPlatnikDrukMiasto = 79;
		public final static int zntxPlatnikDrukAdres = 80;
		public final static int zntxPlatnikDrukBank = 81;
		public final static int zntxPlatnikDrukKonto = 82;
		public final static int zntxPlatnikDrukNrDomu = 83;
		public final static int zntxPlatnikDrukNrLokalu = 84;
		public final static int zntxPlatnikDrukWojewodztwo = 85;
		public final static int zntxPlatnikDrukPowiat = 86;
		public final static int zntxPlatnikDrukGmina = 87;
		public final static int zntxPlatnikDrukPoczta = 88;
		public final static int zntxPlatnikDrukKrajNazwa = 89;
		public final static int zntxPlatnikDrukKrajKod = 90;
		public final static int CashierShiftType = 91;
		public final static int OrderFromCustomerPayment = 92; //informacja czy zamowienie ma zostac oplacone na zapleczu (czyli czy ma byc zaznaczone naleznosc)
		public final static int OrderFromCustomerCreateDocument = 93; //informacja jaki dokument ma zostac utworzony
		public final static int AndroBillerFlag = 94;
		public final static int zntxDrukPrzelew1 = 95;
		public final static int zntxDrukPrzelew2 = 96;
		public final static int zntxPlatnikDrukPrzelew1 = 97;
		public final static int zntxPlatnikDrukPrzelew2 = 98;
		public final static int zntxFiscalPrinterUniqueNumber = 99;
		public final static int zntxReceiptWeight = 100; //suma wag paragonu

		public final static int zntxTekst1 = 101;
		public final static int zntxTekst2 = 102;
		public final static int zntxTekst3 = 103;
		public final static int zntxTekst4 = 104;
		public final static int zntxTekst5 = 105;
		public final static int zntxTekst6 = 106;
		public final static int zntxTekst7 = 107;
		public final static int zntxTekst8 = 108;
		public final static int zntxTekst9 = 109;
		public final static int zntxTekst10 = 110;

		public final static int zntxCustomerCannotBeChanged = 111;
		public final static int LoyaltyTransactionId = 112;
		public final static int roomReservationId = 113;
		public final static int DeliveryDriverId = 114;

		public final static int OrgPosNumber = 115;
		public final static int OrgSystemNumber = 116;
		public final static int FakturaDoParInfo = 117;
		public final static int DocumentNotSentCorrectly = 118;
		public final static int rdtSklepBankNazwa = 119;
		public final static int rdtSklepKontoBankowe = 120;
		public final static int rdtFakturaInna = 121;
		public final static int roomReservationName = 122;
		public final static int roomReservationSymbol = 123;
		public final static int roomReservationDate = 124;
		public final static int rdtGrupyGTU = 125; //grupa GTU
		public final static int DateRealizationShoper = 126; //Data Realizacji (Shoper)
		public final static int IsReceiptSendedCorrectToPCParagonService = 127; //czy paragon zostal poprawnie wysłany do PCParagon
		public final static int couponToEmission = 128; //mem z kuponami do emisji
		public final static int EksportMPlatformRAD3 = 129; //czy eksportowany na MPlatforme jako RAD3
		public final static int OnlineRequestIdRAD3 = 130; //numer zamowienia z koszyka RAD3
		public final static int ZawszePelnyKodKartyJakoKodKlienta = 131; //Zawsze pełny kod (karty) jako kod klienta, niezależnie od programu grupującego
		public final static int ReceiptAdvanceID = 132; //id dokumentu advance
		public final static int PhraseId = 133; //id dokumentu Phrase
		public final static int PhraseText = 134; //txt dokumentu Phrase
		public final static int KontrahentPodmiotPowiazany = 135; //dane kontrahenta - podmiot powiazany
		public final static int PlatnikPodmiotPowiazany = 136; //dane platnika - podmiot powiazany
		public final static int StockReservation = 137; //rezerwacje na stan: 1 - utworzenie rezerwacji, 2 - realizacja, 3 - anulowanie; podczas obslugi 2 i 3 kasowany jest ItemIndex ReceiptReservedStock
		public final static int ZwrotDoParagonu450zl = 138;

		/**
		 * The range from 1000 to 1100 is kept apart from the ordinary codes, which stop at 138.
		 * Further codes added above 138 must stay below 1000 so they do not land inside this
		 * range.
		 */
		public final static int fiskaltrustSignatures_MIN = 1000; //zakres parametrow fiskaltrustu
		public final static int fiskaltrustSignatures_MAX = 1100;
	}

	public static class ReceiptCouponType {
		public static final int Default = 0;
	}

	public static class CashierClearingDescriptionType {

		/**
		 * The default-emission pair uses 1 and 2. The PCL pair below uses 0x3E9 = 1001 and 0x3EA =
		 * 1002, so each pair keeps its own numeric block.
		 */
		public static final int CouponDefaultUsed = 0x1; //Ilosc wydanych kuponów (EMISJA:0),
		public static final int CouponDefaultValue = 0x2; //Wartosc wydanych kuponów (EMISJA:0)

		public static final int CouponPCLUsed = 0x3E9; //Ilosc kuponów wydanych przez program PCL (EMISJA:4) (Liczba wydanych)
		public static final int CouponPCLValue = 0x3EA; //Wartosc kuponów wydanych przez program PCL (EMISJA:4) (KWOTA ZWROTU)

	}

	public static class CashierClearingType {
		public static final int CashierClearing = 0;
		public static final int CashierPartClearing = 1;
	}


	public static class IngredientType {

		public static final int Reserved = 0;
		public static final int ImportDataExchange = 1;
		public static final int ProductShift = 2; //przesuniecia towarów 1013

	}

	public static class PosType {

		public static final int Printer = 0; // drukarka
		public static final int SupervisorBackOffice = 1; // ZA
		public static final int MinimarketBackOffice = 2; // MP
		public final static int LabelScale = 3;
		public final static int PriceChecker = 4;
		public static final int AndroBiller = 5;

	}



	public static class OperatorShiftStatus {
		public final static int Open = 0;
		public final static int Close = 1;
		public final static int Lock = 2;
		public final static int CloseAndCleared = 3;
		public final static int CloseAndClearedAndDayClosed = 4;
		public final static int ServiceOpen = 5;

	}




	//status promocji
	public static class PricePlanType {

		public final static int Default = 0;
		public final static int ProgrammedPriceChange = 1;
		public final static int Promotion = 2;

		/**
		 * 1001 lies outside the 0–2 plan types above, so a range or "<= 2" check on plan types
		 * never treats it as one of them.
		 */
		public static final int InActivePromotion = 1001;	//Promocja nieaktywna

	}




	//typ paragonu
	public static class ReceiptIsPendingType {

		public static final int Default = 0; // domyslnie (rozpoczety rozliczony)

		public static final int IsPending = 1; // oczekujacy uzywany do edi oraz importu w paragonach

		public static final int IsWaitingForSendingViaEDI = 2; // paragon oczekujacy do wysyłania VIA EDI
		public static final int UnfinishedDoc = 3;
		public static final int SendToBlockEdit = 4;

	}

	public interface PendingOwner {
		String EdiImport = "EdiImport";
		String MarketImp = "MarketImp";
		String Unfinished = "Unfinished";
	}

	public interface EdiFormat {
		String pcm = "PCM";
		String pcm5 = "PCM5";
	}



	//taski
	public static class TaskType {
		public static final int Reserved = 0;
		public static final int FiscalReportDaily = 1;
		public static final int PeriodReportShort = 2;
		public static final int PeriodReportFull = 3;
		/**
		 * The codes 1001–1003 are kept apart from the report tasks 1–3. Each one records a problem
		 * found in the sequence of daily reports, not a report to produce.
		 */
		public static final int BrakRaportuDobowego = 1001;		//Brak Raportow Dobowych
		public static final int LukaWRaportachDobowych = 1002; 	//Luka w Raportach Dobowych
		public static final int NadmiarowyRaportDobowy = 1003; 	//Numer Raportu fiskalnego nadmiarowego
	}



	public static class TaskStatus {
		public static final int Reserved = 0;
		public static final int Acknolege = 1;	//Potwierdzenie
		public static final int OK = 2;

		public static final int Error = 3;		//Komenda eksportu nie dziala, komenda eksportu przestala byc poprawna
		public static final int Request = 4;	//Zadanie wyslania komendy typu x do sklepu
	}




	/**
	 * Only Petrol and the codes from 15 upward are final. The fields from 1 to 14 are not
	 * compile-time constants, so they cannot be used as switch case labels, and any code may
	 * assign them a new value.
	 */
	public static class ReceiptItemIndexType {

		public static final int Petrol = 0;			//Pozycja oznaczona jako PETROL

		public static int description = 1;
		public static int serialNumber = 2;
		public static int PowiazaniePoz = 3;
		public static int ParentUUID = 4;		//gastro
		public static int ExtRecItemInfo = 5;

		public static int GastroComments = 6;	//gastro
		public static int ModifiedForKitchen = 7;//gastro
		public static int StornoTypeForKitchen  = 8;//gastro

		public static int UUID = 9;
		public static int SentToKitchen = 10;
		public static int ParentReceiptItemId = 11;

		public static int Lot = 12;
		public static int Comment1 = 13;
		public static int Comment2 = 14;

		public static final int BaseItemExtId = 15;
		public static final int ItemRelatedInfo = 16;
		public static final int ItemOrderForKitchen = 17;
		public static final int CommentsToItem = 18;
		public static final int ItemRelatedInfoExt = 19;
		public static final int ItemChangedPriceRetail = 20;
		public static final int SkladnikZestawuProduktUUID = 21;
		public static final int LinkItemToOrderFromCustomerItem = 22;
		public static final int StockQuantity = 23; //rezerwacja na stan bez rozchodowania
		public static final int DiscountName = 24; //nazwa progu rabatowego
		public static final int SplitPayment = 25;
		public static final int QuantityOfBulkPack = 26;
		public static final int GroupGTU = 27; ///grupa GTU
	}


	public static class PointsRulePrefixExternalId {
		public static final String PrefixPCL = "P";
		public static final String PrefixLP = "L";
	}

	/**
	 * Each short prefix is paired with a long one. The pair keeps the same last two digits, and
	 * the first digit is 9 for short and 8 for long, for example 990 and 890.
	 */
	public static class PCLoyaltyPrefixCouponCode {
																	//RRM    MPPKM SH ZA
		public static final String Offline = "990";					//tak    tak   nie nie
		public static final String OfflineLong = "890";				//nie    nie   nie nie
		
		public static final String Points = "991";					//tak    nie   tak tak
		public static final String PointsLong = "891";				//nie    nie   nie nie

		public static final String Voucher = "992";					//tak    nie   tak tak
		public static final String VoucherLong = "892";				//nie    nie   nie nie
		
		public static final String Online = "993";					//tak*   tak   tak tak
		public static final String OnlineLong = "893";				//tak    nie   nie nie
	}


	public static class PointsRuleParamType {

		//warunki wyzwalajace
		public static final int Excluded = 0;
		public static final int ZNACZENIE_ASORTYMENTY_WYZWALAJACE = 1;
		public static final int ZNACZENIE_PREFIXKODU_LUB_PROG_Z_WYKL_ASORT_DLA_REG_PUNKT_PROP = 5;

		//warunki promocji/rabatu
		public static final int ZNACZENIE_OGR_LICZBY_TOW_RAB = 9;
		public static final int ZNACZENIE_OGRPODSTAWYRABATU = 10;
		public static final int ZNACZENIE_TOWARY = 11;
		public static final int ZNACZENIE_ASORTYMENTY = 12;
		public static final int ZNACZENIE_WYZWALACZ_TOWAR = 15;
		public static final int ZNACZENIE_WYZWALACZ_ASORTYMENTY = 16;

		public static final int ZNACZENIE_KODPROMOEMISJA = 20;
		public static final int ZNACZENIE_KODPROMO = 21;

		//czas obowiazywania
		public static final int ZNACZENIE_GODZ_OD = 30;
		public static final int ZNACZENIE_GODZ_DO = 31;
		public static final int ZNACZENIE_GODZ_DNI_TYGODNIA = 32;

		//zaokraglenie rabatu
		public static final int ZNACZENIE_ZAOKRRABATU = 40;

		//wydruk
		public static final int ZNACZENIE_INFO_NA_WYDRUK = 50;
		public static final int ZNACZENIE_INFO_NA_WYDRUK_X = 51;
		public static final int ZNACZENIE_TEKST_POD_RABATOWANA_POZYCJA = 52;

		//komunikat - PopUp
		public static final int ZNACZENIE_TRYB_KOMUNIKATU = 55;

		//inne
		public static final int ZNACZENIE_TRYB_WYLICZANIA_PROGU = 60;
		
		//grafiki
		public static final int ZNACZENIE_GRAFIKA_0 = 70;
		public static final int ZNACZENIE_GRAFIKA_1 = 71;

		//zasieg reguly
		public static final int ZNACZENIE_ZASIEG_REGULY = 85;

		//mplatforma
		public static final int ZNACZENIE_TRYB_REGULASKLEP = 90;
		public static final int ZNACZENIE_ID_PCM_119 = 119;

		//promomixy mplatformy 1000-2000
		public static final int ZN_MPLATFORM_PROMOMIX_NRSETU_MIN = 1000;
		public static final int ZN_MPLATFORM_PROMOMIX_NRSETU_MAX = 2000;

	}


	public static class Pos72ImageGroupType {
		public static final int PointsRule = 1;   //Grafiki przypiete na regulach rabatowych
	}
	
	public static class Pos72ImageRelationType {
		public static final int PCLRule = 1;      //Reguly rabatowe
	}
	
	public static class PointsRuleProductType {
		/**
		 * Only 0 and 2 are defined for this group. The value 1 has no name here.
		 */
		public static final int DISCOUNT = 0;      //towar rabatowany
		public static final int TRIGGER = 2;   //wyzwalanie - mpimport i rrm
	}



	public static class DiscountRuleLoyaltySystem {
		public static final int Reserved = 0;
		public static final int DiscountForReceipt = 1; //dla Mplatformy
		public static final int NewCustomerCard = 2; //dla Mplatformy
	}


	public interface PointsRuleLoyaltySystem {
		int Reserved = 0;
		int ProportionalValue = 1; 		//Proporcjonalnie
		int ProductMix = 2; 			//Konkretne produkty
		int ProductAny = 3; 			//Dowolny produkt
		int FiscalPresent = 10; 		// Na utarg
		int PresentIssue = 14; 			// Na prezent
		int NoPoints = 15; 				// Nie daja punktow
		int Package = 17; 				// Opakowania zwrotne
		int RabatProc_ZRekiNaParagon = 100; 			//Rabat procentowy z reki na paragon
		int RabatProc_ZRekiNaPozycje = 101; 			//Rabat procentowy z reki na pozycje
		int RabatProc_WidelkiRabatowe = 102; 			//Rabat procentowy przez widelki rabatowe
		int RabatProc_KartotekaKlienta = 103; 			//Rabat ze stalego dla kartoteki klienta
		int RabatProc_KartotekaTowaru = 104; 			//Rabat procentowy liczony z kartoteki towaru
		int RabatProc_PoziomyRabatowe = 105; 			//Rabat procentowy liczony z poziomu rabatowego
		int RabatProc_RegulRabatowych = 106; 			//Rabat procentowy liczony z reguly rabatowej
		int ZmianaCenyZReki = 107; 						//Recznej Zmiany Ceny
		int RabatKwotowy_NaParagon = 108; 		//Rabat kwotowy na paragon
		int RabatKwotowy_Kuponowy = 109; 		//Rabat kwotowy kuponowy
		int NarzutProcentowy_NaParagon = 110; 			//Narzut Procentowy paragon
		int NarzutProcentowy_NaPozycje = 111; 			//Narzut Procentowy pozycja
		int NarzutKwotowy_NaParagon = 112; 				//Narzut Kwotowy

		int AllNotKnownRulesFromPcm = 9999;             //nie rozpoznane reguly z PCM

	}


	/**
	 * The enum values carry no explicit number. Their ordinal is their position in the list, from
	 * 0 to 2.
	 */
	public enum InternalReturnDocumentPriceLevel {
		PurchaseStandardPrice,
		PurchaseWarehousePrice,
		RetailPrice
	}

	/**
	 * These values are the ones stored under ReceiptDescriptionType.DocumentSource.
	 */
	public interface DocumentSourceType{
		int unknown = 0;
		int pos = 1;
		int minimatket = 2;
		int exchange = 3;
		int edi = 4;
	}

	/**
	 * Rodzaj Lota
	 */
	public interface LotType {
		/**
		 * Numbering starts at 1. The value 0 has no lot-type meaning in this group.
		 */
		int defaultValue = 1; //Domyślny, normalne powiązanie lota
		int storno = 2; // Lot jest juz zwolniony
		int notRelatedToLot = 3; //Bez powiązania z lotem
		int fifoLot = 4; //Lot typu fifo
	}

	public interface LotStoreParam {
		int Description1 = 101; //Wartość wpisana na poziomie kartoteki towaru
		int Description2 = 102; //Wartość przekazana przez kontrahenta
		int Description3 = 103; //Opis dokumentu (nr dokumentu przyjecia / korekty)
		int Description4 = 104; //Wartość wpisana podczas sprzedaży po cenie innej niż magazynowa
	}


	public interface ProductDescriptionType{
		int DescType_Description_1 = 0;
		int FleetCode = 1; //U kontrahenta powiązanego będzie CustomerDescriptionType.FleetCentralId - fleet_id
		int DescType_Description_2 = 2;
		int DescType_Description_3 = 3;
		int DescType_Description_4 = 4;
		int DescType_Description_5 = 5;
		int DescType_DiscountLimits = 6;
		int DescType_GastroComments = 7;
		int SaleDestination = 8;
		int DiscountedProductCode = 9;
		int StanCentralnegoMagazynu = 10; //fleet
		int GastroSerwisProc = 11; //Procent za usluge serwisu gastronomicznego
		int KitchenPrinterNumberTab = 12; //numery drukarek kuchennych
		int DanieNaWage = 13;
		int ZestawJakoReceptura = 14;
		int UslugaGastronomiczna = 15;
		int UslugaCateringowa = 16;
		int PrintNotLabelOnReceipt = 17;
		int SplitPayment = 18;
		int PytacOWyslanieNaDrukarki = 19; //pytac o wysłanie na drukarki
	}

	public interface DocumentSSDescriptionType {
		int DocumentSS_Hose_Description = 0;
		int DocumentSS_Tank_Description = 1;
	}



	public interface CustomerDescriptionType{
		int Default = 0;
		int LicensePlates = 1;
		int CarDriverNames = 2;
		int Imie = 3;
		int Nazwisko = 4;
		int Haslo = 5;
		int OdbPlatnik = 6; //id odbiorcy z mplatformy
		int DostPlatnik = 7; //odszukuje odbiorce po EdiId
		int PlatnikKontrahenta = 8; //platnik kontrahenta
		int ZgodaNaPrzetwarzanieDanychOsobowych = 9; //GDPR
		int FleetCentralId = 10;
		int CzynnyPodatnikUE = 11; //dla pcm'a
		int CzynnyPodatnikNonUE = 12; //dla pcm'a
		int CzynnyPodatnikVat = 13; //dla pcm'a
		int BlokadaSprzedazy = 14;
		int CzynnyPodatnikVatDataSprawdzenia = 15;
		int OkresRozliczeniowy = 16;
		int NumerSklepuMPlatform = 17;
		int DomyslnyNrKasyMPlatform = 18;
		int PodmiotPowiazany = 19; //1 - podmiot powiązany	0 -Podmiot niepowiązany
	}

	/**
	 * Typ dokumentu fiskalnego
	 */
	public interface FiscalDocType {
		int Reserved = 0; //Rezerwacja
		int DailyReport = 1; //Raport dzienny
	}

	/**
	 * Typ cen dla pozycji dokumentu
	 */
	public interface PriceLevel {
		int RetailPrice = 1;
		int WholesalePrice = 2;
		int NightPrice = 3; //ceny nocne
		int AdditionalPrice = 4;
		int PurchasePrice = 5;
		int WarehousePrice = 6;
	}

	/**
	 * Typ dokumentu zwrotu
	 */
	public interface ReturnType {
		int InternalDeliveryReturn = 0; //Zwrot do wewnetrznego dokumentu
		int ExternalDeliveryReturn = 1; //Zwrot do zewnetrznego dokumentu
	}


	/**
	 * Builds string keys that choose which document list to show. A plain key is the type number,
	 * for example "1001". Adding ":A" selects acceptation and ":U" selects update. A second number
	 * after ":" selects a status or variant, for example "1006:2". "WITH" joins two type numbers
	 * with no separator, for example "1001WITH1008". The numbers are repeated as literals, so they
	 * must be kept equal to the type codes in the outer class by hand.
	 */
	public static class TDbSelectDateDocumentList {
		private static final String separator = ":";
		private static final String postfixAcceptation = "A";
		private static final String postfixUpdate = "U";
		private static final String postfixWith = "WITH";

		public static final String Receipt = String.valueOf(1);
		public static final String ReceiptExternalRelease = String.valueOf(13);
		public static final String ExternalRelease = String.valueOf(14);
		public static final String InvoiceForReceipt = String.valueOf(9);
		public static final String ReceiptRefundInvoice = String.valueOf(12);
		public static final String Domestic_Release = String.valueOf(15);
		public static final String ReceiptRefund = String.valueOf(8);

		public static final String ExternalDelivery = String.valueOf(1001);
		/**
		 * Gives "1001:A". The A and U postfixes never clash with numeric suffixes such as
		 * "1005:1", because their text differs.
		 */
		public static final String ExternalDeliveryAccceptation = String.valueOf(1001) + separator + postfixAcceptation;
		public static final String ExternalDeliveryUpdate = String.valueOf(1001) + separator + postfixUpdate;
		public static final String ExternalDeliveryCorrection = String.valueOf(1008);
		/**
		 * Gives "1001WITH1008". Java forbids a forward reference by simple name in a static
		 * initializer, so this line must stay below both ExternalDelivery and
		 * ExternalDeliveryCorrection.
		 */
		public static final String ExternalDeliveryWithCorrection = ExternalDelivery + postfixWith + ExternalDeliveryCorrection;

		public static final String Reclamation = String.valueOf(1006);
		public static final String ReclamationUpdate = String.valueOf(1006) + separator + postfixUpdate;
		public static final String ReclamationAccceptation = String.valueOf(1006) + separator + postfixAcceptation;
		/**
		 * Built from ReclamationStatus, so this key is "1006:2". The keys below are "1006:6" and
		 * "1006:5". Renumbering ReclamationStatus changes these keys.
		 */
		public static final String ReclamationActive = String.valueOf(1006) + separator + String.valueOf(ReclamationStatus.uRzeczoznawcy);
		public static final String ReclamationRejected = String.valueOf(1006) + separator + String.valueOf(ReclamationStatus.odrzucona);
		public static final String ReclamationPositive = String.valueOf(1006) + separator + String.valueOf(ReclamationStatus.wymiana);
		/**
		 * Has two suffixes: "1006:4:1", made of the przyjecieZwrotu status and then 1.
		 */
		public static final String ReclamationToRefund = String.valueOf(1006) + separator + String.valueOf(ReclamationStatus.przyjecieZwrotu) + separator + 1;

		/**
		 * Gives "1010:1". ReturnInternal gives "1010:0".
		 */
		public static final String ReturnExternal = String.valueOf(1010) + separator + ReturnType.ExternalDeliveryReturn;
		public static final String ReturnInternal = String.valueOf(1010) + separator + ReturnType.InternalDeliveryReturn;

		public static final String InternalOrder = String.valueOf(1003);
		public static final String InternalOrderAcceptation = String.valueOf(1003) + separator + postfixAcceptation;
		public static final String InternalOrderUpdate = String.valueOf(1003) + separator + postfixUpdate;

		public static final String OrderFromCustomer = String.valueOf(33);
		public static final String WebOrderFromCustomer = String.valueOf(37);
		public static final String OrderFromCustomerAcceptation = String.valueOf(33) + separator + postfixAcceptation;
		public static final String OrderFromCustomerUpdate = String.valueOf(33) + separator + postfixUpdate;

		public static final String ExternalOrder = String.valueOf(1012);
		/**
		 * Written as a literal, but equal to ExternalOrder + separator + postfixAcceptation
		 * ("1012:A"). It must be changed together with them if either one changes.
		 */
		public static final String ExternalOrderAcceptation = String.valueOf("1012:A");

		public static final String InternalDelivery = String.valueOf(1002);
		public static final String InternalDeliveryAccceptation = String.valueOf(1002) + separator + postfixAcceptation;
		public static final String InternalDeliveryUpdate = String.valueOf(1002) + separator + postfixUpdate;
		public static final String InternalDeliveryCorrection = String.valueOf(1004);
		/**
		 * Gives "1002WITH1004". It must stay below InternalDelivery and InternalDeliveryCorrection
		 * for the same forward-reference reason as ExternalDeliveryWithCorrection.
		 */
		public static final String InternalDeliveryWithCorrection = InternalDelivery + postfixWith + InternalDeliveryCorrection;

		public static final String InternalIssue = String.valueOf(1009);
		public static final String ExternalIssue = String.valueOf(1015);
		public static final String Waste = String.valueOf(1007);
		public static final String WasteAccceptation = String.valueOf(1007) + separator + postfixAcceptation;
		public static final String WasteUpdate = String.valueOf(1007) + separator + postfixUpdate;
		public static final String Formula = String.valueOf(10);
		public static final String ProductShift = String.valueOf(1013) ;

		public static final String Inventory = String.valueOf(1005);
		public static final String InventoryAccceptation = String.valueOf(1005) + separator + postfixAcceptation;
		public static final String InventoryUpdate = String.valueOf(1005) + separator + postfixUpdate;
		/**
		 * Gives "1005:1", a numeric variant that is separate from "1005:A" and "1005:U".
		 */
		public static final String InventoryAnalyse = String.valueOf(1005) + separator + 1;

		public static final String PackageRotation = String.valueOf(1016);
		public static final String PackageRotationAccceptation = String.valueOf(1016) + separator + postfixAcceptation;
		public static final String PackageRotationUpdate = String.valueOf(1016) + separator + postfixUpdate;

		public static final String PW = String.valueOf(1020);
		public static final String RW = String.valueOf(1021);

		public static final String Pay_in = String.valueOf(3);
		public static final String FakturaVat = String.valueOf(31);

		/**
		 * These keys are names, not type numbers, so they can never equal a numeric key built
		 * above.
		 */
		public static final String AggregatedList = String.valueOf("AggregatedList");
		public static final String TransactionHistory = String.valueOf("TransactionHistory");
		public static final String ReportProductDiscountedByRule = String.valueOf("ReportProductDiscountedByRule");
		public static final String ServiceExportDocumentList = String.valueOf("ServiceExportDocumentList");
	}

	/**
	 * The values 2, 4, 5 and 6 are part of the reclamation list keys in TDbSelectDateDocumentList.
	 * A new status must take a new number instead of reusing one of these.
	 */
	public interface ReclamationStatus{
		int przyjeta = 0;
		int wRozpatrzeniu = 1;
		int uRzeczoznawcy = 2;
		int naprawa = 3;
		int przyjecieZwrotu = 4;
		int wymiana = 5;
		int odrzucona = 6;
	}

	public interface CorrectedReceiptType {
		int NotCorrected = 0;
		int CorrectedNotReaded = 1;
		int CorrectedReaded = 2;
	}

	public interface OrderStatus {
		int Oczekujace = 0;
		int Odrzucone = 1;
		int Potwierdzone = 2;
		int Wrealizacji = 3;
		int CzesciowoZrealizowane = 4;
		int Zrealizowane = 5;
		int Przygotowane = 6;
		int ZrealizowanePDFEmail = 7;
	}

	public static class LicensePlateType{
		public static final int LicensePlateForCustomer = 0;
		public static final int LicensePlateForCustomerCard = 1;
	}



	public static class DocExtStatus {
		public final static int DEFAULT= 0; //wartosc domyslna
		public final static int INVOICE_VAT_CREATED_FROM_RECEIPT = 1; //Faktura VAT stworzona na podstawie dokumentu
	}

	/**
	 * Metoda wystawiania paragonu
	 **/
	public static class InputMethodType {
		public final static int PRICE_QUANTITY = 0; //Standardowa sprzedaz CENA ilosc
		/**
		 * Example: price 4.00 and entered value 10.00 give quantity 2.5, while the price stays the
		 * same.
		 */
		public final static int VALUE_QUANTITY = 1; //Wartosc ilosc - wychodze z wartosci i licze to na ilosc przy nie zmienionej cenie
		/**
		 * The price and value stay fixed and only the quantity is worked out. Example: price 5.00
		 * and value 12.50 give quantity 2.5.
		 */
		public final static int PRICE_VALUE = 2; //Cena wartosc - wychodze z ceny aby uzyskac wartosc, ilosc licze na podstawie wartosci, cene + wartosc jest stala

		public final static int BULLPACK = 3; //sprzedaz w opakowaniach zbiorczych

	}

	public static class ProductStatusOrd {
		public final static int NieUstawiono = 0;
		public final static int Rekomendowany = 1;
		public final static int Obowiazkowy = 2;
		public final static int Wyprzedaz = 3;
	}

	/**
	 * The numbering here is the reverse of ZamowienieOdOdbiorcyPodTypPCM: internet-shop order is 0
	 * here and 1 there, plain order is 1 here and 0 there. Converting between the two means
	 * swapping 0 and 1, not copying the value.
	 */
	public static class ZamowienieOdOdbiorcyPodTyp{
		public final static int ZamowienieOdObiorcyZeSklepuInternetowego = 0;
		public final static int ZamowienieOdObiorcyZwykle = 1;
	}

	/**
	 * PCM numbering. See ZamowienieOdOdbiorcyPodTyp for the swapped mapping.
	 */
	public static class ZamowienieOdOdbiorcyPodTypPCM{
		public final static int ZamowienieOdObiorcyZwykle = 0;
		public final static int ZamowienieOdObiorcyZeSklepuInternetowego = 1;
	}

	public static class StanDokumentuWPCMarket{
		public final static int NieSprawdzono = 0;
		public final static int Istnieje = 1;
		public final static int NieIstnieje = 2;
	}

	public static class TPCMTypWZkiParagonowej{
		public final static int wzparWarsZwykla = 0;
		public final static int wzparWarsSprzedaz = 1;
		public final static int wzparWarsRozchod = 2;
	}

	/**
	 * The enum values carry no explicit number, so reordering them changes their ordinals.
	 */
	public enum OrderItemsRealizationStrategy{ //strategia dodawania pozycji do faktury na podstawie pozycji dokumentu zamówienia od klienta
		onlyAvailableItems, //Tylko dostępne
		decreaseQuantityItem, //Zmniejszam ilość pozycji
		fullQuantityItem //Ilość zamówiona
	}


}
