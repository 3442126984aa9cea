package pl.com.galnolix.retail.product;

/**
 * Definicja profilu dla lotow towarow.
 * 
 */
public interface IProductLotProfile {

  /**
   * Nazwa profilu.
   * 
   * @return nazwa
   */
  public String getName();

  /**
   * Czy profil jest aktywny.
   * 
   * @return <code>true</code> jesli aktywny
   */
  public boolean isActive();

  /**
   * Czy wybierac lot podczas korekty wydania/dostawy.
   * 
   * @return <code>true</code> jesli wybierac
   */
  public boolean getSelectLotOnDeliveryCorrection();

  /**
   * Czy wybierac lot podczas wydania.
   * 
   * @return
   */
  public SelectLot getSelectLotOnOutcome();

  /**
   * Czy tworzyc lot podczas dostawy.
   * 
   * @return
   */
  public boolean isCreateLotOnDelivery();

  /**
   * Definicja opisu 1.
   * 
   * @return <code>null</code> jesli opis nie zdefiniowany. mozliwe wartosci to: 1 oznacza definicje login w
   *         opisie 1, 2 oznacza definicje data zdarzenia w opisie 1
   */
  public String getDescription1();

  /**
   * Definicja opisu 2.
   * 
   * @return <code>null</code> jesli opis nie zdefiniowany. mozliwe wartosci to: 1 oznacza definicje login w
   *         opisie 2, 2 oznacza definicje data zdarzenia w opisie 2
   */
  public String getDescription2();

  /**
   * Definicja opisu 3.
   * 
   * @return <code>null</code> jesli opis nie zdefiniowany. mozliwe wartosci to: 1 oznacza definicje login w
   *         opisie 3, 2 oznacza definicje data zdarzenia w opisie 3
   */
  public String getDescription3();

  /**
   * Definicja opisu 4.
   * 
   * @return <code>null</code> jesli opis nie zdefiniowany. mozliwe wartosci to: 1 oznacza definicje login w
   *         opisie 4, 2 oznacza definicje data zdarzenia w opisie 4
   */
  public String getDescription4();

  /**
   * Rodzaj sprzedazy na lotki.
   * 
   * @return rodzaj sprzedazy - {@link IProductLotProfile.SupportLot}
   */
  public SupportLot getSupporType();

  /**
   * Flaga wybierania lotki na przyjeciu magazynowym.
   * 
   * @return sposob wybierania lotki - {@link IProductLotProfile.SelectLot}
   */
  public SelectLot getSelectLotOnReceipt();

  /**
   * Czy numer lotki ma byc dla produktu unikalny.
   * 
   * @return czy unikalny
   */
  public LotNumberCheck getNrUniqueCheck();

  /**
   * SelectLot is returned for both outcome and receipt. Lot choice on delivery correction is a
   * plain boolean instead.
   */
  public enum SelectLot {

    NO_ALWAYS_BY_FIFO,
    YES_ALWAYS_ALLOW_CHANGE,
    YES_ONLY_FOR_REQUEST
  }

  /**
   * SupportLot is returned by getSupporType; the getter name is spelled that way.
   */
  public enum SupportLot {

    PERIOD_CLOSED,
    PERIOD_OPEN
  }

  /**
   * LotNumberCheck is returned by getNrUniqueCheck. YES_WARNING is a third level between NO and
   * YES, so this setting is not a simple boolean.
   */
  public enum LotNumberCheck {

    NO,
    YES_WARNING,
    YES
  }
}
