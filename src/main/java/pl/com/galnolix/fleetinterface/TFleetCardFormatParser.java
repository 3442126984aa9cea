package pl.com.galnolix.fleetinterface;

/**
 * Stateless helper with a private constructor, so it is only used through the static getCardInfo.
 */
public final class TFleetCardFormatParser {

    private TFleetCardFormatParser() {
    }

    // zwraca informacje o karcie na podstawie kodu karty i tablicy formatów, 
    // zwraca null jesli nie znaleziono żadnego formatu pasującego do kodu
    // rzuca wyjatek jesli kod jest rozpoznany przez wiecej niz jeden format
    public static IFleetDb.ICardInfo getCardInfo(String cardCode, String[] cardFormats) throws EFleetInterfaceException {


        String usedCardFormat = null;
        String restrictionLevel = "";

        StringBuilder sb = new StringBuilder();

        // cardFormats must not be null; an empty array returns null. Every format is checked even
        // after a match, so a later clash or bad format still throws.
        for (String format : cardFormats) {

            // poziom ograniczeń zbierany od nowa dla każdego formatu
            sb.setLength(0);

            //CARD_STAR_OPERATOR
            if (format.endsWith("*")) {

                // Trailing stars make a prefix format: only the characters before them are
                // checked, and the code may be longer. Example: "12r?*" with code "12345678" keeps
                // "12r?", matches 1 and 2, reads 3 and skips 4, giving restriction level "3".
                String cardFormat = format;
                while (cardFormat.endsWith("*")) {
                    cardFormat = cardFormat.substring(0, cardFormat.length() - 1);
                }

                if (cardCode.length() < cardFormat.length()) {
                    continue;
                }

                boolean matches = true;
                for (int i = 0; i < cardCode.length() && i < cardFormat.length(); i++) {
                    if (Character.isDigit(cardFormat.charAt(i))) {
                        if (cardCode.charAt(i) != cardFormat.charAt(i)) {
                            matches = false;
                            break;
                        }
                        continue;
                    }

                    if (format.charAt(i) == '?') {
                        continue;
                    }

                    if (format.charAt(i) == 'r') {
                        sb.append(cardCode.charAt(i));    // parsuj jesli znak podany w formacie jest wyrazony 'r'
                        continue;
                    }
                }

                if (!matches) {
                    continue;
                }
            } else {

                // nie dopuszczaj gwiazdki w środku formatu
                if (format.contains("*")) {
                    // Thrown whenever this format is reached in the loop, whatever the card code.
                    throw new EFleetInterfaceException("Błędny format kodu karty: \"" + format + "\". Gwiazdka może występować tylko na końcu formatu.");
                }

                // jesli brak operatora gwiazdki, a dlugosci formatu i kodu karty sa rozne, to nie pasuja
                if (cardCode.length() != format.length()) {
                    // Without a star the lengths must be equal: "12rr" matches "1256" with level
                    // "56", but not "12567".
                    continue;
                }

                // sprawdz pasowanie kodu karty do kolejnych formatów
                boolean matches = true;
                for (int i = 0; i < format.length(); i++) {

                    if (Character.isDigit(format.charAt(i))) {
                        if (cardCode.charAt(i) != format.charAt(i)) {
                            matches = false;
                            break;
                        }
                        continue;
                    }

                    if (format.charAt(i) == '?') {
                        continue;
                    }

                    if (format.charAt(i) == 'r') {
                        sb.append(cardCode.charAt(i));    // parsuj jesli znak podany w formacie jest wyrazony 'r'
                        continue;
                    }
                }

                if (!matches) {
                    continue;
                }
            }

            // jesli pasuje do jakiegos formatu i juz pasowal to blad
            if (usedCardFormat != null) {
                // Any second match is an error, even when the same format string is listed twice.
                String message = String.format("Kod karty \"%s\" pasuje co najmniej do dwóch formatów: \"%s\" oraz \"%s\". Taka sytuacja jest niedopuszczalna.",
                        cardCode,
                        usedCardFormat,
                        format);
                throw new EFleetInterfaceException(message);
            }

            usedCardFormat = format;
            // The level is read from sb before the next format clears it; a matching format with
            // no 'r' gives an empty level.
            restrictionLevel = sb.toString();

        }

        if (usedCardFormat == null) {
            return null;
        }

        // TRCardInfo is an inner class, so it needs an enclosing instance; the private constructor
        // is reachable here.
        return new TFleetCardFormatParser().new TRCardInfo(restrictionLevel, usedCardFormat);
    }

    private class TRCardInfo implements IFleetDb.ICardInfo {

        private final String restrictionLevel;
        private final String usedCardFormat;

        private TRCardInfo(String restrictionLevel, String usedCardFormat) {
            this.restrictionLevel = restrictionLevel;
            this.usedCardFormat = usedCardFormat;
        }

        @Override
        public String getRestrictionLevel() {
            return restrictionLevel;
        }

        @Override
        public String getUsedCardFormat() {
            return usedCardFormat;
        }
    }

}
