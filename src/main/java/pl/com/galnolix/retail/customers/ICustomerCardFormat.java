/*
 * Describes how a customer card code is laid out and extracts its parts from a given code. The
 * layout is an ICardFormatMask with prefix, customer code, valid-until, discount level and control
 * parts. Each extractor has an isXAvailable check and signals bad input with
 * CustomerInvalidParameterException. The format is stored as a UdrStruct.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICustomerCardFormat {

    /**
     * Two encodings exist: PLAIN_TEXT and EAN13.
     */
    enum CardCodeType {
        PLAIN_TEXT,
        EAN13,
    }

    interface ICardFormatMask {
        String getMask();

        String getPrefixValue();

        String getCustomerCodeValue();

        String getValidUntilValue();

        String getDiscountLevelValue();

        String getControlValue();
    }

    UdrIdentifier getId();

    boolean isDeleted();

    boolean isReadOnly();

    /**
     * This flag is named discardModifications, while ICustomer.duplicate's flag is
     * withModifications; don't assume equal values mean the same.
     */
    ICustomerCardFormat duplicate(boolean discardModifications);

    /**
     * Rejects an unusable mask with CustomerInvalidParameterException.
     */
    void setFormatMask(ICardFormatMask value) throws CustomerInvalidParameterException;

    ICardFormatMask getFormatMask();

    void setCardCodeType(CardCodeType value);

    CardCodeType getCardCodeType();

    boolean isCustomerCodeAvailable();

    String getCustomerCode(String cardCode) throws CustomerInvalidParameterException;

    boolean isValidUntilDateAvailable();

    IDateTime getValidUntilDate(String cardCode) throws CustomerInvalidParameterException;

    boolean isDiscountLevelAvailable();

    int getDiscountLevel(String cardCode) throws CustomerInvalidParameterException;

    UdrStruct asUdr();
    
    void setWriteResult(UdrStruct writeResult) throws UdrException;
}
