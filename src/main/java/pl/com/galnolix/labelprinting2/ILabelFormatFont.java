package pl.com.galnolix.labelprinting2;

/**
 * Czcionka pola tekstowego etykiety.
 */
public interface ILabelFormatFont
{
}
