/*
 * Null-safe equality for Strings and Integers: two nulls match, a null against a value does not,
 * and otherwise equals() decides.
 */
package pl.com.galnolix.utilities.tools;

public class TToolsCompare {
    public static boolean strEqual(String str01, String str02){
        if(str01 == null && str02 == null) return true;
        if(str01 != null && str02 == null)return false;
        if(str01 == null && str02 != null)return false;
        return str01.equals(str02);
    }

    public static boolean intEqual(Integer i01, Integer i02){
        if(i01 == null && i02 == null) return true;
        if(i01 != null && i02 == null)return false;
        if(i01 == null && i02 != null)return false;
        return i01.equals(i02);
    }
}
