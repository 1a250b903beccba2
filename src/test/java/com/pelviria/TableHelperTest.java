/*
 * Checks TableHelper's local chat store through Robolectric's application context: users are added
 * as NearbyHelper rows and messages as ChatMessageHelper rows, keyed by imei. rows() flattens a
 * user list into "imei:name:last message:unread" tokens, so one string comparison checks the
 * order, the last message and the unread count together. The first assertion shows that a test
 * starts from an empty store.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelviria.helper.NearbyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules of the local chat store that Messages, Chat and ChatService rest on. */
@RunWith(RobolectricTestRunner.class)
public class TableHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TableHelper table = new TableHelper();

    /**
     * Adds a user row with only imei, id and username set.
     */
    private void user(String imei, String id, String name) {
        NearbyHelper helper = new NearbyHelper();
        helper.imei = imei;
        helper.id = id;
        helper.username = name;
        table.insertUser(context, helper);
    }

    /**
     * Adds a CHAT message for the given imei; sent marks it as outgoing.
     */
    private void message(String imei, String text, boolean sent) {
        ChatMessageHelper m = new ChatMessageHelper();
        m.type = ChatMessageHelper.MessageType.CHAT;
        m.msg = text;
        m.sent = sent;
        table.insertMessage(context, imei, m);
    }

    /**
     * "-" stands for a user with no messages; tokens are separated by spaces and the trailing
     * space is trimmed.
     */
    private static String rows(ArrayList<NearbyHelper> list) {
        String out = "";
        for (NearbyHelper h : list) {
            out += h.imei + ":" + h.username + ":" + (h.chatMessageHelper == null ? "-" : h.chatMessageHelper.msg) + ":" + h.unReadMessages + " ";
        }
        return out.trim();
    }

    @Test
    public void usersListedWithLastMessageAndUnreadNewestFirst() {
        assertEquals("", table.getUserIds(context));
        user("own", null, "Me");
        user("a", "3", "Ann");
        user("b", "", "Bob");
        user("c", "7", "Cy");
        // Rows with a null or empty id are skipped, so "own" and "b" are left out and ids 3 and 7
        // are joined by commas.
        assertEquals("3,7", table.getUserIds(context));

        message("a", "a1", false);
        message("b", "b1", false);
        message("a", "a2", false);
        message("a", "a3 sent", true);
        message("own", "self", false);
        // Row "a" has two incoming messages, so 2 unread, and shows its newest, a3; "b" has 1; "c"
        // has none; "own" is excluded because it is passed as the owner; a3 is newer than b1, so
        // "a" comes first.
        assertEquals("a:Ann:a3 sent:2 b:Bob:b1:1 c:Cy:-:0", rows(table.getUserList1(context, "own")));

        table.markRead(context, "a");
        message("b", "b2", true);
        // b2 is now the newest, so "b" moves to the top; being a sent message it leaves b's unread
        // count at 1, and markRead has cleared a's count to 0.
        assertEquals("b:Bob:b2:1 a:Ann:a3 sent:0 c:Cy:-:0", rows(table.getUserList1(context, "own")));
    }

    @Test
    public void chatsDeletedAndUsersUpdatedByUserId() {
        user("a", "3", "Ann");
        user("b", "4", "Bob");
        message("a", "a1", false);
        message("b", "b1", false);
        // deleteChat removes only a's messages, while clearMessage then empties every chat.
        table.deleteChat(context, "a");
        assertNull(table.getlastmessage(context, "a"));
        assertEquals(1, table.getMessages(context, "b").size());
        table.clearMessage(context);
        assertEquals(0, table.getMessages(context, "b").size());

        NearbyHelper fresh = new NearbyHelper();
        fresh.id = "3";
        fresh.imei = "a2";
        fresh.username = "Anna";
        fresh.userPhotos = "p.png";
        // The row is found by id 3, and its imei, name and photo are replaced.
        table.updateUserByUserId(context, fresh);
        // "x" is no user's imei, so every user is listed.
        NearbyHelper a = table.getUserList1(context, "x").get(0);
        assertEquals("a2:Anna:p.png:3", a.imei + ":" + a.username + ":" + a.userPhotos + ":" + a.id);
        assertEquals("Bob", table.getUserList1(context, "x").get(1).username);
    }
}
