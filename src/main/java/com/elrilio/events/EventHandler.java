/*
 * Base handler that receives a sender and typed arguments; Empty is a shared handler that ignores
 * every call.
 */
package com.elrilio.events;

public abstract class EventHandler<A extends EventArgs>
{
	public abstract void Call(Object sender, A args);

	public static EventHandler<EventArgs> Empty = new EventHandler<EventArgs>()
	{
		@Override
		public void Call(Object sender, EventArgs args)
		{
		}
	};
}
