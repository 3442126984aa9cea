/*
 * Declares the contract for a point-of-sale device record: identifiers, name, number, group link,
 * a fixed set of device types, read-only and deleted flags, and conversion to a UdrStruct along
 * with a duplicate method. The two nested interfaces describe related views, one for a shop's
 * stock and POS assignment and one for a device's status and last successful session.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPos {

	public enum PosType{LabelScale, MinimarketBackOffice, PosAdminBackOffice, PosPrinter, Reserved, PriceChecker, AndroBiller};
	public UdrStruct asUdr();
	public IPos duplicate();
	public String getExternalId();
    public UdrIdentifier getId();
    public String getName();
    public String getDeviceName();
    /**
     * The group list editor compares the string form of this value with a group's identifier to
     * decide whether that group still has devices and cannot be deleted.
     */
    public UdrIdentifier getPosGroupId();
    public int getPosNumber();
    public PosType getPosType();
    public boolean isDeleted();
    public boolean isReadOnly();
    public void setExternalId(String argValue);
    public void setId(UdrIdentifier argValue);
    public void setName(String argValue);
    public void setPosGroupId(UdrIdentifier argValue);
    public void setPosNumber(int argValue);
	
    /**
     * Links a shop record to its stock, and tracks whether any device is assigned to it.
     */
    public interface IShopAdvance {
        public IShopInfo getShopInfo();
        public void setShopInfo(IShopInfo shopInfo);
        public Integer getSklepId();
        public Integer getMagId();

        boolean hasPos();
        void setHasPos(boolean hasPos);
        boolean isNotSetMagazyn();
        public String getStockName();
    }

    /**
     * A read-only status view of one device, except that its last session time and application
     * type can be set.
     */
    public interface IStatusPos {
        public String getApplicationType();
        public Integer getMagId();
        public String getStockName();
        public IDateTime getTimeLastSessionSuccess();
        public UdrStruct asUdr();
        public String getType();
        public boolean isEverWorked();
        public Integer getPosNumber();
        public String getVersion();
        public UdrIdentifier getPosId();
        void setLastSessionSuccessTime(IDateTime datetime);
        void setApplicationType(String applicationType);
        public String getName();
    }

}
