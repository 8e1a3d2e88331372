/*
 * Base for listeners notified through onCall with event arguments and no sender.
 */
package com.elrilio.events;

public abstract class ChangedEventHandler
{
	public abstract void onCall(EventArgs args);
}
