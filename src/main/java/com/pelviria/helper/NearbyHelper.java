/*
 * Mutable record for one nearby user that joins profile strings, an avatar Bitmap, a Smack
 * presence type and a ChatMessageHelper; all three ints start at 0.
 */
package com.pelviria.helper;

import android.graphics.Bitmap;

import com.pelviria.ChatMessageHelper;

import org.jivesoftware.smack.packet.Presence;

public class NearbyHelper {


    public int photo,unReadMsg =0 ,unReadMessages=0;
    public String id, username;
    public String userPhotos,imei;
    public Bitmap avatar;
    public ChatMessageHelper chatMessageHelper;
    public Presence.Type type;

    public NearbyHelper() {
    }
}
