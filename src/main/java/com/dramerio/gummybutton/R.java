package com.dramerio.gummybutton;

public final class R
{
	/**
	 * Attribute used to contain resource identifier(s).
	 */
	public static final class attr
	{
		public static final int durationXPressed = 0x7f0100c1;
		public static final int durationXUnpressed = 0x7f0100c3;
		public static final int durationYPressed = 0x7f0100c2;
		public static final int durationYUnpressed = 0x7f0100c4;
		public static final int scalePressed = 0x7f0100c0;
		public static final int scaleUnpressed = 0x7f0100bf;
	}
	
	/**
	 * Resource related to strings.
	 */
	public static final class string
	{
		public static final int app_name = 0x7f060032;
	}
	
	/**
	 * Utilities related to style(s).
	 */
	public static final class styleable
	{
		public static final int[] GummyButton =
		{
			0x7f0100bf, 0x7f0100c0, 0x7f0100c1, 0x7f0100c2,
			0x7f0100c3, 0x7f0100c4
		};
		public static final int GummyButton_durationXPressed = 2;
		public static final int GummyButton_durationXUnpressed = 4;
		public static final int GummyButton_durationYPressed = 3;
		public static final int GummyButton_durationYUnpressed = 5;
		public static final int GummyButton_scalePressed = 1;
		public static final int GummyButton_scaleUnpressed = 0;
	}
}
