/*
 * Static helpers that read optional subelement values of loyalty packets as strings, integers,
 * numbers or date-times, and format date-times back to text. Every reader first goes through
 * value, so absent and blank elements both become null.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odczyt wartości podelementów pakietów PC-Loyalty; brak elementu albo pusta wartość daje null.
 * Daty mają postać yyyy-MM-dd HH:mm:ss.SSS (część po sekundach może być pominięta).
 */
class TPCLoyaltyXMLParser
{
	static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private static String value(IXMLElement element, String name)
	{
		String v = element.getSubelementValueNoThrow(name);
		// Whitespace-only content counts as missing, and returned text is trimmed.
		return v == null || v.trim().length() == 0 ? null : v.trim();
	}

	static String getStringValue(IXMLElement element, String name)
	{
		return value(element, name);
	}

	static Integer getIntegerValue(IXMLElement element, String name)
	{
		String v = value(element, name);
		// Non-integer text such as "1.5" makes Integer.valueOf throw NumberFormatException.
		return v == null ? null : Integer.valueOf(v);
	}

	static INumber getINumberValue(IXMLElement element, String name)
	{
		String v = value(element, name);
		return v == null ? null : TNumbersFactory.createNumber(v);
	}

	static IDateTime getIDateTimeValue(IXMLElement element, String name)
	{
		String v = value(element, name);
		if (v == null)
			return null;
		try
		{
			// The pattern is cut to the length of the value. A 10-character value is parsed with
			// yyyy-MM-dd, a 19-character one with yyyy-MM-dd HH:mm:ss, and longer values use the
			// full pattern.
			return TDateTimeFactory.createDateTime(DATE_TIME_FORMAT.substring(0, Math.min(v.length(), DATE_TIME_FORMAT.length())), v);
		}
		catch (Exception e)
		{
			// Any parsing failure is rethrown with the element name and the raw value.
			throw new IllegalArgumentException("Błędna data w elemencie " + name + ": " + v, e);
		}
	}

	static String parseDateTimeToString(IDateTime dateTime)
	{
		// Output always uses the full pattern, including milliseconds.
		return dateTime.toStringFormatted(DATE_TIME_FORMAT);
	}
}
