/*
 * Immutable barcode that computes its comparison form once, at construction, from the trimmed code
 * and the configured weighted-code formats.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;

/**
 * Kod kreskowy produktu. Kod ważony (13 znaków zaczynających się prefiksem formatu kodów ważonych)
 * jest normalizowany do prefiksu i pięciu cyfr numeru towaru; waga i cyfra kontrolna odpadają.
 */
class TBarcode implements IBarcode {

	/** Długość numeru towaru w kodzie ważonym. */
	private static final int PRODUCT_DIGITS = 5;

	private final String code;
	private final String normalized;

	TBarcode(String code, IBarcodeFormatDS fmtDs) {
		// code must not be null, because trim is called on it directly.
		this.code = code.trim();
		this.normalized = normalize(this.code, fmtDs);
	}

	private TBarcode(String code, String normalized) {
		this.code = code;
		this.normalized = normalized;
	}

	private static String normalize(String code, IBarcodeFormatDS fmtDs) {
		// With no format source, or with a trimmed length other than 13, the code is returned
		// unchanged. Formats are tried in index order, and the first non-deleted, non-empty prefix
		// that matches wins. For example, prefix "21" and code "2112345098765" give "2112345".
		if (fmtDs != null && code.length() == 13) {
			for (int i = 0; i < fmtDs.getCount(); i++) {
				String prefix = fmtDs.getIsDelete(i) ? null : fmtDs.get(i).getPrefix();
				if (prefix != null && !prefix.isEmpty() && code.startsWith(prefix)) {
					return code.substring(0, prefix.length() + PRODUCT_DIGITS);
				}
			}
		}
		return code;
	}

	@Override
	public String getNormalizedCode() {
		return normalized;
	}

	@Override
	public IBarcode duplicate(boolean withId) {
		return new TBarcode(code, normalized);
	}
}
