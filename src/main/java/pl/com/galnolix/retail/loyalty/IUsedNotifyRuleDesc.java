/*
 * Describes a rule notice for the cashier: the rule's internal and external ids, how to show it,
 * and its title and description text.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Komunikat dla kasjera z reguły lojalnościowej, pokazywany przy paragonie.
 */
public interface IUsedNotifyRuleDesc {

    /** Sposób pokazania komunikatu: zwykły komunikat, ikona przy paragonie albo pytanie do kasjera. */
    enum NotifyRuleShowMode {
        MESSAGE, ICON, QUESTION
    }

    UdrIdentifier getRuleId();

    String getRuleExternalId();

    NotifyRuleShowMode getMode();

    String getTitle();

    String getDescription();
}
