package pl.com.galnolix.customerdisplay;

/**
 * Fasada wyświetlacza Customer Display.
 * 
 *
 */
public interface ICustomerDisplay {
	/**
	 * Uruchamia wyświetlacz.
	 * Przygotowuje Plugin do pracy.
	 * 
	 * @throws ECustomerDisplayException
	 */
	void initialize() throws ECustomerDisplayException;
	/**
	 * Zwalnia wyświetlacz.
	 */
	void dispose();	
	/**
	 * Czyści wyświetlacz.
	 */
	void clear();
	/**
	 * Usypia wyświetlacz.
	 */
	void sleep();
	/**
	 * Ustawia pozycję pod którą pisze tekst.
	 * 
	 * @param column Kolumna.
	 * @param row Wiersz.
	 */
	void gotoXY( int column, int row );
	/**
	 * Drukuje tekst na wyświetlaczu od bieżącej pozycji. 
	 * 
	 * @param text Drukowany tekst.
	 * @param scrolling Czy linia ma przewijać przy przekroczeniu szerokości(liczby kolumn).
	 */
	void print( String text, boolean scrolling );
	/**
	 * Czyści linię.
	 * 
	 * @param row Wiersz do wyczyszczenia.
	 */
	void clearLine( int row );
	
	/**
	 * @return Liczba kolumn(znaków) w linii.
	 */
	int getColumnCount();
	/**
	 * @return Liczba linii.
	 */
	int getRowCount();
	
	/**
	 * Zwraca flagę informacji czy jednoczesne wyświetlanie tekstów na wszystkich liniach
	 * jest wspierane przez implementację.
	 * 
	 * @return True - wsparcie, False - brak.
	 */
	boolean isAllLinesOnce();
}
