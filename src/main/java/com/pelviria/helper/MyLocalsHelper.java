/*
 * Mutable record for one local user; unset String fields stay null.
 */
package com.pelviria.helper;

public class MyLocalsHelper {

	public String userId, name, image, age, city;
	public String time;

	public MyLocalsHelper() {
	}
}
