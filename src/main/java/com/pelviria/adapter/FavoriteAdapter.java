/*
 * Lists favorite users for MainActivity, one row per FavoriteHelper added through addItem, each
 * showing name, age, city and a photo loaded through the shared ImageLoader. Tapping a row opens
 * Fragment_Profile for that user's id. Tapping the row's remove button sends a GET asking the
 * server to drop the favorite. A JSON reply's message is shown in a dialog, and the row leaves the
 * list only when that dialog is dismissed. A malformed reply or a network error shows an error
 * dialog instead and keeps the row.
 */
package com.pelviria.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.pelviria.fragment.Fragment_Profile;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.FavoriteHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAdapter extends BaseAdapter {
    private MainActivity mContext;
    private ArrayList<FavoriteHelper> arrayList;
    /**
     * Set anew on every getView call; the response callbacks read this field when they run.
     */
    private ApplicationHelper applicationHelper;
    /**
     * Shows the application logo while loading, for an empty URI and on failure, and caches in
     * memory and on disk.
     */
    private DisplayImageOptions options;

    public FavoriteAdapter(MainActivity c) {
        mContext = c;
        arrayList = new ArrayList<>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo) // resource or drawable
                .showImageForEmptyUri(R.drawable.application_logo) // resource or drawable
                .showImageOnFail(R.drawable.application_logo) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // displayImage call; it is skipped without an activity.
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
    public void addItem(FavoriteHelper item) {
        arrayList.add(item);
    }
    public int getCount() {
        return arrayList.size();
    }
    public FavoriteHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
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

    // create a new View for each item referenced by the Adapter
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A fresh row is inflated on every call and convertView is ignored, so the listeners
        // capture only this position's helper.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        final FavoriteHelper helper = getItem(position);
        View grid = inflater.inflate(R.layout.favorite_adapter, null);

        TextView nameyear = (TextView) grid.findViewById(R.id.nameyear);
        TextView city = (TextView) grid.findViewById(R.id.city);
        Button remove = (Button) grid.findViewById(R.id.remove);
        CircleImageView img = (CircleImageView) grid.findViewById(R.id.img);

        // For example, an age of 30 gives text ending in ", 30 year".
        nameyear.setText(helper.favname + ", " + helper.favage + " year");
        ImageButton imageButton = (ImageButton) grid.findViewById(R.id.online);
        city.setText(helper.favcity);
        // A blank URL skips loading and leaves the layout's image; favimage must be non-null or
        // trim throws.
        if(helper.favimage.trim().length() > 0)
        {
            ImageLoader.getInstance().displayImage(helper.favimage, img, options);
        }
        // The online indicator is hidden on every favorite row.
        imageButton.setVisibility(View.GONE);
        // The tag lets the row's click listener read its FavoriteHelper back from the view.
        grid.setTag(helper);
        final Appprefence appprefence = new Appprefence(mContext);
        applicationHelper = new ApplicationHelper(mContext);
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FavoriteHelper favoriteHelper = (FavoriteHelper) v.getTag() ;
                Fragment_Profile profile = new Fragment_Profile();

                Bundle bundle = new Bundle();
                bundle.putString("user_id",favoriteHelper.favid);
                profile.setArguments(bundle);
                mContext.setFragmentVisible(profile,"profile");
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // {loginid} becomes the logged-in user's id and {favoriteid} this row's id,
                // inserted without URL encoding; type=remove requests the removal.
                String url = "https://www.chatservice.example/gtalk/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=remove";
                url = url.replace("{loginid}", appprefence.getuserid() );
                url = url.replace("{favoriteid}",helper.favid);

                // Volley calls both listeners on the main thread, so they may show dialogs and
                // change the list directly.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not JSON, or that has no "message" key, throws
                            // JSONException and goes to the catch below.
                            JSONObject jsonObject = new JSONObject(response);
                            Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));

                            // The row is removed only after the user closes the message. It is
                            // looked up again with indexOf because earlier removals may have moved
                            // it.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    remove(arrayList.indexOf(helper));
                                }
                            });
                        } catch (JSONException error) {

                            error.printStackTrace();
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show the VolleyError's own text.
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
