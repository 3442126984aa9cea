/*
 * Base implementation of IWebLoyaltyDiscountRule that keeps a loyalty discount rule's settings in
 * protected fields, which subclasses fill and the getters return. Static helpers translate between
 * integer type codes, the WebLoyaltyRuleType enum and display names, and group types into the
 * M/platform and PC loyalty families. useCode decides whether products are matched by product code
 * or by product id, and getProductByCode applies that choice. Lookups over productList and
 * paramList are linear scans that return the first match or null. Nested constant holders and
 * enums define the numeric codes for rule source, import type, discount mode and discount kind.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public abstract class AWebLoyaltyDiscountRule implements IWebLoyaltyDiscountRule{

	/**
	 * Card type; null until a subclass sets it. getCardType returns it as is, so callers must
	 * handle null.
	 */
	protected Integer locCardType=null;
	/**
	 * locDate1 and locDate2 bound the validity window used by isActual; if either stays null the
	 * rule counts as current on any date.
	 */
	protected IDateTime locDate1=null;
	protected IDateTime locDate2=null;
	protected IDateTime locLastUpdate=null;
	protected IDateTime locTimeFrom=null;
	protected IDateTime locTimeTo=null;
	protected Set<Integer> locDayOfWeek=new HashSet<Integer>();
	/**
	 * Generic integer slots default to -1. useCode reads locInt5 as an ImportRuleType ordinal, so
	 * the default -1 matches none of them.
	 */
	protected int locInt1=-1;
	protected int locInt2=-1;
	protected int locInt3=-1;
	protected int locInt4=-1;
	protected int locInt5=-1;
	protected int locPriority=-1;
	protected WebLoyaltyRuleType locType=WebLoyaltyRuleType.NotDefined;
	protected UdrIdentifier locRuleId=null;
	/**
	 * Active flag as an int; isActive is true only for the value 1, so 0 and every other value
	 * mean inactive.
	 */
	protected int locIsActive=0;
	protected String locName="";
	protected String locStr1="";
	protected String locStr2="";
	protected String locExternalId="";
	protected String locExternalIdOrg="";
	protected INumber locNumber1=null;
	protected INumber locNumber2=null;
	protected INumber locNumber3=null;
	protected INumber locNumber4=null;
	
	/**
	 * Product entries searched linearly by getProductDiscountRuleByCode and getProductByCode. The
	 * getters for this and the other collections return the field itself, so caller changes alter
	 * the rule.
	 */
	protected ArrayList<TWebProductDiscountRule> productList=new ArrayList<TWebProductDiscountRule>();	
	protected List<TWebProductDiscountSet> productSetList=new ArrayList<TWebProductDiscountSet>();	
	protected HashSet<String> productKeySet=new HashSet<String>();
	protected HashSet<String> releaseProductKeySet=new HashSet<String>();
	/**
	 * Parameter entries; getParam, getTextReceiptEnd and getTextDiscount each return the first
	 * entry with the requested param type.
	 */
	protected ArrayList<TWebParamDiscountRule> paramList=new ArrayList<TWebParamDiscountRule>();
	
	protected HashSet<String> assortSet=new HashSet<String>();
	protected HashSet<String> assortReleaseSet=new HashSet<String>();
	
	
	/**
	 * Maps an integer rule code to its enum constant, for example 1003 gives Regula_Wielopak and
	 * 5999 gives Regula_MPlatform_RAD3. Any code not listed, such as 0 or -1, gives NotDefined.
	 */
	public static WebLoyaltyRuleType convertToType(int typeCode) {
		WebLoyaltyRuleType result=WebLoyaltyRuleType.NotDefined;
		switch (typeCode) {
	
		case 1001:result=WebLoyaltyRuleType.Regula_Towary_plus_gratis;break;
		case 1000:result=WebLoyaltyRuleType.Regula_Rabat_na_najtansze;break;
		case 1003:result=WebLoyaltyRuleType.Regula_Wielopak;break;
		case 1010:result=WebLoyaltyRuleType.Regula_RabatOdWartosciPar;break;
		case 1020:result=WebLoyaltyRuleType.Regula_RabatOdIlosciTow;break;
		case 1110:result=WebLoyaltyRuleType.Regula_KuponKwotowyEmisja;break;
		case 1111:result=WebLoyaltyRuleType.Regula_KuponKwotowyRealizacja;break;
		case 1120:result=WebLoyaltyRuleType.Regula_KuponProcentowyEmisja;break;
		case 1121:result=WebLoyaltyRuleType.Regula_KuponProcentowyRealizacja;break;
		case 1030:result=WebLoyaltyRuleType.Regula_ZestawZaKwote;break;
		case 2070:result=WebLoyaltyRuleType.Regula_BonKwotowyEmisja;break;
		case 2071:result=WebLoyaltyRuleType.Regula_BonKwotowyRealizacja;break;
		case 1500:result=WebLoyaltyRuleType.Regula_KomunikatDlaKasjera;break;
		case 1501:result=WebLoyaltyRuleType.Regula_KomunikatDlaKlienta;break;
		case 2065:result=WebLoyaltyRuleType.Regula_RabatZaPunkty;break;
		case 2066:result=WebLoyaltyRuleType.Regula_PlatnoscPunktami;break;
		case 2075:result=WebLoyaltyRuleType.Regula_KuponKwotowyOnlineEmisja;break;
		case 2076:result=WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja;break;
		case 2061:result=WebLoyaltyRuleType.Regula_KuponPunktowy;break;
		case 10:result=WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu;break;
	
		case 5000:result=WebLoyaltyRuleType.Regula_MPlatform_OkresowaObnizka;break;
		case 5001:result=WebLoyaltyRuleType.Regula_MPlatform_Procentowa;break;
		case 5002:result=WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZaCene;break;
		case 5003:result=WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZProduktem;break;
		case 5004:result=WebLoyaltyRuleType.Regula_MPlatform_ZestawWirtualny;break;
		case 5005:result=WebLoyaltyRuleType.Regula_MPlatform_Promo_MIX;break;
		case 5999:result=WebLoyaltyRuleType.Regula_MPlatform_RAD3;break;
	
		default:result=WebLoyaltyRuleType.NotDefined;break;
		}	
		return result;
		
	}
	
	/**
	 * Inverse of convertToType: each enum constant listed there maps back to the same code, so for
	 * those codes a round trip is lossless. NotDefined and any constant not listed leave the
	 * result at -1, and a null argument throws NullPointerException from the switch.
	 */
	public static int convertFromType(WebLoyaltyRuleType loyaltyType) {
		int result=-1;
		switch (loyaltyType) {
		
		case Regula_Towary_plus_gratis:result=1001;break;
		case Regula_Rabat_na_najtansze:result=1000;break;	
		case Regula_Wielopak:result=1003;break;
		case Regula_RabatOdWartosciPar:result=1010;break;
		case Regula_RabatOdIlosciTow:result=1020;break;
		case Regula_KuponKwotowyEmisja:result=1110;break;
		case Regula_KuponKwotowyRealizacja:result=1111;break;
		case Regula_KuponProcentowyEmisja:result=1120;break;
		case Regula_KuponProcentowyRealizacja:result=1121;break;
		case Regula_ZestawZaKwote:result=1030;break;
		case Regula_BonKwotowyEmisja:result=2070;break;
		case Regula_BonKwotowyRealizacja:result=2071;break;
		case Regula_KomunikatDlaKasjera:result=1500;break;
		case Regula_KomunikatDlaKlienta:result=1501;break;
		case Regula_RabatZaPunkty:result=2065;break;
		case Regula_PlatnoscPunktami:result=2066;break;	
		case Regula_KuponKwotowyOnlineEmisja:result=2075;break;
		case Regula_KuponKwotowyOnlineRealizacja:result=2076;break;
		case Regula_KuponPunktowy:result=2061;break;
		case Regula_FiskalneWydaniePrezentu:result=10;break;
			
		case Regula_MPlatform_OkresowaObnizka:result=5000;break;
		case Regula_MPlatform_Procentowa:result=5001;break;
		case Regula_MPlatform_PromosztukaZaCene:result=5002;break;
		case Regula_MPlatform_PromosztukaZProduktem:result=5003;break;
		case Regula_MPlatform_ZestawWirtualny:result=5004;break;	
		case Regula_MPlatform_Promo_MIX:result=5005;break;
		case Regula_MPlatform_RAD3:result=5999;break;	
								
		}
		return result;
	}
		
	/**
	 * Returns a display name for the rule type. The default is the enum constant's own name, so a
	 * type without a case, such as NotDefined, is shown by its identifier. A null argument throws
	 * NullPointerException at toString.
	 */
	public static String getRuleTypeName(WebLoyaltyRuleType loyaltyType) {
		String result=loyaltyType.toString();
		switch (loyaltyType) {
		
		case Regula_Towary_plus_gratis:result="Towary + gratis";break;
		case Regula_Rabat_na_najtansze:result="Rabat na najtańsze";break;	
		case Regula_Wielopak:result="Wielopak";break;
		case Regula_RabatOdWartosciPar:result="Rabat od wartości paragonu";break;
		case Regula_RabatOdIlosciTow:result="Rabat od ilości towarów";break;
		case Regula_KuponKwotowyEmisja:result="Kupon kwotowy emisja";break;
		case Regula_KuponKwotowyRealizacja:result="Kupon kwotowy realizacja";break;
		case Regula_KuponProcentowyEmisja:result="Kupon procentowy emisja";break;
		case Regula_KuponProcentowyRealizacja:result="Kupon procentowy realizacja";break;
		case Regula_ZestawZaKwote:result="Zestaw za kwotę";break;
		case Regula_BonKwotowyEmisja:result="Bon kwotowy emisja";break;
		case Regula_BonKwotowyRealizacja:result="Bon kwotowy realizacja";break;
		case Regula_KomunikatDlaKasjera:result="Komunikat dla kasjera";break;
		case Regula_KomunikatDlaKlienta:result="Komunikat dla klienta";break;
		case Regula_RabatZaPunkty:result="Rabat za punkty";break;
		case Regula_PlatnoscPunktami:result="Płatność punktami";break;	
		case Regula_KuponKwotowyOnlineEmisja:result="Kupon kwotowy online emisja";break;
		case Regula_KuponKwotowyOnlineRealizacja:result="Kupon kwotowy online realizacja";break;
		case Regula_KuponPunktowy:result="Kupon punktowy";break;
		case Regula_FiskalneWydaniePrezentu:result="Fiskalne wydanie prezentu";break;
			
		case Regula_MPlatform_OkresowaObnizka:result="Okreoswa obniżka";break;
		case Regula_MPlatform_Procentowa:result="Procentowa";break;
		case Regula_MPlatform_PromosztukaZaCene:result="Promosztuka za cenę";break;
		case Regula_MPlatform_PromosztukaZProduktem:result="Promosztuka z produktem";break;
		case Regula_MPlatform_ZestawWirtualny:result="Zestaw wirtualny";break;	
		case Regula_MPlatform_Promo_MIX:result="Promo MIX";break;
		case Regula_MPlatform_RAD3:result="M/platform RAD3";break;	
								
		}
		return result;
	}
	
	/**
	 * Returns 0, 1 and 2 in declaration order, which equals each constant's ordinal and the
	 * TWebLoyaltyRuleSource values. The trailing return 0 is needed because the compiler does not
	 * treat an enum switch as exhaustive.
	 */
	public static int convertImportRuleTypeAsInt(ImportRuleType type) {
		switch (type) {
		case DATA_EXCHANGE:return 0;
		case PCLOYALTY_ONLINE:return 1;
		case LOYALTY_POINT:return 2;
		}
		return 0; 
	}
	
	
	
	/**
	 * Builds a new set on every call with the same seven M/platform types that isMPlatformRule
	 * accepts; changing it does not affect later calls.
	 */
	public static HashSet<WebLoyaltyRuleType> getMPlatformRuleTypeSet(){
		HashSet<WebLoyaltyRuleType> mPlatformList=new HashSet<>();
		mPlatformList.add(WebLoyaltyRuleType.Regula_MPlatform_OkresowaObnizka);
		mPlatformList.add(WebLoyaltyRuleType.Regula_MPlatform_Procentowa);
		mPlatformList.add(WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZaCene);
		mPlatformList.add(WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZProduktem);
		mPlatformList.add(WebLoyaltyRuleType.Regula_MPlatform_ZestawWirtualny);
		mPlatformList.add(WebLoyaltyRuleType.Regula_MPlatform_Promo_MIX);
		mPlatformList.add(WebLoyaltyRuleType.Regula_MPlatform_RAD3);	
		
		return mPlatformList;
	}
	
	
	/**
	 * True for any M/platform rule type, or when locInt5 equals LOYALTY_POINT's ordinal (2).
	 * Otherwise false, in which case getProductByCode compares against product ids instead of
	 * product codes.
	 */
	@Override
	public boolean useCode() {
		if (getMPlatformRuleTypeSet().contains(locType)) return true;
		if (locInt5==ImportRuleType.LOYALTY_POINT.ordinal()) return true;
		
		return false;
	}
	
	
	
	@Override
	public Integer getCardType() {

		return locCardType;
	}



	@Override
	public IDateTime getDate1() {
		return locDate1;
	}



	@Override
	public IDateTime getDate2() {
		return locDate2;
	}



	@Override
	public IDateTime getTimeFrom() {
		return locTimeFrom;
	}



	@Override
	public IDateTime getTimeTo() {
		return locTimeTo;
	}



	@Override
	public Set<Integer> getDayOfWeek() {
		
		return locDayOfWeek;
	}



	@Override
	public IDateTime getLastUpdate() {
		return locLastUpdate;
	}



	@Override
	public int getInt1() {
		return locInt1;
	}



	@Override
	public int getInt2() {
		return locInt2;
	}



	@Override
	public int getInt3() {
		return locInt3;
	}



	@Override
	public int getInt4() {
		return locInt4;
	}



	@Override
	public int getInt5() {
		return locInt5;
	}



	@Override
	public String getName() {
		return locName;
	}



	@Override
	public INumber getNumber1() {
		return locNumber1;
	}



	@Override
	public INumber getNumber2() {
		return locNumber2;
	}



	@Override
	public INumber getNumber3() {
		return locNumber3;
	}



	@Override
	public INumber getNumber4() {
		return locNumber4;
	}



	@Override
	public int getPriority() {
		return locPriority;
	}



	@Override
	public String getStr1() {
		return locStr1;
	}



	@Override
	public String getStr2() {
		return locStr2;
	}



	@Override
	public WebLoyaltyRuleType getType() {
		return locType;
	}



	@Override
	public boolean isActive() {
		return locIsActive==1;
	}



	@Override
	public UdrIdentifier getRuleId() {
		return locRuleId;
	}



	@Override
	public ArrayList<TWebProductDiscountRule> getProductList() {
		
		return productList;
	}
	
	@Override
	public List<TWebProductDiscountSet> getProductSetList() {
		return productSetList;
	}



	/**
	 * Always compares product codes, unlike getProductByCode, and ignores useCode. Returns the
	 * first match, or null if none matches or the list is empty.
	 */
	@Override
	public TWebProductDiscountRule getProductDiscountRuleByCode(String productCode) {
		
		for (TWebProductDiscountRule prodDiscount : productList) {
			if (prodDiscount.getProductCode().equals(productCode)) return prodDiscount;
		}
		
		return null;
	}




	@Override
	public HashSet<String> getProductKeySet() {
		
		return productKeySet;
	}



	@Override
	public ArrayList<TWebParamDiscountRule> getParamList() {
				return paramList;
	}



	

	/**
	 * Returns param2 of the first parameter whose type is 51, or null if there is none.
	 */
	@Override
	public String getTextReceiptEnd() {

		for (TWebParamDiscountRule param : paramList) {
			if(param.getParamType()==51) return param.getParam2();
		}
		
		return null;
	}



	/**
	 * Same scan as getTextReceiptEnd but for parameter type 52.
	 */
	@Override
	public String getTextDiscount() {

		for (TWebParamDiscountRule param : paramList) {
			if(param.getParamType()==52) return param.getParam2();
		}
		
		return null;

	}



	/**
	 * If either date bound is null the rule is current regardless of isActive. Otherwise the date
	 * must fall within both bounds inclusive (compareTo > -1 means at or after date1, < 1 means at
	 * or before date2) and the rule must be active. Example: with both bounds set and locIsActive
	 * 0, any date returns false.
	 */
	@Override
	public boolean isActual(IDateTime date) {
		
		if (getDate1()==null || getDate2()==null)return true;
		
		if (date.compareTo(getDate1())>-1 && date.compareTo(getDate2())<1 && isActive())return true;
		
		return false;
	}



	/**
	 * useCode is evaluated on each iteration. When it is true the argument is matched against
	 * getProductCode. Otherwise it is matched against the string form of getProductId, so a
	 * numeric id must be passed as its text form.
	 */
	@Override
	public TWebProductDiscountRule getProductByCode(String code) {
	
		for (TWebProductDiscountRule prodDiscount : productList) {
			if (useCode()) {
				if (prodDiscount.getProductCode().equals(code)) return prodDiscount;
			}
			else {
				if (prodDiscount.getProductId().toString().equals(code)) return prodDiscount;	
			}
		}
		
		return null;
		
	}



	@Override
	public HashSet<String> getAssortSet() {
		return assortSet;
	}



	@Override
	public HashSet<String> getReleaseProductIdSet() {

		return releaseProductKeySet;
	}



	@Override
	public HashSet<String> getReleaseAssortSet() {

		return assortReleaseSet;
	}



	@Override
	public String getExternalId() {
		return locExternalId;
	}



	@Override
	public String getExternalIdOrg() {
		return locExternalIdOrg;
	}



	/**
	 * Returns the first parameter whose type equals typeParam, or null when none matches or
	 * paramList is empty.
	 */
	@Override
	public TWebParamDiscountRule getParam(int typeParam) {
		for(TWebParamDiscountRule param:paramList) {
			if (param.getParamType()!=typeParam) continue;
			return param;
		}
		return null;
	}
	
	/**
	 * True for the PC loyalty types listed here. NotDefined, Regula_FiskalneWydaniePrezentu and
	 * every M/platform type fall to default and give false.
	 */
	public static boolean isPCLoyaltyRule(WebLoyaltyRuleType typename) {
		
		switch (typename) {
		case Regula_Rabat_na_najtansze:
		case Regula_Towary_plus_gratis:
		case Regula_Wielopak:
		case Regula_RabatOdWartosciPar:
		case Regula_RabatOdIlosciTow:
		case Regula_KuponKwotowyEmisja:
		case Regula_KuponKwotowyRealizacja:
		case Regula_KuponProcentowyEmisja:
		case Regula_KuponProcentowyRealizacja:
		case Regula_ZestawZaKwote:
		case Regula_BonKwotowyEmisja:
		case Regula_BonKwotowyRealizacja:	
		case Regula_KomunikatDlaKasjera:
		case Regula_KomunikatDlaKlienta:	
		case Regula_RabatZaPunkty:
		case Regula_PlatnoscPunktami:
		case Regula_KuponKwotowyOnlineEmisja:
		case Regula_KuponKwotowyOnlineRealizacja:
		case Regula_KuponPunktowy:
		return true;
			
		default:
		return false;
		}		
	}
	
	
	/**
	 * Accepts exactly the seven types placed in getMPlatformRuleTypeSet; any other type returns
	 * false.
	 */
	public static boolean isMPlatformRule(WebLoyaltyRuleType typename) {
		switch (typename) {
		case Regula_MPlatform_OkresowaObnizka :return true;
		case Regula_MPlatform_Procentowa:return true;
		case Regula_MPlatform_PromosztukaZaCene:return true;
		case Regula_MPlatform_PromosztukaZProduktem:return true;
		case Regula_MPlatform_ZestawWirtualny	:return true;
		case Regula_MPlatform_Promo_MIX	:return true;
		case Regula_MPlatform_RAD3:return true;
			
		default:
		return false;
		}
			
	}
	
	/**
	 * Integer codes for a rule's source. Their values 0, 1 and 2 line up with the ImportRuleType
	 * ordinals used by convertImportRuleTypeAsInt.
	 */
	public static class TWebLoyaltyRuleSource{
		public final static int PCLOYALTY=0;
		public final static int PCLOYALTY_WEBSERVICE=1;
		public final static int LOYALTY_POINT=2;
	}
	
	public static enum ImportRuleType{DATA_EXCHANGE,PCLOYALTY_ONLINE,LOYALTY_POINT};
	
	public enum TWebLoyaltyRuleSourceRead{
		ALL_WITHOUT_LOYALTY_POINT,
		ONLY_LOYALTY_POINT		
	}
	
	/**
	 * Integer codes for discount modes; WIELOKR_PROG (3) follows TYLKO_WIELOKR (1) and TYLKO_PROG
	 * (2).
	 */
	public static class TWebLoyaltyTrybRabatowaniaRabatOdIlosci{
		public final static int KOMPAT=0;
		public final static int TYLKO_WIELOKR=1;
		public final static int TYLKO_PROG=2;
		public final static int WIELOKR_PROG=3;
	}
	
	/**
	 * Integer codes for discount kinds: 0, 1 and 2.
	 */
	public static class TWebLoyaltyTypUpustu{
		public final static int procentowy = 0;
		public final static int kwotowy = 1;
		public final static int cenaKoncowa = 2;
	}
	

	
}
