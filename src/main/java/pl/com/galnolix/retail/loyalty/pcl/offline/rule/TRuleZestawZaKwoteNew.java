/*
 * Computes a fixed-price-for-a-set loyalty discount. Matching receipt positions are grouped by
 * product code and drawn into sets of number1 units, and each set whose base value exceeds the
 * price number3 is discounted so that it totals exactly that price. calculate gathers positions
 * from the transaction, and calculateRule checks the preconditions, sorts and divides them into
 * sets. calculateDiscount then spreads each set's discount proportionally, corrects rounding cent
 * by cent, merges slices per receipt position and wraps them as value discounts. The nested
 * helpers share state through each ProductPosition's booked quantity, so products are sorted
 * before dividing and every draw reduces what later sets can use.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static entry points; all per-call state lives in the helper objects created inside
 * calculateRule.
 */
public class TRuleZestawZaKwoteNew {

  /**
   * Returns true only when number1 (units per set) and number3 (set price) are both non-null and
   * positive; calculateRule reads these two values without null checks of its own.
   */
  public static boolean check(IWebLoyaltyDiscountRule rule) {
    if (rule.getNumber1() == null || !rule.getNumber1().isPositive()) {
      return false;
    }
    if (rule.getNumber3() == null || !rule.getNumber3().isPositive()) {
      return false;
    }
    return true;
  }

  /**
   * Builds a product checker for the rule, collects the matching transaction positions through
   * TPCLoyaltyRuleTools with the used-product controller and the rule's code flag, and hands them
   * to calculateRule. The result is null whenever a precondition fails or no set can be formed.
   */
  public static TDaneObliczonePrzezRegule calculate(IWebLoyaltyDiscountRule rule,
      ILoyaltyDiscountSetter transactionSetter,
      TPCLPruductUsedController pclProductUsedController,
      IEventJournal eventLog) throws ELoyaltyException, UdrException {

    IPCLProductCheck productCheck = TPCLProductCheck.createChecker(rule, true);

    ArrayList<TWebLoyalty.TProductPosition> productPositionList = TPCLoyaltyRuleTools.prepareProductListFromTransaction(
        transactionSetter, pclProductUsedController, rule.useCode(), productCheck);
    String transactionId = null;

    return calculateRule(rule, productPositionList);
  }

  /**
   * Reads the rule settings, groups positions by product code, checks the preconditions, sorts,
   * divides into sets and delegates to calculateDiscount; each early exit returns null rather than
   * an empty result.
   */
  private static TDaneObliczonePrzezRegule calculateRule(IWebLoyaltyDiscountRule rule,
      ArrayList<TWebLoyalty.TProductPosition> positions) throws UdrException {
    // ilość produktów w 1 zestawie
    INumber quantity = rule.getNumber1();
    //co który produkt ma być rabat
    int co_jaki_produkt = 0;
    // Param 9's second value is read twice: here as the co_jaki_produkt setting passed on to the
    // result, and below as the cap on the number of sets. An empty value leaves co_jaki_produkt at
    // 0.
    if (rule.getParam(9) != null && rule.getParam(9).getParam2().length() > 0) {
      co_jaki_produkt = Integer.parseInt(rule.getParam(9).getParam2());
    }
    // With no param 9, the cap on the number of sets defaults to 9999.
    INumber idRuleSupported = TNumbersFactory.createNumber(9999);
    if (rule.getParam(9) != null) {
      idRuleSupported = rule.getParam(9).getParam2AsINumber();
    }
    INumber wartosc = rule.getNumber3();
    // int1 equal to 1 lets one set hold several units of the same product code; any other value
    // requires distinct codes within a set.
    boolean czy_powtarzajace_sie_produkty = rule.getInt1() == 1;

    //dodajemy produkt do listy
    ProductList productList = new ProductList();
    // podobnie wartosc z paragonu przed rabatem (bazowa)
    INumber wartoscZparagonu = TNumbersFactory.ZERO;

    // Each position is filed under its product code. The receipt total is summed from baseValue,
    // while the per-unit price used for building sets comes from the price argument.
    for (TWebLoyalty.TProductPosition pozycja : positions) {
      productList.addProduct(pozycja.indexOnReceipt, pozycja.code, pozycja.price,
          pozycja.basePrice, pozycja.quantity, pozycja.uuid);
      // obliczamy wartość z paragonu
      wartoscZparagonu = wartoscZparagonu.add(pozycja.baseValue);
    }

    //sprawdzenie czy warunki przedstartowe się spelniaja:
    // 1. wartość z paragonu większa niż wartość reguly
    if (wartoscZparagonu.compareTo(wartosc) <= 0) {
      // The receipt total must strictly exceed the set price; for example, a total of 20.00
      // against a price of 20.00 gives no discount.
      return null;
    }
    // 2. bez powtórzeń liczba różnych produktów nie może być mniejsza niż liczba produktów w zestawie
    if (!czy_powtarzajace_sie_produkty) {
      // Counts distinct product codes, not units: three units of one code with a set size of 2
      // fail here.
      if (productList.getQuantityProductsPosition() < quantity.asInt()) {
        return null;
      }
    }

    // sortujemy po srednich cenach, od wyzszej do nizszej
    productList.sort();

    //dzielimy na tablice zestawow
    ArrayList<RuleSet> ruleSetArr = new ArrayList<>();

    //podzial na zestawy produktow, uzalezniony od opcji: czy_powtarzajace_sie_produkty, idRuleSupported
    if (czy_powtarzajace_sie_produkty) {
      // Products are consumed in sorted order, so the codes with the highest average price fill
      // the first sets.
      ruleSetArr = productList.divideToRuleSetWithRepetitions(quantity.asInt(),
          idRuleSupported.asInt());
    } else {
      ruleSetArr = productList.divideToRuleSetWithoutRepetitions(quantity.asInt(),
          idRuleSupported.asInt());
    }

    //sprawdzamy czy utworzono jakikolwiek zestaw
    if (ruleSetArr.size() == 0) {
      return null;
    }

    return calculateDiscount(ruleSetArr, wartosc, co_jaki_produkt);
  }

  /**
   * Discounts each set in place, then merges the results per receipt position and builds one value
   * discount per position. maxIdReguly is the number of sets formed and is passed to the result
   * together with co_jaki_produkt.
   */
  private static TDaneObliczonePrzezRegule calculateDiscount(ArrayList<RuleSet> ruleTab,
      INumber wartoscReguly, int co_jaki_produkt) {
    int maxIdReguly = ruleTab.size();

    /*
      Iteracja po kolei po zestawach w regule.
      Jeżeli wartość zestawu z paragonu jest większa niż cena reguły, to wartości pozycji
      zestawu są obniżane tak, aby suma wartości po rabacie była równa cenie reguły.
    */
    for (RuleSet zestaw_obliczeniowy : ruleTab) {
      // The accumulators are reset for each set, so rounding corrections stay within that set.
      INumber koszt_zestawu_z_paragonu = TNumbersFactory.ZERO;
      INumber wartosc_zestawu_z_rabatem = TNumbersFactory.ZERO;
      INumber wartoscRabatuPozycjiZestawu = TNumbersFactory.ZERO;
      INumber ilosc_pozycji_w_zestawie_z_paragonu = TNumbersFactory.ZERO;
      for (ProductToRuleSet pozycja_w_zestawie_obliczeniowym : zestaw_obliczeniowy.pozycjeList) {
        koszt_zestawu_z_paragonu = koszt_zestawu_z_paragonu.add(
            pozycja_w_zestawie_obliczeniowym.getValueBeforeDiscount());
      }
      // A set whose base cost does not exceed the rule price keeps its full value (else branch),
      // which gives a zero discount.
      if (koszt_zestawu_z_paragonu.compareTo(wartoscReguly) > 0) {
        /*
          StosunekRabatu to różnica między kosztem zestawu z paragonu a ceną reguły,
          podzielona przez koszt zestawu, zaokrąglona do 4 miejsc po przecinku.
         */

        INumber Razem = koszt_zestawu_z_paragonu.subtract(wartoscReguly);
        // The ratio is rounded to 4 places. Example: cost 30.00 and price 20.00 give 10.00 / 30.00
        // = 0.3333, so each position keeps 0.6667 of its value.
        INumber RazemPoCo = Razem.divideStd(koszt_zestawu_z_paragonu, 4);
        INumber StosunekRabatu = RazemPoCo;

        // wartość każdej pozycji zestawu obniżamy proporcjonalnie
        for (ProductToRuleSet pozycjaWZestawie : zestaw_obliczeniowy.pozycjeList) {
          for (PositionQuantity pozycja_zestawu : pozycjaWZestawie.getPositions()) {
            // Each position is scaled and rounded to cents on its own, so the sum can miss the
            // price: three positions of 10.00 become 6.67 each, 20.01 in total.
            pozycja_zestawu.setValueAfterDiscount(pozycja_zestawu.getPositionValue()
                .multiply(TNumbersFactory.ONE.subtract(StosunekRabatu)).round(2));
            wartosc_zestawu_z_rabatem = wartosc_zestawu_z_rabatem.add(
                pozycja_zestawu.getValueAfterDiscount());
          }
        }
        //sprawdzamy jaka jest roznica miedzy cena reguly a wartoscia po rabacie
        if (wartosc_zestawu_z_rabatem.compareTo(wartoscReguly) != 0) {
          // A negative difference means the set is too expensive after rounding, so cents are
          // taken off; a positive difference means cents are added.
          INumber roznica_wartosci = wartoscReguly.subtract(wartosc_zestawu_z_rabatem);
          // roznica z zaokraglen jest rozdzielana po 0.01 na kolejne pozycje zestawu
          while (!roznica_wartosci.round(2).isZero()) {
            for (ProductToRuleSet pozycjaWZestawie : zestaw_obliczeniowy.pozycjeList) {
              for (PositionQuantity pozycja_zestawu : pozycjaWZestawie.getPositions()) {
                // Recomputed before each step because the previous step changed the running total.
                // The break leaves only the inner loop, so later positions see a zero difference
                // and break at once.
                roznica_wartosci = wartoscReguly.subtract(wartosc_zestawu_z_rabatem);
                if (roznica_wartosci.round(2).isZero()) {
                  break;
                }
                if (roznica_wartosci.isNegative()) {
                  // Only positions whose base value exceeds 0.01 give up a cent; the others are
                  // skipped on this pass.
                  if (pozycja_zestawu.getPositionValue()
                      .subtract(TNumbersFactory.createNumber(0.01)).isPositive()) {
                    pozycja_zestawu.setValueAfterDiscount(
                        pozycja_zestawu.getValueAfterDiscount().subtract(
                            TNumbersFactory.createNumber(0.01)));
                    wartosc_zestawu_z_rabatem = wartosc_zestawu_z_rabatem.subtract(
                        TNumbersFactory.createNumber(0.01));
                  }
                } else {
                  // Adding a cent has no such condition; any position may take it.
                  pozycja_zestawu.setValueAfterDiscount(
                      pozycja_zestawu.getValueAfterDiscount().add(
                          TNumbersFactory.createNumber(0.01)));
                  wartosc_zestawu_z_rabatem = wartosc_zestawu_z_rabatem.add(
                      TNumbersFactory.createNumber(0.01));
                }
              }
            }
          }
        }

      } else {
        // The value after discount equals the base value here, so getDiscount later yields zero
        // for these positions.
        for (ProductToRuleSet pozycjaWZestawie : zestaw_obliczeniowy.pozycjeList) {
          for (PositionQuantity pozycja_zestawu : pozycjaWZestawie.getPositions()) {
            pozycja_zestawu.setValueAfterDiscount(pozycja_zestawu.getPositionValue());
          }
        }
      }
    }

    /*
     * Wyekstraktowanie wszystkich pozycji z poszczególnych zestawów reguły, żeby
     * zliczyc finalne ilości i wartości rabatu dla poszczególnych pozycji.
     * Każda z nich musi trafić do listy rabatów zestawu reguły.
     */
    ArrayList<PositionQuantity> finalniePrzeliczonePozycjeZZestawow = new ArrayList<>();
    // One receipt position can be split across several sets, so entries are merged by receipt
    // index, summing discount, value after discount and quantity. Example: a 3-unit position
    // giving 1 unit with discount 1.50 and 2 units with 3.00 ends as a single 3-unit entry with
    // 4.50.
    for (RuleSet zestawDoIteracji : ruleTab) {
      for (ProductToRuleSet pozycjaTabCalosc : zestawDoIteracji.pozycjeList) {
        for (PositionQuantity pozycjaZParagonu : pozycjaTabCalosc.getPositions()) {
          boolean czyZnalezionoIposzczono = false;
          for (PositionQuantity pozycjaReguly : finalniePrzeliczonePozycjeZZestawow) {
            if (pozycjaZParagonu.getPosition() == pozycjaReguly.getPosition()) {
              pozycjaReguly.setDiscount(
                  pozycjaZParagonu.getDiscount().add(pozycjaReguly.getDiscount()).round(2));
              pozycjaReguly.setValueAfterDiscount(
                  pozycjaZParagonu.getValueAfterDiscount().add(pozycjaReguly.getValueAfterDiscount())
                      .round(2));
              pozycjaReguly.setQuantity(pozycjaZParagonu.getQuantity().add(pozycjaReguly.getQuantity()));
              czyZnalezionoIposzczono = true;
            }
          }
          if (!czyZnalezionoIposzczono) {
            // A duplicate is stored, so the summing above never changes the PositionQuantity still
            // held by a set. duplicate also fixes the computed discount, so later setDiscount
            // calls add to it.
            finalniePrzeliczonePozycjeZZestawow.add(pozycjaZParagonu.duplicate());
          }
        }
      }

    }
    // Utworzenie modelu danych obliczonych przez regułę.

    ArrayList<TRabatObliczonyPrzezRegule> dane_z_jednej_iteracji_reguly = new ArrayList<>();

    // Each merged position becomes its own value discount over a one-element position list
    // carrying the receipt index, the merged quantity and the uuid.
    for (PositionQuantity pozycjaZParagonu : finalniePrzeliczonePozycjeZZestawow) {
      IDiscount dyskont = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
          pozycjaZParagonu.getDiscount());
      TPozycjaDoRabWyzw p = new TPozycjaDoRabWyzw(pozycjaZParagonu.getPosition(),
          pozycjaZParagonu.getQuantity(), pozycjaZParagonu.uuid);
      ArrayList<TPozycjaDoRabWyzw> listaPozycji = new ArrayList<>();
      listaPozycji.add(p);
      TRabatObliczonyPrzezRegule r = new TRabatObliczonyPrzezRegule(dyskont, listaPozycji);
      dane_z_jednej_iteracji_reguly.add(r);
    }

    // Passed to the result as its second constructor argument, with no elements.
    ArrayList finalnaListaProduktow = new ArrayList<>();

    return new TDaneObliczonePrzezRegule(
        dane_z_jednej_iteracji_reguly,
        finalnaListaProduktow, maxIdReguly, co_jaki_produkt);
  }

  /**
   * Groups receipt positions by product code in insertion order. sort and the two divide methods
   * work on this list and book quantities on its positions, so dividing consumes the available
   * quantities.
   */
  private static class ProductList {

    private ArrayList<Product> prodList = new ArrayList<Product>();

    /**
     * The price argument becomes the per-unit basePrice of the new ProductPosition, which is used
     * for set values and for sorting.
     */
    public void addProduct(int indexOnReceipt, String id, INumber price, INumber basePrice,
        INumber quantity, UUID uuid) throws UdrException {
      /*
        Dodanie pojedynczej pozycji z paragonu do listy produktów.
        Jeżeli produktu o danym kodzie w liście jeszcze nie ma, to jest on dodawany do listy,
        a następnie pozycja paragonu jest dodawana do listy pozycji tego produktu.
        Powstaje struktura Product => ProductPositions[]
      */
      Product product = getProductById(id);
      if (product == null) {
        product = new Product(id);
        prodList.add(product);
      }

      product.getProductPositions().add(
          new ProductPosition(price, quantity, indexOnReceipt, uuid));
    }

    /**
     * Linear search returning the first product whose code compares equal to id, or null when
     * there is none.
     */
    private Product getProductById(String id) throws UdrException {
      /*
      Szukamy produktu po kodzie
       */
      Product fake = null;
      for (Product obiekt : prodList) {
        if (obiekt.productCode.compareTo(id) == 0) {
          fake = obiekt;
          break;
        }
      }
      if (fake != null) {
        return fake;
      } else {
        return null;
      }
    }

    public int getQuantityProductsPosition() {
      return prodList.size();
    }

    /**
     * Greedily draws units product by product. From each product it takes as many units as the set
     * still lacks, or, when the product has fewer, steps the count down until it fits. Example,
     * set size 3, A with 4 units and B with 2: A gives 3 (set 1), then its last unit; B gives 2,
     * completing set 2.
     */
    public ArrayList<RuleSet> divideToRuleSetWithRepetitions(int quantity, int idRuleSupported) {

      /*
      Dzielenie na zestawy z produktami powtarzającymi się:
      Iterujemy po produktach i pobieramy z nich kolejne sztuki, aż zestaw osiągnie wymaganą ilość.
       */

      ArrayList<ProductToRuleSet> actualRuleSet = new ArrayList<>();
      ArrayList<RuleSet> ruleSetTab = new ArrayList<>();
      int actualAmmountOfProductsOnRuleset = 0;
      int targetAmmountOfProductsOnRuleset = quantity;

      // Counts the sets kept. Once it reaches idRuleSupported, further complete sets are still
      // drawn and booked but not kept.
      int NumerOstatniegoZestawu = 0;
      for (Product prod : prodList) {
        // Starts from what the current set still lacks, which may carry over from the previous
        // product.
        int actualLoopIterator = targetAmmountOfProductsOnRuleset
            - actualAmmountOfProductsOnRuleset;

        // dopóki z produktu można pobrać co najmniej jedną sztukę
        while (prod.getAvailableQuantityProduct().compareTo(TNumbersFactory.ONE) >= 0) {
          //jesli z danego produktu da sie pobrac brakujaca ilosc
          if (prod.getAvailableQuantityProduct()
              .compareTo(TNumbersFactory.createNumber(actualLoopIterator)) >= 0
              && actualLoopIterator > 0) {
            //zwiekszamy obecna ilosc pobranych produktow o ilosc pozostala do reguly
            ProductToRuleSet podzbiorRegulySet = prod.getItems(
                TNumbersFactory.createNumber(actualLoopIterator));
            // A partial take happens only after stepping down to the product's whole available
            // units, which leaves it with less than one unit and ends the while loop.
            actualAmmountOfProductsOnRuleset += actualLoopIterator;
            //dodajemy do podzbioru produktow zwroconych z obiektu prod
            actualRuleSet.add(podzbiorRegulySet);
            if (actualAmmountOfProductsOnRuleset == targetAmmountOfProductsOnRuleset) {
              // A copy is kept because actualRuleSet is cleared and reused for the next set.
              ArrayList<ProductToRuleSet> tmpRuleSet = new ArrayList<>();
              for (ProductToRuleSet prodToRuleSet : actualRuleSet) {
                tmpRuleSet.add(prodToRuleSet);
              }
              // zestaw jest dodawany tylko, gdy nie przekroczono dozwolonej liczby zestawow
              if (NumerOstatniegoZestawu < idRuleSupported) {
                ruleSetTab.add(new RuleSet(tmpRuleSet));
                NumerOstatniegoZestawu += 1;
              }

              actualRuleSet.clear();
              //ilosc pobrana produktow z paragonu do zestawu
              actualAmmountOfProductsOnRuleset = 0;
              //ponowne ustawienie ilosci ktora trzeba dopobierac do zestawu
              actualLoopIterator = targetAmmountOfProductsOnRuleset;
            }
            continue;
          }
          // probujemy pobrac mniejsza ilosc
          actualLoopIterator = actualLoopIterator - 1;
        }
      }
      return ruleSetTab;
    }

    /**
     * Builds sets of one unit from each of several distinct codes, scanning products in sorted
     * order each round and skipping products with nothing left. It stops at the first round that
     * cannot fill a set, or once idRuleSupported sets exist. Example, size 2, A with 2 units, B
     * and C with 1 each: the rounds give {A,B}, then {A,C}, then nothing.
     */
    public ArrayList<RuleSet> divideToRuleSetWithoutRepetitions(int quantity, int idRuleSupported) {
      int targetAmmountOfProductsOnRuleset = quantity;
      ArrayList<ProductToRuleSet> actualRuleSet = new ArrayList<>();
      ArrayList<RuleSet> ruleSetTab = new ArrayList<>();

      boolean exit = true;
      int NumerOstatniegoZestawu = 0;
      while (exit) {
        actualRuleSet = new ArrayList<>();
        //tworzymy zestaw zrobiony z instancji klasy ProductToRuleSet, po jednej sztuce z kazdego produktu
        for (int i = 0; i < prodList.size(); i++) {

          // getItems books the unit as soon as it is taken and returns null when the product
          // cannot supply a full unit.
          ProductToRuleSet items = prodList.get(i).getItems(TNumbersFactory.ONE);
          if (items == null) {
            continue;
          }
          actualRuleSet.add(items);

          // Stopping here leaves the later, cheaper products for the following rounds.
          if (actualRuleSet.size() == targetAmmountOfProductsOnRuleset) {
            break;
          }

        }
        if (actualRuleSet.size() == targetAmmountOfProductsOnRuleset
            && NumerOstatniegoZestawu < idRuleSupported) {
          ruleSetTab.add(new RuleSet(actualRuleSet));
          NumerOstatniegoZestawu += 1;
        } else {
          exit = false;
        }
      }

      return ruleSetTab;
    }

    /**
     * Orders products by descending average base price, then each product's positions by ascending
     * remaining value. Sets therefore draw the most expensive codes first and, within a code, its
     * cheapest positions first.
     */
    public void sort() {
      Collections.sort(prodList, new Comparator<Product>() {
        @Override
        public int compare(Product lhs, Product rhs) {
          INumber l = lhs.getAvgPrice();
          INumber r = rhs.getAvgPrice();
          return r.compareTo(l);
        }
      });
      for (Product prod : prodList) {
        prod.sort();
      }
    }
  }

  /**
   * Holds the receipt positions that share one product code; availability and drawing are computed
   * across all of them.
   */
  private static class Product {

    private String productCode = null;
    private ArrayList<ProductPosition> productPositions = new ArrayList<ProductPosition>();

    public Product(String id) {
      productCode = id;
    }

    public ArrayList<ProductPosition> getProductPositions() {
      return productPositions;
    }

    /**
     * A plain mean of per-unit prices over positions, not weighted by quantity: positions at 10.00
     * (5 units) and 4.00 (1 unit) average 7.00. Returns zero for a product without positions.
     */
    public INumber getAvgPrice() {
      INumber tmp = TNumbersFactory.ZERO;
      for (ProductPosition item : productPositions) {
        tmp = tmp.add(item.basePrice);
      }

      if (productPositions.size() > 0) {
        return tmp.divideStd(TNumbersFactory.createNumber(productPositions.size()), 2);
      } else {
        return TNumbersFactory.ZERO;
      }
    }

    /**
     * Sum of the unbooked quantities over all positions of the product.
     */
    public INumber getAvailableQuantityProduct() {
      INumber quantity = TNumbersFactory.ZERO;
      for (ProductPosition item : productPositions) {
        quantity = quantity.add(item.getAvailableQuantity());
      }
      return quantity;
    }

    /**
     * Takes exactly quantity units, walking positions in their current order and taking from each
     * the smaller of its availability and what is still missing, booking as it goes. Example: a
     * request for 3 from positions with 1 and 5 available takes 1, then 2. Returns null if the
     * positions run out first, without undoing the bookings already made.
     */
    public ProductToRuleSet getItems(INumber quantity) {
      INumber lacking = TNumbersFactory.ZERO;
      INumber value = TNumbersFactory.ZERO;
      ArrayList<PositionQuantity> podzbior = new ArrayList<>();
      for (ProductPosition item : productPositions) {
        if (!item.getAvailableQuantity().isPositive()) {
          continue;
        }
        //bierzemy mniejsze
        INumber lowestValRequiredOrFromProduct = null;
        if (item.getAvailableQuantity().compareTo(quantity) > 0) {
          lowestValRequiredOrFromProduct = quantity;
        } else {
          lowestValRequiredOrFromProduct = item.getAvailableQuantity();
        }
        // lacking holds the units already taken, so quantity minus lacking is what remains to
        // take.
        if (lowestValRequiredOrFromProduct.compareTo(quantity.subtract(lacking)) > 0) {
          lowestValRequiredOrFromProduct = quantity.subtract(lacking);
        }

        //liczymy wartosc zestawu
        value = value.add(item.basePrice.multiply(lowestValRequiredOrFromProduct).round(2));

        lacking = lacking.add(lowestValRequiredOrFromProduct);
        item.bookProductQuantity(lowestValRequiredOrFromProduct);

        podzbior.add(new PositionQuantity(item.positionOnReceipt, lowestValRequiredOrFromProduct,
            item.basePrice.multiply(lowestValRequiredOrFromProduct), item.uuid));
        if (lacking.compareTo(quantity) == 0) {
          if (podzbior.size() > 0) {
            return new ProductToRuleSet(podzbior, value);
          } else {
            return null;
          }

        }
      }
      return null;
    }

    /**
     * Ascending by remaining value, which is basePrice times the unbooked quantity, rounded to
     * cents.
     */
    public void sort() {
      Collections.sort(productPositions, new Comparator<ProductPosition>() {
        @Override
        public int compare(ProductPosition lhs, ProductPosition rhs) {
          return lhs.calculatePositionValue().compareTo(rhs.calculatePositionValue());
        }
      });
    }
  }

  /**
   * One receipt position of a product: its per-unit price, its receipt quantity and the quantity
   * already booked into sets; the available quantity is their difference.
   */
  private static class ProductPosition {

    // pozycja paragonu danego produktu wraz z ilością już pobraną do zestawów
    private INumber basePrice = null;
    private INumber quantityFromReceipt = TNumbersFactory.ZERO;
    private INumber quantityBooked = TNumbersFactory.ZERO;
    private int positionOnReceipt = 0;
    private UUID uuid = null;

    public ProductPosition(INumber price, INumber quantity, int position, UUID uuid) {
      this.basePrice = price;
      this.quantityFromReceipt = quantity;
      this.positionOnReceipt = position;
      this.uuid = uuid;
    }

    public INumber getAvailableQuantity() {
      return quantityFromReceipt.subtract(quantityBooked);
    }

    public void bookProductQuantity(INumber quantity) {
      quantityBooked = quantityBooked.add(quantity);
    }

    INumber calculatePositionValue() {
      return basePrice.multiply(quantityFromReceipt.subtract(quantityBooked)).round(2);
    }
  }

  /**
   * A slice of one receipt position placed in a set, or, after merging, the total for that
   * position. It holds the quantity, the unrounded base value, the value after discount and an
   * optional explicit discount.
   */
  private static class PositionQuantity {

    private int position;
    private INumber quantity = null;
    private INumber baseValue = null;
    private INumber valueAfterDiscount = TNumbersFactory.ZERO;
    private INumber discount = null;
    private UUID uuid = null;

    public PositionQuantity(int position, INumber quantity, INumber value, UUID uuid) {
      this.position = position;
      this.quantity = quantity;
      this.baseValue = value;
      this.uuid = uuid;
    }

    public int getPosition() {
      return position;
    }

    public INumber getQuantity() {
      return quantity;
    }

    public void setQuantity(INumber quantity) {
      this.quantity = quantity;
    }

    /**
     * Unless set explicitly, the discount is base value minus value after discount, rounded to
     * cents; for example, 10.00 and 6.66 give 3.34.
     */
    public INumber getDiscount() {
      if (discount == null) {
        INumber discount = baseValue.subtract(valueAfterDiscount);
        return discount.round(2);
      } else {
        return discount.round(2);
      }
    }

    public void setDiscount(INumber discount) {
      this.discount = discount.round(2);
    }

    public INumber getPositionValue() {
      return baseValue.round(2);
    }

    public INumber getValueAfterDiscount() {
      return valueAfterDiscount.round(2);
    }

    public void setValueAfterDiscount(INumber valueAfterDiscount) {
      this.valueAfterDiscount = valueAfterDiscount.round(2);
    }

    /**
     * Copies the rounded value after discount and freezes the current discount, so later changes
     * to the copy's value after discount do not alter its discount.
     */
    public PositionQuantity duplicate() {
      PositionQuantity clone = new PositionQuantity(position, this.quantity, baseValue, uuid);
      clone.valueAfterDiscount = this.getValueAfterDiscount();
      clone.discount = this.getDiscount();
      return clone;
    }
  }

  /**
   * One complete set; the list is kept as passed, not copied.
   */
  private static class RuleSet {

    private List<ProductToRuleSet> pozycjeList = new ArrayList<>();

    RuleSet(List<ProductToRuleSet> pozycjaList) {
      pozycjeList = pozycjaList;
    }
  }

  /**
   * The units drawn from one product for a set. Their base value is summed from slice amounts
   * rounded one by one, and calculateDiscount compares the total of these values with the rule
   * price.
   */
  private static class ProductToRuleSet {

    ArrayList<PositionQuantity> positions = null;
    private INumber valueBeforeDiscount = TNumbersFactory.ZERO;

    public ProductToRuleSet(ArrayList<PositionQuantity> positions, INumber value) {
      this.positions = positions;
      this.valueBeforeDiscount = value;
    }

    public INumber getValueBeforeDiscount() {
      return valueBeforeDiscount;
    }

    public ArrayList<PositionQuantity> getPositions() {
      return positions;
    }
  }

}
