/*
 * Builds one loyalty discount rule, either from a UDR record or from an XML element, and stores
 * the result in fields inherited from AWebLoyaltyDiscountRule. The UDR constructor first copies
 * the scalar fields. It then sorts the Params rows into assortment sets, a day-of-week set, start
 * and end times, and a generic paramList. Last, it reads the Products rows in a way chosen by the
 * rule type parsed earlier. For mix rules, product sets are built from paramList only after
 * productList is filled, so the order of these steps matters. The XML constructor reads the name,
 * date range, package quantities, barcodes and promotional price.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TWebLoyaltyDiscountRule extends AWebLoyaltyDiscountRule {

	/**
	 * Static factory that only wraps the UDR constructor, so any UdrException from parsing reaches
	 * the caller.
	 */
	public static IWebLoyaltyDiscountRule createWebRule(UdrStruct udr)
			throws UdrException {
		return new TWebLoyaltyDiscountRule(udr);
	}

	/**
	 * Each scalar field is assigned only when the UDR has it and its value is non-null; otherwise
	 * the field keeps the value it already had.
	 */
	TWebLoyaltyDiscountRule(UdrStruct udr) throws UdrException {
		if (udr.hasField("RuleId") && udr.getFieldIdentifierValue("RuleId") != null)
			locRuleId = udr.getFieldIdentifierValue("RuleId");

		if (udr.hasField("CardType") && udr.getFieldIntegerValue("CardType") != null)
			locCardType = udr.getFieldIntegerValue("CardType");

		if (udr.hasField("Data1")
				&& udr.getFieldDateValue("Data1") != null)
			locDate1 = TDateTimeFactory.createDateTime(udr.getFieldDateValue("Data1"));
		if (udr.hasField("Data2")
				&& udr.getFieldDateValue("Data2") != null)
			locDate2 = TDateTimeFactory.createDateTime(udr.getFieldDateValue("Data2"));
		if (udr.hasField("Int1") && udr.getFieldIntegerValue("Int1") != null)
			locInt1 = udr.getFieldIntegerValue("Int1");
		if (udr.hasField("Int2") && udr.getFieldIntegerValue("Int2") != null)
			locInt2 = udr.getFieldIntegerValue("Int2");
		if (udr.hasField("Int3") && udr.getFieldIntegerValue("Int3") != null)
			locInt3 = udr.getFieldIntegerValue("Int3");
		if (udr.hasField("Int4") && udr.getFieldIntegerValue("Int4") != null)
			locInt4 = udr.getFieldIntegerValue("Int4");
		if (udr.hasField("Int5") && udr.getFieldIntegerValue("Int5") != null)
			locInt5 = udr.getFieldIntegerValue("Int5");
		if (udr.hasField("Name") && udr.getFieldStringValue("Name") != null)
			locName = udr.getFieldStringValue("Name");
		if (udr.hasField("Number1")
				&& udr.getFieldBigDecimalValue("Number1") != null)
			locNumber1 = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Number1"));
		if (udr.hasField("Number2")
				&& udr.getFieldBigDecimalValue("Number2") != null)
			locNumber2 = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Number2"));
		if (udr.hasField("Number3")
				&& udr.getFieldBigDecimalValue("Number3") != null)
			locNumber3 = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Number3"));
		if (udr.hasField("Number4")
				&& udr.getFieldBigDecimalValue("Number4") != null)
			locNumber4 = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Number4"));
		if (udr.hasField("Priority")
				&& udr.getFieldIntegerValue("Priority") != null)
			locPriority = udr.getFieldIntegerValue("Priority");

		if (udr.hasField("Str1") && udr.getFieldStringValue("Str1") != null)
			locStr1 = udr.getFieldStringValue("Str1");

		if (udr.hasField("str2") && udr.getFieldStringValue("Str2") != null)
			locStr2 = udr.getFieldStringValue("Str2");
		// locType must be set here, before the Products table is read, because that step branches
		// on it.
		if (udr.hasField("Type") && udr.getFieldIntegerValue("Type") != null)
			locType = AWebLoyaltyDiscountRule.convertToType(udr
					.getFieldIntegerValue("Type"));

		if (udr.hasField("IsActive")
				&& udr.getFieldIntegerValue("IsActive") != null)
			locIsActive = udr.getFieldIntegerValue("isActive");

		if (udr.hasField("ExternalId")
				&& udr.getFieldStringValue("ExternalId") != null) {
			String exnr = udr.getFieldStringValue("ExternalId");
			locExternalIdOrg = exnr;
			// The raw value stays in locExternalIdOrg, and one leading P or L is removed for
			// locExternalId, so P123 gives 123. With any other first letter, locExternalId is not
			// assigned.
			if (exnr.startsWith("P"))
				locExternalId = exnr.replaceFirst("P", "");
			else if (exnr.startsWith("L"))
				locExternalId = exnr.replaceFirst("L", "");

		}
		if (udr.hasField("lastUpdate")
				&& udr.getFieldDateValue("lastUpdate") != null)
			locLastUpdate = TDateTimeFactory.createDateTime(udr.getFieldDateValue("lastUpdate"));

		// defaultowy dzien tygodnia na 7 dni
		for(int i=1;i<=7;i++) {
			locDayOfWeek.add(i);
		}
		if (udr.hasField("Params") && udr.getFieldTableValue("Params") != null) {

			UdrTable udrParams = udr.getFieldTableValue("Params");

			for (int i = 0; i < udrParams.getCount(); i++) {

				UdrStruct udrParam = (UdrStruct) udrParams.getValue(i);

				Integer Param1 = udrParam.getFieldIntegerValue("Param1");
				String Param2 = udrParam.getFieldStringValue("Param2");
				// A Params row with neither Param1 nor Param2 is skipped before its ParamType is
				// read.
				if (Param1 == null && Param2 == null)
					continue;

				int ParamType = udrParam.getFieldIntegerValue("ParamType");

				switch (ParamType) {
				case 0: {
					assortSet.add(String.valueOf(Param1));

					break;
				}
				case 1: {
					assortReleaseSet.add(String.valueOf(Param1));
					break;
				}
				case 32: {
					String str = Param2;
					if (str != null && !str.equals("")) {
						// Param2 is read as a day mask in which a 1 at position i enables day i+1,
						// so 1010100 gives days 1, 3 and 5. It replaces the default set, and a
						// later type 32 row replaces it again.
						locDayOfWeek = new HashSet<Integer>();

						for (int di = 0; di < str.length(); di++) {
							if (str.substring(di, di + 1).equals("1")) {
								locDayOfWeek.add(di + 1);
							}
						}
					}
					break;
				}

				case 30: { // godzina rozpoczecia
					if (Param2 != null) { 
						try {
							// Expects HH:mm: characters 0 and 1 are the hour and 3 and 4 the
							// minute, so 08:30 gives 8:30:00 on the date-only value from
							// createDateTime(). A short or non-numeric string is printed as an
							// exception and leaves locTimeFrom as it was.
							String hh = Param2.substring(0, 2);
							String mm = Param2.substring(3, 5);
							IDateTime dt = TDateTimeFactory.createDateTime().asDateOnly();
							dt.setTime(Integer.valueOf(hh), Integer.valueOf(mm), 0);
							locTimeFrom = dt;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					break;
				}

				case 31: { // godzina zakonczenia
					if (Param2 != null) { 
						try {
						// Same HH:mm parsing as the start time, but it sets locTimeTo.
						String hh = Param2.substring(0, 2);
						String mm = Param2.substring(3, 5);

						IDateTime dt = TDateTimeFactory.createDateTime().asDateOnly();

						dt.setTime(Integer.valueOf(hh), Integer.valueOf(mm), 0);
						
						locTimeTo = dt;
						
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					break;
				}

				default: {
					// Every other param type is kept, in table order, as a generic param rule; the
					// mix branch later reads the types from 1000 to 2000 out of this list.
					TWebParamDiscountRule rule = new TWebParamDiscountRule(
							ParamType, Param1, Param2);
					paramList.add(rule);
					break;
				}

				}

			}
		}

		if (udr.hasField("Products")
				&& udr.getFieldTableValue("Products") != null) {
			UdrTable udrProducts = udr.getFieldTableValue("Products");

			if (locType == WebLoyaltyRuleType.Regula_RabatOdWartosciPar) {
				for (int i = 0; i < udrProducts.getCount(); i++) {
					UdrStruct udrRule = (UdrStruct) udrProducts.getValue(i);

					UdrIdentifier productId = udrRule
							.getFieldIdentifierValue("ProductId");
					String productCode = udrRule
							.getFieldStringValue("productcode");
					// The lookup key is the product code when useCode() is true, else the
					// identifier's hash code, so the key sets follow the same matching mode as the
					// rules.
					String pkey = useCode() ? productCode : productId
							.getHashCode();

					Integer Type = udrRule.getFieldIntegerValue("Type");

					// Type 0 rows add both a key and a product rule, type 2 rows add only a
					// release key, and any other type is ignored.
					switch (Type) {
					case 0: {
						productKeySet.add(pkey);

						TWebProductDiscountRule rule = new TWebProductDiscountRule(
								productId, productCode, Type, null, null, null);
						productList.add(rule);

						break;
					}
					case 2:
						releaseProductKeySet.add(pkey);
						break;

					}

				}
			} else if (locType == WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZProduktem) {
				for (int i = 0; i < udrProducts.getCount(); i++) {
					UdrStruct udrRule = (UdrStruct) udrProducts.getValue(i);

					UdrIdentifier productId = udrRule
							.getFieldIdentifierValue("ProductId");
					String productCode = udrRule
							.getFieldStringValue("productcode");
					int Type = udrRule.getFieldIntegerValue("Type");
					INumber quantity = null;
					INumber price = null;
					INumber co = null;
					// Quantity, price and Param1 are each optional here; Param1 becomes the co
					// number that is passed to the product rule.
					if (udrRule.getFieldBigDecimalValue("quantity") != null) {
						quantity = TNumbersFactory.createNumber(udrRule.getFieldBigDecimalValue("quantity"));
					}
					if (udrRule.getFieldBigDecimalValue("price") != null) {
						price = TNumbersFactory.createNumber(udrRule.getFieldBigDecimalValue("price"));
					}
					
					if (udrRule.getFieldIntegerValue("Param1") != null) {
						co = TNumbersFactory.createNumber(udrRule.getFieldIntegerValue("Param1").intValue());
					}

					TWebProductDiscountRule rule = new TWebProductDiscountRule(
							productId, productCode, Type, quantity,
							price, co);

					productList.add(rule);
					String pkey = useCode() ? productCode : productId
							.getHashCode();
					productKeySet.add(pkey);

				}
			} else if (locType == WebLoyaltyRuleType.Regula_MPlatform_Promo_MIX) {

				for (int i = 0; i < udrProducts.getCount(); i++) {
					UdrStruct udrRule = (UdrStruct) udrProducts.getValue(i);

					UdrIdentifier productId = udrRule
							.getFieldIdentifierValue("ProductId");
					String productCode = udrRule
							.getFieldStringValue("productcode");
					int Type = udrRule.getFieldIntegerValue("Type");
					INumber quantity = TNumbersFactory.createNumber(udrRule.getFieldBigDecimalValue("quantity"));
					// Param1 is the basket number that getProductListForProductSet later matches
					// against each set's param type.
					INumber INTEksponowana = TNumbersFactory.createNumber(udrRule.getFieldIntegerValue("Param1").intValue());

					TWebProductDiscountRule rule = new TWebProductDiscountRule(
							productId, productCode, Type, quantity,
							null, INTEksponowana);
					productList.add(rule);
					String pkey = useCode() ? productCode : productId
							.getHashCode();
					productKeySet.add(pkey);
				}

				// This loop must run after every product is loaded, because each set collects its
				// members from productList.
				for (TWebParamDiscountRule rule : paramList) {
					int pt = rule.getParamType();
					// Only param types from 1000 to 2000 inclusive describe product sets.
					if (pt < 1000 || pt > 2000)
						continue;

					String str1 = rule.getParam2();
					// Param2 holds weight|price, so 3|9.99 gives weight 3 and price 9.99. The
					// bracketed pipe splits on a literal pipe, because a bare pipe in a regex
					// means alternation.
					String list[] = str1.split("[|]");

					INumber weight = TNumbersFactory.createNumber(list[0]);
					INumber price_mixsety = TNumbersFactory.createNumber(list[1]);

					TWebProductDiscountSet pSet = new TWebProductDiscountSet(
							weight, price_mixsety, pt, getProductListForProductSet(pt));
					productSetList.add(pSet);

				}

			} else {

				for (int i = 0; i < udrProducts.getCount(); i++) {
					UdrStruct udrRule = (UdrStruct) udrProducts.getValue(i);

					UdrIdentifier productId = udrRule
							.getFieldIdentifierValue("ProductId");
					String productCode = udrRule
							.getFieldStringValue("productcode");
					int Type = udrRule.getFieldIntegerValue("Type");

					// For the rule types listed in isRuleUseReleaseProduct, a type 2 row only adds
					// a release key and creates no product rule.
					if (Type == 2 && isRuleUseReleaseProduct(locType)) {
						String pkey = useCode() ? productCode : productId
								.getHashCode();
						releaseProductKeySet.add(pkey);
						continue;
					}

					INumber quantity = null;
					INumber price = null;
					INumber co = null;
					if (udrRule.getFieldBigDecimalValue("quantity") != null) {
						quantity = TNumbersFactory.createNumber(udrRule.getFieldBigDecimalValue("quantity"));
					}
					if (udrRule.getFieldBigDecimalValue("price") != null) {
						price = TNumbersFactory.createNumber(udrRule.getFieldBigDecimalValue("price"));
					}
					if (udrRule.getFieldIntegerValue("Param1") != null) {
						co = TNumbersFactory.createNumber(udrRule.getFieldIntegerValue("Param1").intValue());
					}

					TWebProductDiscountRule rule = new TWebProductDiscountRule(
							productId, productCode, Type, quantity,
							price, co);

					// If a rule for the same product already exists, compared by id or by code as
					// useCode() selects, that rule is merged instead of a second one being added.
					// An existing type 1 entry takes the new quantity, any other takes the new
					// price, and both become type 2. For example, a type 1 row with quantity 2
					// followed by a row with quantity 5 leaves one type 2 rule with quantity 5.
					boolean add = false;
					for (TWebProductDiscountRule p : productList) {

						if ((!useCode() && p.compareByProductId(rule))
								|| (useCode() && p.compareByProductCode(rule))) {
							if (p.getType() == 1) {
								p.setQuantity(rule.getQuantity());
							} else {
								p.setPrice(rule.getPrice());
							}
							p.setType(2);
							add = true;
							break;
						}
					}

					if (!add) {
						productList.add(rule);
					}
					String pkey = useCode() ? productCode : productId
							.getHashCode();
					// The key is added whether or not the rule was merged; the set keeps only one
					// copy.
					productKeySet.add(pkey);
				}

			}
		}

	}
	
	/**
	 * Returns a new list of the products whose Param1 equals typKosza, in productList order; the
	 * list is empty when none match.
	 */
	private List<TWebProductDiscountRule> getProductListForProductSet(int typKosza) {
		List<TWebProductDiscountRule> prodSetList = new ArrayList<TWebProductDiscountRule>();
		for(TWebProductDiscountRule prod : productList) {
			if (prod.getParam1().asInt()==typKosza) {
				prodSetList.add(prod);
			}
		}
		
		return prodSetList;
	}

	/**
	 * The rule id is a null identifier, the priority comes from the argument, and the rule is
	 * marked active.
	 */
	public TWebLoyaltyDiscountRule(IXMLElement from, int priorytet, IEventJournal journal)
			throws NoSuchFieldException, EInvalidDateTimeException {

		this.locRuleId = TUdrIdFactory.createIdFactory().createNullIdentifier();
		this.locPriority = priorytet;
		locIsActive = 1;

		this.locName = from.getSubelement("Nazwa").getValue();

		{
			IXMLElement e = from.getSubelement("Warunki");
			// The date and the hour are joined with a space and parsed with the yyyy-MM-dd HH:mm
			// pattern, so an hour written as 08:00 fits that pattern.
			String ds = e.getSubelement("DataOd").getValue() + " "
					+ e.getSubelement("GodzinaOd").getValue();
			String de = e.getSubelement("DataDo").getValue() + " "
					+ e.getSubelement("GodzinaDo").getValue();

			this.locDate1 = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm", ds);
			this.locDate2 = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm", de);
			this.locInt1 = TNumbersFactory.createNumber(e.getSubelement("IlośćWPakiecie").getValue()).asInt();

			Set<String> set = new HashSet<String>();
		
			// Only children named Kod are read. A repeated code is logged as a warning and kept
			// once, and each new code becomes a type 0 product rule with a null identifier.
			for (IXMLElement el : e.getSubelement("KodyKreskowe")
					.getSubelements()) {
				if (el.getName().equals("Kod")) {
					String productCode = el.getValue();
					if (set.contains(productCode)) {
						journal.logEvent(Level.WARNING, "Błędna definicja towarów w regule: " + this.locName
						+ ". Wielokrotne dodanie tego samego towaru nie jest możliwe. "
						+ "Towar o kodzie: " + productCode + " zostanie uwzględniony w regule tylko jeden raz. ");
					} else {

						set.add(productCode);
						TWebProductDiscountRule rule = new TWebProductDiscountRule(
								TUdrIdFactory.createIdFactory().createNullIdentifier(), productCode, 0, null, null,
								null);

						productList.add(rule);

					}
				}
			}

		}
		{
			IXMLElement e = from.getSubelement("Akcja");

			this.locInt2 = TNumbersFactory.createNumber(e.getSubelement("IlośćPromowanaWPakiecie")
					.getValue()).asInt();
			// locInt3 is set to 1 only for the exact value tak; any other value leaves it as it
			// was.
			if (e.getSubelement("PowtarzajDlaWieluPakietów").getValue()
					.equals("tak")) {
				this.locInt3 = 1;
			}

			this.locNumber1 = TNumbersFactory.createNumber(e.getSubelement("CenaPromocyjna").getValue());
		}

	}


	/**
	 * Returns true only for the seven listed rule types and false for all others.
	 */
	private boolean isRuleUseReleaseProduct(WebLoyaltyRuleType from) {
		switch (from) {
		case Regula_RabatOdIlosciTow:
		case Regula_KomunikatDlaKasjera:
		case Regula_KomunikatDlaKlienta:
		case Regula_KuponKwotowyEmisja:
		case Regula_KuponKwotowyRealizacja:
		case Regula_KuponProcentowyEmisja:
		case Regula_KuponProcentowyRealizacja:
			return true;
		}

		return false;
	}
}
