/*
 * Extra receipt information printed as plain text. The type travels as an int and is turned back
 * into FPTransactionExtInfoType by its position in values(). type2Int gives that position, so
 * sender and receiver must share the same constant order. Bold, centre and inverse are always
 * false.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo.FPTransactionExtInfoType;

/** Dodatkowa informacja paragonu (rodzaj wg kolejnosci FPTransactionExtInfoType), drukowana zwyklym tekstem. */
public class TFPTransactionExtInfo implements IFiscalPrinter.IFPTransactionExtInfo {

    private final FPTransactionExtInfoType type;
    private final String info;

    public TFPTransactionExtInfo(int type, String info) {
        // Enum values are looked up by index. A negative number, or one not below values().length,
        // throws ArrayIndexOutOfBoundsException.
        this.type = FPTransactionExtInfoType.values()[type];
        this.info = info;
    }

    /**
     * Inverse of the constructor lookup: new TFPTransactionExtInfo(type2Int(t), s).getType()
     * returns t.
     */
    public static int type2Int(FPTransactionExtInfoType type) {
        return type.ordinal();
    }

    public FPTransactionExtInfoType getType() {return type;}
    public String getInfo() {return info;}
    public boolean isInfoCenter() {return false;}
    public boolean isInfoBold() {return false;}
    public boolean isInfoInwers() {return false;}
}
