/*
 * Mutable holder that pairs a Smack roster entry and presence mode with an avatar Bitmap and a
 * ChatMessageHelper; every field starts null.
 */
package com.pelviria.helper;

import android.graphics.Bitmap;

import com.pelviria.ChatMessageHelper;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.RosterEntry;

public class FriendHelper {


    public ChatMessageHelper chatMessageHelper;
    public Bitmap avtar;
    public Presence.Mode mode;

    public RosterEntry rosterEntry;

    public FriendHelper() {
    }




}
