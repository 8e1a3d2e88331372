/*
 * Receives one of three outcomes: an error, a completed result, or cancellation.
 */
package com.elrilio.events;

public interface CallbackEventHandler<A>
{
	public void onError(Object sender, Exception ex);

	public void onCompleted(Object sender, A result);

	public void onCanceled(Object sender);
}
