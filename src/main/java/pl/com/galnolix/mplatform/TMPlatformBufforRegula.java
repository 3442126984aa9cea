/*
 * In-memory lookup for the M/platform exchange. Rules are keyed by promotion id, rule-to-shop
 * assignments are kept as a set of composite text keys, and the latest printout text is kept per
 * shop. Only assignments are ever removed; rules and printouts stay for the life of the instance.
 */
package pl.com.galnolix.mplatform;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Pamięć podręczna programu wymiany M/platform: reguły wg identyfikatora promocji, przypisania
 * reguł do sklepów i ostatnie treści wydruków automatycznych sklepów.
 */
public class TMPlatformBufforRegula {

    private final HashMap<String, TMPlatformRegula> locReguly = new HashMap<>();
    private final HashSet<String> locRegulaSklep = new HashSet<>();
    private final HashMap<Integer, String> locPrintouts = new HashMap<>();

    /**
     * A later rule with the same promotion id replaces the earlier one.
     */
    public void addRegula(String promotionId, TMPlatformRegula regula) {
        locReguly.put(promotionId, regula);
    }

    public boolean containsRegula(String promotionId) {
        return locReguly.containsKey(promotionId);
    }

    public TMPlatformRegula getRegula(String promotionId) {
        return locReguly.get(promotionId);
    }

    /**
     * The key joins both ids with a slash, so shop 12 and rule 345 give "12/345". The contains and
     * remove methods must build the key the same way.
     */
    public void addRegulaSklepId(Integer sklepId, Integer regulaId) {
        locRegulaSklep.add(sklepId + "/" + regulaId);
    }

    public boolean containsRegulaSklepId(Integer sklepId, Integer regulaId) {
        return locRegulaSklep.contains(sklepId + "/" + regulaId);
    }

    public void removeRegulaSklepId(Integer sklepId, Integer regulaId) {
        locRegulaSklep.remove(sklepId + "/" + regulaId);
    }

    /**
     * Replaces any earlier printout of the same shop.
     */
    public void addPrintout(int sklepId, String printout) {
        locPrintouts.put(sklepId, printout);
    }

    /** Ostatnia treść wydruku sklepu albo null. */
    public String getPrintout(int sklepId) {
        return locPrintouts.get(sklepId);
    }
}
