/*
 * Exercises the loyalty services without a database or shop. The fake helper builds dynamic-proxy
 * implementations of interfaces, provider supplies the customer and the rules, and receipt builds
 * lines priced 10.00 that record each discount as index:type:value. The tests combine a default
 * and an M/platform service in a pool and let TDefaultLoyaltyService, TMPlatformLoyaltyService and
 * TPCLoyaltyService sessions discount receipts by rule. They also verify coupons against a local
 * TPCLoyaltyStandIn over HTTP and call the rule functions for fiscal gifts and goods-plus-gratis
 * directly.
 */
package pl.com.galnolix.retail.loyalty;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceDataProvider;
import pl.com.galnolix.pcloyaltyinterface.TPCLoyaltyServiceClient;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyFunctions;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyFunctions.FiscalPresentChanged;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyService;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyOfflineThread;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyOnlineControler;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyService;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleOffline;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.def.TLoyaltyServiceParams;
import pl.com.galnolix.retail.loyalty.many.TManyLoyaltyService;
import pl.com.galnolix.retail.loyalty.many.TManyLoyaltySession;
import pl.com.galnolix.retail.loyalty.mplatform.TMPlatformLoyaltyService;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import stubs.loyalty.TPCLoyaltyStandIn;

/** Y1 (pool and combined service) and Y2 (offline rule discount through the default service). */
class TLoyaltyServicesTest {

    /**
     * Console journal shared by every service, client and rule call.
     */
    private static final IEventJournal LOG = EventJournalFactory.createEventJournalConsole();

    /** Interface fake: named answers, otherwise neutral values (0, false, "", empty array, nested fake). */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> c, Map<String, Function<Object[], Object>> answers) {
        // Every call on the proxy goes through this handler, and answers is checked first, so a
        // named answer also overrides equals or hashCode.
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, a) -> {
            // Methods without parameters get a null array from the proxy; replacing it with an
            // empty one lets answers test a.length, as provider does.
            Object[] args = a == null ? new Object[0] : a;
            if (answers.containsKey(m.getName())) return answers.get(m.getName()).apply(args);
            // Identity equality and identity hash keep a proxy equal only to itself, as a plain
            // object is.
            if (m.getName().equals("equals")) return p == args[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(p);
            // The defaults below are picked from the declared return type.
            Class<?> t = m.getReturnType();
            if (t == boolean.class) return false;
            if (t == int.class) return 0;
            if (t == long.class) return 0L;
            if (t == INumber.class) return TNumbersFactory.ZERO;
            if (t == String.class) return "";
            if (t == ArrayList.class || t == List.class) return new ArrayList<>();
            // An array return is an empty array of the right component type, so callers can loop
            // over it.
            if (t.isArray()) return Array.newInstance(t.getComponentType(), 0);
            // An enum return defaults to its first constant.
            if (t.isEnum()) return t.getEnumConstants()[0];
            // An interface return is itself a proxy with no answers, so chained calls end in
            // neutral values instead of null.
            if (t.isInterface()) return fake(t, Map.of());
            // Any other class, including boxed types such as Integer, yields null.
            return null;
        });
    }

    /**
     * The provider knows a single card and hands out the given rules as its rule buffer.
     */
    private static IDefaultLoyaltyServiceDataProvider provider(IWebLoyaltyDiscountRule... rules) {
        Map<String, Function<Object[], Object>> ans = new HashMap<>();
        ans.put("readCustomerByCard", a -> {
            // Only card code 100 is known; any other code throws, and that message is what a
            // rejected session reports.
            if (!"100".equals(((ICustomerCard) a[0]).getCardCode())) throw new IllegalStateException("Nieznana karta");
            return fake(ICustomer.class, Map.of("getName", x -> "Jan Kowalski", "getDiscountRate", x -> TNumbersFactory.createNumber(5),
                    "getDefaultPriceLevel", x -> 2));
        });
        // Rules are returned only for the call without arguments; any call with arguments gets an
        // empty array.
        ans.put("readWebRulesFromBuffer", a -> a.length == 0 ? rules : new IWebLoyaltyDiscountRule[0]);
        return fake(IDefaultLoyaltyServiceDataProvider.class, ans);
    }

    /**
     * The same service parameters are used by every service in these tests.
     */
    private static TLoyaltyServiceParams params() {
        return new TLoyaltyServiceParams(ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO, true, false, false);
    }

    @Test
    void poolPicksTheCombinedServiceByCardAndJoinsItsSessions() throws Exception {
        IDefaultLoyaltyServiceDataProvider prov = provider();
        // The same provider feeds both services, so each knows card 100 and has no rules.
        TDefaultLoyaltyService def = new TDefaultLoyaltyService(null, prov, null, null, null, false, true, LOG, 0, params(),
                IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL, false);
        TMPlatformLoyaltyService mpl = new TMPlatformLoyaltyService(null, prov, null, null, null, false, false, LOG, 0, params(),
                IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL, false);
        // many combines the M/platform service and the default one; the other arguments are null
        // here.
        TManyLoyaltyService many = new TManyLoyaltyService(null, mpl, def, null, null, null, null);
        TLoyaltyServicePool pool = new TLoyaltyServicePool();
        pool.addService(many);

        // For card 100 the pool returns many whichever value the second flag has.
        assertSame(many, pool.getServiceByCardCode("100", true));
        assertSame(many, pool.getServiceByCardCode("100", false));
        // The pool sees the M/platform service inside many but finds no PC Loyalty service.
        assertTrue(pool.isMplatformServiceAvailable());
        assertFalse(pool.isPCLoyaltyServiceAvailable());
        assertNull(pool.getPCLoyaltyServiceAvailable());
        assertTrue(pool.getFirstDefaultSession() instanceof TManyLoyaltySession);

        // The session is accepted because card 100 resolves through the provider; the name and
        // price level 2 come from the customer proxy.
        ILoyaltyCustomerSession s = many.createCustomerSession("100", false);
        assertTrue(s.isAccepted());
        assertEquals("Jan Kowalski", s.getCustomerName());
        assertEquals(2, s.getCustomerDefaultPriceLevel());

        // a combined service without a pinpad of its own (no M/platform) still takes reader cards
        TLoyaltyServicePool pool2 = new TLoyaltyServicePool();
        TManyLoyaltyService onlyDefault = new TManyLoyaltyService(null, null, def, null, null, null, null);
        pool2.addService(onlyDefault);
        assertSame(onlyDefault, pool2.getServiceByCardCode("100", true));

        ILoyaltyCustomerSession unknown = many.createCustomerSession("999", false);
        // Card 999 makes readCustomerByCard throw, and the session keeps that message in its
        // rejection reason.
        assertTrue(unknown.getRejectionReason().contains("Nieznana karta"));
    }

    @Test
    void defaultServiceDiscountsReceiptLinesByAnOfflineQuantityRule() throws Exception {
        UdrIdentifier a = TUdrIdFactory.createIdFactory().createFromInt(101);
        UdrIdentifier b = TUdrIdFactory.createIdFactory().createFromInt(102);
        UdrIdentifier ruleId = TUdrIdFactory.createIdFactory().createFromInt(7);
        // An anonymous subclass whose initialiser block sets the fields of AWebLoyaltyDiscountRule
        // directly.
        IWebLoyaltyDiscountRule rule = new AWebLoyaltyDiscountRule() {
            {
                locType = WebLoyaltyRuleType.Regula_RabatOdIlosciTow;
                locRuleId = ruleId;
                locNumber1 = TNumbersFactory.createNumber(3);   // od 3 sztuk
                locNumber2 = TNumbersFactory.TEN;               // 10 %
                // Adds days 0 to 7, so the rule is active on whatever day the test runs.
                for (int d = 0; d <= 7; d++) locDayOfWeek.add(d);
                // Only product a is in the rule; the 1 piece of b is not added to the count of a,
                // as the second receipt shows.
                productList.add(new TWebProductDiscountRule(a, "A", 0, TNumbersFactory.ONE, TNumbersFactory.ZERO, null));
            }
        };
        // The rule reaches the service through provider(rule), which serves it as the rule buffer.
        TDefaultLoyaltyService def = new TDefaultLoyaltyService(null, provider(rule), null, null, null, false, false, LOG, 0,
                params(), IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL, false);
        // A coupon printer proxy with no answers, so every printing call does nothing.
        def.setCouponPrinter(fake(ICouponsPmtPrinter.class, Map.of()));
        ILoyaltyCustomerSession session = def.createDefaultCustomerSession();

        List<String> discounts = new ArrayList<>();
        session.calculateDiscount(receipt(new UdrIdentifier[] {a, b}, new int[] {3, 1}, discounts));
        assertEquals(List.of("0:RATE:10"), discounts);

        // 2 pieces are below the threshold: no rule discount
        discounts.clear();
        session.calculateDiscount(receipt(new UdrIdentifier[] {a, b}, new int[] {2, 1}, discounts));
        assertEquals(List.of(), discounts);
    }

    @Test
    void mplatformSessionGivesThePercentPromotionOfItsRuleBuffer() throws Exception {
        UdrIdentifier a = TUdrIdFactory.createIdFactory().createFromInt(101);
        UdrIdentifier b = TUdrIdFactory.createIdFactory().createFromInt(102);
        IWebLoyaltyDiscountRule rule = new AWebLoyaltyDiscountRule() {
            {
                locType = WebLoyaltyRuleType.Regula_MPlatform_Procentowa;
                locInt1 = -1;
                for (int d = 0; d <= 7; d++) locDayOfWeek.add(d);
                // M/platform rules name products by barcode
                productList.add(new TWebProductDiscountRule(null, "5900", 0, TNumbersFactory.ONE, TNumbersFactory.createNumber(15), null));
            }
        };
        // The service is built like the default one but of the M/platform type, with the percent
        // rule in its buffer.
        TMPlatformLoyaltyService mpl = new TMPlatformLoyaltyService(null, provider(rule), null, null, null, false, false, LOG, 0,
                params(), IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL, false);
        mpl.setCouponPrinter(fake(ICouponsPmtPrinter.class, Map.of()));
        List<String> discounts = new ArrayList<>();
        mpl.createDefaultCustomerSession().calculateDiscount(receipt(new UdrIdentifier[] {a, b}, new int[] {2, 1}, discounts));
        assertEquals(List.of("0:RATE:15"), discounts);
    }

    @Test
    void onlineCouponCheckedInPcLoyaltyIsRealizedByItsRule() throws Exception {
        // A local PC Loyalty server on a free port, knowing one coupon worth 5 that is linked to
        // external id 31; the values 12, T1 and KLUCZ are repeated in the client below.
        TPCLoyaltyStandIn standIn = new TPCLoyaltyStandIn(0, "12", "T1", "KLUCZ");
        standIn.addCoupon("9900000012345", new BigDecimal("5"), 31);
        standIn.start();
        TPCLoyaltyOfflineThread thread = null;
        try {
            // The client talks to the local server, and the lambda it is given Base64-encodes byte
            // data.
            TPCLoyaltyServiceClient client = new TPCLoyaltyServiceClient("http://127.0.0.1:" + standIn.getPort(), "", "", 1000, 3000,
                    "3", "12", "T1", "KLUCZ", d -> Base64.getEncoder().encodeToString(d), new TXMLHandlerCreator(), LOG);
            thread = new TPCLoyaltyOfflineThread(client, LOG, 60_000);
            thread.setServiceOnline(true);
            // The data provider answers only getRequestId, with 1.
            TPCLoyaltyOnlineControler ctrl = new TPCLoyaltyOnlineControler(client, thread,
                    fake(IPCLoyaltyServiceDataProvider.class, Map.of("getRequestId", x -> TNumbersFactory.ONE)), null, LOG, true);
            HashSet<String> errors = new HashSet<>();
            // Two coupon codes are sent for online verification; the returned list is used below
            // as the accepted coupons.
            ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> coupons = ctrl.verifyOnlineCoupons(
                    new ISaleTransactionInfo.ILoyaltyDiscountCoupon[] {new TDiscountCoupon("9900000012345", 0, null, null, null, null),
                        new TDiscountCoupon("9900000099999", 0, null, null, null, null)}, errors);
            // The code the server does not know is reported in errors, and it is the only one
            // there.
            assertEquals(Set.of("9900000099999"), errors);

            UdrIdentifier a = TUdrIdFactory.createIdFactory().createFromInt(101);
            IWebLoyaltyDiscountRule rule = new AWebLoyaltyDiscountRule() {
                {
                    // An online amount-coupon rule; external id 31 matches the coupon the server
                    // knows, and the used rule below carries that coupon's code.
                    locType = WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja;
                    locRuleId = TUdrIdFactory.createIdFactory().createFromInt(8);
                    locExternalId = "31";
                    for (int d = 0; d <= 7; d++) locDayOfWeek.add(d);
                }
            };
            TPCLoyaltyService pcl = new TPCLoyaltyService(null, provider(rule), null, null, null, false, false, LOG, 0, params(),
                    IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL, false);
            pcl.setCouponPrinter(fake(ICouponsPmtPrinter.class, Map.of()));
            ILoyaltyCustomerSession session = pcl.createDefaultCustomerSession();
            // The verified coupons reach the session through an ILoyaltyCouponInfo proxy that
            // answers getCoupons.
            session.setCouponsList(fake(ISaleTransactionInfo.ILoyaltyCouponInfo.class,
                    Map.of("getCoupons", x -> coupons.toArray(new ISaleTransactionInfo.ILoyaltyDiscountCoupon[0]))));
            List<String> discounts = new ArrayList<>();
            List<IPCLRuleUsed> used = new ArrayList<>();
            // setUsedRules collects the rules the session reports as applied, and
            // getItemBasePriceMin replaces the 10.00 default of receipt with 0.
            Map<String, Function<Object[], Object>> more = Map.of("setUsedRules", x -> used.addAll((List<IPCLRuleUsed>) x[0]),
                    "getItemBasePriceMin", x -> TNumbersFactory.ZERO);
            // Both lines hold product a: 2 and 1 pieces at 10.00, worth 20 and 10.
            session.calculateDiscount(receipt(new UdrIdentifier[] {a, a}, new int[] {2, 1}, discounts, more));
            // 5 zl spread over the lines by value: 1 x 1.67 and 2 x 1.67 (the last line takes the remainder)
            assertEquals(List.of("1:VALUE:1.67", "0:VALUE:1.67"), discounts);
            // Exactly one rule is reported as used, carrying the coupon code and its value of 5.
            assertEquals(1, used.size());
            assertEquals(IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja, used.get(0).getRuleType());
            assertEquals("9900000012345", used.get(0).getCouponCode());
            assertEquals(0, used.get(0).getCouponValue().compareTo(TNumbersFactory.createNumber(5)));
        } finally {
            // Stops the offline thread and the local server even when an assertion fails.
            if (thread != null) thread.interrupt();
            standIn.stop();
        }
    }

    @Test
    void fiscalGiftQuantityIsWholeAndCoveredByTheCardPoints() throws Exception {
        UdrIdentifier gift = TUdrIdFactory.createIdFactory().createFromInt(55);
        ArrayList<IWebLoyaltyDiscountRule> rules = new ArrayList<>();
        rules.add(new AWebLoyaltyDiscountRule() {
            {
                locType = WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu;
                // cena prezentu 1.00, 10 punktów za sztukę
                productList.add(new TWebProductDiscountRule(gift, "G", 0, TNumbersFactory.ONE, TNumbersFactory.ONE, TNumbersFactory.TEN));
            }
        });
        // Each row holds the quantity, card points, expected result, quantity after and points
        // used, with null when the gift is refused. At 10 points a piece, 25 points cover 2 of 3
        // pieces, 1.5 pieces are rounded to 1, 15 points cover 1 of 2.5 pieces, and 5 points cover
        // none.
        Object[][] cases = { // ilość, punkty karty, wynik, ilość po, wykorzystane punkty
            {"3", 25, FiscalPresentChanged.ILOSC_CALKOWITA_PROGRAM_JA_OBNIZYL, "2", "20"},
            {"1.5", 25, FiscalPresentChanged.ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO, "1", "10"},
            {"2.5", 15, FiscalPresentChanged.ILOSC_NIE_CALKOWITA_ZAOKRAGLONO_LUB_OBNIZONO, "1", "10"},
            {"1", 5, FiscalPresentChanged.BRAK_NIE_ZAAKCEPTOWANY_PREZENT, "1", null}};
        for (Object[] c : cases) {
            INumber[] qty = {TNumbersFactory.createNumber((String) c[0])};
            // The price starts at 30; an accepted gift is repriced to its gift price of 1.00.
            INumber[] price = {TNumbersFactory.createNumber(30)};
            Map<String, Function<Object[], Object>> ans = new HashMap<>();
            ans.put("getItemProductCode", x -> gift);
            ans.put("getItemQuantity", x -> qty[0]);
            ans.put("getItemBasePrice", x -> price[0]);
            ans.put("getLoyaltyCardPoints", x -> TNumbersFactory.createNumber((Integer) c[1]));
            // The setters write the new value, argument 1, back into the arrays the getters read,
            // so the test sees what the function set.
            ans.put("setQuanatity", x -> qty[0] = (INumber) x[1]);
            ans.put("setPrice", x -> price[0] = (INumber) x[1]);
            ArrayList<IPCLRuleUsed> used = new ArrayList<>();
            // Each case gets a fresh setter and used list, so the cases share no state.
            assertEquals(c[2], TDefaultLoyaltyFunctions.obslugaRegulDlaWydaniaPrezentuFiskalnego(
                    fake(ILoyaltyDiscountSetter.class, ans), rules, used, null, LOG));
            assertEquals(0, qty[0].compareTo(TNumbersFactory.createNumber((String) c[3])));
            // When the gift is accepted, the used rule's discount is the points spent, for example
            // 2 pieces x 10 = 20.
            if (c[4] != null) {
                assertEquals(0, used.get(0).getDiscount().compareTo(TNumbersFactory.createNumber((String) c[4])));
                assertEquals(0, price[0].compareTo(TNumbersFactory.ONE));
            } else {
                // A refused gift records no used rule and keeps its quantity of 1.
                assertTrue(used.isEmpty());
            }
        }
    }

    @Test
    void goodsPlusGratisGivesTheGiftPiecesPerFullTriggerSet() throws Exception {
        UdrIdentifier a = TUdrIdFactory.createIdFactory().createFromInt(101);
        UdrIdentifier b = TUdrIdFactory.createIdFactory().createFromInt(102);
        IWebLoyaltyDiscountRule rule = new AWebLoyaltyDiscountRule() {
            {
                locType = WebLoyaltyRuleType.Regula_Towary_plus_gratis;
                locNumber1 = TNumbersFactory.createNumber(2);   // za każde 2 sztuki A
                locNumber2 = TNumbersFactory.ONE;               // 1 sztuka B gratis
                productList.add(new TWebProductDiscountRule(a, "A", 0, TNumbersFactory.ONE, TNumbersFactory.ZERO, null));
                productList.add(new TWebProductDiscountRule(b, "B", 1, TNumbersFactory.ONE, TNumbersFactory.ZERO, null));
            }
        };
        // checkTowaryPlusGratis must accept the rule's set-up before it is applied.
        assertTrue(TPCLoyaltyRuleOffline.checkTowaryPlusGratis(rule, LOG));
        ILoyaltyDiscountSetter r = receipt(new UdrIdentifier[] {a, b}, new int[] {5, 3}, new ArrayList<>());
        // 5 pieces of a make two full sets of 2, so 2 pieces of b are free.
        TDaneObliczonePrzezRegule d = TPCLoyaltyRuleOffline.towaryPlusGratis(rule, r, new TPCLPruductUsedController(r), false, LOG);
        assertEquals(1, d.getRabatList().size());
        assertEquals(1, d.getRabatList().get(0).getPozycjaDoRabatu().get(0).getIndex());
        assertEquals(0, d.getRabatList().get(0).getDiscount().getValue().compareTo(TNumbersFactory.createNumber(20)));
        assertEquals(0, d.getRabatList().get(0).getIloscDoRozbicia().compareTo(TNumbersFactory.createNumber(2)));
        // one trigger piece is not a full set
        r = receipt(new UdrIdentifier[] {a, b}, new int[] {1, 3}, new ArrayList<>());
        // One piece of a is short of a set of 2, so the result is null and not an empty discount
        // list.
        assertNull(TPCLoyaltyRuleOffline.towaryPlusGratis(rule, r, new TPCLPruductUsedController(r), false, LOG));
    }

    /** Receipt of lines (product, quantity) at 10.00 each; rule discounts are written to out. */
    private static ILoyaltyDiscountSetter receipt(UdrIdentifier[] products, int[] qty, List<String> out) {
        // The overload with no extra answers.
        return receipt(products, qty, out, Map.of());
    }

    private static ILoyaltyDiscountSetter receipt(UdrIdentifier[] products, int[] qty, List<String> out,
            Map<String, Function<Object[], Object>> more) {
        // One UUID for each line index; the receipts here have two lines.
        UUID[] uuids = {UUID.randomUUID(), UUID.randomUUID()};
        INumber price = TNumbersFactory.TEN;
        Map<String, Function<Object[], Object>> ans = new HashMap<>();
        ans.put("getItemsCount", x -> products.length);
        ans.put("getItemsActiveCount", x -> products.length);
        ans.put("getItemProductCode", x -> products[(int) x[0]]);
        ans.put("getItemBarcode", x -> "590" + x[0]);
        ans.put("getItemQuantity", x -> TNumbersFactory.createNumber(qty[(int) x[0]]));
        // All three price getters return 10.00 for every line.
        for (String m : new String[] {"getPrice", "getItemBasePrice", "getItemBasePriceMin"}) ans.put(m, x -> price);
        // The line value and base value are price times quantity, so 3 pieces give 30.00.
        ans.put("getItemValue", x -> price.multiply(TNumbersFactory.createNumber(qty[(int) x[0]])));
        ans.put("getItemBaseValue", x -> price.multiply(TNumbersFactory.createNumber(qty[(int) x[0]])));
        ans.put("getItemUUID", x -> uuids[(int) x[0]]);
        ans.put("isItemPriceOpenOrOnlyDiscountFromCard", x -> true);
        // Records each discount as line index, discount type and value with at most 2 decimals,
        // such as 0:RATE:10; argument 1 is the rule that holds the discount.
        ans.put("addDiscount", x -> {
            IDiscount d = ((ILoyaltyDiscountSetter.IDiscountItemRule) x[1]).getDiscount();
            out.add(x[0] + ":" + d.getType() + ":" + d.getValue().toStringFormattedNoTrailingZeros(2));
            return null;
        });
        // The extra answers are added last, so they replace defaults of the same name.
        ans.putAll(more);
        return fake(ILoyaltyDiscountSetter.class, ans);
    }
}
