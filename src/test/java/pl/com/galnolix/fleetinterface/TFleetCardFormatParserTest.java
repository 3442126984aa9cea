/*
 * Checks that TFleetCardFormatParser.getCardInfo matches a card number against a list of patterns
 * and returns the matching format with the digits under 'r' as the restriction level. A number
 * matching no pattern gives null, and a format list the parser rejects throws
 * EFleetInterfaceException.
 */
package pl.com.galnolix.fleetinterface;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Fleet card formats: digits must match, '?' is any, 'r' gives the restriction level, '*' only at the end. */
class TFleetCardFormatParserTest {

	@Test
	void cardFormatsGiveTheRestrictionLevel() throws Exception {
		String[] formats = { "12rr", "9r?*" };
		// "1256" fits "12rr", and the two r positions give "56".
		IFleetDb.ICardInfo info = TFleetCardFormatParser.getCardInfo( "1256", formats );
		assertEquals( "56", info.getRestrictionLevel() );
		assertEquals( "12rr", info.getUsedCardFormat() );
		// Five digits fit neither pattern: "12rr" has four positions and "9r?*" needs a leading 9.
		assertNull( TFleetCardFormatParser.getCardInfo( "12567", formats ) );
		// "9r?*": 9 matches, r takes 3, ? takes 4, and * takes the rest.
		assertEquals( "3", TFleetCardFormatParser.getCardInfo( "9345678", formats ).getRestrictionLevel() );

		// Both formats in this list fit "1256", and the call throws.
		assertThrows( EFleetInterfaceException.class, () -> TFleetCardFormatParser.getCardInfo( "1256", new String[]{ "12??", "1?r6" } ) );
		// A '*' before the last position is refused.
		assertThrows( EFleetInterfaceException.class, () -> TFleetCardFormatParser.getCardInfo( "1", new String[]{ "1*2" } ) );
	}
}
