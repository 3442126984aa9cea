package pl.com.galnolix.retail.loyalty;

/**
 * Reguła naliczania punktów lojalnościowych (czytana z bazy przez {@link IDefaultLoyaltyServiceDataProvider#readLoyaltyPointsRules}).
 */
public interface ILoyaltyPointsRule {
}
