/*
 * Groups three listener interfaces for filter changes, person selection by integer id, and
 * destroyed-state checks.
 */
package com.galvivik.sms.utils;

public class Interfaces {

	public interface onFilterChangeListener
	{
		public abstract	void onFilterChange();
	}
	
	public interface OnPersonSelectedListener
	{
		public abstract	void OnPersonSelected(int id);
	}
	
	public interface Destroyable
	{
		public abstract boolean hasBeenDestroyed();
	}
}
