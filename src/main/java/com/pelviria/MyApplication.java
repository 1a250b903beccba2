/*
 * Keeps a process-wide singleton that hands out a lazily built Volley queue and the current Smack
 * chat connection. Account registration, login, vCard saving and message sending are each queued
 * on chatThread, so they run one after another off the calling thread. The connection field is
 * written on chatThread and read by callers on other threads. setXmppConnection expects a
 * connection that is already logged in, because it starts ChatService and saves the vCard on it.
 * Failures in queued work, and in the static roster helpers, are only logged under the XMPPClient
 * tag and never reach the caller.
 */
package com.pelviria;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.service.ChatService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Holds the app's one Volley queue and the logged-in chat connection. Chat work runs in order on
 * one background thread.
 */
public class MyApplication extends Application {
    /**
     * Assigned in onCreate; until then getInstance returns null.
     */
    private static MyApplication instance;
    private RequestQueue requestQueue;
    /**
     * Null until a login stores a connection; volatile so a reference written on chatThread is
     * seen by other threads calling getXMPPConnection.
     */
    private volatile XMPPTCPConnection connection;
    /**
     * A single slot: each setMessageListener call replaces the previous listener, and passing null
     * empties it.
     */
    private MessageListener messageListener;
    /**
     * One worker, so tasks run strictly in submission order; e.g. createNewAccount followed by
     * sendMsg logs in first, and sendMsg's own check then finds the connection authenticated and
     * sends at once.
     */
    private final ExecutorService chatThread = Executors.newSingleThreadExecutor();

    public interface MessageListener {
        void msgReceived(Context context, String fromName, String body);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The queue is created on first use from the application context, so it does not hold on to
     * any activity; the tag groups requests so Volley's cancelAll(tag) can drop them together.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(tag);
        requestQueue.add(req);
    }

    public XMPPTCPConnection getXMPPConnection() {
        return connection;
    }

    /**
     * Keeps the logged-in connection, has ChatService listen on it and saves this user's vCard
     * (first name and photo URL) for the friends to read.
     */
    public void setXmppConnection(final XMPPTCPConnection connection) {
        // Stored before the service starts and before the vCard task is queued, so
        // getXMPPConnection already returns the new connection when either runs.
        this.connection = connection;
        startService(new Intent(this, ChatService.class));
        // When this is reached from loginNewAccount, which already runs on chatThread, the save is
        // queued behind the current task instead of running inline.
        chatThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Appprefence appprefence = new Appprefence(MyApplication.this);
                    VCard vCard = new VCard();
                    vCard.setFirstName(appprefence.getname());
                    // The photo URL goes into a custom vCard field named image, so readers must
                    // request that field by the same name.
                    vCard.setField("image", appprefence.getImage());
                    vCard.save(connection);
                } catch (Exception e) {
                    Log.e("XMPPClient", e.toString());
                }
            }
        });
    }

    /**
     * Returns at once; registration and login happen later on chatThread, and failures show up
     * only in the log.
     */
    public void createNewAccount() {
        chatThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    loginNewAccount();
                } catch (Exception e) {
                    Log.e("XMPPClient", e.toString());
                }
            }
        });
    }

    /**
     * Registers this device's chat account (user name and password are the imei; one that exists
     * already is used as it is) and logs in to it, configured as SplashActivity.doLogin does.
     */
    private void loginNewAccount() throws Exception {
        String imei = new ApplicationHelper(this).getimei();
        // SecurityMode.required makes the connection fail rather than continue unencrypted when
        // TLS is not offered or cannot be negotiated.
        XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
                .setServiceName("im.chatserver.example")
                .setHost("im.chatserver.example")
                .setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .build();
        XMPPTCPConnection connection = new XMPPTCPConnection(conf);
        connection.connect();
        SASLMechanism mechanism = new SASLDigestMD5Mechanism();
        // These calls change Smack's static SASL registry, so they affect every connection the
        // process opens afterwards, not only this one.
        SASLAuthentication.registerSASLMechanism(mechanism);
        SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
        // Only the conflict condition is tolerated; e.g. a second run for the same imei gets
        // conflict and goes on to login, while any other error condition is rethrown and ends the
        // task in the log.
        try {
            AccountManager.getInstance(connection).createAccount(imei, imei);
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) {
                throw e;
            }
        }
        // Login needs the full JID, user@service, where the service part matches the service name
        // set in conf.
        connection.login(imei + "@im.chatserver.example", imei);
        // Sends available presence so that contacts see this user as online.
        connection.sendPacket(new Presence(Presence.Type.available));
        // This runs on chatThread, so the vCard task queued inside setXmppConnection starts only
        // after this task has finished.
        setXmppConnection(connection);
        // Set only after login succeeded; an exception at any earlier step leaves the flag as it
        // was.
        new Appprefence(this).setAccountCreation(true);
    }

    /**
     * Sends body as a chat message to jid; without a logged-in connection it first does what
     * createNewAccount does.
     */
    public void sendMsg(final String jid, final String body) {
        chatThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Logs in from scratch whenever the stored connection is missing, dropped or
                    // not authenticated; the new connection replaces the field before the send
                    // below reads it.
                    if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
                        loginNewAccount();
                    }
                    // Reads the field after any login above, so the message goes out on the newest
                    // connection.
                    ChatManager.getInstanceFor(connection).createChat(jid).sendMessage(body);
                } catch (Exception e) {
                    Log.e("XMPPClient", e.toString());
                }
            }
        });
    }

    /**
     * Adds imei's chat user to the roster; Smack asks for a subscription too.
     */
    public static void addfriend(XMPPTCPConnection connection, String imei, String name) {
        // Runs on the calling thread, not on chatThread, and the roster call goes to the server.
        try {
            // The null groups argument adds the entry without assigning it to any roster group.
            Roster.getInstanceFor(connection).createEntry(imei + "@im.chatserver.example", name, null);
        } catch (Exception e) {
            Log.e("XMPPClient", e.toString());
        }
    }

    public static void unFriend(XMPPTCPConnection connection, String imei) {
        try {
            Roster roster = Roster.getInstanceFor(connection);
            // Looks up the same imei@service JID that addfriend builds; any exception raised here
            // is logged.
            roster.removeEntry(roster.getEntry(imei + "@im.chatserver.example"));
        } catch (Exception e) {
            Log.e("XMPPClient", e.toString());
        }
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }
}
