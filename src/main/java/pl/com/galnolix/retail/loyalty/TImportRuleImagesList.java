/*
 * A plain ArrayList of String resource names, with a fixed serialVersionUID for serialization.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

/**
 * Grafiki importowanej reguły lojalnościowej (nazwy zasobów) - część statusu importu reguły.
 */
public class TImportRuleImagesList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;
}
