/*
 * Carries an operation's result with the exception it ended with, if any; only subclasses or this
 * package can replace the error.
 */
package com.elrilio.events;

public class CallbackEventArgs<T>
{
	Exception lastError = null;
	T result;

	public CallbackEventArgs(T result, Exception lastError)
	{
		this.result = result;
		this.lastError = lastError;
	}

	public Exception getLastError()
	{
		return lastError;
	}

	protected void setLastError(Exception lastError)
	{
		this.lastError = lastError;
	}

	public T getResult()
	{
		return result;
	}
}
