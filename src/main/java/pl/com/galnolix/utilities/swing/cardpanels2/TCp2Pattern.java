/*
 * Represents a pattern that tells an automatic panel what to list: a PatternType plus an ordered
 * list of conditions held as instances of the inner condition classes. Patterns are built either
 * by the typed factories or by parsing text with createFromPatternString. toString writes the type
 * followed by each condition's text, separated by ';'. Each condition prints itself in the
 * KEY=value or KEY=a/b form the parser reads, so a pattern built from parseable parts can be
 * written out and parsed back. Instances expose the type and a snapshot array of conditions and
 * have no setters.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.util.ArrayList;

import pl.com.galnolix.stela.tools.TTools;

class TCp2Pattern implements ICp2Pattern {

	/**
	 * Stays null only until a factory assigns it; every factory sets it before returning.
	 */
	private PatternType patternType = null;

	private ArrayList<ICp2PatternCondition> conditions;

	/**
	 * Private, so the static factories are the only way to create a pattern.
	 */
	private TCp2Pattern() {
		conditions = new ArrayList<ICp2Pattern.ICp2PatternCondition>();
	}

	/**
	 * Parses text of the form TYPE;cond;cond. The first token, trimmed, must match a PatternType
	 * constant exactly, including case, and an unknown name is rethrown as ECp2Exception. Example:
	 * tokens "ITEMLIST", " GROUP=5" and "CATPARAM=2/7" give type ITEMLIST with a group-id
	 * condition 5 and a category-parameter condition 2/7.
	 */
	static TCp2Pattern createFromPatternString(String pattern) throws ECp2Exception {
		TCp2Pattern p = new TCp2Pattern();

		String[] doubleDot = TTools.strSplit(pattern, ";");

		if (doubleDot.length == 0)
			throw new ECp2Exception("Nieprawidłowy pattern");

		try {
			p.patternType = ICp2Pattern.PatternType.valueOf(doubleDot[0].trim());
		} catch (IllegalArgumentException e) {
			throw new ECp2Exception("Nieprawidłowy typ patternu", e);
		}

		// Only PARAMLIST, ITEMLIST and USERDEFINED read conditions. For any other type the tokens
		// after the first are ignored and the condition list stays empty.
		switch (p.patternType) {
		case PARAMLIST:
			// PARAMLIST takes exactly one condition from the second token: CATEGORY, CATEGORYEXTID
			// or CATEGORYNAME, then '=' and a value. Tokens after the second are ignored.
			if (doubleDot.length < 2)
				throw new ECp2Exception("Nieprawidłowy pattern typu PARAMLIST (1)");
			String[] encl = TTools.strSplit(doubleDot[1].trim(), "=");
			if (encl.length != 2)
				throw new ECp2Exception("Nieprawidłowy pattern typu PARAMLIST (2)");
			if (encl[0].trim().equals("CATEGORY")) {
				// The condition classes are non-static inner classes and this method is static, so
				// each needs an explicit enclosing instance; p.new binds it to the pattern being
				// built.
				p.conditions.add(p.new TCp2PatternConditionCategoryId(encl[1].trim()));
			} else if (encl[0].trim().equals("CATEGORYEXTID")) {
				p.conditions.add(p.new TCp2PatternConditionCategoryExtId(encl[1].trim()));
			} else if (encl[0].trim().equals("CATEGORYNAME")) {
				p.conditions.add(p.new TCp2PatternConditionCategoryName(encl[1].trim()));
			} else {
				throw new ECp2Exception("Nieprawidłowy pattern typu PARAMLIST (3)");
			}

			break;
		case ITEMLIST:
			// Every remaining token is parsed, and the first invalid one aborts the whole parse
			// with an exception, so no partly filled pattern is returned.
			for (int i = 1; i < doubleDot.length; ++i) {
				p.addCondition(doubleDot[i].trim());
			}
			break;
		case USERDEFINED:
			// User-defined tokens are stored as trimmed, with no syntax check.
			for (int i = 1; i < doubleDot.length; ++i) {
				p.addConditionUserDefined(doubleDot[i].trim());
			}
			break;
		}

		return p;
	}

	static TCp2Pattern createPatternGroupList() {
		TCp2Pattern p = new TCp2Pattern();
		p.patternType = ICp2Pattern.PatternType.GROUPLIST;
		return p;
	}

	static TCp2Pattern createPatternCategoryList() {
		TCp2Pattern p = new TCp2Pattern();
		p.patternType = ICp2Pattern.PatternType.CATEGORYLIST;
		return p;
	}

	/**
	 * Produces the same result as parsing "PARAMLIST;CATEGORY=" followed by categoryId.
	 */
	static TCp2Pattern createPatternParamList(String categoryId) {
		TCp2Pattern p = new TCp2Pattern();
		p.patternType = ICp2Pattern.PatternType.PARAMLIST;
		p.conditions.add(p.new TCp2PatternConditionCategoryId(categoryId));
		return p;
	}

	static TCp2Pattern createPatternItemList() {
		TCp2Pattern p = new TCp2Pattern();
		p.patternType = ICp2Pattern.PatternType.ITEMLIST;
		return p;
	}

	static TCp2Pattern createPatternGastroSetList() {
		TCp2Pattern p = new TCp2Pattern();
		p.patternType = ICp2Pattern.PatternType.GASTROSETLIST;
		return p;
	}

	/**
	 * Each value becomes one raw condition in argument order; with no arguments the pattern has no
	 * conditions.
	 */
	static TCp2Pattern createPatternUserDefined(String... values) {
		TCp2Pattern p = new TCp2Pattern();
		p.patternType = ICp2Pattern.PatternType.USERDEFINED;

		for (String s : values) {
			p.addConditionUserDefined(s);
		}

		return p;
	}

	@Override
	public ICp2PatternCondition[] getConditions() {
		// Returns a fresh array on each call, so the list itself cannot be changed from outside.
		return conditions.toArray(new ICp2PatternCondition[conditions.size()]);
	}

	@Override
	public PatternType getPatternType() {
		return patternType;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: a USERDEFINED pattern with values a and b prints as "USERDEFINED;a;b". The
		// parser splits on ';', so a value containing ';' would come back as two conditions.
		sb.append(patternType.toString());
		for (ICp2PatternCondition c : conditions) {
			sb.append(';');
			sb.append(c.toString());
		}
		return sb.toString();
	}

	/**
	 * Parses one ITEMLIST token of the form KEY=value. GROUP, GROUPNAME, GROUPEXTID and ITEMNAME
	 * take the value as it is. The CATPARAM keys need two parts separated by '/', e.g.
	 * "CATPARAM=12/3" gives category 12 and parameter 3. Any other key throws.
	 */
	private void addCondition(String pattern) throws ECp2Exception {
		String[] e = TTools.strSplit(pattern, "=");
		// A token that does not split into exactly two parts on '=' is rejected with error (1).
		if (e.length != 2)
			throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (1)");

		String lh = e[0].trim();

		if (lh.equals("GROUP")) {
			conditions.add(new TCp2PatternConditionGroupId(e[1].trim()));
		} else if (lh.equals("GROUPNAME")) {
			conditions.add(new TCp2PatternConditionGroupName(e[1].trim()));
		} else if (lh.equals("GROUPEXTID")) {
			conditions.add(new TCp2PatternConditionGroupExtId(e[1].trim()));
		} else if (lh.equals("CATPARAM")) {
			// e is reused for the two halves of the value; error (2) is shared by all three
			// CATPARAM variants.
			e = TTools.strSplit(e[1].trim(), "/");
			if (e.length != 2)
				throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (2)");
			conditions.add(new TCp2PatternConditionCatParamId(e[0].trim(), e[1].trim()));
		} else if (lh.equals("CATPARAMEXTID")) {
			e = TTools.strSplit(e[1].trim(), "/");
			if (e.length != 2)
				throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (2)");
			conditions.add(new TCp2PatternConditionCatParamExtId(e[0].trim(), e[1].trim()));
		} else if (lh.equals("CATPARAMNAME")) {
			e = TTools.strSplit(e[1].trim(), "/");
			if (e.length != 2)
				throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (2)");
			conditions.add(new TCp2PatternConditionCatParamName(e[0].trim(), e[1].trim()));
		} else if (lh.equals("ITEMNAME")) {
			conditions.add(new TCp2PatternConditionItemName(e[1].trim()));
		} else {
			throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (3)");
		}
	}

	/**
	 * No trimming happens here: parsed values arrive already trimmed, while values passed to
	 * createPatternUserDefined are stored as given.
	 */
	private void addConditionUserDefined(String value) {
		conditions.add(new TCp2PatternUserDefined(value));
	}

	/**
	 * Each condition class holds its value or values and prints them as the token the parser
	 * accepts, e.g. "GROUP=5".
	 */
	class TCp2PatternConditionGroupId implements ICp2PatternConditionGroupId {

		final private String groupId;

		public TCp2PatternConditionGroupId(String groupId) {
			this.groupId = groupId;
		}

		@Override
		public String getGroupId() {
			return groupId;
		}

		@Override
		public String toString() {
			return "GROUP=" + groupId;
		}
	}

	class TCp2PatternConditionGroupExtId implements ICp2PatternConditionGroupExtId {

		final private String groupExtId;

		public TCp2PatternConditionGroupExtId(String groupExtId) {
			this.groupExtId = groupExtId;
		}

		@Override
		public String getGroupExtId() {
			return groupExtId;
		}

		@Override
		public String toString() {
			return "GROUPEXTID=" + groupExtId;
		}
	}

	class TCp2PatternConditionGroupName implements ICp2PatternConditionGroupName {

		final private String groupName;

		public TCp2PatternConditionGroupName(String groupName) {
			this.groupName = groupName;
		}

		@Override
		public String getGroupName() {
			return groupName;
		}

		@Override
		public String toString() {
			return "GROUPNAME=" + groupName;
		}
	}

	/**
	 * Used both by the PARAMLIST branch of the parser and directly by createPatternParamList;
	 * prints as CATEGORY=id.
	 */
	class TCp2PatternConditionCategoryId implements ICp2PatternConditionCategoryId {

		final private String categoryId;

		public TCp2PatternConditionCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		@Override
		public String getCategoryId() {
			return categoryId;
		}

		@Override
		public String toString() {
			return "CATEGORY=" + categoryId;
		}
	}

	class TCp2PatternConditionCategoryExtId implements ICp2PatternConditionCategoryExtId {

		final private String categoryExtId;

		public TCp2PatternConditionCategoryExtId(String categoryExtId) {
			this.categoryExtId = categoryExtId;
		}

		@Override
		public String getCategoryExtId() {
			return categoryExtId;
		}

		@Override
		public String toString() {
			return "CATEGORYEXTID=" + categoryExtId;
		}
	}

	class TCp2PatternConditionCategoryName implements ICp2PatternConditionCategoryName {

		final private String categoryName;

		public TCp2PatternConditionCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		@Override
		public String getCategoryName() {
			return categoryName;
		}

		@Override
		public String toString() {
			return "CATEGORYNAME=" + categoryName;
		}
	}

	/**
	 * Prints category and parameter joined by '/', the form addCondition splits back into two
	 * parts.
	 */
	class TCp2PatternConditionCatParamId implements ICp2PatternConditionCatParamId {

		final private String categoryId;
		final private String paramId;

		public TCp2PatternConditionCatParamId(String categoryId, String paramId) {
			this.categoryId = categoryId;
			this.paramId = paramId;
		}

		@Override
		public String getCategoryId() {
			return categoryId;
		}

		@Override
		public String getParamId() {
			return paramId;
		}

		@Override
		public String toString() {
			return String.format("CATPARAM=%s/%s", categoryId, paramId);
		}
	}

	class TCp2PatternConditionCatParamExtId implements ICp2PatternConditionCatParamExtId {

		final private String categoryExtId;
		final private String paramExtId;

		public TCp2PatternConditionCatParamExtId(String categoryExtId, String paramExtId) {
			this.categoryExtId = categoryExtId;
			this.paramExtId = paramExtId;
		}

		@Override
		public String getCategoryExtId() {
			return categoryExtId;
		}

		@Override
		public String getParamExtId() {
			return paramExtId;
		}

		@Override
		public String toString() {
			return String.format("CATPARAMEXTID=%s/%s", categoryExtId, paramExtId);
		}
	}

	class TCp2PatternConditionCatParamName implements ICp2PatternConditionCatParamName {

		final private String categoryName;
		final private String paramName;

		public TCp2PatternConditionCatParamName(String categoryName, String paramName) {
			this.categoryName = categoryName;
			this.paramName = paramName;
		}

		@Override
		public String getCategoryName() {
			return categoryName;
		}

		@Override
		public String getParamName() {
			return paramName;
		}

		@Override
		public String toString() {
			return String.format("CATPARAMNAME=%s/%s", categoryName, paramName);
		}
	}

	/**
	 * Unlike the other conditions, prints only the raw value with no key, which matches how
	 * USERDEFINED tokens are parsed.
	 */
	class TCp2PatternUserDefined implements ICp2PatternConditionUserDefined {

		final private String value;

		public TCp2PatternUserDefined(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	class TCp2PatternConditionItemName implements ICp2PatternConditionItemName {

		private String itemName;

		public TCp2PatternConditionItemName(String itemName) {
			this.itemName = itemName;
		}

		@Override
		public String getItemName() {
			return itemName;
		}

		@Override
		public String toString() {
			return String.format("ITEMNAME=%s", itemName);
		}
	}

}
