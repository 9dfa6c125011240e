/*
 * Callback contract that hands implementers a type string whenever onFragmentChange fires.
 */
package me.evtatia.iguitarenterprise.iface;

public interface ICourseBackgroundChangeImpl {
	public void onFragmentChange(String type);
}
