/*
 * Shows the conversation with one partner and sends new messages to them, keying everything on the
 * part of the partner's JID before "@". setUser, and setCurrentUserId if known, must be called
 * before the view is created, because onCreateView reads name and userId and refresh reads imei.
 * onResume registers messageListener with the application and reloads from the local table;
 * onPause removes it again. send posts a JSON body through the application, stores the same text
 * locally as sent and read, then reloads. Each reload replaces the messages list, which the
 * adapter reads on every call.
 */
package com.pelviria.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviria.ChatMessageHelper;
import com.pelviria.MainActivity;
import com.pelviria.MyApplication;
import com.pelviria.R;
import com.pelviria.TableHelper;
import com.pelviria.helper.ApplicationHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation with one user: history from the local table, an input and a send button. While
 * shown, messages arriving from this user appear at once and are marked read.
 */
public class Fragment_Chat extends BaseFragment {
    private String jid, name, userId, imei;
    private View rootView;
    private ListView listView;
    private EditText edtMessage;
    private Activity activity;
    private ArrayList<ChatMessageHelper> messages = new ArrayList<>();

    public void setUser(String jid, String name) {
        this.jid = jid;
        this.name = name;
        // For "abc123@host" this gives "abc123", the key under which the table stores this
        // partner's messages; a jid without "@" makes indexOf return -1 and substring throw.
        imei = jid.substring(0, jid.indexOf("@"));
    }

    public void setCurrentUserId(String userId) {
        this.userId = userId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, null);
        activity = getActivity();
        listView = (ListView) rootView.findViewById(R.id.chatList);
        edtMessage = (EditText) rootView.findViewById(R.id.edtMessage);
        // The adapter is a field, so it already exists here; it reads the messages field on each
        // call and so sees the list that refresh swaps in.
        listView.setAdapter(adapter);
        rootView.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // The toolbar is shared by every screen, so each icon another screen may have shown is set
        // explicitly; only back, the title and possibly the profile icon remain.
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
        activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
        activity.findViewById(R.id.edit).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.GONE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.txtTitle)).setText(name);
        // the profile needs the user id, which a sender known only from chat lacks
        activity.findViewById(R.id.userprofile).setVisibility(userId != null && userId.length() > 0 ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.userprofile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_Profile profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userId);
                bundle.putString("from_chat", "true");
                profile.setArguments(bundle);
                ((MainActivity) activity).setFragmentVisible(profile, "profile");
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MyApplication) activity.getApplication()).setMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication application = (MyApplication) activity.getApplication();
        // Clears the listener only if it is still this one, so a screen that registered its own in
        // the meantime keeps it.
        if (application.getMessageListener() == messageListener) {
            application.setMessageListener(null);
        }
    }

    private void refresh() {
        TableHelper tableHelper = new TableHelper();
        // The list is replaced, not filled in place, which is why the adapter must be told below.
        messages = tableHelper.getMessages(activity, imei);
        // Everything just loaded counts as seen, including the unread rows ChatService inserted.
        tableHelper.markRead(activity, imei);
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, which is the last in the list.
        listView.setSelection(messages.size() - 1);
    }

    private void send() {
        // Text is trimmed, so input made only of spaces is ignored and nothing is sent or stored.
        String text = edtMessage.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // This type/msg JSON is the shape ChatService parses on the receiving side.
            jsonObject.put("type", ChatMessageHelper.MessageType.CHAT);
            jsonObject.put("msg", text);
            ((MyApplication) activity.getApplication()).sendMsg(jid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
        chatMessageHelper.type = ChatMessageHelper.MessageType.CHAT;
        chatMessageHelper.msg = text;
        // from is this device's id and to is the partner, the reverse of what ChatService stores
        // for incoming messages.
        chatMessageHelper.from = new ApplicationHelper(activity).getimei();
        chatMessageHelper.to = imei;
        chatMessageHelper.msg_time = String.valueOf(System.currentTimeMillis());
        // sent puts the row on the right in pink; read keeps it out of the unread count.
        chatMessageHelper.sent = true;
        chatMessageHelper.read = true;
        new TableHelper().insertMessage(activity, imei, chatMessageHelper);
        edtMessage.setText("");
        refresh();
    }

    private MyApplication.MessageListener messageListener = new MyApplication.MessageListener() {
        @Override
        public void msgReceived(Context context, String fromName, String body) {
            // Runs on the main thread, posted by ChatService; it reloads this partner's messages
            // whoever the incoming one came from.
            refresh();
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public ChatMessageHelper getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.chat_item, null);
            TextView txtMessage = (TextView) row.findViewById(R.id.txtMessage);
            ChatMessageHelper chatMessageHelper = getItem(position);
            txtMessage.setText(chatMessageHelper.msg);
            // sent messages on the right in pink, received ones on the left in grey
            row.setGravity(chatMessageHelper.sent ? Gravity.END : Gravity.START);
            // Both colours are chosen by the same sent flag as the gravity above.
            txtMessage.setBackgroundColor(getResources().getColor(chatMessageHelper.sent ? R.color.pink : R.color.chat_received));
            txtMessage.setTextColor(getResources().getColor(chatMessageHelper.sent ? R.color.text_light : R.color.text_dark));
            return row;
        }
    };

    @Override
    public void onBack() {
        ((MainActivity) getActivity()).setFragmentVisible(new Fragment_nearby(), "nearby");
    }
}
