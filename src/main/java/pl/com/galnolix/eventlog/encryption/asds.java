/*
 * Prints a sample Polish string after TTools.convertPl, with characters outside space to 0xFF or
 * newline replaced by underscores.
 */
package pl.com.galnolix.eventlog.encryption;

import pl.com.galnolix.stela.tools.TTools;

public class asds {
	
	public static void main(String [] _arg)
	{
		String plaintxt = TTools.convertPl("\nas\u015b\u0107\u0105dasd()*[]zzzz\n", TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS).replaceAll("[^\\x20-\\xFF^\\x0A]", "_");
		System.out.println(plaintxt);
	}
	
}
