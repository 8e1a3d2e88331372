/*
 * Event arguments holding a cancel flag; setCanceled returns this so flag changes can be chained.
 */
package com.elrilio.events;

public class ChangingEventArgs
{
	private boolean cancel;

	public ChangingEventArgs(boolean canceled)
	{
		cancel = canceled;
	}

	public boolean IsCanceled()
	{
		return this.cancel;
	}

	public ChangingEventArgs setCanceled(boolean canceled)
	{
		this.cancel = canceled;
		return this;
	}
}
