/*
 * Shows a list of nearby matches for the signed-in user. onCreateView inflates the layout, builds
 * the adapter and list in init, adjusts the host activity's toolbar, then calls getMyMatches to
 * fetch the list from the server. The coordinates come from setArguments, which has to run before
 * onCreateView so the request carries them instead of the empty defaults. The response listener
 * turns each entry into a MyMatchesHelper and adds it to the shared adapter, leaving out the
 * user's own record. If the list is still empty afterwards, a dialog is shown, and dismissing it
 * sends the activity back.
 */
package com.pelviria.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelviria.MainActivity;
import com.pelviria.MyApplication;
import com.pelviria.R;
import com.pelviria.adapter.MyMatchesAdapter;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.MyMatchesHelper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_MyMatches extends BaseFragment {


    private View rootView;
    private ListView listView;
    private MyMatchesAdapter adapter;
    private ApplicationHelper applicationHelper;

    /**
     * These start empty and are overwritten by setArguments; getMyMatches reads them when it fills
     * the latitude and longitude placeholders.
     */
    private String lat = "";
    private String longi = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_matches, null);
        applicationHelper = new ApplicationHelper(getActivity());
        // init looks up the list inside rootView, so it must follow inflation. It must also run
        // before getMyMatches so the adapter exists when the response arrives.
        init();
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        // Of the toolbar items toggled here, only the toolbar and the back button stay visible.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);

        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText("MY MATCHES");


        getMyMatches();

        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Reads the keys "lat" and "long", so callers must pass the coordinates under those exact
        // names.
        lat = args.getString("lat");
        longi = args.getString("long");
    }

    public void getMyMatches() {
        // Each brace placeholder is replaced below; the distance is fixed at 200.
        String url = "https://api.matchservice.example/gtalk/mymatches_djs.php?zipcode={zipcode}&distance=200&latitude={latitude}&longitude={longitude}&loginid={loginid}&cmd=near_friends";

        final Appprefence appprefence = new Appprefence(getActivity());
        // Every value is URL-encoded before substitution, so a space or an & in it cannot break
        // the query string.
        url = url.replace("{loginid}", URLEncoder.encode(appprefence.getuserid()));
        url = url.replace("{latitude}", URLEncoder.encode(lat));
        url = url.replace("{longitude}", URLEncoder.encode(longi));
        url = url.replace("{zipcode}", URLEncoder.encode(appprefence.getzip_code()));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When result is false nothing is added, but the empty-list check below still
                    // runs and shows the no-matches dialog.
                    if (jsonObject.getBoolean("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyMatchesHelper helper = new MyMatchesHelper();
                            JSONObject data = jsonArray.getJSONObject(i);
                            // getString throws JSONException if a key is missing, which jumps to
                            // the catch and skips the rest of the array; rows added before that
                            // point stay in the list.
                            helper.age = data.getString("age");
                            helper.userId = data.getString("user_id");
                            helper.city = data.getString("city");
                            helper.name = data.getString("name");
                            helper.image = data.getString("image");
                            // Skip the logged-in user
                            if(!helper.userId.trim().equals(appprefence.getuserid()))
                            {
                                // Notifying after each add redraws the list as rows arrive.
                                adapter.addItem(helper);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }

                    // The count is zero both when the server returns no entries and when the only
                    // entry is the user's own record.
                    if (adapter.getCount() == 0) {
                        Dialog dialog = applicationHelper.showMessageDialog("NO matches found!");
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                MainActivity activity = (MainActivity) getActivity();
                                activity.onBack();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // Timeouts and lost connections get a generic message; any other error shows its
                // own text.
                if (error instanceof TimeoutError ||
                        error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });

        // The request runs asynchronously, so onCreateView returns and the empty list is visible
        // before results arrive.
        MyApplication.getInstance().addToRequestQueue(stringRequest, "myMatch");
    }

    public void init() {
        adapter = new MyMatchesAdapter((MainActivity) getActivity());
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Back from this screen always opens the features screen under the tag "feature".
        mainActivity.setFragmentVisible(new Fragment_features(), "feature");
    }
}
