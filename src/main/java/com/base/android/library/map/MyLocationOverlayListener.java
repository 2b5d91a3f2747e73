/*
 * Declares a single callback that hands an updated Location to whoever implements it.
 */
package com.base.android.library.map;

import android.location.Location;

public interface MyLocationOverlayListener {

	public void onMyLocationChanged(Location location);

}
