package com.garsadex.ssl.service.timeqry;

/**
 * Checked exception carrying a text reason for time-query failures.
 */
public class TimeQryException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TimeQryException(String reason)
	{
		super(reason);
	}	
}
