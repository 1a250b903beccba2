/*
 * Shows the user's chat contacts as a list under a "MESSAGES" title. The list is filled from the
 * local table and then refreshed with names and photos from the server. On each resume a new
 * adapter is built from the table, and getNearerFriends patches its rows when the server answers.
 * The message listener registered with the application rebuilds the rows when a message arrives.
 * Tapping a row opens the chat with that contact, and a long press offers clearing the
 * conversation or removing the friend, which changes both the table and the adapter.
 * loadFriendList can sync the table with the XMPP roster on a background thread.
 */
package com.pelviria.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelviria.MainActivity;
import com.pelviria.MyApplication;
import com.pelviria.R;
import com.pelviria.TableHelper;
import com.pelviria.adapter.NearbyAdapter;
import com.pelviria.helper.ApiHelper;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.ExceptionHandler;
import com.pelviria.helper.NearbyHelper;
import com.pelviria.service.ChatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_nearby extends BaseFragment {
    /**
     * Coordinates start as empty strings until setArguments overwrites them from the "lat" and
     * "long" keys; getString gives null for a key that is absent.
     */
    private String lat = "";
    private String longi = "";
    private View rootView;
    private ListView listView;
    /**
     * Replaced on every onResume, and the click, menu, message and network callbacks below all act
     * on whichever adapter is current at that moment.
     */
    private NearbyAdapter nearbyAdapter;
    private Activity activity;
    private ApplicationHelper applicationHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nearby, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        ExceptionHandler.appendLog("in Fragment Nearby onCreateView()");
        activity = getActivity();
        applicationHelper = new ApplicationHelper(activity);
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any pending ChatService notification when the message list opens.
        mNotificationManager.cancel(ChatService.NOTIFICATION_ID);

        listView.setOnItemClickListener(onItemClickListener);
        // Sets up the activity's shared toolbar for this screen: of the controls touched here,
        // only the toolbar itself and the back button stay visible.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText("MESSAGES");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides a soft keyboard that may still be open from the previous screen.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        ((MyApplication) getActivity().getApplication()).setMessageListener(messageListener);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view's tag is expected to be the contact's NearbyHelper, which supplies
                // the imei used by both menu actions.
                final NearbyHelper helper = (NearbyHelper) view.getTag();
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                // Menu item ids 0 and 1 are the values that onMenuItemClick below switches on.
                popupMenu.getMenu().add(Menu.NONE, 0, 0, "Clear Conversation");
                popupMenu.getMenu().add(Menu.NONE, 1, 1, "Remove Friend");

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 0) {
                            // Deletes the stored messages for this imei, then clears the helper's
                            // last-message field so the row redraws without it.
                            new TableHelper().deleteChat(getActivity(), helper.imei);
                            helper.chatMessageHelper = null;

                            nearbyAdapter.notifyDataSetChanged();
                        } else if (item.getItemId() == 1) {
                            // The friend is dropped from the XMPP side first, then from the local
                            // table and the adapter, so the visible list matches the table
                            // afterwards.
                            XMPPTCPConnection connection = ((MyApplication) getActivity().getApplication()).getXMPPConnection();
                            MyApplication.unFriend(connection, helper.imei);
                            new TableHelper().deleteUser(getActivity(), helper.imei);
                            nearbyAdapter.remove(helper);
                            nearbyAdapter.notifyDataSetChanged();
                        }
                        return false;
                    }
                });
                popupMenu.show();
                // Returning true consumes the long click, so the row's click does not open the chat.
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        nearbyAdapter = new NearbyAdapter(activity);
        // Rows come from the table queried with the device's own imei, so the list shows right
        // away without waiting for the network.
        nearbyAdapter.addItems(new TableHelper().getUserList1(activity, new ApplicationHelper(activity).getimei()));
        listView.setAdapter(nearbyAdapter);
        // The server request then updates these rows in place when its response arrives.
        getNearerFriends();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        lat = args.getString("lat");
        longi = args.getString("long");
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 into a "PelviRia" folder on external storage. It
     * returns the file path, or "" if any IOException occurs. An existing file with the same name
     * is overwritten.
     */
    private String storeFile(Bitmap bitmap, String name) {
        String path;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        try {

            File myDir = new File(Environment.getExternalStorageDirectory(), "PelviRia");

            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            File f = new File(myDir.getPath() + File.separator + name);
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            path = f.getPath();
        } catch (IOException e) {
            path = "";
            e.printStackTrace();
        }
        return path;
    }

    private MyApplication.MessageListener messageListener = new MyApplication.MessageListener() {
        @Override
        public void msgReceived(Context context, String fromName, String body) {
            Boolean shouldAdd = false;
            try {
                // All rows are reloaded from the table instead of adding the single message. Any
                // exception is logged and the list keeps its previous rows.
                nearbyAdapter.replaceItems(new TableHelper().getUserList1(context, new ApplicationHelper(context).getimei()));
                nearbyAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHandler.appendLog(e);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NearbyHelper helper = (NearbyHelper) view.getTag();

            Fragment_Chat fragment_chat = new Fragment_Chat();
            // The chat address is the imei as the local part on the chat server's domain; the chat
            // fragment also gets the display name and the server-side user id.
            String jid = helper.imei + "@im.chatserver.example";
            ExceptionHandler.appendLog("Clicked jid " + jid);
            fragment_chat.setUser(jid, helper.username);
            fragment_chat.setCurrentUserId(helper.id);
            ((MainActivity) activity).setFragmentVisible(fragment_chat, "chat");
            ExceptionHandler.appendLog("Message Clicked after mainActivity.setFragmentVisible()");
        }
    };

    private void getNearerFriends() {
        String ids = new TableHelper().getUserIds(activity);
        // Skips the request when the table yields only whitespace or nothing; otherwise the ids
        // string is appended to the URL as it is.
        if (ids != null && ids.trim().length() == 0) {
            return;
        }
        String url = ApiHelper.GET_USER_INFO + ids;
        Log.d("URL", url);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be a JSON object with a boolean "result"; when it is false
                    // nothing changes.
                    if (jsonObject.getBoolean("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each entry of "data" updates the table row matching its user_id and the
                        // matching adapter row. A JSONException, such as a missing field, ends the
                        // loop, and entries handled before it keep their updates.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            NearbyHelper nearbyHelper = new NearbyHelper();
                            nearbyHelper.username = jsonObject1.getString("name");
                            nearbyHelper.userPhotos = jsonObject1.getString("user_profile_pic");
                            nearbyHelper.id = jsonObject1.getString("user_id");
                            nearbyHelper.imei = jsonObject1.getString("imei");
                            TableHelper tableHelper = new TableHelper();
                            tableHelper.updateUserByUserId(activity, nearbyHelper);
                            nearbyAdapter.update(nearbyHelper);
                            nearbyAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only a log entry is written, and the rows loaded
                // from the table stay as they are.
                ExceptionHandler.appendLog(error);
            }
        });
        // Queued with the tag "nearby" on the application's shared request queue.
        MyApplication.getInstance().addToRequestQueue(stringRequest, "nearby");
    }

    private void loadFriendList() {
        // onPreExecute captures the activity and XMPP connection on the UI thread, doInBackground
        // does the roster, vCard and table work, and onPostExecute refreshes the list back on the
        // UI thread.
        new AsyncTask<Void, Void, Void>() {
            MyApplication application;
            private Activity activity;
            private XMPPTCPConnection connection;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity = getActivity();
                application = (MyApplication) activity.getApplication();
                connection = application.getXMPPConnection();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Roster roster = Roster.getInstanceFor(application.getXMPPConnection());
                Collection<RosterEntry> entries = roster.getEntries();
                String commaSeperatedImeis = "";
                for (RosterEntry entry : entries) {
                    Log.d("NEar", entry.getUser());
                    NearbyHelper friendHelper = new NearbyHelper();
                    String user = entry.getUser();
                    // The roster user is a JID, and the part before "@" is used as the imei, the
                    // same key the row click turns back into a JID.
                    user = user.substring(0, user.indexOf("@"));
                    friendHelper.imei = user;
                    friendHelper.username = entry.getName();
                    // A roster entry with no name, or only whitespace, is shown under its imei.
                    if (friendHelper.username == null || friendHelper.username.trim().length() == 0) {
                        friendHelper.username = friendHelper.imei;
                    }
                    TableHelper tableHelper = new TableHelper();
                    friendHelper.chatMessageHelper = tableHelper.getlastmessage(activity, user);
                    friendHelper.unReadMessages = tableHelper.countUnReadMessages(activity, user);
                    try {
                        VCard vCard = new VCard();
                        vCard.load(connection, entry.getUser());
                        // When the vCard loads, its first name, if set, replaces the name chosen above.
                        // If loading fails, that name is kept.
                        if (vCard.getFirstName() != null)
                            friendHelper.username = vCard.getFirstName();
                        friendHelper.userPhotos = vCard.getField("image");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("data", friendHelper.username + " " + entry.getUser());
                    // Stores the roster's current presence type for this contact.
                    friendHelper.type = roster.getPresence(entry.getUser()).getType();
                    // The device's own imei is skipped. Every other contact is appended to the
                    // comma list, updated in the table if it is already stored or inserted if not,
                    // and added to the adapter.
                    if (friendHelper.imei != null && !friendHelper.imei.equals(applicationHelper.getimei())) {
                        commaSeperatedImeis += friendHelper.imei + ",";
                        if (tableHelper.isAlreadyInserted(activity, friendHelper.imei))
                            tableHelper.updateUser(activity, friendHelper);
                        else
                            tableHelper.insertUser(activity, friendHelper);
                        nearbyAdapter.addItem(friendHelper);
                    }
                }
                TableHelper tableHelper = new TableHelper();

                // Drop local users that are no longer in the roster
                for (int i = 0; i < nearbyAdapter.getCount(); i++) {
                    // Membership is tested by substring search in the comma-separated imei string
                    // built above.
                    if (!commaSeperatedImeis.contains(nearbyAdapter.getItem(i).imei)) {
                        tableHelper.deleteUser(activity, nearbyAdapter.getItem(i).imei);
                        nearbyAdapter.remove(i);
                        // Stepping back keeps the index on the item that moved into the removed
                        // slot. With rows A, B, C and B removed at i = 1, i becomes 0, the loop
                        // raises it to 1, and C is checked next.
                        i--;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter was changed in the background, so the list is redrawn here on the UI
                // thread.
                nearbyAdapter.notifyDataSetChanged();

            }
        }.execute();
    }

    @Override
    public void onBack() {
        // Back from this screen always goes to the features fragment, tagged "features".
        MainActivity activity = (MainActivity) getActivity();
        activity.setFragmentVisible(new Fragment_features(), "features");
    }
}
