package pl.com.galnolix.customerdisplay;

/**
 * Zamrożony stan wyświetlacza (z freeze(), do przywrócenia przez unFreeze()).
 */
public interface ICustomerDisplayFreezeInfo {
}
