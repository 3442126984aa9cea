/*
 * Split plan of receipt items, made of three public mutable lists: quantity changes, items to
 * void, and parts split off as new items.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

/**
 * Rozbicie pozycji paragonu (wydzielenie części ilości jako nowej pozycji pod rabat): lista zmian ilości.
 */
public class TRozbiciePozycji
{
   /**
    * Items whose quantity changes to a nonzero value, as sorted by TRozbiciePozycjiFunction.
    */
   public ArrayList<TPozycjaDoZmiany> pozycjeDoZmianyIlosciList = new ArrayList<TPozycjaDoZmiany>();
   /** Pozycje usuwane (stornowane) przy rozbiciu. */
   public ArrayList<TPozycjaDoZmiany> pozycjeDoStornowaniaList = new ArrayList<TPozycjaDoZmiany>();
   /** Części wydzielone jako nowe pozycje. */
   public ArrayList<TPozycjaDoZmiany> pozycjeDoDodaniaList = new ArrayList<TPozycjaDoZmiany>();
}
