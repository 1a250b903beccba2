/*
 * Mutable record for one blocked user; unset String fields stay null.
 */
package com.pelviria.helper;

public class BlockHelper{

	public String blockid, blockimage, id, time;
	public String imei, blockname, blockcity, blockage, userId;

	public BlockHelper() {
	}

}
