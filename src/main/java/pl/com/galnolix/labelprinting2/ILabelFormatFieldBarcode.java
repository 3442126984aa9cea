/*
 * Adds barcode settings to a label field: rotation, the Code 39 module base and ratio, the EAN
 * size, and where the human-readable text goes. EAN and Code 39 each have their own
 * ECodeDescription choice.
 */
package pl.com.galnolix.labelprinting2;

// samo tresc kodu kreskowego
public interface ILabelFormatFieldBarcode extends ILabelFormatFieldBase
{

    public enum ERotation
    {
	rot0,
	rot90,
	rot180,
	rot270
    }

    public enum ECode39Ratio
    {
	c39Rat_20, c39Rat_21, c39Rat_22, c39Rat_23, c39Rat_24,
	c39Rat_25, c39Rat_26, c39Rat_27, c39Rat_28, c39Rat_29,
	c39Rat_30
    }

    public enum ECodeDescription
    {
	None,
	Above,
	Under
    }

    public enum EEanSize
    {
	eanRat_SC0_080,
	eanRat_SC1_090,
	eanRat_SC2_100,
	eanRat_SC3_110,
	eanRat_SC4_120,
	eanRat_SC5_140,
	eanRat_SC6_150,
	eanRat_SC7_170,
	eanRat_SC8_185,
	eanRat_SC9_200,
	eanRat_SC10_212
    }

    ERotation getRotation();

    int getCode39ModuleBaseMms();

    ECode39Ratio getCode39Ratio();

    EEanSize getEanSize();

    ECodeDescription getEanDescription();

    ECodeDescription getCode39Description();
}
