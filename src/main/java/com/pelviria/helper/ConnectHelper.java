/*
 * Mutable record for one user entry; photo defaults to 0, strings to null.
 */
package com.pelviria.helper;

public class ConnectHelper {


    public int photo ;
    public String id, username;
    public String  userPhotos,imei;

    public ConnectHelper() {
    }
}
