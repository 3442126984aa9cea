package pl.com.galnolix.crm.workflow.telefonia;

import java.util.Iterator;

import pl.com.galnolix.appbasegui.TVEList;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs akcji workflow doboru/manipulacji taryfy i telefonu
 * 
 *
 */
public interface IWorkflowActionTaryfa {
	/**
	 * Dodaje słuchacza na zmianę wybranej taryfy lub telefonu
	 * @param listener
	 */
	void addChangeListener(TaryfaValueChangeListener listener);
	/**
	 * Usuwa słuchacza na zmianę wybranej taryfy lub telefonu
	 * @param listener
	 */
	void removeChangeListener(TaryfaValueChangeListener listener);
	
	/**
	 * Wyświetla okno wyboru taryfy
	 * @param taryfaUi
	 * @throws Exception 
	 */
	void doActionTaryfa(IWorkflowActionTaryfaUi taryfaUi) throws Exception;

	/**
	 * Wyświetla okno wyboru telefonu
	 * @param taryfaUi
	 * @throws Exception 
	 */
	void doActionTelefon(IWorkflowActionTaryfaUi taryfaUi) throws Exception;
	
	/**
	 * Returns the tariff picked by doActionTaryfa; the same type is what listeners receive in
	 * notifyTaryfa.
	 */
	IWorkflowActionTaryfaDS.ITaryfa getOutputTaryfa() throws Exception;

	/**
	 * Returns the phone picked by doActionTelefon; the same type is what listeners receive in
	 * notifyTelefon.
	 */
	IWorkflowActionTaryfaDS.ITaryfaTowar getOutputTaryfaTowar() throws Exception;

	
	/**
	 * Definicja fasady widoku akcji workflow doboru taryfy
	 *
	 */
	public interface IWorkflowActionTaryfaUi {
		/**
		 * @param taryfyForMagazynVESList Lista do wyboru.
		 * @return Indeks wybranej pozycji.
		 */
		int selectFromList(TVEList.IVEListDS taryfyForMagazynVESList);
	}

	/**
	 * Definicja fasady danych UDR akcji
	 *
	 */
	public interface IWorkflowActionTaryfaDS {
		/**
		 * Zwraca wszystkie taryfy
		 */
		Iterator<ITaryfa> readTaryfy();
		/**
		 * Zwraca tylko towary-taryfy odnoszące się do danej taryfy (telefony).
		 */
		Iterator<ITaryfaTowar> readTowaryTaryfy(UdrIdentifier idTaryfy);
		
		public interface ITaryfa {
			String getNazwaTaryfy();
			/**
			 * The identifier to pass to readTowaryTaryfy to list the phones of this tariff.
			 */
			UdrIdentifier getIdTaryfa();
			INumber getKwotaAbonamentu();
		}
	
		public interface ITaryfaTowar {
			String getNazwa();
			String getKodTowaru();
			INumber getCenaBrutto();
		}
	
		
	}

	/**
	 * Gets one callback per kind of change: notifyTaryfa for a tariff, notifyTelefon for a phone.
	 */
	public interface TaryfaValueChangeListener {
		public void notifyTaryfa(IWorkflowActionTaryfaDS.ITaryfa taryfa);
		public void notifyTelefon(IWorkflowActionTaryfaDS.ITaryfaTowar taryfaTowar);
	}

}
