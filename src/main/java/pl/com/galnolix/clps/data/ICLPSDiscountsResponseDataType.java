/*
 * Declares the read-only view of a discounts response: a date, an error code and description, and
 * an array of rules. Each rule carries trigger and discounted products as both identifiers and
 * codes, time window and card flags, a priority, and a list of thresholds with from, to and
 * discount values.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.clps.db.ICLPSDbController;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICLPSDiscountsResponseDataType {

	public IDateTime getDate();
	public long getErrorCode();
	public String getErrorDesc();
	public ICLPSRuleType[] getRule();
	public void findUdrIdentifier(ICLPSDbController dbController);
	
	public interface ICLPSRuleType {
		
		public UdrIdentifier[] getDiscountedProductId();
		public String getType();
		public Boolean isIsCross();
		public UdrIdentifier[] getTriggerProductId();
		public long getPriority();
		public String getDiscountType();
		public long getRuleId();
		public String[] getDiscountedProductCode();
		public String[] getTriggerProductCode();
		public ICLPSThresholdType[] getThresholdList();
		public String getName();
		public String getScope();
		public String getTimeFrom();
		public String getTimeTo();
		public Boolean isAddCardDiscount();
		public Boolean isRequireCard();
		
	}
	
	public interface ICLPSThresholdType {
		
		public Double getDiscount_value();
		public Double getFrom_value();
		public Double getTo_value();
		/**
		 * Each threshold can also be turned into a UdrStruct record; its three Double values are
		 * boxed, so any of them may be null.
		 */
		public UdrStruct asUdr();
		
	}

}
