/*
 * Base type for event data; Empty is one shared instance for events that carry no data.
 */
package com.elrilio.events;

public class EventArgs
{
	public static final EventArgs Empty = new EventArgs();
}
