/*
 * Checked exception that adds nothing to Exception beyond its four pass-through constructors for
 * message and cause.
 */
package com.elrilio;

public class NotSupportException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotSupportException() {
		super();
	}

	public NotSupportException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NotSupportException(String detailMessage) {
		super(detailMessage);
	}

	public NotSupportException(Throwable throwable) {
		super(throwable);
	}

}
