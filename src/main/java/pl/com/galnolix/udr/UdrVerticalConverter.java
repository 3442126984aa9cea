package pl.com.galnolix.udr;

import java.util.ArrayList;

/**
 * Składa kilka kolejnych wierszy źródła (np. wyniku złączenia) w jeden rekord UDR.
 */
public interface UdrVerticalConverter {

    /** Układ kolumn rekordu wynikowego. */
    UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap);

    /** Czy wiersz newRow zaczyna nowy rekord względem wiersza buffer (poprzedniego). */
    boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] buffer, Object[] newRow);

    /** Wartości rekordu wynikowego z wierszy jednej grupy. */
    Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> rows) throws UdrException;
}
