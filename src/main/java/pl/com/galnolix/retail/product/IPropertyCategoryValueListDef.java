package pl.com.galnolix.retail.product;

/** Lista wartości kategorii produktu. */
public interface IPropertyCategoryValueListDef {
}
