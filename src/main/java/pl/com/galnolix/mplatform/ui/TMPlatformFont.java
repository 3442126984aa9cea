/*
 * Shared Tahoma font constants, plain and bold at 12 points and plain at 14, created once and
 * reused by the windows.
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.Font;

/**
 * Czcionki okien programu M/platform.
 */
public class TMPlatformFont
{
   public static final Font fnTahoma12 = new Font( "Tahoma", Font.PLAIN, 12 );
   public static final Font fnTahoma12Bold = new Font( "Tahoma", Font.BOLD, 12 );
   public static final Font fnTahoma14 = new Font( "Tahoma", Font.PLAIN, 14 );
}
