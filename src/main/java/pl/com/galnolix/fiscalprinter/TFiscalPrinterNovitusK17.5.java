package pl.com.galnolix.fiscalprinter;

import java.util.Locale;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Novitus K17 fiscal printer driver.
 */
public class TFiscalPrinterNovitusK17 extends TFiscalPrinterNovitusDelio403 implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {

	@Override
	public void printCashierReport( final IFPCashierShiftReportDef def ) throws EFiscalPrinterException {
		
		final int plLanguage;
		{
			// Only an English default locale selects the English cash-in/out type names; every
			// other language gets the Polish ones.
			final boolean isEnglish = Locale.getDefault().getLanguage().equals("en");
			plLanguage = isEnglish ? 0 : 1;
		}
		
		// Currency and cash keep "" and zero when no fund is in the default currency. The
		// cash-turnover section below then prints with no currency code and zero cash.
		String currency = "";
		
		//szerokość całego raportu
		int raportWidth = 200;

		//kwota w kasie
		INumber cash = TNumbersFactory.ZERO;

		//Styl nagłówka
		boolean printUberschriftInBold		= true;
		// These style flags are passed to printExLine in the order bold, centered, ST, double
		// size. That differs from the order they are declared in here.
		boolean printUberschriftCenteret 	= false;
		boolean printUberschriftInDoubleSize= true;
		int     printUberschriftST 			= 0;
		
		//Styl opisu pozycji
		boolean printStatNameInBold 	= false;
		boolean printStatNameCentrete 	= false;
		boolean printStatNameInDoubleSize = false;
		int     printStatNameST 		= 0;

		try{
			// Opens the report block that printExStop closes at the end. If a line fails, the
			// exception is rewrapped below and printExStop is not reached.
			printExStart(raportWidth, 1);
			//głowa raportu
			if (def.getIsShiftClosed())
				printExLine( raportWidth, 0, 
					convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.RAPORT_KASJERA")),
					printUberschriftInBold, printUberschriftCenteret, printUberschriftST, printUberschriftInDoubleSize, 0);
			else
			    printExLine( raportWidth, 0, 
			    		convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.STAN_KASY")),
			    		printUberschriftInBold, printUberschriftCenteret, printUberschriftST, printUberschriftInDoubleSize, 0);

			// A shift number of -1 skips the whole shift-details block, including the blank
			// separator line after it.
			if (def.getShiftNo()!=-1){
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Status_zmiany"),
								def.getIsShiftClosed()? convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.zamknieta")): convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.otwarta")),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zmiana_nr"),
								String.valueOf(def.getShiftNo()),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasjer"),
								def.getOperatorName(),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

				// Inside this block the start time is dereferenced without a null check. Only the
				// stop time may be null, in which case its line is left out.
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zmiane_rozpoczeto"),
								def.getStartTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				if (def.getStopTime()!=null)
					printExLine( raportWidth, 0,
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zmiane_zakonczono"),
									def.getStopTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Czas_trwania"),
								def.getDurationString(),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcji_godz"),
								def.getRecPerHour().toStringFormatted("0.00"),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Utarg_godz"),
								def.getValuePerHour().toStringFormatted("0.00"),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Pozycji_godz"),
								def.getItemsPerHour().toStringFormatted("0.00"), 38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExEmptyLine( raportWidth );
			}

			//Rozliczenie gotówki w walucie domyślnej
			for( IFPCashierShiftReportDef.IFPCashierShiftFund value: def.getFunds() )
				if (value.isCurrencyDefault()){
    				INumber cashDeklarate = TNumbersFactory.ZERO;
    
    				currency = value.getCurrencyCode();
    				cash = value.getCash();

    				for (IFiscalPrinter.IFPCashInOutByExtType typ: def.getCashOutByExtType())
   						if (typ.getExtType() == 2){
   							// If several cash-out entries have extended type 2, the last one wins.
   							// With none, the declared amount stays zero.
   							cashDeklarate = typ.getValue();
   						}
    				
   					if (def.printUllageSurplus()){
   						printExLine( raportWidth, 0, 
   								convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Rozliczenie_gotowki") + value.getCurrencyCode()),
   								false, false, 0, true, 0);
   						printExLine( raportWidth, 0, 
   								convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.na_zamkniecie_zmiany")),
   									false, false, 0, true, 0);
   						// The expected amount is the fund's cash plus the declared cash-out. For
   						// example, cash -5.00 with 100.00 declared gives 95.00.
   						printExLine( raportWidth, 0, 
   								prepareLine(
   										Messages.getInstance().getString("TFiscalPrinterNovitusK17.Winno_byc"),
   										value.getCash().add(cashDeklarate).toStringFormatted("0.00"),38),
   									false, false, 0, false, 2);
   						printExLine( raportWidth, 0, 
   								prepareLine(
   										Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zadeklarowano"),
   										cashDeklarate.toStringFormatted("0.00"),38),
   									false, false, 0, false, 2);
   						// A positive cash value is printed as a shortage, and anything else,
   						// including zero, as a surplus. Either way the magnitude comes from abs().
   						if (value.getCash().isPositive())
   							printExLine( raportWidth, 0, 
   									prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Manko"),
   											value.getCash().abs().toStringFormatted("0.00"),38),
   										false, false, 0, false, 2);
   						else
   							printExLine( raportWidth, 0, 
   									prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Superata"),
   											value.getCash().abs().toStringFormatted("0.00"),38),
   										false, false, 0, false, 2);
   						printExEmptyLine( raportWidth );
   					}
   					// The break sits inside the default-currency branch, so only the first
   					// default-currency fund sets currency and cash. This holds whether or not the
   					// surplus section is printed.
   					break;
			}

			//Stan środków w kasie
			printExLine( raportWidth, 0, 
					convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Stan_srodkow_w_kasie")),
					false, false, 0, true, 0);
			
			//Stan gotówki
			for( IFPCashierShiftReportDef.IFPCashierShiftFund value: def.getFunds() )
				if (value.isCurrencyDefault()){
					// The default-currency balance is printed once, before the loop below lists
					// every other currency.
					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka") + value.getCurrencyCode() + " " + Messages.getInstance().getString("TFiscalPrinterNovitusK17.saldo") + ":",
									value.getCash().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
					break;
				}

			//Stan gotówki w walutie
			for( IFPCashierShiftReportDef.IFPCashierShiftFund value: def.getFunds() )
				if (!value.isCurrencyDefault())
					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka") + value.getCurrencyCode() + ":",
									value.getCash().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			//Waluty inne niż gotówka
			for( IFPCashierShiftReportDef.IFPCashierShiftFund value: def.getFunds() )
				if (value.isCurrencyDefault()){
					// This loop has no break, so every default-currency fund prints its own set of
					// non-cash payment lines.
					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karty_platnicze"),
									value.getCard().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karty_kredytowe"),
									value.getCredit().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Bony"),
									value.getCoupon().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Przelewy"),
									value.getMoneyTransfer().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Czeki"),
									value.getCheck().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Inne_platnosci"),
									value.getOther().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				}
			printExEmptyLine( raportWidth );

			//Obrót gotówki
			printExLine( raportWidth, 0, 
					convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Obrot_gotowki") + " " + currency),
					false, false, 0, true, 0);
			// Cash from sales is the till cash minus the net of cash-ins and cash-outs. For
			// example, with cash 500.00, cash-in 100.00 and cash-out 30.00, this prints 500 - (100
			// - 30) = 430.00.
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka_ze_sprzedazy") ,
						cash.subtract(def.getCashIn().subtract(def.getCashOut())).toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wplaty"), 
						def.getCashIn().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			
			// Each cash-in type is listed under the total. The name is chosen by plLanguage and
			// looked up by extended type.
			for (IFiscalPrinter.IFPCashInOutByExtType typ: def.getCashInByExtType())
				printExLine( raportWidth, 0, 
						prepareLine(
						" - " + ((plLanguage==0)? TPcmTypWplatWyplat.getNameEN(typ.getExtType()): TPcmTypWplatWyplat.getNamePL(typ.getExtType())),
						typ.getValue().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wyplaty"), 
						def.getCashOut().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			
			for (IFiscalPrinter.IFPCashInOutByExtType typ: def.getCashOutByExtType())
				printExLine( raportWidth, 0, 
						prepareLine(
						" - " + ((plLanguage==0)? TPcmTypWplatWyplat.getNameEN(typ.getExtType()): TPcmTypWplatWyplat.getNamePL(typ.getExtType())),
						typ.getValue().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// The message is used as a format pattern and receives the currency code found above.
			printExLine( raportWidth, 0, 
					prepareLine(
						String.format(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka_saldo"), currency),
						cash.toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			printExEmptyLine( raportWidth );

			//Podsumowanie sprzedaży
			printExLine( raportWidth, 0, 
					convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Podsumowanie_sprzedazy")),
					false, false, 0, true, 0);

			// The receipt value excludes deposit packages: packages sold are taken off and
			// packages returned are added back. For example, 1000.00 - 20.00 + 5.00 prints 985.00.
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Paragony_i_faktury"), 
						String.valueOf(def.getReceiptCount()),
						def.getReceiptValue().subtract(def.getPackagesSold()).add(def.getPackagesReturned()).toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// Both sold and returned package counts are subtracted, so only goods lines remain in
			// the item count. The empty value2 leaves the value column blank.
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Pozycje_towarowe"), 
						String.valueOf(
								def.getItemsCount()-
								def.getPackagesReturnedCount()-
								def.getPackagesSoldCount()), ""),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Anulowane_paragony"), 
						String.valueOf(def.getReceiptCancelCount()),
						def.getReceiptCancelValue().toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Stornowanye_pozycje"), 
						String.valueOf(def.getStornoCount()),
						def.getStornoValue().toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// The discount percentage is printed without trailing zeros, for example "10%" rather
			// than "10.00%".
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Rabaty_suma")+def.getDiscountStat2Perc().toStringFormattedNoTrailingZeros(2)+"%:", 
						def.getDiscountStat2Value().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.kwotowe"), 
						def.getDiscountValued().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.procentowe"), 
						def.getDiscountPerc().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcje_z_rabatem")+def.getDiscountStat1Perc().toStringFormattedNoTrailingZeros(2)+"%:", 
						def.getDiscountStat1Value().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// The package balance shows sold minus returned, for both count and value.
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Opakowania_saldo"), 
						String.valueOf(def.getPackagesSoldCount()-def.getPackagesReturnedCount()),
						def.getPackagesSold().subtract(def.getPackagesReturned()).toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.wydane"), 
						String.valueOf(def.getPackagesSoldCount()),
						def.getPackagesSold().toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.przyjete"), 
						String.valueOf(def.getPackagesReturnedCount()),
						def.getPackagesReturned().toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			
			printExEmptyLine( raportWidth );
			printExStop(raportWidth);
		}
		catch( EFiscalPrinterException e ){
			// Keeps the printer error as the cause and replaces the message with the
			// report-failure text.
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Blad_podczas_wydruku_raportu"), e);
		}
	}

	@Override
	public String prepareLine(String name, String value, int width){
		// The value is cut to at most width characters first. The name is then sized to the
		// remaining columns, so the value stays right-aligned. For example, with width 38 and
		// value "12.50", the name gets 33 columns.
		value = TTools.strMax(value, width);
		return convertPl( TTools.strMinMax(
				name, 
				(width-value.length()), 
				(width-value.length()), ' ')+value);
	}
	
	/**
	 * Three-column line of exactly 38 characters: the name takes 20, value1 takes 7 and value2
	 * takes 11. A value1 longer than 7 is cut to its first 3 characters plus "..." (6 characters,
	 * padded to 7). A value2 longer than 11 is cut to 7 characters plus "..." (10, padded to 11).
	 * For example, "123456789.50" (12 characters) prints as "1234567...". convertPl runs once, on
	 * the whole assembled line.
	 */
	private String prepareLine(String name, String value1, String value2){
		name = TTools.strMinMax(name, 20, 20, ' ');
		if (value1.length()>7)
			name += TTools.strMax(TTools.strPadRight(value1.substring(0, 3) +"...", 7, ' '),7);
		else
			name += TTools.strMax(TTools.strPadRight(value1, 7, ' '),7);
		if (value2.length()>11)
			name += TTools.strMax(TTools.strPadRight(value2.substring(0, 7)+"...",11,' '),11);
		else
			name += TTools.strMax(TTools.strPadRight(value2,11,' '),11);
		return convertPl(name);
	}

	@Override
	protected void cashInOut(final boolean cashIn, final IFPOperator operator, final String till, final String client,
			final String comment, final IFPCurrencyPayment[] netto) throws EFiscalPrinterException {

		//szerokość całego raportu
		int raportWidth = 200;
		
		// Same style layout as the cashier report: a bold, double-size header and plain detail
		// lines.
		boolean printUberschriftInBold		= true;
		boolean printUberschriftCenteret 	= false;
		boolean printUberschriftInDoubleSize= true;
		int     printUberschriftST 			= 0;
		
		//Styl opisu pozycji
		boolean printStatNameInBold 	= false;
		boolean printStatNameCentrete 	= false;
		boolean printStatNameInDoubleSize = false;
		int     printStatNameST 		= 0;

		try{
			printExStart(raportWidth,1);
			if (cashIn)
				printExLine( raportWidth, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.WPLATA")), 
						printUberschriftInBold, printUberschriftCenteret, printUberschriftST, printUberschriftInDoubleSize, 0);
			else
				printExLine( raportWidth, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.WYPLATA")),
						printUberschriftInBold, printUberschriftCenteret, printUberschriftST, printUberschriftInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasjer"),operator.getName(),38),
						printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			printExLine( raportWidth, 0, 
					prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasa"),till,38),
						printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			// The client line is printed only for a non-null, non-empty client.
			if (client!=null&&client.length()>0)
				printExLine( raportWidth, 0, 
						prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Klient"),client,38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// One line per currency payment. An empty array prints no amount lines.
			for( IFPCurrencyPayment payment: netto )
				printExLine( raportWidth, 0, 
						prepareLine(
							convertPl(cashIn? Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wplata_srodkow"): Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wyplata_srodkow")),
							payment.getValue().toStringFormatted("0.00") + " " + payment.getCode(),38),
						printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// A comment of up to 25 characters fits beside its label on one 38-column line. A
			// longer one goes below the label in chunks of 38 characters.
			if (comment!=null&&comment.length()>0)
				if (comment.length()<=25){
					printExLine( raportWidth, 0, 
							prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Komentarz"),comment,38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				}
				else{
					printExLine( raportWidth, 0, 
							Messages.getInstance().getString("TFiscalPrinterNovitusK17.Komentarz"),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
					String[] lines = TTools.split(comment, 38);
					for (String line: lines)
						printExLine( raportWidth, 0, convertPl(line),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				}
			printExStop(raportWidth);
		}
		catch( EFiscalPrinterException e ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Blad_podczas_wydruku_raportu"), e);
		}
	}

}
