package pl.com.galnolix.retail.document.sale.shared;

/**
 * info o nominale czytnika
 */
public interface ICurrencyNominal {
	
}
