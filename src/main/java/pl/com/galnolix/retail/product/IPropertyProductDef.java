package pl.com.galnolix.retail.product;

/** Wybór produktu (opakowania). */
public interface IPropertyProductDef {
}
