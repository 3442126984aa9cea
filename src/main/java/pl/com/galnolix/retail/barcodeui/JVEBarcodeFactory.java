/*
 * Defines the monitoring dictionary entries for barcode formats: three operation types, seven
 * value-change types and one table name. Each entry is built through TFactoryMonitoring with a
 * localized label from Messages. Each nested class keeps its definitions in a static list; getters
 * copy that list into a new array, and add methods extend it with caller-supplied definitions of
 * the matching kind. Operation and value-change definitions are created when an instance is
 * constructed, whereas the table definition is created once when its class is loaded.
 */
package pl.com.galnolix.retail.barcodeui;

import java.util.ArrayList;

import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;

public class JVEBarcodeFactory {

	public static class TMonBarcodeFormatOperationTypes implements TMonConstants.IMonOperationTypes {
		/**
		 * Static, so it is shared by every instance and also holds definitions added through
		 * addOperationTypes.
		 */
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>(); 
		
		public TMonBarcodeFormatOperationTypes() {
			initialize();
		}
		
		/**
		 * Null until the first TMonBarcodeFormatOperationTypes is constructed, since only
		 * initialize() assigns it; each constructor call assigns a newly created definition.
		 */
		public static IMonTypeDef BarcodeFormatAdd;

		public static IMonTypeDef BarcodeFormatDelete;

		public static IMonTypeDef BarcodeFormatChange;

		static void initialize() {
			// All three operations use the LNG_LISTS category taken from a fresh TMonCategories
			// and pass null as the last argument.
			final TMonConstants.TMonCategories categ = new TMonConstants.TMonCategories();
			BarcodeFormatAdd = TFactoryMonitoring.createOperation(80001, "Dodanie formatu kodu", "Wykazy",
					Messages.getInstance().getString("JVEBarcodeFactory.Dodanie_formatu_kodu"), categ.LNG_LISTS, null);
			operTypes.add(BarcodeFormatAdd);
			BarcodeFormatDelete = TFactoryMonitoring.createOperation(80002, "Usunięcie formatu kodu", "Wykazy",
					Messages.getInstance().getString("JVEBarcodeFactory.Usuniecie_formatu_kodu"), categ.LNG_LISTS, null);
			operTypes.add(BarcodeFormatDelete);
			BarcodeFormatChange = TFactoryMonitoring.createOperation(80003, "Edycja formatu kodu", "Wykazy",
					Messages.getInstance().getString("JVEBarcodeFactory.Edycja_formatu_kodu"), categ.LNG_LISTS, null);
			operTypes.add(BarcodeFormatChange);
		}

		@Override
		public IMonTypeDef[] getOperationTypes() {
			// Returns a new array holding the list as it stands at call time, so later additions
			// don't show in it.
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
		}

		@Override
		public void addOperationTypes(IMonTypeDef[] defs) {
			// Definitions of any other EType are silently dropped; a null array throws
			// NullPointerException from the for-each.
			for (IMonTypeDef def : defs) {
				if (def.getType() == IMonTypeDef.EType.OperationType)
					operTypes.add(def);
			}
		}
	}
	
	public static class TMonBarcodeFormatChangeTypes implements TMonConstants.IMonValChangeTypes {
		static ArrayList<IMonTypeDef> valChangeTypes = new ArrayList<IMonTypeDef>(); 
		
		public TMonBarcodeFormatChangeTypes() {
			initialize();
		}
		
		/**
		 * Like the operation fields, these stay null until an instance is constructed.
		 */
		public static IMonTypeDef barcodeFormatName;

		public static IMonTypeDef barcodeFormaPrefix;

		public static IMonTypeDef barcodeFormatConstPartLength;
		
		public static IMonTypeDef barcodeFormatPLU;

		public static IMonTypeDef barcodeFormatPriceLevelVerifier;
		
		public static IMonTypeDef barcodeFormatVarPart;
		
		public static IMonTypeDef barcodeFormatVarPartPrecision;
		
		static void initialize() {
			// Each value change gets a code, a fixed Polish description and the localized text
			// looked up by key in Messages.
			barcodeFormatName = TFactoryMonitoring.createValueChangeType(82001, "Zmiana nazwy formatu karty", 
					Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_nazwy_formatu_karty"));
			valChangeTypes.add(barcodeFormatName);

			barcodeFormaPrefix = TFactoryMonitoring.createValueChangeType(82002, "Zmiana prefixu formatu karty", 
					Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_prefixu_formatu_karty"));
			valChangeTypes.add(barcodeFormaPrefix);

			barcodeFormatConstPartLength = TFactoryMonitoring.createValueChangeType(82003, "Zmiana długości części stałej", 
					Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_dlugosci_czesci_salej"));
			valChangeTypes.add(barcodeFormatConstPartLength);

			barcodeFormatPLU = TFactoryMonitoring.createValueChangeType(82004, "Zmiana identyfikatora podgrupy PLU", 
					Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_identyfikatora_podgrupy_PLU"));
			valChangeTypes.add(barcodeFormatPLU);

			barcodeFormatPriceLevelVerifier = TFactoryMonitoring.createValueChangeType(82005, "Zmiana czy dodatkowa cyfra kontrolna w środku kodu", 
					Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_czy_dodatkowa_cyfra_kontrolna_w_srodku_kodu"));
			valChangeTypes.add(barcodeFormatPriceLevelVerifier);

			barcodeFormatVarPart = TFactoryMonitoring.createValueChangeType(82006, "Zmiana części zmiennej", 
					Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_czesci_zmiennej"));
			valChangeTypes.add(barcodeFormatVarPart);

			barcodeFormatVarPartPrecision = TFactoryMonitoring.createValueChangeType(82007, "Zmiana precyzji części zmiennej", 
					Messages.getInstance().getString("JVEBarcodeFactory.Zmiana_precyzji_czesci_zmiennej"));
			valChangeTypes.add(barcodeFormatVarPartPrecision);
		}


		@Override
		public IMonTypeDef[] getValChangeTypes() {
			return valChangeTypes.toArray(new IMonTypeDef[valChangeTypes.size()]);
		}

		@Override
		public void addValChangeTypes(IMonTypeDef[] defs) {
			// Only ValChangeType entries are kept; other kinds are ignored.
			for (IMonTypeDef def : defs) {
				if (def.getType() == IMonTypeDef.EType.ValChangeType)
					valChangeTypes.add(def);
			}
		}
		
	}

	public static class TMonBarcodeFormatTableTypes implements TMonConstants.IMonTableNameTypes {
		/**
		 * Final and set in the static block, so it exists once the class is loaded, without
		 * constructing an instance.
		 */
		public static final IMonTypeDef BarcodeFormat;
		static ArrayList<IMonTypeDef> tableTypes = new ArrayList<IMonTypeDef>();

		static {
			// Passes the table name, a second name and three one-element arrays of column names.
			BarcodeFormat = TFactoryMonitoring.createTableName(81001, "BarcodeFormat", "KodWazony", 
					new String[] { "BarcodeFormatId" }, new String[] { "KWId" }, new String[] { "ExternalId" });
			tableTypes.add(BarcodeFormat);
		}
		
		@Override
		public IMonTypeDef[] getTableNameTypes() {
			return tableTypes.toArray(new IMonTypeDef[tableTypes.size()]);
		}
		
		@Override
		public void addTableNameTypes(IMonTypeDef[] defs) {
			for (IMonTypeDef def : defs) {
				// Only TableName entries are kept; other kinds are ignored.
				if (def.getType() == IMonTypeDef.EType.TableName)
					tableTypes.add(def);
			}
			
		}
	}
}
