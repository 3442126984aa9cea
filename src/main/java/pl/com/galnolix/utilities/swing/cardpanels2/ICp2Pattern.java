/*
 * Describes a selection pattern as a pattern type plus an array of conditions.
 * ICp2PatternCondition is an empty marker, and each sub-interface carries one kind of criterion. A
 * criterion can be a group or category given by id, external id or name; a category-and-parameter
 * pair in the same three forms; an item name; or a free user-defined value.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

public interface ICp2Pattern {
	
	public enum PatternType {GROUPLIST, ITEMLIST, CATEGORYLIST, PARAMLIST, GASTROSETLIST, USERDEFINED}
	
	/**
	 * Declares no methods, so code reading getConditions must check which sub-interface each
	 * element implements before it can read that element's data.
	 */
	public interface ICp2PatternCondition {}
	
	//-------------------------------------
	
	public interface ICp2PatternConditionGroupId extends ICp2PatternCondition {
		
		public String getGroupId();
	}
	
	public interface ICp2PatternConditionGroupExtId extends ICp2PatternCondition {
		
		public String getGroupExtId();
		
	}
	
	public interface ICp2PatternConditionGroupName extends ICp2PatternCondition {
		
		public String getGroupName();
		
	}
	
	public interface ICp2PatternConditionCategoryId extends ICp2PatternCondition {
		
		public String getCategoryId();
		
	}
	
	public interface ICp2PatternConditionCategoryExtId extends ICp2PatternCondition {
		
		public String getCategoryExtId();
		
	}
	
	public interface ICp2PatternConditionCategoryName extends ICp2PatternCondition {
		
		public String getCategoryName();
		
	}
	
	/**
	 * The parameter conditions pair the parameter key with its category key of the same form, id
	 * with id, external id with external id and name with name.
	 */
	public interface ICp2PatternConditionCatParamId extends ICp2PatternCondition {
		
		public String getCategoryId();
		
		public String getParamId();
		
	}
	
	public interface ICp2PatternConditionCatParamExtId extends ICp2PatternCondition {
		
		public String getCategoryExtId();
		
		public String getParamExtId();
		
	}
	
	public interface ICp2PatternConditionCatParamName extends ICp2PatternCondition {
		
		public String getCategoryName();
		
		public String getParamName();
		
	}
	
	public interface ICp2PatternConditionUserDefined extends ICp2PatternCondition {
		
		public String getValue();
		
	}
	
	public interface ICp2PatternConditionItemName extends ICp2PatternCondition {
		
		public String getItemName();
		
	}
	
	//-------------------------------------
	
	public PatternType getPatternType();
	
	public ICp2PatternCondition[] getConditions();
	
}
