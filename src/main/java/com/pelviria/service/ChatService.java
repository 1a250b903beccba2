/*
 * Runs in the background and listens for chat messages on MyApplication's current XMPP connection,
 * moving its single listener whenever it is started with a new connection. Each message with a
 * body is parsed as JSON: a "verify" type sets the account-verify flag and opens MainActivity,
 * nothing more. Any other type is stored unread under the sender's id, taken from the JID before
 * "@", after a first-time sender has been added to the local user table with a name and photo from
 * its vCard. Then, on the main thread, the registered MessageListener is told and a notification
 * is posted. Messages that fail to parse are logged and dropped.
 */
package com.pelviria.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelviria.ChatMessageHelper;
import com.pelviria.MainActivity;
import com.pelviria.MyApplication;
import com.pelviria.R;
import com.pelviria.TableHelper;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.NearbyHelper;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;

/**
 * Listens for chat messages on MyApplication's connection. A body is JSON {"type", "msg"}: a
 * "verify" message flags this account as used on another device; any other is stored unread,
 * handed to the MessageListener and notified.
 */
public class ChatService extends Service {
    /**
     * One fixed id, so each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "chat";
    /**
     * The connection the listener is attached to, kept so a start with a new connection can detach
     * it from the old one.
     */
    private XMPPTCPConnection listening;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        XMPPTCPConnection connection = ((MyApplication) getApplication()).getXMPPConnection();
        // started again for each new connection; one listener per connection
        if (connection != null && connection != listening) {
            if (listening != null) {
                listening.removeSyncStanzaListener(stanzaListener);
            }
            connection.addSyncStanzaListener(stanzaListener, MessageTypeFilter.CHAT);
            listening = connection;
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null one does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private StanzaListener stanzaListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) {
            Message message = (Message) packet;
            // Chat stanzas without a body are skipped.
            if (message.getBody() != null) {
                try {
                    received(message.getFrom(), message.getBody());
                } catch (Exception e) {
                    Log.e("ChatService", e.toString());
                }
            }
        }
    };

    private void received(String from, final String body) throws Exception {
        JSONObject jsonObject = new JSONObject(body);
        String type = jsonObject.getString("type");
        if (type.equals("verify")) {
            // A verify message is not stored and raises no notification.
            new Appprefence(this).setAccountVerify(true);
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        // "abc@host/res" gives "abc", the same key Fragment_Chat uses for this partner.
        String imei = from.substring(0, from.indexOf("@"));
        String ownImei = new ApplicationHelper(this).getimei();
        TableHelper tableHelper = new TableHelper();
        // The name falls back to the bare id when no stored name or vCard name is found.
        String name = imei;
        if (!tableHelper.isAlreadyInserted(this, imei)) {
            NearbyHelper nearbyHelper = new NearbyHelper();
            nearbyHelper.imei = imei;
            nearbyHelper.username = imei;
            try {
                // a new sender's name and photo come from its vCard
                VCard vCard = new VCard();
                // A network round trip on the listener's thread; if it fails, the sender is still
                // inserted with its id as name and no photo.
                vCard.load(listening, imei + "@im.chatserver.example");
                if (vCard.getFirstName() != null && vCard.getFirstName().trim().length() > 0) {
                    nearbyHelper.username = vCard.getFirstName();
                }
                nearbyHelper.userPhotos = vCard.getField("image");
            } catch (Exception e) {
                Log.e("ChatService", e.toString());
            }
            tableHelper.insertUser(this, nearbyHelper);
            name = nearbyHelper.username;
        } else {
            // Scans the stored users; if several rows match, the last one with a name wins.
            for (NearbyHelper helper : tableHelper.getUserList1(this, ownImei)) {
                if (imei.equals(helper.imei) && helper.username != null) {
                    name = helper.username;
                }
            }
        }
        final ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
        chatMessageHelper.type = type;
        // A missing "msg" throws here, after a new sender's user row has already been inserted.
        chatMessageHelper.msg = jsonObject.getString("msg");
        chatMessageHelper.from = imei;
        chatMessageHelper.to = ownImei;
        // The time of receipt on this device, not when the sender sent it.
        chatMessageHelper.msg_time = String.valueOf(System.currentTimeMillis());
        chatMessageHelper.sent = false;
        chatMessageHelper.read = false;
        // Stored unread; Fragment_Chat marks it read when it reloads that conversation.
        tableHelper.insertMessage(this, imei, chatMessageHelper);

        final String fromName = name;
        // Moved to the main thread because the listener updates views; the listener is read at
        // that moment, so one registered or removed meanwhile is respected.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MyApplication.MessageListener listener = ((MyApplication) getApplication()).getMessageListener();
                if (listener != null) {
                    listener.msgReceived(ChatService.this, fromName, body);
                }
                // The notification is posted even when the chat with this sender is on screen.
                showNotification(fromName, chatMessageHelper.msg);
            }
        });
    }

    private void showNotification(String fromName, String text) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android 8; creating one that already exists leaves it
            // unchanged.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.chat_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, MainActivity.class);
        // The "start" extra with value "msg" tells MainActivity that it was opened from a chat
        // notification.
        intent.putExtra("start", "msg");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.application_logo)
                .setContentTitle(fromName)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
