// Stand-in for Google Play services' GoogleApiClient: connect() signs a local player in and reports it on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		final Context context;
		final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context c) {
			context = c;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks c) {
			callbacks.add(c);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
			// The listener is dropped, so onConnectionFailed is never called, unlike the real
			// client, which calls it on a failed connection.
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	final Builder b;
	boolean connected;

	GoogleApiClient(Builder b) {
		this.b = b;
	}

	public Context getContext() {
		return b.context;
	}

	/**
	 * Unlike the real client, connect here never fails and asks for no sign-in.
	 */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!connected) {
				connected = true;
				for (ConnectionCallbacks c : b.callbacks)
					c.onConnected(null);
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}
}
