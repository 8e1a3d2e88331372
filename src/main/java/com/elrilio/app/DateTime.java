/*
 * Date whose addDays shifts this same instance by calendar days in the default time zone and
 * returns it for chaining.
 */
package com.elrilio.app;

import java.util.Calendar;
import java.util.Date;

public class DateTime extends Date {
	private static final long serialVersionUID = 1L;
	Calendar calendar = Calendar.getInstance();

	public DateTime() {
		super(System.currentTimeMillis());
	};

	public DateTime(long ticks) {
		super(ticks);
	};

	public DateTime addDays(int days) {
		calendar.setTimeInMillis(this.getTime());
		calendar.add(Calendar.DATE, days);
		this.setTime(calendar.getTimeInMillis());
		return this;
	}
}
