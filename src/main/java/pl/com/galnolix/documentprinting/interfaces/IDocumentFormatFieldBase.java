/*
 * Common part of every layout field: the name used to look up its value, its position and how that
 * position is anchored.
 */
package pl.com.galnolix.documentprinting.interfaces;

import java.awt.Point;

/** Pole ukladu: nazwa i polozenie w sekcji. */
public interface IDocumentFormatFieldBase {

    /** Punkt pola, ktory wyznacza jego polozenie. */
    public enum EDocFieldAnchorType {atLeftTop}

    String getName();

    Point getPosition();

    EDocFieldAnchorType getAnchorType();
}
