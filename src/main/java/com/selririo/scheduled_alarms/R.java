package com.selririo.scheduled_alarms;

public final class R
{
	/**
	 * Resource related to strings.
	 */
	public static final class string
	{
		public static final int app_name = 0x7f060032;
	}
}
