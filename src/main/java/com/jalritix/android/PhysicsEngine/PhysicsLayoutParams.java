package com.jalritix.android.PhysicsEngine;

/**
 * An interface for LayoutParams providing physics config information
 * 
 */
public interface PhysicsLayoutParams {

	/**
	 * Read by Physics only when a view has no config tag. Null falls back to defaults.
	 */
	public PhysicsConfig getConfig();

}
