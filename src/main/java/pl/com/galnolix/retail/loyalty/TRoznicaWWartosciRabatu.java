package pl.com.galnolix.retail.loyalty;

/**
 * Różnica między oczekiwaną a nałożoną wartością rabatu pozycji (zbierana przy obliczaniu
 * rabatów kasowych; obecnie wywołujący przekazują pustą listę).
 */
public class TRoznicaWWartosciRabatu
{
}
