/*
 * Holds a selection as a SelectionType plus an ordered list of string items, with an optional
 * AdditionalParam kept for each item. Copying, comparison and removal treat the list and the
 * parameter map together.
 */
package pl.com.galnolix.appbasegui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Selection implements Comparable<Selection>{
  
  
  public static enum SelectionType {
    ALL,ALMOST_ALL, ALMOST_NONE ,NONE;
  }

  public static enum AdditionalParam {
    NONE, RECEIPT_INSIDE_STORNO, RECEIPT_OUTSIDE_STORNO;
  }

  private ArrayList<String> list = new ArrayList<String> ();
  /**
   * Parameters keyed by item; setAdditional does not check the list, so keys may exist for items
   * that are not listed.
   */
  private HashMap<String,AdditionalParam> listParam = new HashMap<String,AdditionalParam>();
  
  private SelectionType type = null;

  public Selection ( SelectionType pType ) { type = pType; }
  /**
   * The default type is ALL.
   */
  public Selection () { 
    this( SelectionType.ALL );
  }

  /**
   * Adds every element, including ones already listed, unlike add(String).
   */
  public boolean add( Collection <String> pCollecttion ) {return list.addAll( pCollecttion );}

  public boolean add( String pElement ) {      
    // Returns false and changes nothing when the item is already listed.
    if ( !list.contains( pElement ) ) return list.add( pElement );
    return false;
  }

  public void clear(  ) {
    listParam.clear();
    list.clear(  ); 
  }

  /**
   * Returns the live list, so changes made through it change this selection.
   */
  public Collection<String> getCollecttion(  ) {return list; }

  /**
   * Removes the item's parameter too; list.remove drops only the first matching occurrence.
   */
  public boolean remove( String pElement ) {
    listParam.remove( pElement );
    return list.remove( pElement ); }

  public SelectionType getType() { return type; }

  public void setType( SelectionType pType ) {type = pType;  }

  /**
   * Copies the type, items and parameters into a new Selection, so later changes to either one do
   * not affect the other's list or map.
   */
  public Selection duplicate() {
    Selection locSel = new Selection( type );
    for(String locItem : list){
      locSel.list.add( new String( locItem ) );
    }
    for(Map.Entry<String, AdditionalParam> locItem2 : listParam.entrySet()){
      locSel.listParam.put( new String( locItem2.getKey() ), locItem2.getValue() );
    }
    return locSel;
  }
  
  /**
   * Orders first by type declaration order, then by list size. If both tie, the result is 1 when
   * this list lacks any of pFrom's items, or when any parameter key of pFrom is missing here or
   * has a different value. Example: both ALL with ["a","b"], and pFrom maps a to
   * RECEIPT_INSIDE_STORNO while this maps nothing, gives 1.
   */
  public int compareTo( Selection pFrom) {
    int locResult = 1;
    
    locResult = type.compareTo( pFrom.type );

    if(locResult == 0){
      locResult = new Integer(list.size()).compareTo( pFrom.list.size() );      
    }
    
    if(locResult == 0){
      locResult = list.containsAll(pFrom.list) ? 0 : 1;      
    }
    
    if(locResult == 0){
      for(Map.Entry<String, AdditionalParam> locItem2 : pFrom.listParam.entrySet()){
        if(listParam.containsKey( locItem2.getKey() )) {
          if(listParam.get( locItem2.getKey() ) != locItem2.getValue()){
            locResult = 1;
            break; 
          } 
        } else {
          locResult = 1;
          break;
        }
      }      
    }
    
    return locResult;
  }

  public AdditionalParam getAdditional( String pItem2 ) {
    AdditionalParam locSel = listParam.get( pItem2 );
    // An item with no stored parameter reports NONE.
    return locSel == null ? AdditionalParam.NONE :  locSel;
  }

  public void setAdditional( String pItem2, AdditionalParam pSel ) {
    listParam.put( pItem2 , pSel);
  }
}
