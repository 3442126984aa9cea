/*
 * Indexed access to barcode formats and their per-row delete flags.
 */
package pl.com.galnolix.retail.barcode;

/**
 * Źródło formatów kodów kreskowych (bufor TBarcodeFormatTab).
 */
public interface IBarcodeFormatDS {

	int getCount();

	IBarcodeFormat get(int inx);

	boolean getIsDelete(int inx);
}
