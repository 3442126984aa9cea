/*
 * Builds IPCLProductCheck filters that decide whether a receipt line counts for a loyalty rule.
 * The checks are driven by the rule's param list: types 11 and 12 make the product set and the
 * assortment set include lists (param1 == 1) or exclude lists (any other param1). The threshold
 * variant also reads types 15, 16 and 60. Every checker first rejects storno lines. Some then
 * reject lines whose isPriceNotClosed flag is false. The rest compare the product key and the
 * assortment hash against the configured sets.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.HashSet;

import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.udr.UdrIdentifier;

public class TPCLProductCheck {

	/**
	 * Scans all params, and the last entry of type 11 or 12 wins. If either type is absent, the
	 * result is the checker that rejects only storno and isPriceNotClosed-false lines, and
	 * isCheckPriceIsNotClosed is then not used. For example, type 11 with param1 1 and type 12
	 * with param1 0 give TLocCheckProductIncludeAssortExclude.
	 */
	public static IPCLProductCheck createChecker(IWebLoyaltyDiscountRule rule, boolean isCheckPriceIsNotClosed) {

		IPCLProductCheck checker = null;

		Boolean includeProduct = null;
		Boolean includeAssort = null;

		for (TWebParamDiscountRule it : rule.getParamList()) {
			switch (it.getParamType()) {
			case 11:
				// Only param1 equal to 1 counts as include. A value of 0 or 2 both give false, so
				// the set is treated as an exclude list.
				includeProduct = new Boolean(it.getParam1() == 1);
				break;
			case 12:
				includeAssort = new Boolean(it.getParam1() == 1);
				break;
			}
		}

		// uwzglednij domyslnie wszystko
		if (includeProduct == null || includeAssort == null) {
			checker = new TLocCheckProductStornoAndPriceNotClosed();
		} else if (!includeProduct && !includeAssort) {
			checker = new TLocCheckProductExcludeAssortExclude(rule.getProductKeySet(), rule.useCode(),
					rule.getAssortSet(), isCheckPriceIsNotClosed);
		} else if (!includeProduct && includeAssort) {
			checker = new TLocCheckProductExcludeAssortInclude(rule.getProductKeySet(), rule.useCode(),
					rule.getAssortSet(), isCheckPriceIsNotClosed);
		} else if (includeProduct && !includeAssort) {
			checker = new TLocCheckProductIncludeAssortExclude(rule.getProductKeySet(), rule.useCode(),
					rule.getAssortSet(), isCheckPriceIsNotClosed);
		} else if (includeProduct && includeAssort) {
			checker = new TLocCheckProductIncludeAssortInclude(rule.getProductKeySet(), rule.useCode(),
					rule.getAssortSet(), isCheckPriceIsNotClosed);
		} else {
			checker = new TLocCheckProductStornoAndPriceNotClosed();
		}

		return checker;
	}

	/**
	 * Selects a checker by the mode taken from param type 60. Every set-based checker built here
	 * passes false for checkPriceIsNotClosed, so the price flag matters only in mode 2.
	 */
	public static IPCLProductCheck createCheckerTreshold(IWebLoyaltyDiscountRule rule) {
		IPCLProductCheck checker = null;

		Boolean includeProduct = null;
		Boolean includeAssort = null;
		Boolean includeReleaseProduct = null;
		Boolean includeReleaseAssort = null;
		Integer mode = null;

		for (TWebParamDiscountRule it : rule.getParamList()) {
			switch (it.getParamType()) {
			/* produkty/asortymenty generujace prog */
			case 11:
				includeProduct = new Boolean(it.getParam1() == 1);
				break;
			case 12:
				includeAssort = new Boolean(it.getParam1() == 1);
				break;
			/* produkty/asortymenty zwalniajace prog */
			case 15:
				includeReleaseProduct = new Boolean(it.getParam1() == 1);
				break;
			case 16:
				includeReleaseAssort = new Boolean(it.getParam1() == 1);
				break;
			/* tryb dzialania zwalniania */
			case 60:
				mode = new Integer(it.getParam1());
				break;
			}
		}

		// With no type 60 param the mode is 0, which accepts every non-storno line.
		if (mode == null) {
			mode = 0;
		}

		switch (mode) {
		// wszystkie produkty sa prawidlowe
		case 0:
			checker = new TLocCheckProductOnlyStorno();
			break;
		// zwalnianie progu na produktach tworzacych ten prog
		case 1:

			HashSet<String> includeProductSet = rule.getProductKeySet();
			HashSet<String> assortSet = rule.getAssortSet();

			// For Regula_RabatOdIlosciTow the 11/12 flags are ignored. The product set becomes an
			// include list paired with an empty assortment set, so only listed products pass.
			if (rule.getType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdIlosciTow) {
				checker = new TLocCheckProductIncludeAssortInclude(includeProductSet, rule.useCode(),
						new HashSet<String>(), false);
			} else if (includeProduct == null || includeAssort == null) {
				checker = new TLocCheckProductOnlyStorno();
			} else if (!includeProduct && !includeAssort) {
				checker = new TLocCheckProductExcludeAssortExclude(includeProductSet, rule.useCode(), assortSet, false);
			} else if (!includeProduct && includeAssort) {
				checker = new TLocCheckProductExcludeAssortInclude(includeProductSet, rule.useCode(), assortSet, false);
			} else if (includeProduct && !includeAssort) {
				checker = new TLocCheckProductIncludeAssortExclude(includeProductSet, rule.useCode(), assortSet, false);
			} else if (includeProduct && includeAssort) {
				checker = new TLocCheckProductIncludeAssortInclude(includeProductSet, rule.useCode(), assortSet, false);
			} else {
				checker = new TLocCheckProductOnlyStorno();
			}
			break;
		case 2:
			// wszystkie produkty poza stornami dodaja do progu
			checker = new TLocCheckProductStornoAndPriceNotClosed();
			break;
		// zwalnianie na produktach innych niz ta ktora dodaly do progu
		case 3:
			// Mode 3 uses the release sets and the release flags from types 15 and 16 instead of
			// the sets that build the threshold.
			HashSet<String> includeProductSet2 = rule.getReleaseProductIdSet();
			HashSet<String> assortSet2 = rule.getReleaseAssortSet();

			if (includeReleaseProduct == null || includeReleaseAssort == null) {
				checker = new TLocCheckProductOnlyStorno();
			} else if (!includeReleaseProduct && !includeReleaseAssort) {
				checker = new TLocCheckProductExcludeAssortExclude(includeProductSet2, rule.useCode(), assortSet2,
						false);
			} else if (!includeReleaseProduct && includeReleaseAssort) {
				checker = new TLocCheckProductExcludeAssortInclude(includeProductSet2, rule.useCode(), assortSet2,
						false);
			} else if (includeReleaseProduct && !includeReleaseAssort) {
				checker = new TLocCheckProductIncludeAssortExclude(includeProductSet2, rule.useCode(), assortSet2,
						false);
			} else if (includeReleaseProduct && includeReleaseAssort) {
				checker = new TLocCheckProductIncludeAssortInclude(includeProductSet2, rule.useCode(), assortSet2,
						false);
			} else {
				checker = new TLocCheckProductOnlyStorno();
			}
			break;
		// Any mode other than 0 to 3, for example 7, falls back to accepting every non-storno
		// line.
		default:
			checker = new TLocCheckProductOnlyStorno();
			break;
		}

		return checker;
	}

	/**
	 * Ignores product and assortment identity. A line passes only if it is not storno and
	 * isPriceNotClosed is true.
	 */
	public static class TLocCheckProductStornoAndPriceNotClosed implements IPCLProductCheck {

		public TLocCheckProductStornoAndPriceNotClosed() {
		}

		@Override
		public boolean check(boolean isStorno, UdrIdentifier productId, String productCode, UdrIdentifier assortId,
				boolean isPriceNotClosed) {

			if (isStorno)
				return false;
			if (!isPriceNotClosed)
				return false;

			return true;
		}

	}

	/**
	 * Accepts every line that is not storno, regardless of price flag, product or assortment.
	 */
	static class TLocCheckProductOnlyStorno implements IPCLProductCheck {

		public TLocCheckProductOnlyStorno() {
		}

		@Override
		public boolean check(boolean isStorno, UdrIdentifier productId, String productCode, UdrIdentifier assortId,
				boolean isPriceNotClosed) {

			if (isStorno)
				return false;

			return true;
		}

	}

	/**
	 * A match in either set admits the line, and the product is tested first. For example, a
	 * product missing from includeProductSet whose assortment hash is in includeAssortSet returns
	 * true. If both sets are empty, every line is rejected.
	 */
	static class TLocCheckProductIncludeAssortInclude implements IPCLProductCheck {

		private HashSet<String> includeProductSet = new HashSet<String>();
		private boolean useCode = false;
		private HashSet<String> includeAssortSet = new HashSet<String>();

		private boolean checkPriceIsNotClosed = true;

		public TLocCheckProductIncludeAssortInclude(HashSet<String> includeProductSet, boolean useCode,
				HashSet<String> includeAssortSet, boolean checkPriceIsNotClosed) {

			this.includeProductSet = includeProductSet;
			this.useCode = useCode;
			this.includeAssortSet = includeAssortSet;
			this.checkPriceIsNotClosed = checkPriceIsNotClosed;
		}

		@Override
		public boolean check(boolean isStorno, UdrIdentifier productId, String productCode, UdrIdentifier assortId,
				boolean isPriceNotClosed) {

			if (isStorno)
				return false;
			if (checkPriceIsNotClosed && !isPriceNotClosed)
				return false;

			// useCode decides whether the product is keyed by productCode or by
			// productId.getHashCode(), so the product set must hold keys of the same kind.
			// Assortments are always keyed by hash.
			String iValue = (useCode) ? productCode : productId.getHashCode();

			if (includeProductSet.contains(iValue)) {
				return true;
			}

			if (includeAssortSet.contains(assortId.getHashCode())) {
				return true;
			}

			return false;
		}

	}

	/**
	 * A match in either set rejects the line. Anything else that passes the storno and price tests
	 * is accepted, so empty sets accept all such lines.
	 */
	static class TLocCheckProductExcludeAssortExclude implements IPCLProductCheck {

		private HashSet<String> excludeProductSet = new HashSet<String>();
		private boolean useCode = false;
		private HashSet<String> excludeAssortSet = new HashSet<String>();
		private boolean checkPriceIsNotClosed = true;

		public TLocCheckProductExcludeAssortExclude(HashSet<String> excludeProductSet, boolean useCode,
				HashSet<String> excludeAssortSet, boolean checkPriceIsNotClosed) {

			this.excludeProductSet = excludeProductSet;
			this.useCode = useCode;
			this.excludeAssortSet = excludeAssortSet;
			this.checkPriceIsNotClosed = checkPriceIsNotClosed;
		}

		@Override
		public boolean check(boolean isStorno, UdrIdentifier productId, String productCode, UdrIdentifier assortId,
				boolean isPriceNotClosed) {

			if (isStorno)
				return false;
			if (checkPriceIsNotClosed && !isPriceNotClosed)
				return false;

			String iValue = (useCode) ? productCode : productId.getHashCode();

			if (excludeProductSet.contains(iValue)) {
				return false;
			}
			if (excludeAssortSet.contains(assortId.getHashCode())) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Product exclusion wins over assortment inclusion. For example, a product in
	 * excludeProductSet whose assortment is in includeAssortSet returns false. A product in
	 * neither set passes only if its assortment is listed.
	 */
	static class TLocCheckProductExcludeAssortInclude implements IPCLProductCheck {

		private HashSet<String> excludeProductSet = new HashSet<String>();
		private boolean useCode = false;
		private HashSet<String> includeAssortSet = new HashSet<String>();
		private boolean checkPriceIsNotClosed = true;

		public TLocCheckProductExcludeAssortInclude(HashSet<String> excludeProductSet, boolean useCode,
				HashSet<String> includeAssortSet, boolean checkPriceIsNotClosed) {

			this.excludeProductSet = excludeProductSet;
			this.useCode = useCode;
			this.includeAssortSet = includeAssortSet;
			this.checkPriceIsNotClosed = checkPriceIsNotClosed;
		}

		@Override
		public boolean check(boolean isStorno, UdrIdentifier productId, String productCode, UdrIdentifier assortId,
				boolean isPriceNotClosed) {
			if (isStorno)
				return false;
			if (checkPriceIsNotClosed && !isPriceNotClosed)
				return false;

			String iValue = (useCode) ? productCode : productId.getHashCode();

			if (excludeProductSet.contains(iValue)) {
				return false;
			}

			if (includeAssortSet.contains(assortId.getHashCode())) {
				return true;
			}

			return false;
		}

	}

	/**
	 * Product inclusion overrides assortment exclusion. A listed product in an excluded assortment
	 * returns true, and an unlisted product outside the excluded assortments also returns true.
	 * Only unlisted products in excluded assortments are rejected.
	 */
	static class TLocCheckProductIncludeAssortExclude implements IPCLProductCheck {

		private HashSet<String> includeProductSet = new HashSet<String>();
		private boolean useCode;
		private HashSet<String> excludeAssortSet = new HashSet<String>();
		private boolean checkPriceIsNotClosed = true;

		public TLocCheckProductIncludeAssortExclude(HashSet<String> includeProductSet, boolean useCode,
				HashSet<String> excludeAssortSet, boolean checkPriceIsNotClosed) {

			this.includeProductSet = includeProductSet;
			this.useCode = useCode;
			this.excludeAssortSet = excludeAssortSet;
			this.checkPriceIsNotClosed = checkPriceIsNotClosed;
		}

		@Override
		public boolean check(boolean isStorno, UdrIdentifier productId, String productCode, UdrIdentifier assortId,
				boolean isPriceNotClosed) {
			if (isStorno)
				return false;
			if (checkPriceIsNotClosed && !isPriceNotClosed)
				return false;

			String iValue = (useCode) ? productCode : productId.getHashCode();

			if (includeProductSet.contains(iValue)) {
				return true;
			}

			if (excludeAssortSet.contains(assortId.getHashCode())) {
				return false;
			}
			return true;
		}

	}

}
