/*
 * Contract for activities that decide their own back handling and can close at once.
 */
package com.elrilio.app;

public interface IBaseActivity {
	boolean back();
	void foreClose();
}
