/*
 * Parses card-panel pattern strings of the form TYPE;KEY=value with TCp2Pattern. It checks the
 * typed conditions, the canonical text printed back, and the inputs that must be refused with
 * ECp2Exception.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** L12: auto-panel patterns of the card panels ("TYPE;KEY=value;..."). */
class TCp2PatternTest {

	@Test
	void patternsParseAndPrintBack() throws Exception {
		// Spaces around the type and around each condition are dropped, so toString prints without
		// them, and parsing that output again gives the same text.
		TCp2Pattern p = TCp2Pattern.createFromPatternString( " ITEMLIST ; GROUP=5 ; CATPARAM=2/7" );
		assertEquals( ICp2Pattern.PatternType.ITEMLIST, p.getPatternType() );
		assertEquals( "5", ( (ICp2Pattern.ICp2PatternConditionGroupId)p.getConditions()[ 0 ] ).getGroupId() );
		// For CATPARAM=2/7, getParamId returns the part after the slash.
		assertEquals( "7", ( (ICp2Pattern.ICp2PatternConditionCatParamId)p.getConditions()[ 1 ] ).getParamId() );
		assertEquals( "ITEMLIST;GROUP=5;CATPARAM=2/7", p.toString() );
		assertEquals( p.toString(), TCp2Pattern.createFromPatternString( p.toString() ).toString() );

		assertEquals( "Napoje", ( (ICp2Pattern.ICp2PatternConditionCategoryName)TCp2Pattern
				.createFromPatternString( "PARAMLIST;CATEGORYNAME=Napoje;GROUP=1" ).getConditions()[ 0 ] ).getCategoryName() );
		// Refused inputs: PARAMLIST with no condition, a lower-case type, and an unknown key.
		assertThrows( ECp2Exception.class, () -> TCp2Pattern.createFromPatternString( "PARAMLIST" ) );
		assertThrows( ECp2Exception.class, () -> TCp2Pattern.createFromPatternString( "itemlist" ) );
		assertThrows( ECp2Exception.class, () -> TCp2Pattern.createFromPatternString( "ITEMLIST;COLOR=red" ) );
	}
}
