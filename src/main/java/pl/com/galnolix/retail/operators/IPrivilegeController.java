package pl.com.galnolix.retail.operators;

/**
 * Kontrola uprawnień operatora do operacji.
 */
public interface IPrivilegeController {

	/** Operacja wymagająca uprawnienia. */
	interface IControlledOperation {
	}
}
