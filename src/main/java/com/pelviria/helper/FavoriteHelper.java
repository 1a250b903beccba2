/*
 * Mutable record for one favorite entry; unset String fields remain null.
 */
package com.pelviria.helper;

public class FavoriteHelper {

    public String favname, favid, favimage, favcity, favage, id, time;
    public String userId;

    public FavoriteHelper() {
    }

}
