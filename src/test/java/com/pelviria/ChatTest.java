/*
 * Tests messages, chat and the account-used-elsewhere flow against a real XMPP server. The other
 * party is a plain Smack connection made by chatClient. The app side is MyApplication's
 * connection, which chatReady waits for before starting ChatService on it. Messages are JSON
 * bodies with type and msg; say() sends them addressed to deviceId, the app's chat user name.
 * Tests then check the outcome in TableHelper's local rows, the roster, the notification, the
 * message listener, Appprefence's verify flag and the screens.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.pelviria.fragment.Fragment_Chat;
import com.pelviria.fragment.Fragment_Login;
import com.pelviria.fragment.Fragment_features;
import com.pelviria.fragment.Fragment_nearby;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.NearbyHelper;
import com.pelviria.service.ChatService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Messages, chat, the account-used-elsewhere message and ChatService's message rules; the other chat party is a plain Smack client. */
public class ChatTest extends AppTest {
    private static final String DOMAIN = "im.chatserver.example";

    /** Another phone's chat user: registered in-band, logged in as SplashActivity.doLogin does. */
    private static XMPPTCPConnection chatClient(String name) throws Exception {
        // The server must offer TLS on port 5222, since the security mode is required.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(DOMAIN)
                .setHost(DOMAIN).setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        c.connect();
        // SASLAuthentication keeps its mechanism registry in static state, so these calls also
        // change what the app's connection in the same JVM may use.
        SASLAuthentication.registerSASLMechanism(new SASLDigestMD5Mechanism());
        SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
        // Creates the account in-band; the name is unique per test, so creation does not clash
        // with earlier runs.
        AccountManager.getInstance(c).createAccount(name, "pw");
        c.login(name + "@" + DOMAIN, "pw");
        return c;
    }

    private static void say(XMPPTCPConnection from, String to, String type, String msg) throws Exception {
        // The body is a JSON object with type and msg, the form ChatService reads; the tests use
        // "text" and "verify".
        ChatManager.getInstanceFor(from).createChat(to + "@" + DOMAIN).sendMessage(new JSONObject().put("type", type).put("msg", msg).toString());
    }

    /** Waits for the app's chat login, then runs ChatService on that connection. */
    private static XMPPTCPConnection chatReady(MyApplication app) throws Exception {
        // Returns MyApplication's connection once it exists and is authenticated.
        XMPPTCPConnection c = waitFor("chat login", () -> app.getXMPPConnection() != null && app.getXMPPConnection().isAuthenticated() ? app.getXMPPConnection() : null);
        // Starts ChatService with flags 0 and start id 1; it attaches to the connection awaited
        // above.
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        return c;
    }

    private static ListView openMessages(MainActivity activity) throws Exception {
        GridView grid = waitForScreen(activity, Fragment_features.class).getView().findViewById(R.id.gridView);
        // Tile 2 of the hub opens the messages list, Fragment_nearby.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        return waitForScreen(activity, Fragment_nearby.class).getView().findViewById(R.id.listView);
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static PopupMenu longPress(ListView list, int i) {
        // the long press is consumed, so the row's click does not open the chat as well
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i));
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void messagesListRefreshesClearsRemovesAndOpensChat() throws Exception {
        String pal = unique("pal");
        // The backend holds "Newname" for this imei while the local row below says "Oldname", so
        // the list must show the backend's name.
        String id = new JSONObject(registerUser("Newname", unique("pal") + "@mail.example", "pw", "10001", pal))
                .getJSONArray("data").getJSONObject(0).getString("id");
        String email = unique("mo") + "@mail.example";
        registerUser("Mo", email, "pw", "10001", deviceId);
        MainActivity activity = logIn(email, "pw");
        XMPPTCPConnection connection = chatReady((MyApplication) activity.getApplication());
        // Adds pal to the roster; the remove-friend step below must later take the entry out
        // again.
        MyApplication.addfriend(connection, pal, "Newname");
        Roster roster = Roster.getInstanceFor(connection);
        waitFor("roster entry", () -> roster.getEntry(pal + "@" + DOMAIN));
        TableHelper table = new TableHelper();
        NearbyHelper friend = new NearbyHelper();
        friend.imei = pal;
        friend.id = id;
        friend.username = "Oldname";
        friend.userPhotos = HOST + "uploads/old.png";
        // Inserts the local friend row and one stored message, which shows up as one unread
        // message.
        table.insertUser(activity, friend);
        ChatMessageHelper m = new ChatMessageHelper();
        m.type = "text";
        m.msg = "see you";
        table.insertMessage(activity, pal, m);

        ListView list = openMessages(activity);
        waitFor("name from the backend", () -> list.getCount() == 1 && text(row(list, 0), R.id.userName).equals("Newname"));
        assertEquals("see you", text(row(list, 0), R.id.message));
        assertEquals("1", text(row(list, 0), R.id.unread));
        // The stored photo must be replaced by the backend's value, an empty string.
        assertEquals("", table.getUserList1(activity, deviceId).get(0).userPhotos); // the backend's photo (none)

        longPress(list, 0).getMenu().performIdentifierAction(0, 0); // Clear Conversation
        // Clearing removes the last message but keeps the friend's row.
        assertNull(table.getlastmessage(activity, pal));
        assertEquals("", text(row(list, 0), R.id.message));

        list.performItemClick(row(list, 0), 0, 0);
        waitForScreen(activity, Fragment_Chat.class);
        assertEquals("Newname", text(activity.getWindow().getDecorView(), R.id.txtTitle));
        // Back from the chat builds the list again, so it is fetched again as `again`.
        activity.findViewById(R.id.btnBack).performClick();
        ListView again = waitForScreen(activity, Fragment_nearby.class).getView().findViewById(R.id.listView);

        longPress(again, 0).getMenu().performIdentifierAction(1, 0); // Remove Friend
        // Removing the friend empties the list and deletes the table row, and the roster entry is
        // then expected to go.
        assertEquals(0, again.getAdapter().getCount());
        assertFalse(table.isAlreadyInserted(activity, pal));
        waitFor("roster entry removed", () -> roster.getEntry(pal + "@" + DOMAIN) == null);
    }

    @Test
    public void chatSendsReceivesStoresAndNotifies() throws Exception {
        String pal = unique("pal");
        XMPPTCPConnection other = chatClient(pal);
        // Collects chat messages that reach the other client, so the text the app sends can be
        // read back.
        PacketCollector inbox = other.createPacketCollector(MessageTypeFilter.CHAT);
        String email = unique("cat") + "@mail.example";
        registerUser("Cat", email, "pw", "10001", deviceId);
        MainActivity activity = logIn(email, "pw");
        chatReady((MyApplication) activity.getApplication());

        say(other, deviceId, "text", "hi Cat");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is kept under ChatService.NOTIFICATION_ID; waitFor returns it once it
        // is not null.
        Notification notice = waitFor("notification", () -> shadowOf(manager).getNotification(ChatService.NOTIFICATION_ID));
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // Tapping the notification opens MainActivity with start=msg.
        assertEquals("msg", opens.getStringExtra("start"));

        ListView list = openMessages(activity);
        assertEquals("hi Cat", text(row(list, 0), R.id.message));
        assertEquals("1", text(row(list, 0), R.id.unread));
        list.performItemClick(row(list, 0), 0, 0);
        View chat = waitForScreen(activity, Fragment_Chat.class).getView();
        ListView history = chat.findViewById(R.id.chatList);
        assertEquals("hi Cat", text(history.getAdapter().getView(0, null, history), R.id.txtMessage));

        type(chat, R.id.edtMessage, "hello pal");
        chat.findViewById(R.id.btnSend).performClick();
        Message got = inbox.nextResult(20000);
        // The app must send the same JSON shape, type then msg.
        assertEquals("{\"type\":\"text\",\"msg\":\"hello pal\"}", got.getBody());

        say(other, deviceId, "text", "how are you");
        // The reply appears as the third entry in the open chat, and the unread count stays 0
        // because that chat is showing.
        waitFor("reply shown", () -> history.getCount() == 3
                && text(history.getAdapter().getView(2, null, history), R.id.txtMessage).equals("how are you"));
        assertEquals(0, new TableHelper().countUnReadMessages(activity, pal));
        other.disconnect();
    }

    @Test
    public void chatServiceStoresTextAndFlagsVerify() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // No screen is used here; the chat account for deviceId is created directly.
        app.createNewAccount();
        chatReady(app);
        String pal = unique("pal");
        XMPPTCPConnection other = chatClient(pal);
        VCard card = new VCard();
        card.setFirstName("Pia");
        // The first name saved in the vCard is the name ChatService must give a new sender.
        card.save(other);
        List<String> heard = new ArrayList<>();
        app.setMessageListener((context, fromName, body) -> heard.add(fromName));

        say(other, deviceId, "text", "one");
        say(other, deviceId, "text", "two");
        waitFor("two messages", () -> heard.size() == 2);
        assertEquals("[Pia, Pia]", heard.toString()); // a new sender named from its vCard, then from the table
        TableHelper table = new TableHelper();
        NearbyHelper friend = table.getUserList1(app, deviceId).get(0);
        // The friend row holds the sender's imei, the vCard name, the last message and an unread
        // count of 2.
        assertEquals(pal + " Pia two 2", friend.imei + " " + friend.username + " " + friend.chatMessageHelper.msg + " " + friend.unReadMessages);
        assertEquals(pal + ">" + deviceId, friend.chatMessageHelper.from + ">" + friend.chatMessageHelper.to);

        say(other, deviceId, "verify", "elsewhere");
        // A verify message only sets the flag: the counts below show it is neither stored nor
        // passed to the listener.
        waitFor("verify flag", () -> new Appprefence(app).getAccountVerify());
        assertEquals(2, table.getMessages(app, pal).size());
        assertEquals(2, heard.size());
        other.disconnect();
    }

    /** Device A's login and ChatService, then device B (other id, empty store) logs in to the same account:
     *  B's login takes MyApplication's connection; A's service still listens on A's and gets the verify. */
    @Test
    public void loginElsewhereShowsAlertAndLogsOut() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String email = unique("vi") + "@mail.example";
        registerUser("Vi", email, "pw", "10001", deviceId);
        logIn(email, "pw");
        chatReady(app);

        // A new device id and cleared preferences make this second login act as device B.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, unique("devb"));
        new Appprefence(app).cleardetail();
        logIn(email, "pw");
        waitFor("verify flag", () -> new Appprefence(app).getAccountVerify());

        // ChatService on device A receives the verify and starts MainActivity, which in turn
        // starts the alert activity.
        Intent main = waitFor("MainActivity started", () -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent alert = shadowOf(Robolectric.buildActivity(MainActivity.class, main).setup().get()).getNextStartedActivity();
        AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(shown, dialog.getString(R.string.account_not_verified), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        // OK must clear the stored email and the verify flag, then start MainActivity, which shows
        // the login screen.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("", new Appprefence(app).getEmail());
        assertFalse(new Appprefence(app).getAccountVerify());
        waitForScreen(Robolectric.buildActivity(MainActivity.class, shadowOf(dialog).getNextStartedActivity()).setup().get(), Fragment_Login.class);
    }
}
