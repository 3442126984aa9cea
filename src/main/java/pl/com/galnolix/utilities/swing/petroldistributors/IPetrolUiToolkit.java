package pl.com.galnolix.utilities.swing.petroldistributors;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Rozszerzenie interfejsu IUiToolkitBase pod kątem obsługi dystrybutorów
 * @see IUiToolkitBase
 */

public interface IPetrolUiToolkit extends IUiToolkitBase {
   /**
    * Czy dla danego dystrybutora operacja opisana zadanym kodem jest dostępna?
    * @param operation
    * @param petrolDeviceIdentifier np 02/0
    */
   public boolean isPetrolOperationAllowed(PetrolControlledOperations operation, String petrolDeviceIdentifier);

   /** Odmiany dźwięków sterujących dystrybutorami */
   public enum SoundType{
      /**
       * Only these two sounds can be requested through petrolPlaySound.
       */
      st_PetrolTankStart,  st_PetrolTankEnd; 
   }
   
   /**
    * Ewentualne sygnały dźwiękowe ... Warto zauważyć, brakuje specyfikacji szczegółów !!!
    * @param operation 
    */
   public void petrolPlaySound(SoundType operation);

   /** Jakie operacje siedzą za poszczególnymi przyciskami w panelu dystrybutorów? */
   public static enum PetrolControlledOperations {
      /**
       * Each constant names the operation behind one button of the dispenser panel;
       * isPetrolOperationAllowed is asked per constant and per dispenser identifier such as 02/0.
       */
      FreeDispenser,
      ForceUnlockDispenser,
      ForceLockReadyDispenser,
      ForceLockWorkingDispenser,
      ChangeDayNightMode,
      PricesProgramming,
   }

   /**
    * Wyświetlenie okna dialogowego do wprowadzenia wartości liczbowej
    * @param title - tytuł okna
    * @param tip
    * @param value
    * @param min
    * @param max
    * @param allowDecimal
    */
   public INumber petrolShowNumValueDialog(final String title,
           String tip,
           INumber value,
           int min, int max,
           boolean allowDecimal);
}
