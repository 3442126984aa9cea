package pl.com.galnolix.retail.image;

/**
 * Obraz zapisany w bazie kasy (IDefaultLoyaltyServiceDataProvider.readImage).
 */
public class TPosImage {
}
