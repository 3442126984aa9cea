package pl.com.galnolix.clps.data;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IRegulaClm {

  /**
   * Porownuje kody produktu z discountedProductCode reguly do kodu produktu product
   * @param product Produkt do sprawdzenia.
   * @return True jezeli regula jest zwracajacy discountedProductCode rowna kodowi productCode produktu product, false w przeciwnym wypadku.
   */
  boolean compareDiscountedProductCode(UdrIdentifier product);

  /**
   * Porownuje kody produktu z triggerProductCode reguly do kodu produktu product
   * @param product Produkt do sprawdzenia.
   * @return True jezeli regula jest zwracajacy triggerProductCode rowna kodowi productCode produktu product, false w przeciwnym wypadku.
   */
  boolean compareTriggerProductCode(UdrIdentifier product);

  UdrIdentifier[] getDiscountedProductId();
  void setDiscountedProductId(UdrIdentifier[] discountedProductId);

  UdrIdentifier[] getTriggerProductId();
  void setTriggerProductId(UdrIdentifier[] triggerProductId);

  /**
   * Returns one Double per element. The meaning of each element is set by the implementation.
   */
  Double[] getCrossSellingDiscount(INumber quantity, INumber crossedQuantity, INumber progResult, boolean isCross);

  Double[] getPrawieGratisCena(INumber quantity, INumber price, INumber activeThreshold, INumber actualThreshold, INumber discountedQuantity);

  /**
   * Rule kinds as named. The nrN entries sit apart from the simple kinds above them.
   */
  enum RulesType {

    Wartosciowy_staly,
    Ilosciowy_staly,
    Progowy_wartosciowy,
    Progowy_Ilosciowy,
    Cross_sellingowe,
    Prawie_gratis,

    nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ,
    nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN,
    nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc,

  }

  /**
   * The comment on each constant gives its form, fixed or threshold, and whether it applies to the
   * receipt or to an item.
   */
  enum DiscountRuleType {

    PERCENTAGE, //procentowy staly, paragon
    PERCENTAGE_THRESHOLD, //procentowy progowy, paragon
    VALUE, //wartosciowy staly, pozycja
    VALUE_THRESHOLD, //wartosciowy progowy, pozycja

  }

  /**
   * A long, unlike getPriority in the response rule type, which also returns long.
   */
  long getPriorytet();
  void setPriorytet(long priority);

  long getRuleId();
  void setRuleId(long id);

  DiscountRuleType getTypRabatu();
  void setTypRabatu(DiscountRuleType typRabatu);

  RulesType getTypReguly();
  void setTypReguly(RulesType typReguly);

  INumber znajdzPierwszyProgWgReguly(INumber ilosc);

  String getNazwa();
  void setNazwa(String nazwa);

  /**
   * The time window is held as an int array here, while the response carries it as strings.
   */
  int[] getTimeFrom();

  int[] getTimeTo();

  boolean isAddCardDiscount();

  boolean isRequireCard();

  void setTimeFrom(int[] timeFromArr);

  void setTimeTo(int[] timeToArr);

  void setIsAddCardDiscount(boolean addCardDiscountStr);

  void setIsRequireCard(boolean requireCardStr);

  /**
   * One threshold of a rule. How getWartoscRabatu is read depends on the rule type: a price, a
   * percentage, or unused.
   */
  public interface IProgRegulyClm {

    /** Wartosc rabatu dla produktow z kategorii bedacych w progu.
     * Wartosc moze miec znaczenie ceny dla prawie gratisu, znaczenie procentow dla rabatu progowego ilosciowego,
     * lub bedzie bez znaczenia dla rabatow cross-selling
     */
    INumber getWartoscRabatu();
    void setWartoscRabatu(INumber wartoscRabatu);

    /** Prog od dla reguly rabatu progowego wartosciowego */
    INumber getProgOd();
    void setProgOd(INumber progOd);

    /** Prog do dla reguly rabatu progowego wartosciowego */
    INumber getProgDo();
    void setProgDo(INumber progDo);
  }

  /**
   * Progi uszeregowane od najwyzszego.
   */
  IProgRegulyClm[] getProgi();
  /**
   * Callers read the array as ordered from the highest threshold down, so whatever is passed here
   * should keep that order.
   */
  void setProgi(IProgRegulyClm[] progi);
}
