/*
 * Static helpers for int arrays, lists and collections: a membership test, list-to-array
 * conversion, splitting a collection into fixed-size chunks, and building the parenthesised value
 * list of an SQL IN clause.
 */
package pl.com.galnolix.utilities.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Klasa zawierająca gołe metody, zbioru danych
 */
public class TTolsCollection {
    /**
     * Czy jest dana wartość w tablicy
     * @param item szukana wartość
     * @param list tablica do szukania
     * @return prawda gdy jest
     */
    public static boolean isExistValOnArray(int item,int [] list){
        for(int q:list){
            if(q==item){
                return true;
            }
        }
        return false;
    }
    
    public static int [] createIntTabFromList(List<Integer> list){
        int[] temp = new int[list.size()];
        for(int q=0;q<list.size();q++){
            // Each Integer is unboxed, so a null element throws NullPointerException.
            temp[q] = list.get(q);
        }
        return temp;
        
    }
    
    /**
     * Chunks follow the collection's iteration order, so 5 items with length 2 give
     * [[a,b],[c,d],[e]]. With a length of 0 or less the counter never matches, so all items land
     * in one chunk, and an empty collection gives an empty list.
     */
    public static <E extends Object>List<List<E>> divideCollection(Collection<E> collection, int length){
        int counter =0;
        List<List<E>> list = new ArrayList<List<E>>();
        List<E> tempList = new ArrayList<E>();
        for(E e:collection){
            tempList.add(e);
            if(++counter==length){
                list.add(tempList);
                tempList = new ArrayList<E>();
                counter=0;
            }
        }
        if(tempList.size()>0){
            list.add(tempList);
        }
        return list;
    }

    public static String getSqlInFromList(List<?> list, boolean wrapWithApostrophes){
        // An empty list yields an empty string rather than "()", so the caller must handle that
        // case.
        if( list.size() == 0 ) return "";

        String strapostrophe = wrapWithApostrophes ? "'" : "";

        StringBuilder sql = new StringBuilder("(");

        for( int i = 0; i < list.size(); i++ ) {
            // Elements become text through String.valueOf, so a null element becomes null; [1,2]
            // gives (1,2), or ('1','2') when wrapped.
            String value = String.valueOf(list.get(i));
            // apostrophes inside quoted values are doubled so they cannot end the literal
            if( wrapWithApostrophes ) value = value.replace("'", "''");
            sql.append(strapostrophe).append(value).append(strapostrophe);
            if( i < list.size() - 1 ) sql.append(",");
        }

        sql.append(")");

        return sql.toString();
    }

    public static String getSqlInFromTab(int [] tab, boolean wrapWithApostrophes){
        if( tab.length == 0 ) return "";

        String strapostrophe = wrapWithApostrophes ? "'" : "";

        StringBuilder sql = new StringBuilder("(");

        for( int i = 0; i < tab.length; i++ ) {
            sql.append(strapostrophe).append(tab[i]).append(strapostrophe);

            if( i < tab.length - 1 ) sql.append(",");
        }

        sql.append(")");

        return sql.toString();
    }

}
