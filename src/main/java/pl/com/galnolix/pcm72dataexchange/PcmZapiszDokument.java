/*
 * Turns a document described by UDR structures (a header identity, header data and an item table)
 * into a TPcmDokumentDaneDoZapisu ready to be stored, and finds out whether that document was
 * saved before. szukajDokumentu builds a link prefix from NrKasy, NrSystemowy, the document time
 * and the optional NrSklepu. It then returns the DokId of the matching TekstDok row with the
 * highest DokId, along with that document's Aktywny flag and the OstKolejnosc and OstItemId
 * numbers parsed from the link text. przygotujDane picks the stored type and option values from
 * TypDokumentu and delegates to przygotujDaneZamr. That method starts from the existing Dok row
 * when the search found one, copies the header fields, builds one position per item and sums
 * retail and warehouse values per VAT rate. Warehouse prices come from one batched lookup over all
 * items, made before the item loop.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72Kasa;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.TPcmDokumentDaneDoZapisu;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class PcmZapiszDokument {

	/**
	 * Identity of a document as carried in UDR, with the required fields NrKasy, NrSystemowy,
	 * TypDokumentu, CzasDokumentu and NrDok and the optional NrSklepu, DokId and NazwaDokumentu;
	 * its values feed both the search prefix in szukajDokumentu and the link text written by
	 * przygotujDaneZamr.
	 */
	static public class TPcmZapiszDokumentHeaderId {

		private Integer locNrKasy = null;
		private Integer locNrSystemowyDok = null;
		private Integer locTypDokumentu = null;
		private IDateTime locCzasDokumentu = null;
		private Integer locNrSklepu = null;
		private Integer locDokId = null;
		private String locNrDok = "";
		private String locNazwaDokumentu = "";

		public TPcmZapiszDokumentHeaderId() {
		}

		/**
		 * Optional fields are read only when hasField reports them, so when they are absent the
		 * defaults survive: null for NrSklepu and DokId, and an empty string for NazwaDokumentu.
		 */
		public TPcmZapiszDokumentHeaderId(UdrStruct dokumentHeaderId) throws Exception {
			locNrKasy = dokumentHeaderId.getFieldIntegerValue("NrKasy");
			locNrSystemowyDok = dokumentHeaderId.getFieldIntegerValue("NrSystemowy");
			locTypDokumentu = dokumentHeaderId.getFieldIntegerValue("TypDokumentu");
			locCzasDokumentu = TDateTimeFactory.createDateTime(dokumentHeaderId.getFieldDateValue("CzasDokumentu"));
			locNrDok = dokumentHeaderId.getFieldStringValue("NrDok");

			if (dokumentHeaderId.hasField("NrSklepu"))
				locNrSklepu = dokumentHeaderId.getFieldIntegerValue("NrSklepu");
			if (dokumentHeaderId.hasField("DokId"))
				locDokId = dokumentHeaderId.getFieldIntegerValue("DokId");
			if (dokumentHeaderId.hasField("NazwaDokumentu"))
				locNazwaDokumentu = dokumentHeaderId.getFieldStringValue("NazwaDokumentu");
		}

		/**
		 * Mirror of the UDR constructor: NrSklepu and DokId are written only when non-null, while
		 * NazwaDokumentu is always written, as an empty string by default. CzasDokumentu must have
		 * been set, since its getTime() is called without a null check.
		 */
		public UdrStruct toUdr() {
			TBasicUdrStruct dokumentHeaderId = new TBasicUdrStruct();

			dokumentHeaderId.addIntegerValue("NrKasy", locNrKasy);
			dokumentHeaderId.addIntegerValue("NrSystemowy", locNrSystemowyDok);
			dokumentHeaderId.addIntegerValue("TypDokumentu", locTypDokumentu);
			dokumentHeaderId.addDateValue("CzasDokumentu", locCzasDokumentu.getTime());
			dokumentHeaderId.addStringValue("NrDok", locNrDok);

			if (locNrSklepu != null)
				dokumentHeaderId.addIntegerValue("NrSklepu", locNrSklepu);
			if (locDokId != null)
				dokumentHeaderId.addIntegerValue("DokId", locDokId);

			dokumentHeaderId.addStringValue("NazwaDokumentu", locNazwaDokumentu);

			return dokumentHeaderId;
		}

		public Integer getNrKasy() {
			return locNrKasy;
		}

		public void setNrKasy(Integer aNrKasy) {
			locNrKasy = aNrKasy;
		}

		public Integer getNrSystemowyDok() {
			return locNrSystemowyDok;
		}

		public void setNrSystemowyDok(Integer aNrSystemowyDok) {
			locNrSystemowyDok = aNrSystemowyDok;
		}

		public Integer getTypDokumentu() {
			return locTypDokumentu;
		}

		public void setTypDokumentu(Integer aTypDokumentu) {
			locTypDokumentu = aTypDokumentu;
		}

		public IDateTime getCzasDokumentu() {
			return locCzasDokumentu;
		}

		public void setCzasDokumentu(IDateTime aCzasDokumentu) {
			// Keeps the result of duplicate() rather than the argument itself; a null argument
			// throws NullPointerException here.
			locCzasDokumentu = aCzasDokumentu.duplicate();
		}

		public Integer getNrSklepu() {
			return locNrSklepu;
		}

		public void setNrSklepu(Integer aNrSklepu) {
			locNrSklepu = aNrSklepu;
		}

		public Integer getDokId() {
			return locDokId;
		}

		public void setDokId(Integer aDokId) {
			locDokId = aDokId;
		}
		
		public String getNrDok() {
			return locNrDok;
		}

		public void setNrDok(String aNrDok) {
			locNrDok = aNrDok;
		}

		public String getNazwaDokumentu() {
			return locNazwaDokumentu;
		}

		public void setNazwaDokumentu(String aNazwaDokumentu) {
			locNazwaDokumentu = aNazwaDokumentu;
		}

	}

	/**
	 * Result of szukajDokumentu. DokId stays null when no matching document exists, and
	 * przygotujDaneZamr checks exactly that to decide whether to start from the stored Dok row;
	 * the int fields then keep 0.
	 */
	static public class TPcmZapiszDokumentSzukajInfo {
		private Integer locDokId = null;
		private int locAktywny = 0;
		private int locOstKolejnosc = 0;
		private int locOstItemId = 0;

		public Integer getDokId() {
			return locDokId;
		}

		public void setDokId(int aDokId) {
			locDokId = aDokId;
		}

		public int getAktywny() {
			return locAktywny;
		}

		public void setAktywny(int aAktywny) {
			locAktywny = aAktywny;
		}

		public int getOstKolejnosc() {
			return locOstKolejnosc;
		}

		public void setOstKolejnosc(int aOstKolejnosc) {
			locOstKolejnosc = aOstKolejnosc;
		}

		public int getOstItemId() {
			return locOstItemId;
		}

		public void setOstItemId(int aOstItemId) {
			locOstItemId = aOstItemId;
		}

	}

	/**
	 * Position of a packet in a transfer, kept as the integers NrPakietu and CzyOstatniPakiet and
	 * converted to and from UDR under those same field names.
	 */
	static public class TPcmZapiszDokumentPacketInfo {

		private int locNrPakietu = 0;
		private int locCzyOstatniPakiet = 0;

		public TPcmZapiszDokumentPacketInfo() {
		}

		public TPcmZapiszDokumentPacketInfo(UdrStruct packetInfo) throws Exception {
			locNrPakietu = packetInfo.getFieldIntegerValue("NrPakietu");
			locCzyOstatniPakiet = packetInfo.getFieldIntegerValue("CzyOstatniPakiet");
		}

		public UdrStruct toUdr() {
			TBasicUdrStruct out = new TBasicUdrStruct();

			out.addIntegerValue("NrPakietu", locNrPakietu);
			out.addIntegerValue("CzyOstatniPakiet", locCzyOstatniPakiet);

			return out;
		}

		public int getNrPakietu() {
			return locNrPakietu;
		}

		public void setNrPakietu(int aNrPakietu) {
			locNrPakietu = aNrPakietu;
		}

		public int getCzyOstatniPakiet() {
			return locCzyOstatniPakiet;
		}

		public void setCzyOstatniPakiet(int aCzyOstatniPakiet) {
			locCzyOstatniPakiet = aCzyOstatniPakiet;
		}
	}

	/**
	 * Builds the prefix marker;NrKasy;NrSystemowy;time[;NrSklepu], where time is the numeric value
	 * of getCzasDokumentu().getTime().getTime(). For NrKasy 3, NrSystemowy 120 and no NrSklepu it
	 * is marker;3;120;time. The LIKE pattern appends %, so stored texts that carry extra tags
	 * after the prefix still match.
	 */
	static TPcmZapiszDokumentSzukajInfo szukajDokumentu(ISqlDbResource dbRes, IEventJournal aEvJ, TPcmZapiszDokumentHeaderId aDokumentHeaderId) throws Exception {
		TPcmZapiszDokumentSzukajInfo dokumentInfo = new TPcmZapiszDokumentSzukajInfo();

		String szukajLink = TPcmWymianaPomocnicze.toMarker(TPcmWymianaPomocnicze.LinkTypeDbToDb.Receipt) + ";" + aDokumentHeaderId.getNrKasy() + ";" + aDokumentHeaderId.getNrSystemowyDok() + ";"
				+ aDokumentHeaderId.getCzasDokumentu().getTime().getTime();
		if (aDokumentHeaderId.getNrSklepu() != null)
			szukajLink += ";" + aDokumentHeaderId.getNrSklepu();

		// When several rows match the prefix, descending DokId order puts the highest DokId first.
		// The Znaczenie filter restricts the search to texts stored under marker 16, the same
		// value przygotujDaneZamr gives to idLink.
		String sql = "select DokId from TekstDok where Tekst like :dTekst and znaczenie=:dZnaczenie order by DokId desc";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dTekst", szukajLink + "%"));
		params.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));

		UdrStruct znalezionyDok = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, params, null, false);

		if (znalezionyDok != null) {
			dokumentInfo.setDokId(znalezionyDok.getFieldIntegerValue("DokId"));

			// wczyta aktywnosc
			Pcm72Dok znalezionyAktywnyDok = Pcm72Dok.read(dokumentInfo.getDokId(), dbRes, false);
			dokumentInfo.setAktywny(znalezionyAktywnyDok.getAktywny());

			// wczyta OstKolejnosc
			Pcm72TekstDok znalezionyTekstDok = Pcm72TekstDok.wczytaj(dbRes, dokumentInfo.getDokId(), 16, false);
			// Tags are parsed as <OstKolejnosc=N>, taking the text between the = and the next >.
			// For example, ...<OstKolejnosc=12>... gives 12. A missing tag or a missing > leaves
			// 0, and non-numeric text makes parseInt throw NumberFormatException out of this
			// method.
			int locPozKolStart = znalezionyTekstDok.getTekst().indexOf("<OstKolejnosc=");
			if (locPozKolStart > -1) {
				int locPozKolEnd = znalezionyTekstDok.getTekst().indexOf(">", locPozKolStart + 1);
				if (locPozKolEnd > -1) {
					String znalezionaKol = znalezionyTekstDok.getTekst().substring(locPozKolStart + "<OstKolejnosc=".length(), locPozKolEnd);
					dokumentInfo.setOstKolejnosc(Integer.parseInt(znalezionaKol));
				}
			}

			// wczyta OstItemId
			int locPozItemIdStart = znalezionyTekstDok.getTekst().indexOf("<OstItemId=");
			// Same parsing for <OstItemId=N>, searched from the start of the text regardless of
			// where the previous tag was.
			if (locPozItemIdStart > -1) {
				int locPozItemIdEnd = znalezionyTekstDok.getTekst().indexOf(">", locPozItemIdStart + 1);
				if (locPozItemIdEnd > -1) {
					String znalezionaItemId = znalezionyTekstDok.getTekst().substring(locPozItemIdStart + "<OstItemId=".length(), locPozItemIdEnd);
					dokumentInfo.setOstItemId(Integer.parseInt(znalezionaItemId));
				}
			}
		}

		return dokumentInfo;
	}

	/**
	 * Maps TypDokumentu 33 to type 49 with Opcja2 0 and Opcja1 0, 36 to 981 with Opcja2 16 and
	 * Opcja1 1, and 1001 to 982 with Opcja2 2 and Opcja1 1. Any other value throws, and a null
	 * TypDokumentu fails on unboxing. The callee takes its arguments in the order type, Opcja2,
	 * Opcja1.
	 */
	static public TPcmDokumentDaneDoZapisu przygotujDane(ISqlDbResource dbRes, TPcmZapiszDokumentSzukajInfo aSzukajDokInfo, TPcmZapiszDokumentHeaderId aDokumentHeaderId, UdrStruct aDokumentHeaderData, UdrTable aDokumentItemData)
			throws Exception {
		TPcmDokumentDaneDoZapisu danePcm = null;

		switch (aDokumentHeaderId.getTypDokumentu()) {
		case 33:
			danePcm = przygotujDaneZamr(dbRes, aSzukajDokInfo, aDokumentHeaderId, aDokumentHeaderData, aDokumentItemData, 49, 0, 0);
			break;

		case 36:
			danePcm = przygotujDaneZamr(dbRes, aSzukajDokInfo, aDokumentHeaderId, aDokumentHeaderData, aDokumentItemData, 981, 16, 1);
			break;

		case 1001:
			danePcm = przygotujDaneZamr(dbRes, aSzukajDokInfo, aDokumentHeaderId, aDokumentHeaderData, aDokumentItemData, 982, 2, 1);
			break;

		default:
			throw new Exception("[PcmZapiszDokument.przygotujDane] Nieobslugiwany typ dokumentu: " + aDokumentHeaderId.getTypDokumentu());
		}
		return danePcm;
	}

	/**
	 * Fills the Dok header, the link text, an optional name text, the warehouse and Kasa ids and
	 * one Pcm72PozDok per item row. Only for type 49 does it also store retail and warehouse net
	 * and VAT totals from the per-rate sums. Header Netto, Podatek and Razem are copied as given
	 * and are not recomputed from the items.
	 */
	private static TPcmDokumentDaneDoZapisu przygotujDaneZamr(ISqlDbResource dbRes, TPcmZapiszDokumentSzukajInfo aSzukajDokInfo, TPcmZapiszDokumentHeaderId aDokumentHeaderId, UdrStruct aDokumentHeaderData,
			UdrTable aDokumentItemData, int aTypDok, int aOpcja2, int aOpcja1) throws Exception {
		TPcmDokumentDaneDoZapisu dokumentDane = new TPcmDokumentDaneDoZapisu();

		// jesli dokument juz istnieje to najpierw pobiera jego dane z bazy
		if (aSzukajDokInfo.getDokId() != null) {
			dokumentDane.dok = Pcm72Dok.read(aSzukajDokInfo.getDokId(), dbRes, false);
		}

		dokumentDane.dok.setTypDok(aTypDok);

		dokumentDane.dok.setOpcja1(aOpcja1);
		dokumentDane.dok.setOpcja2(aOpcja2);

		dokumentDane.dok.setNetto(aDokumentHeaderData.getFieldBigDecimalValue("Netto"));
		dokumentDane.dok.setPodatek(aDokumentHeaderData.getFieldBigDecimalValue("Podatek"));
		dokumentDane.dok.setRazem(aDokumentHeaderData.getFieldBigDecimalValue("Razem"));
		dokumentDane.dok.setUzid(aDokumentHeaderData.getFieldIntegerValue("UzId"));

		// KontrId is set only when the field is present and non-null, so a null value in the
		// struct leaves dokumentDane.KontrId unchanged.
		if (aDokumentHeaderData.hasField("KontrId") && aDokumentHeaderData.getFieldObjectValue("KontrId") != null)
			dokumentDane.KontrId = aDokumentHeaderData.getFieldIntegerValue("KontrId");

		dokumentDane.dok.setNrDok(aDokumentHeaderId.getNrDok());
		dokumentDane.nrDok = aDokumentHeaderId.getNrDok();

		// This text, stored under marker 16, is what szukajDokumentu later matches by prefix; a
		// missing NrSklepu is passed as 0 here.
		dokumentDane.idLink = new Pcm72TekstDok();
		dokumentDane.idLink.setTekst(TPcm72DbxDataSource.generateRemoteKeyInfo(TPcmWymianaPomocnicze.LinkTypeDbToDb.Receipt, aDokumentHeaderId.getNrKasy(), aDokumentHeaderId.getNrSystemowyDok(),
				aDokumentHeaderId.getNrSklepu() != null ? aDokumentHeaderId.getNrSklepu() : 0, aDokumentHeaderId.getCzasDokumentu()));
		dokumentDane.idLink.setZnaczenie(16);

		// The name text is added only when non-empty, so with the default empty NazwaDokumentu no
		// text with marker 177 is created.
		if (aDokumentHeaderId.getNazwaDokumentu().length() > 0) {
			Pcm72TekstDok tekstDok = new Pcm72TekstDok();
			tekstDok.setZnaczenie(177);
			tekstDok.setTekst(aDokumentHeaderId.getNazwaDokumentu());
			dokumentDane.tekstyDok.add(tekstDok);
		}

		if (aDokumentHeaderData.hasField("MagId")) {
			dokumentDane.magId = aDokumentHeaderData.getFieldIntegerValue("MagId");
			dokumentDane.dok.setMagid(dokumentDane.magId);
		}

		// When KasaId is given, the Kasa row's MagId replaces any MagId set just above on the Dok.
		// dokumentDane.magId still keeps the header value, and that is the value the warehouse
		// price lookup below receives.
		if (aDokumentHeaderData.hasField("KasaId")) {
			dokumentDane.kasaId = aDokumentHeaderData.getFieldIntegerValue("KasaId");
			Pcm72Kasa kasa = Pcm72Kasa.wczytajWgId(dbRes, dokumentDane.kasaId, false);

			dokumentDane.dok.setMagid(kasa.getMagId());
			dokumentDane.nrKasy = kasa.getNumer();
		}

		IVatRateValuesTab stawkibrutto;
		IVatRateValuesTab stawkinetto;

		stawkibrutto = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();

		stawkinetto = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();

		dokumentDane.nrSystemowy = aDokumentHeaderId.getNrSystemowyDok();

		// Warehouse prices for all items are fetched in one call and looked up by TowId. A TowId
		// absent from the map leaves CenaMag unset and contributes zero warehouse value.
		HashMap<Integer, INumber> cenyMag = wczytajCeneMag(aDokumentItemData, dokumentDane.magId, dbRes);

		for (int i = 0; i < aDokumentItemData.getCount(); i++) {
			UdrStruct dokumentItem = (UdrStruct) aDokumentItemData.getValue(i);
			UdrStruct dokumentItemData = dokumentItem.getFieldStructValue("ItemData");

			// Each item struct carries ItemId, an optional Kolejnosc and an ItemData struct with
			// TowId, Ilosc, Cena and the optional Stawka and CenaDet. Cena fills both the price
			// before and after discount, and RabatProc is zero.
			TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu danePozycji = new TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu();

			danePozycji.pozDok = new Pcm72PozDok();
			danePozycji.pozDok.setKolejnosc(0);
			if (dokumentItem.hasField("Kolejnosc"))
				danePozycji.pozDok.setKolejnosc(dokumentItem.getFieldIntegerValue("Kolejnosc"));
			danePozycji.pozDok.setTowId(dokumentItemData.getFieldIntegerValue("TowId"));
			danePozycji.pozDok.setIloscPlus(TNumbersFactory.createNumber(dokumentItemData.getFieldBigDecimalValue("Ilosc")));
			danePozycji.pozDok.setCenaPrzedRab(TNumbersFactory.createNumber(dokumentItemData.getFieldBigDecimalValue("Cena")));
			danePozycji.pozDok.setCenaPoRab(TNumbersFactory.createNumber(dokumentItemData.getFieldBigDecimalValue("Cena")));

			if (dokumentItemData.hasField("Stawka") && dokumentItemData.getFieldObjectValue("Stawka") != null) {
				danePozycji.pozDok.setStawka(dokumentItemData.getFieldIntegerValue("Stawka"));
			}
			danePozycji.pozDok.setRabatProc(TNumbersFactory.ZERO);
			danePozycji.pozDok.setTypPoz(0);
			danePozycji.pozDok.setMetoda(1);
			danePozycji.pozDok.setPoziomCen(6);
			if (aTypDok == 49) {
				danePozycji.pozDok.setMetoda(3);
				danePozycji.pozDok.setPoziomCen(1);
			}
			danePozycji.receiptItemId = dokumentItem.getFieldIntegerValue("ItemId");

			// Wartosc is the unrounded product Ilosc × Cena, e.g. 3 × 1.333 = 3.999, unlike the
			// per-rate values below, which round each line to two places.
			danePozycji.pozDok.setWartosc(TNumbersFactory.createNumber(dokumentItemData.getFieldBigDecimalValue("Ilosc")).multiply(TNumbersFactory.createNumber(dokumentItemData.getFieldBigDecimalValue("Cena"))));

			INumber locCenaMag = cenyMag.get(dokumentItemData.getFieldIntegerValue("TowId"));

			if (locCenaMag != null) {
				danePozycji.pozDok.setCenaMag(locCenaMag);
			}

			INumber locCenaDet = null;
			if (dokumentItemData.hasField("CenaDet") && dokumentItemData.getFieldObjectValue("CenaDet") != null) {
				locCenaDet = TNumbersFactory.createNumber(dokumentItemData.getFieldBigDecimalValue("CenaDet"));

				danePozycji.pozDok.setCenaDet(locCenaDet);
			}

			dokumentDane.pozycjeDok.add(danePozycji);

			// stawka -1 oznacza pozycje zwolniona z podatku
			boolean taxFree = false;
			if (danePozycji.pozDok.getStawka() == -1)
				taxFree = true;

			// The retail value uses CenaDet when given, otherwise the price after discount (Cena),
			// times Ilosc rounded to two places, e.g. CenaDet 2.50 and Ilosc 3 give 7.50. The
			// warehouse value is CenaMag × Ilosc rounded the same way, or zero when there is no
			// warehouse price.
			INumber lCenaPoRabatach = danePozycji.pozDok.getCenaPoRab();
			if (locCenaDet != null) {
				lCenaPoRabatach = locCenaDet;
			}
			INumber locNetto = lCenaPoRabatach.multiply(danePozycji.pozDok.getIloscPlus()).round(2);

			INumber locNettoMag = TNumbersFactory.ZERO;
			if (locCenaMag != null) {
				locNettoMag = locCenaMag.multiply(danePozycji.pozDok.getIloscPlus()).round(2);
			}

			IVatRate vatRate = TRetailVatRateFactory.createVatRate();

			vatRate.setTaxFree(taxFree);

			// The rate is Stawka shifted two places left, so 2300 becomes 23.00. The retail value
			// goes into the gross-based table and the warehouse value into the net-based one.
			try {
				if (!taxFree)
					vatRate.setNumericValue(TNumbersFactory.createNumber(danePozycji.pozDok.getStawka()).moveDecimalPoint(-2));
				stawkibrutto.addVatLevelValue(vatRate, locNetto);
				stawkinetto.addVatLevelValue(vatRate, locNettoMag);
			} catch (VatRateInvalidParameterException e) {
				throw new Exception("[PcmZapiszDokument.przygotujDaneZamr] Niepoprawna stawka VAT: " + danePozycji.pozDok.getStawka(), e);
			}
		}

		// Types 981 and 982 leave NettoDet, PodatekDet, NettoMag and PodatekMag untouched, whether
		// they came from an existing Dok or not.
		if (aTypDok == 49) {

			dokumentDane.dok.setNettoDet(stawkibrutto.getTotalNetto().round(2).asBigDecimal());
			dokumentDane.dok.setPodatekDet(stawkibrutto.getTotalVat().round(2).asBigDecimal());
			dokumentDane.dok.setNettoMag(stawkinetto.getTotalNetto().round(2).asBigDecimal());
			dokumentDane.dok.setPodatekMag(stawkinetto.getTotalVat().round(2).asBigDecimal());
		}

		return dokumentDane;
	}

	/**
	 * Builds one price request per item, with ProductExtId set to the TowId as text and
	 * ProductType 0, and passes them with the given MagId and a KeyMappingDirect. The returned map
	 * is read back in przygotujDaneZamr with Integer TowId keys.
	 */
	private static HashMap<Integer, INumber> wczytajCeneMag(UdrTable aDokPozycje, int aMagId, ISqlDbResource aDbRes) throws Exception {
		TBaseUdrTable arrUdrELW = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i = 0; i < aDokPozycje.getCount(); i++) {
			UdrStruct dokPoz = ((UdrStruct) aDokPozycje.getValue(i)).getFieldStructValue("ItemData");

			TBasicUdrStruct elw = new TBasicUdrStruct();
			elw.addStringValue("ProductExtId", dokPoz.getFieldIntegerValue("TowId").toString());
			elw.addIntegerValue("ProductType", 0);
			arrUdrELW.addElement(elw);
		}

		return TPcmZapisParagonu.wczytajCeneMag(arrUdrELW, false, aMagId, new KeyMappingDirect(), aDbRes);
	}

}
