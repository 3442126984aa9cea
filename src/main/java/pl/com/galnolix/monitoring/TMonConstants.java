/*
 * Holds the predefined module type definitions, the localized category text, and three registry
 * interfaces that each get and add arrays of type definitions.
 */
package pl.com.galnolix.monitoring;

/**
 * Monitoring constants: modules, categories and the registries of type definitions.
 */
public class TMonConstants {

	/**
	 * Modules reporting events.
	 */
	public static class TMonModuleTypes {
		public static final IMonTypeDef undef = module(0, "undef");
		public static final IMonTypeDef FiscalEventLogger = module(1, "FiscalEventLogger");
		public static final IMonTypeDef CardPanels2 = module(2, "CardPanels2");

		/**
		 * Modules are ModuleType definitions with an empty category, no value, and the name reused
		 * as the localized name.
		 */
		private static IMonTypeDef module(int id, String name) {
			return new TMonTypeDef(IMonTypeDef.EType.ModuleType, id, name, "", name, "", null);
		}
	}

	/**
	 * Localized operation categories.
	 */
	public static class TMonCategories {
		/**
		 * An instance field, so it is read through a TMonCategories object.
		 */
		public final String LNG_LISTS = "Wykazy";
	}

	public interface IMonOperationTypes {
		IMonTypeDef[] getOperationTypes();

		void addOperationTypes(IMonTypeDef[] defs);
	}

	public interface IMonValChangeTypes {
		IMonTypeDef[] getValChangeTypes();

		void addValChangeTypes(IMonTypeDef[] defs);
	}

	public interface IMonTableNameTypes {
		IMonTypeDef[] getTableNameTypes();

		void addTableNameTypes(IMonTypeDef[] defs);
	}
}
