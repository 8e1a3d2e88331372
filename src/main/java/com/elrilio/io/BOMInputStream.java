package com.elrilio.io;

import java.io.InputStream;

/**
 * An InputStream that drops a leading byte-order mark.
 */
public class BOMInputStream extends org.apache.commons.io.input.BOMInputStream {

	@SuppressWarnings("deprecation")
	public BOMInputStream(InputStream in) {
		super(in);
	}
}
