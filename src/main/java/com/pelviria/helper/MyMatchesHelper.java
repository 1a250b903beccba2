/*
 * Mutable record for one match entry; unset String fields stay null.
 */
package com.pelviria.helper;

public class MyMatchesHelper {

	public String userId, name, image, age, city, time;

	public MyMatchesHelper() {
	}

}
