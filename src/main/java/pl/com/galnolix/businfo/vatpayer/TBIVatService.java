/*
 * Holds only the VatStatus enum and its three status values.
 */
package pl.com.galnolix.businfo.vatpayer;

/**
 * Usługa sprawdzania statusu podatnika VAT.
 */
public class TBIVatService {

	/** Status podatnika VAT. */
	public enum VatStatus {
		NieZarejestrowany, ZarejestrowanyJakoCzynny, ZarejestrowanyJakoZwolniony
	}
}
