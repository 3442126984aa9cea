/*
 * Static helper that turns user search text with * and ? wildcards into a regular expression meant
 * for whole-string matching.
 */
package pl.com.galnolix.retail.product;

/**
 * Tabela produktów: wyszukiwanie tekstu ze znakami specjalnymi.
 */
public class TProductTable {

    private TProductTable() {
    }

    /**
     * Wzorzec wyrażenia regularnego (do Matcher.matches) z wyszukiwanego tekstu: "*" to dowolny ciąg
     * znaków, "?" jeden znak, pozostałe znaki dosłownie. Tekst bez "*" i "?" pasuje, gdy występuje
     * w dowolnym miejscu ("abc" jak "*abc*"); "abc*" rozpoczyna się od abc, "*abc" kończy się na abc.
     * Znaki poprzedza się ukośnikiem (nie \Q..\E), więc wzorzec można zamienić na małe litery.
     */
    public static String przygotujDlaPattern(String text) {
        // A single wildcard anywhere turns off the implicit surrounding .*, so "a?c" matches
        // exactly three characters.
        boolean wildcards = text.indexOf('*') >= 0 || text.indexOf('?') >= 0;
        StringBuilder p = new StringBuilder(wildcards ? "" : ".*");
        for (char c : text.toCharArray()) {
            if (c == '*') {
                p.append(".*");
            } else if (c == '?') {
                p.append('.');
            } else if (Character.isLetterOrDigit(c) || c == ' ') {
                p.append(c);
            } else {
                // Every other character, punctuation included, is escaped, so "a.b" becomes
                // ".*a\.b.*" with a literal dot. Empty text gives ".*.*", which matches anything.
                p.append('\\').append(c);
            }
        }
        return p.append(wildcards ? "" : ".*").toString();
    }
}
