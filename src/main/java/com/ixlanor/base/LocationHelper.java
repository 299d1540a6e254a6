/*
 * Tracks the freshest location fix. init creates a Geocoder and gets the LocationManager; when
 * fine or coarse permission is granted, it seeds the fix from each enabled provider's last known
 * location and subscribes to that provider's updates on the main looper. Both the seeds and the
 * updates pass through keepNewest, which decides which fix stays in newestLocation.
 * getLocationInfo formats that fix together with its geocoded address, and getAddress only finds a
 * place after init has set the geocoder.
 */
package com.ixlanor.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import java.util.List;

/**
 * Keeps the newest location fix of the enabled providers, once a location permission is granted.
 */
class LocationHelper {
	static boolean isInit = false;

	private static Geocoder geocoder = null;
	private static LocationManager locationManager = null;
	private static Location newestLocation = null;

	private static LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			keepNewest(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private static void keepNewest(Location location){
		// Uses >=, so a fix with an equal time replaces the stored one. With a stored time of
		// 1000, a fix at 1000 replaces it and a fix at 999 is ignored; null fixes are skipped.
		if(location != null && (newestLocation == null || location.getTime() >= newestLocation.getTime())){
			newestLocation = location;
		}
	}

	static void init(Activity activity){
		geocoder = new Geocoder(activity);
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Fine or coarse permission is enough; with neither, no fix is seeded and no updates are
		// subscribed.
		if(activity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
				|| activity.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED){
			for(String provider : locationManager.getProviders(true)){
				keepNewest(locationManager.getLastKnownLocation(provider));
				// Asks for updates at most every 1000 ms with no minimum distance, delivered on
				// the main looper.
				locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
			}
		}
		// Set even when no permission was granted, so isInit doesn't show whether updates are
		// running.
		isInit = true;
	}

	/**
	 * Returns "latitude|longitude|address" for the newest fix, or "" without a fix.
	 */
	static String getLocationInfo(){
		if(newestLocation == null){
			return "";
		}
		double lat = newestLocation.getLatitude();
		double lng = newestLocation.getLongitude();
		// For a fix at 39.9, 116.4 this gives "39.9|116.4|" followed by the address, which is ""
		// when geocoding finds nothing.
		return lat + "|" + lng + "|" + getAddress(lat, lng, true);
	}

	/**
	 * With detail, the whole first address line of the point, else its locality; "" when there is
	 * none.
	 */
	static String getAddress(double lat, double lng, boolean detail){
		try {
			// Before init the geocoder is null; the resulting exception is caught below, so the
			// method returns "".
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			if(addresses != null && addresses.size() > 0){
				String strAddress = detail ? addresses.get(0).getAddressLine(0) : addresses.get(0).getLocality();
				if(strAddress != null){
					return strAddress;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Stops the updates that init subscribed; before init there is no manager and nothing happens.
	 */
	static void removeLocationUpdatesListener(){
		if(locationManager != null){
			locationManager.removeUpdates(locationListener);
		}
	}
}
