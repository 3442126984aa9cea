/*
 * Immutable notification record for the cashier: the rule's id and external id, a show mode, a
 * title and a description. All are stored as passed, with no null checks or defaults.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Komunikat dla kasjera z reguły (tworzony przez TWebLoyaltyFactory.createNotifyRule).
 */
class TUsedNotifyRuleDesc implements IUsedNotifyRuleDesc {

    private final UdrIdentifier ruleId;
    private final String ruleExternalId;
    private final NotifyRuleShowMode mode;
    private final String title;
    private final String description;

    /**
     * The constructor is package-private, so only code in this package creates these records.
     */
    TUsedNotifyRuleDesc(UdrIdentifier ruleId, String ruleExternalId, NotifyRuleShowMode mode, String title, String description) {
        this.ruleId = ruleId;
        this.ruleExternalId = ruleExternalId;
        this.mode = mode;
        this.title = title;
        this.description = description;
    }

    public UdrIdentifier getRuleId() {
        return ruleId;
    }

    public String getRuleExternalId() {
        return ruleExternalId;
    }

    public NotifyRuleShowMode getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
