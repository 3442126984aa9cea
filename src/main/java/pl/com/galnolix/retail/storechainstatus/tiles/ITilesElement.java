/*
 * Defines what an element on a status tile must provide: a field kind from ScStatusTilesField, a
 * display name, an alignment, whether the name is shown, a copy made through duplicate, and a text
 * form for writing out.
 */
package pl.com.galnolix.retail.storechainstatus.tiles;

public interface ITilesElement {
    
    public ScStatusTilesField getType();

    public String getTypeName();

    public String getName();

    public ScStatusTilesFieldAlign getJustyfi();

    public void setName(String name);

    public void setJustify(ScStatusTilesFieldAlign justify);

    public ITilesElement duplicate();
    
    public String asStringToWrite();

    public boolean isShowName();

    public void setShowName(boolean aShowNane);

    public enum ScStatusTilesFieldAlign {
        LEFT, CENTER, RIGHT
    }

    /**
     * These are the kinds of data an element can show, covering stock, point-of-sale, shop,
     * last-communication and server details.
     */
    public enum ScStatusTilesField {
        STOCK_NAME,             // Status kafelek
        STOCK_ID,
        POS_TYPE,
        POS_NAME,
        POS_APPLICATION_TYPE,
        POS_APPLICATION_VERSION,
        SHOP_SHORT_NAME,        // Lokalizacja
        SHOP_NAME,
        SHOP_TYPE,
        SHOP_CITY,
        SHOP_STREET,
        SHOP_ZIP_CODE,
        SHOP_PHONE_NUMBER,
        SHOP_EMAIL,
        SHOP_FAX,
        LAST_COMMUNICATION_SUCCESS,
        SCSERVER_NAME
        
    }

}
