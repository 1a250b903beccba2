/*
 * Mutable pair of an image id and its URL, both null until assigned.
 */
package com.pelviria.helper;

public class UserPhotoHelper {


    public String id ;
    public String url;

    public UserPhotoHelper() {
    }
}
