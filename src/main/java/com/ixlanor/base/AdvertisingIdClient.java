package com.ixlanor.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service. The connection
 * arrives on the main thread, so this must run on another one.
 */
class AdvertisingIdClient {
	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	/**
	 * Throws when the service can't be bound or doesn't answer within 10 seconds.
	 */
	static String getGoogleAdId(Context context) throws Exception {
		// The array and the latch carry the binder out of the callback, which runs on the main
		// thread.
		final IBinder[] binder = new IBinder[1];
		final CountDownLatch connected = new CountDownLatch(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = service;
				connected.countDown();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if(!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)){
			throw new IllegalStateException("advertising id service not found");
		}
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Waiting here on the main thread would block the very callback being waited for, so
			// the call would just time out after 10 seconds.
			if(!connected.await(10, TimeUnit.SECONDS) || binder[0] == null){
				throw new IllegalStateException("advertising id service did not answer");
			}
			// transaction 1 answers the id
			data.writeInterfaceToken(DESCRIPTOR);
			binder[0].transact(1, data, reply, 0);
			// Rethrows an exception the service wrote into the reply before the id string.
			reply.readException();
			return reply.readString();
		} finally {
			data.recycle();
			reply.recycle();
			// Unbinds on every path after a successful bind, including a timeout.
			context.unbindService(connection);
		}
	}
}
