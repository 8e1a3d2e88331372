// Stand-in for Google Play services' PendingResult: delivers its result on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> cb) {
		new Handler(Looper.getMainLooper()).post(() -> cb.onResult(result));
	}
}
