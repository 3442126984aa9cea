package pl.com.galnolix.retail.product;

/** Lista kodów kreskowych produktu. */
public interface IPropertyBarcodeListDef {
}
