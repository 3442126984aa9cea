/*
 * Builds IPCLRuleUsed records that describe how a loyalty rule was applied to a receipt, and
 * converts them to and from storage forms. Each create method fills a TPCLRuleUsed for one use
 * case: plain discount, discount with extra parameters, fiscal present, coupon emission or coupon
 * realization. Where none is given, hit count defaults to 1 and status to 0. webRuleDesc2Udr
 * writes a record, with its used items and parameters, into a UDR struct. webRuleDescfromUdr
 * rebuilds only the rule id, discount, coupon code and account id, while webRuleDescfromRp
 * rebuilds the id, discount, coupon data and parameters; neither restores used items.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.pos72db.Pos72ReceiptPoints;
import pl.com.galnolix.pos72db.Pos72ReceiptPointsParam;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TWebLoyaltyFactory {

	
    public static IUsedNotifyRuleDesc createNotifyRule(UdrIdentifier id, String ruleExternalId, IUsedNotifyRuleDesc.NotifyRuleShowMode showMode, String title, String description ) {
        return new TUsedNotifyRuleDesc(id, ruleExternalId, showMode, title, description);
    }
    
    /**
     * Copies the rule id, name and external id from discountRule. The parameter list starts empty.
     */
    public static IPCLRuleUsed createRuleDescDiscount(final IWebLoyaltyDiscountRule discountRule, 
    		final INumber discount, final INumber discountExpected, final INumber discountPercent,final INumber couponValue, final IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType,
    		List<TPCLRuleUsedItem> usedItemList, int hitCount, int status) {
        IPCLRuleUsed ruleDesc = null;
        ruleDesc = new TPCLRuleUsed(discountRule.getRuleId(), discountRule.getName(), discountRule.getExternalId(), ruleType, 
        		discount, discountExpected, discountPercent, usedItemList, hitCount, status, 
        		new ArrayList<TPCLRuleUsedParam>());
        return ruleDesc;
    }

	/**
	 * Adds a type 1 parameter carrying index and, only when rule is above 0, a type 2 parameter
	 * carrying rule. Both put zero in the numeric slot and an empty string in the text slot. For
	 * example, index 4 with rule 0 yields the single parameter (1, 4).
	 */
	public static IPCLRuleUsed createRuleDescDiscountWielopak(final IWebLoyaltyDiscountRule discountRule, 
			final INumber discount, final INumber discountExpected, final INumber discountPercent,final INumber couponValue, final IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType,
			List<TPCLRuleUsedItem> usedItemList, int hitCount, int status, int index, int rule) {
        IPCLRuleUsed ruleDesc = null;
        ArrayList<TPCLRuleUsedParam> paramList = new ArrayList<TPCLRuleUsedParam>();
        paramList.add(new TPCLRuleUsedParam(1, index, TNumbersFactory.ZERO, ""));
        if(rule>0) paramList.add(new TPCLRuleUsedParam(2, rule, TNumbersFactory.ZERO, ""));
        ruleDesc = new TPCLRuleUsed(discountRule.getRuleId(), discountRule.getName(), discountRule.getExternalId(), ruleType, 
        		discount, discountExpected, discountPercent, usedItemList, hitCount, status, 
        		paramList);
		return ruleDesc;
				
	}

	/**
	 * Has no name, external id or items. webRuleDesc2Udr writes the account id as
	 * ReceiptPointsAccountId only for the Regula_FiskalneWydaniePrezentu rule type.
	 */
	public static IPCLRuleUsed createRuleDescFiscalPresent(final UdrIdentifier discountRuleId, 
			final INumber discount, IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType, UdrIdentifier accountId) {
        TPCLRuleUsed ruleDesc = null;
        ruleDesc = new TPCLRuleUsed(discountRuleId, null, null, ruleType, discount, 
        		null, null, new ArrayList<TPCLRuleUsedItem>(), 1, 0, new ArrayList<TPCLRuleUsedParam>());
        ruleDesc.setAccountId(accountId);
        return ruleDesc;
	}
    
	/**
	 * Marks the coupon use as Emission, which webRuleDesc2Udr stores as ReceiptPointsType 2.
	 */
	public static IPCLRuleUsed createRuleDescCouponEmission(final UdrIdentifier discountRuleId, final String couponCode,
			final INumber discount, IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType) {
        TPCLRuleUsed ruleDesc = null;
        ruleDesc = new TPCLRuleUsed(discountRuleId, null, null, ruleType, discount, null, 
        		null, new ArrayList<TPCLRuleUsedItem>(), 1, 0, new ArrayList<TPCLRuleUsedParam>());
        ruleDesc.setCouponUse(IPCLRuleUsed.CouponUseType.Emission);
        ruleDesc.setCouponCode(couponCode);        
        return ruleDesc;
	}
    
    /**
     * Marks the coupon use as Consuption, stored as ReceiptPointsType 3, and keeps the coupon
     * value and coupon object. Hit count is 1 and status is 0.
     */
    public static IPCLRuleUsed createRuleDescCouponRealization(final IWebLoyaltyDiscountRule discountRule, 
    		final String couponCode, final ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon, final IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType,
    		final INumber discount, final INumber discountExpected, final INumber discountPercent, final INumber couponValue,
    		List<TPCLRuleUsedItem> usedItemList) {
        TPCLRuleUsed ruleDesc = null;
        ruleDesc = new TPCLRuleUsed(discountRule.getRuleId(), discountRule.getName(), discountRule.getExternalId(), ruleType, 
        		discount, discountExpected, discountPercent, usedItemList, 1, 0, new ArrayList<TPCLRuleUsedParam>());
        ruleDesc.setCouponUse(IPCLRuleUsed.CouponUseType.Consuption);
        ruleDesc.setCouponCode(couponCode);        
        ruleDesc.setCouponValue(couponValue);
        ruleDesc.setCoupon(coupon);
        return ruleDesc;    	
    }

    /**
     * Works like the overload above but takes the rule id, name and external id directly. The
     * expected discount and percent stay null, so webRuleDesc2Udr omits Number_2 and Number_3.
     */
    public static IPCLRuleUsed createRuleDescCouponRealization(final UdrIdentifier discountRuleId, 
    		final String ruleName, final String ruleExternal,
    		final String couponCode, final ISaleTransactionInfo.ILoyaltyDiscountCoupon couponPromo, final IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType,
    		final INumber discountValue, final INumber couponValue, List<TPCLRuleUsedItem> usedItemList ) {
        TPCLRuleUsed ruleDesc = null;
        ruleDesc = new TPCLRuleUsed(discountRuleId, ruleName, ruleExternal, ruleType, discountValue, 
        		null, null, usedItemList, 1, 0, new ArrayList<TPCLRuleUsedParam>());
        ruleDesc.setCouponUse(IPCLRuleUsed.CouponUseType.Consuption);
        ruleDesc.setCouponCode(couponCode);        
        ruleDesc.setCouponValue(couponValue);
        ruleDesc.setCoupon(couponPromo);
    	return ruleDesc;
    }
        
    /**
     * Returns null when the rule id is a null identifier, so callers must handle a missing struct.
     * The discount, coupon code, each used item's UUID and discount value, and each parameter's
     * Param2 are dereferenced without checks and must be non-null.
     */
    public static TBasicUdrStruct webRuleDesc2Udr(IPCLRuleUsed ruleDesc) throws UdrException {
        if(ruleDesc.getRuleId().isNull()) return null;
        TBasicUdrStruct ruleDescStruct = new TBasicUdrStruct();
        ruleDescStruct.addIdentifierValue("RuleId", ruleDesc.getRuleId());
        ruleDescStruct.addIntegerValue("RuleType", AWebLoyaltyDiscountRule.convertFromType(ruleDesc.getRuleType()));
        ruleDescStruct.addBigDecimalValue("DiscountedValue", ruleDesc.getDiscount().asBigDecimal());
        
        if(ruleDesc.getRuleType()!=null && ruleDesc.getRuleType()==IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu) {
        	if(ruleDesc.getAccountId()!=null && !ruleDesc.getAccountId().isNull()) {
        		// Stores the account id as the decimal text of its integer form. getStringFromId
        		// yields an empty string if that conversion fails.
        		ruleDescStruct.addStringValue("ReceiptPointsAccountId", String.valueOf(getStringFromId(ruleDesc.getAccountId())));
        	}
        }
        
        // Coupon fields are written only for a non-empty coupon code. rpType stays 1 for any
        // coupon use other than Emission (2) or Consuption (3).
        if(ruleDesc.getCouponCode().length()>0) {
        	ruleDescStruct.addStringValue("CouponCode", ruleDesc.getCouponCode());
        	int rpType = 1;
        	switch(ruleDesc.getCouponUse()) {
				case Emission: rpType = 2;
				break;
				case Consuption: rpType = 3;
				break;
				default:
				break;        	
        	}
        	ruleDescStruct.addIntegerValue("ReceiptPointsType", rpType);
        }
        // Null optional amounts are left out rather than written as zero.
        if(ruleDesc.getDiscountExpected()!=null) {
        	ruleDescStruct.addBigDecimalValue("Number_2", ruleDesc.getDiscountExpected().asBigDecimal());
        }
        if(ruleDesc.getDiscountPercent()!=null) {
        	ruleDescStruct.addBigDecimalValue("Number_3", ruleDesc.getDiscountPercent().asBigDecimal());
        }
        ruleDescStruct.addIntegerValue("Int_1", ruleDesc.getHitCount());
        ruleDescStruct.addIntegerValue("Int_2", ruleDesc.getStatusAsInteger());
        
        TBaseUdrTable tableRuleUsedItem = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		// Writes one struct per used item, in list order. Number2 to Number4 are written only when
		// present; Int1 and Int2 hold the mode and discount-type codes.
		for (TPCLRuleUsedItem item1 : ruleDesc.getUsedItemList()) {
			TBasicUdrStruct ruleUsedItemStruct = new TBasicUdrStruct();
			ruleUsedItemStruct.addIntegerValue("KolejnoscNaParagonie", item1.getKolejnosc());
			ruleUsedItemStruct.addStringValue("UUIDReceiptItem", item1.getUUID().toString());
			
			ruleUsedItemStruct.addBigDecimalValue("Number1", item1.getDiscountValue().asBigDecimal());
			if (item1.getDiscountExpected() != null)
				ruleUsedItemStruct.addBigDecimalValue("Number2",
						item1.getDiscountExpected().asBigDecimal());
			if (item1.getQuantity() != null)
				ruleUsedItemStruct.addBigDecimalValue("Number3",
						item1.getQuantity().asBigDecimal());
			if (item1.getPointsValue() != null)
				ruleUsedItemStruct.addBigDecimalValue("Number4",
						item1.getPointsValue().asBigDecimal());

			ruleUsedItemStruct.addIntegerValue("Int1", item1.getModeAsInteger());
			ruleUsedItemStruct.addIntegerValue("Int2", item1.getDiscountTypeAsInt());;

			tableRuleUsedItem.addElement(ruleUsedItemStruct);
		}
		ruleDescStruct.addTableValue("ReceiptItemRuleTbl", tableRuleUsedItem);
        
        TBaseUdrTable tableRP = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);        
        // Each parameter becomes one row of ReceiptPointsParam. With no parameters an empty table
        // is still added.
        for(TPCLRuleUsedParam params: ruleDesc.getParamList()){
        	TBasicUdrStruct ruleUsedParamStruct = new TBasicUdrStruct();
        	ruleUsedParamStruct.addIntegerValue("ParamType", params.getType());
        	ruleUsedParamStruct.addIntegerValue("Param1", params.getParam1());
        	ruleUsedParamStruct.addBigDecimalValue("Param2", params.getParam2().asBigDecimal());
        	ruleUsedParamStruct.addStringValue("Param3", params.getParam3());
        	tableRP.addElement(ruleUsedParamStruct);
        }
        
        ruleDescStruct.addTableValue("ReceiptPointsParam", tableRP);
        return ruleDescStruct;
    }

       
    /**
     * Starts from a record with hit count 1, status 0 and no items or parameters, then fills the
     * fields the struct has. DiscountedValue wins over Discount when both exist; if neither
     * exists, the discount stays null.
     */
    public static IPCLRuleUsed webRuleDescfromUdr(UdrStruct ruleDescStruct) throws UdrException {
    	UdrIdentifier ruleId=ruleDescStruct.getFieldIdentifierValue("RuleId");
    	TPCLRuleUsed ruleDesc = new TPCLRuleUsed(ruleId, null, null, null, null, 
        		null, null, new ArrayList<TPCLRuleUsedItem>(), 1, 0, new ArrayList<TPCLRuleUsedParam>());
    	if(ruleDescStruct.hasField("DiscountedValue")) {
    		ruleDesc.setDiscount(TNumbersFactory.createNumber(ruleDescStruct.getFieldBigDecimalValue("DiscountedValue")));
    	} else if(ruleDescStruct.hasField("Discount")) {
    		ruleDesc.setDiscount(TNumbersFactory.createNumber(ruleDescStruct.getFieldBigDecimalValue("Discount")));
    	}
        if(ruleDescStruct.hasField("CouponCode")) ruleDesc.setCouponCode(ruleDescStruct.getFieldStringValue("CouponCode"));
        if(ruleDescStruct.hasField("ReceiptPointsAccountId")) ruleDesc.setCouponCode(ruleDescStruct.getFieldStringValue("ReceiptPointsAccountId"));
        // The account id is rebuilt only when RuleType equals 10 and Str1 is non-empty.
        // Integer.valueOf throws NumberFormatException for a non-numeric Str1, and that exception
        // is not caught here.
        if(ruleDescStruct.hasField("RuleType") && ruleDescStruct.getFieldIntegerValue("RuleType")==10)
        	if(ruleDescStruct.getFieldStringValue("Str1")!=null && ruleDescStruct.getFieldStringValue("Str1").length()>0)
        		ruleDesc.setAccountId(TUdrIdFactory.createIdFactory().createFromInt(Integer.valueOf(ruleDescStruct.getFieldStringValue("Str1"))));
    	return ruleDesc;
    }

	public static TPCLRuleUsedItem createPCLRuleUsedItem(int index, UUID uuid, TPCLRuleUsedItem.TPCLRuleUsedItemMode mode, 
			IDiscount.DiscountType discountType, INumber discountValue, INumber discountExpected,
			INumber quantity, INumber pointsValue ) {
    	return new TPCLRuleUsedItem(index, uuid, mode, discountType, discountValue, discountExpected, quantity, pointsValue);
    }

    /**
     * Any Throwable while copying, including one caused by a null rpList or listDescParam, makes
     * this method return null instead of propagating.
     */
    public static IPCLRuleUsed webRuleDescfromRp(Pos72ReceiptPoints rpList, List<Pos72ReceiptPointsParam> listDescParam, IUdrIdFactory idFactory) {
		TPCLRuleUsed ruleUsed = null;
		try {
			List<TPCLRuleUsedParam> list = new ArrayList<TPCLRuleUsedParam>();
			for (Pos72ReceiptPointsParam param : listDescParam) {
				list.add(new TPCLRuleUsedParam(param.getParamType(), param.getParam1(), param.getParam2(), param.getParam3()));
			}
				
			ruleUsed = new TPCLRuleUsed(idFactory.createFromInt(rpList.getRuleId()), 
					null, null, null, rpList.getNumber_1(), 
	        		null, null, new ArrayList<TPCLRuleUsedItem>(), 1, 0, list);
			ruleUsed.setCouponCode(rpList.getStr1());
			// Coupon use defaults to None, and only row types 2 and 3 change it. These match the
			// ReceiptPointsType values that webRuleDesc2Udr writes.
			ruleUsed.setCouponUse(IPCLRuleUsed.CouponUseType.None);

			switch (rpList.getType()) {
				case 2: ruleUsed.setCouponUse(IPCLRuleUsed.CouponUseType.Emission);
				break;
				case 3: ruleUsed.setCouponUse(IPCLRuleUsed.CouponUseType.Consuption);
				break;
				default:
				break;       	

			}

		} catch (Throwable e) {
			ruleUsed=null;
		}
		return ruleUsed;
	}

	/**
	 * Errors from the id factory are printed and swallowed, so the result is an empty string.
	 */
	private static String getStringFromId(UdrIdentifier id) {
		String strId = "";
		try {
			strId = String.valueOf(TUdrIdFactory.createIdFactory().getIntFromId(id));
		} catch (UdrException e) {
			e.printStackTrace();
		}
		
		return strId;
	}
	
}
