package pl.com.galnolix.labelprinting2;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * This is the common part of every label field. Bounds are in millimetres, like
 * ILabelFormat.getSizeMm.
 */
public interface ILabelFormatFieldBase
{

    public enum ELayer
    {
	Upper, Lower
    }

    public enum ELineType
    {
        Continous, Dashed, Dotted
    }

    /**
     * Zwraca obszar (w mm), w ktorym znajduje sie pole etykiety.
     * 
     * @return - X, Y, Width, Height.
     */
    Rectangle getBounds();

    /**
     * Kolor wypelnienia (tla) zadeklarowanego obszaru.
     */
    Color getBackground();

    /**
     * Kolor elementow drukujacych w zadeklarowanym obszarze.
     */
    Color getForeground();

    /**
     * Przypisanie warstwy (bazowa / wyzsza).
     */
    ELayer getLayer();
}
