package pl.com.galnolix.crm.workflow.gwarancje;

import java.util.Iterator;

import pl.com.galnolix.appbasegui.TVEList;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * A workflow action whose control yields a guarantee through getOutputGwarancja. Registered
 * listeners receive an IGwarancja through notifyGwarancja.
 */
public interface IWorkflowActionGwarancja {
	
	public void addChangeListener(GwarancjaValueChangeListener pListener);
	
	public void removeChangeListener(GwarancjaValueChangeListener pListener);
	
	/**
	 * Uruchomienie akcji realizowanej przez kontrolkę
	 * 
	 * @param pUi - UI z kontrolką
	 */
	public void doActionGwarancja(IWorkflowActionGwarancjaUi pUi) throws Exception;

	/**
	 * Zwraca gwarancję z kontrolki.
	 */
	public IWorkflowActionGwarancjaDS.IGwarancja getOutputGwarancja() throws Exception;
	
	/*
	 *  ______________________________________
	 * | Zdarzenia                            |
	 * |______________________________________|
	 */
	public static interface GwarancjaValueChangeListener {
		public void notifyGwarancja(IWorkflowActionGwarancjaDS.IGwarancja pGwarancja);
	}

	/*
	 *  _________________________________
	 * | Definicja interfejsow           |
	 * |_________________________________|
	 */
	public interface IWorkflowActionGwarancjaUi {
		/** Wybór ze zdefiniowanego zbioru */
		public int selectFromList(TVEList.IVEListDS pDS);
	}
	
	/**
	 * Source of the guarantees offered for a product. readGwarancje returns an iterator, so each
	 * call can be walked through only once.
	 */
	public interface IWorkflowActionGwarancjaDS {
		
		/** Zwraca liste gwarancji na produkt */
		public Iterator<IWorkflowActionGwarancjaDS.IGwarancja> readGwarancje();
		
		public interface IGwarancja {
			/** Zwraca id (uDR) gwarancji */
			public UdrIdentifier getIdGwarancji();
			/** Zwraca nazwę gwarancji */
			public String getNazwaGwarancji();
			/** Zwraca kwotę dopłaty do gwarancji */
			public INumber getKwotaDoplaty();
		}
	}


}
