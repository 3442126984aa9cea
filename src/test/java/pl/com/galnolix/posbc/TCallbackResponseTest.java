/*
 * Checks how TCallbackResponse.valueOf turns a CallbackResult XML message into an
 * ICallbackResponse. The parse helper wraps a body fragment in a complete UTF-8 document, reads it
 * with TXMLHandler and passes the parsed document to valueOf. The test then inspects the ID, the
 * cancel flag and the CallbackData array.
 */
package pl.com.galnolix.posbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.posbc.IPOSApplication.ICallbackResponse;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/** L11: parsing of POSBC callback answers. */
class TCallbackResponseTest {

	/**
	 * body is raw XML inserted without escaping, so each test string must itself be well-formed
	 * element content.
	 */
	private static ICallbackResponse parse( String body ) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message><CallbackResult>" + body + "</CallbackResult></Message>";
		return TCallbackResponse.valueOf( new TXMLHandler( "UTF-8" ).readXMLDocument( new ByteArrayInputStream( xml.getBytes( StandardCharsets.UTF_8 ) ) ) );
	}

	@Test
	void answersCancelAndDefaults() throws Exception {
		ICallbackResponse r = parse( "<ID>7</ID><RequestType>GENERICCALLBACK</RequestType>"
				+ "<CallbackData><FieldID>1</FieldID><FieldData>1985-04-12</FieldData></CallbackData>"
				+ "<CallbackData><FieldID>2</FieldID><FieldData>3</FieldData></CallbackData>" );
		// ID and RequestType come first here, and the two CallbackData elements keep their
		// document order in the array.
		assertEquals( 7, r.getID() );
		assertFalse( r.getCancel() );
		assertEquals( 2, r.getCallbackData().length );
		assertEquals( 2, r.getCallbackData()[ 1 ].getFieldID() );
		assertEquals( "1985-04-12", r.getCallbackData()[ 0 ].getFieldData() );

		// a "Cancel" answer drops the data and stops parsing
		r = parse( "<CallbackData><FieldID>1</FieldID><FieldData>Cancel</FieldData></CallbackData><ID>9</ID>" );
		assertTrue( r.getCancel() );
		assertEquals( 0, r.getCallbackData().length );
		// getID gives -1 because the ID element comes after the Cancel field data and is never
		// read.
		assertEquals( -1, r.getID() );

		// a Cancel element keeps the data
		r = parse( "<CallbackData><FieldID>4</FieldID><FieldData>x</FieldData></CallbackData><Cancel>TRUE</Cancel>" );
		assertTrue( r.getCancel() );
		assertEquals( 1, r.getCallbackData().length );

		// A RequestType other than GENERICCALLBACK, here OTHER, makes valueOf throw
		// IllegalArgumentException instead of returning a response.
		assertThrows( IllegalArgumentException.class, () -> parse( "<RequestType>OTHER</RequestType>" ) );
	}
}
