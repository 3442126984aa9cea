package pl.com.galnolix.retail.enumproperty;

/**
 * Właściwość wyliczeniowa, którą użytkownik może zmieniać.
 */
public interface IPropertyEnumEditableDef extends IPropertyEnumDef {
}
