/*
 * Lists blocked users for MainActivity, one row per BlockHelper added through addItem, each
 * showing name, age, city and a photo loaded through the shared ImageLoader. Tapping a row opens
 * Fragment_Profile for that user, with a "blocked" flag. Tapping the row's remove button sends a
 * GET asking the server to unblock the user. On a JSON reply the server's message appears in a
 * dialog, and the row is dropped only when that dialog is dismissed. The same reply also passes
 * the user to MyApplication.addfriend and inserts them into the local table if they are not there
 * yet.
 */
package com.pelviria.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelviria.MainActivity;
import com.pelviria.MyApplication;
import com.pelviria.R;
import com.pelviria.TableHelper;
import com.pelviria.fragment.Fragment_Profile;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.BlockHelper;
import com.pelviria.helper.NearbyHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedListAdapter extends BaseAdapter {
    private MainActivity mContext;
    private ArrayList<BlockHelper> arrayList;
    /**
     * Set anew on every getView call; the network callbacks read this field when they run, not
     * when their request was built.
     */
    private ApplicationHelper applicationHelper;
    /**
     * Shows the application logo while loading, for an empty URI and on failure, and caches
     * results in memory and on disk.
     */
    private DisplayImageOptions options;

    public BlockedListAdapter(MainActivity c) {
        mContext = c;
        arrayList = new ArrayList<>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo) // resource or drawable
                .showImageForEmptyUri(R.drawable.application_logo) // resource or drawable
                .showImageOnFail(R.drawable.application_logo) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // displayImage call; it is skipped when no activity is given.
        if (mContext != null)
        {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
            ImageLoader.getInstance().init(config);
        }
    }
    /**
     * Appends without notifying; the list shows new items only after notifyDataSetChanged is
     * called.
     */
    public void addItem(BlockHelper item) {
        arrayList.add(item);
    }
    public int getCount() {
        return arrayList.size();
    }
    public BlockHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever remove takes out an earlier row.
        return position;
    }

    /**
     * Removes by index and refreshes the list; an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void remove(int position)
    {
        arrayList.remove(position);
        notifyDataSetChanged();
    }
    /**
     * Inflates a fresh row on every call and ignores convertView, so the listeners below capture
     * only this position's helper.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        final BlockHelper helper = getItem(position);
        View grid = inflater.inflate(R.layout.blocked_adapter, null);

        TextView nameyear = (TextView) grid.findViewById(R.id.nameyear);
        TextView city = (TextView) grid.findViewById(R.id.city);
        Button remove = (Button) grid.findViewById(R.id.remove);
        CircleImageView img = (CircleImageView) grid.findViewById(R.id.img);

        // For example, an age of 30 gives text ending in ", 30 year".
        nameyear.setText(helper.blockname + ", " + helper.blockage + " year");
        ImageButton imageButton = (ImageButton) grid.findViewById(R.id.online);
        city.setText(helper.blockcity);
        // A blank or whitespace-only URL skips loading and leaves the layout's own image;
        // blockimage must be non-null here or trim throws.
        if(helper.blockimage.trim().length() > 0)
        {
            ImageLoader.getInstance().displayImage(helper.blockimage, img, options);
        }
        imageButton.setVisibility(View.GONE);
        final Appprefence appprefence = new Appprefence(mContext);
        applicationHelper = new ApplicationHelper(mContext);
        // The tag lets the click listener read this row's BlockHelper back from the clicked view.
        grid.setTag(helper);
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BlockHelper blockHelper = (BlockHelper) v.getTag();
                Fragment_Profile profile = new Fragment_Profile();
                Bundle args = new Bundle();
                args.putString("blocked", "true");
                args.putString("user_id", blockHelper.blockid);
                profile.setArguments(args);
                mContext.setFragmentVisible(profile, "profile");
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // {loginid} becomes the logged-in user's id and {blockid} this row's id,
                // substituted as-is without URL encoding; type=remove requests the unblock.
                String url = "https://www.chatservice.example/gtalk/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=remove";
                url = url.replace("{loginid}", appprefence.getuserid() );
                url = url.replace("{blockid}",helper.blockid);

                // Volley runs both listeners on the main thread, so they may show dialogs and
                // change the list directly.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not JSON, or that has no "message" key, throws
                            // JSONException and lands in the catch below.
                            JSONObject jsonObject = new JSONObject(response);
                            Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));

                            // The row leaves the list only after the user closes the message. It
                            // is found again by indexOf rather than by position, because earlier
                            // removals may have shifted the indexes.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    remove(arrayList.indexOf(helper));
                                }
                            });
                            XMPPTCPConnection connection = ((MyApplication)(mContext.getApplication())).getXMPPConnection();
                            MyApplication.addfriend(connection, helper.imei, helper.blockname);
                            NearbyHelper nearbyHelper = new NearbyHelper();
                            nearbyHelper.imei = helper.imei;
                            nearbyHelper.id = helper.blockid;
                            nearbyHelper.username = helper.blockname;
                            // A null or blank name falls back to the imei before the user is
                            // stored locally.
                            if(nearbyHelper.username  == null || nearbyHelper.username.trim().length() == 0){
                                nearbyHelper.username= nearbyHelper.imei;
                            }
                            String jabuser = helper.imei + "@im.chatservice.example";
                            // Checking by imei first keeps the same user from being inserted twice
                            // into the local table.
                            if(!new TableHelper().isAlreadyInserted(mContext,helper.imei))
                            {
                                new TableHelper().insertUser(mContext,nearbyHelper);
                            }

                            Log.d("username",helper.blockname);
                        } catch (JSONException error) {

                            error.printStackTrace();
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show the VolleyError's text itself.
                        applicationHelper.showMessageDialog(error.toString());
                    }
                });
                // The request is queued under the tag "unblockapi".
                MyApplication.getInstance().addToRequestQueue(stringRequest, "unblockapi");
            }
        });
        return grid ;
    }
}
