/*
 * Mutable record for one viewed-me entry; unset String fields stay null.
 */
package com.pelviria.helper;

public class ViewedMeHelper {

	public String viewname, viewimage, viewcity, time, viewage, viewid, id;
	public String userId;

	public ViewedMeHelper() {
	}
}
