/*
 * Loads the signed-in user's favorites from the backend and shows them in a list. onCreateView
 * inflates the layout, calls init to attach an empty FavoriteAdapter to the ListView, sets up the
 * host activity's toolbar, then calls getFavoriteList. That method queues a Volley GET, and its
 * response handler turns each "data" entry into a FavoriteHelper appended to the adapter. An empty
 * list or a false "result" shows a message, and closing that message sends the activity back. init
 * must run before getFavoriteList because the response callback writes into the adapter that init
 * creates.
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
import com.pelviria.adapter.FavoriteAdapter;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.FavoriteHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Favorite extends BaseFragment {
    /**
     * Created in onCreateView. Both Volley listeners use it for dialogs, so it must be assigned
     * before getFavoriteList queues the request.
     */
    private ApplicationHelper applicationHelper;

    /**
     * Created in init and only appended to by the response handler, so each getFavoriteList call
     * adds rows to whatever the adapter already holds.
     */
    private FavoriteAdapter adapter;
    private View rootView;
    private ListView listView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, null);

        applicationHelper = new ApplicationHelper(getActivity());


        // Must come before getFavoriteList below: the response handler calls adapter.addItem, and
        // adapter is null until init runs.
        init();
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        // These views belong to the activity's layout, not rootView. The screen shows the toolbar
        // and back button and hides every other action icon.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        TextView txtTitle=(TextView) getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText("DOPE CHICS");


        // The request is asynchronous, so the view returned below starts with an empty list that
        // fills in when the response arrives.
        getFavoriteList();



        return rootView;
    }

    /**
     * Fetches the favorites for the stored user id and fills the adapter, or shows a message
     * dialog on a server-side failure, a parse failure or a network failure.
     */
    public void getFavoriteList() {


        String url = "https://www.backend.example/gtalk/favorite.php?userid={userId}";
        // The {userId} placeholder is replaced by the id from Appprefence; for example an id of 42
        // yields favorite.php?userid=42.
        url = url.replace("{userId}", new Appprefence(getActivity()).getuserid());


        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // getBoolean throws JSONException if "result" is missing or not a
                            // boolean, which falls through to the generic error dialog in the
                            // catch below.
                            if (jsonObject.getBoolean("result")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FavoriteHelper favoriteHelper = new FavoriteHelper();

                                    JSONObject jsonobjects = jsonArray.getJSONObject(i);


                                    // Each getString throws if its key is absent, which ends the
                                    // loop at that entry. Entries already added stay in the
                                    // adapter.
                                    favoriteHelper.id = jsonobjects.getString("id");
                                    favoriteHelper.favid = jsonobjects.getString("favid");
                                    favoriteHelper.favage = jsonobjects.getString("favage");

                                    favoriteHelper.userId = jsonobjects.getString("userid");
                                    favoriteHelper.favcity = jsonobjects.getString("favcity");
                                    favoriteHelper.favname = jsonobjects.getString("favname");

                                    favoriteHelper.favimage = jsonobjects.getString("favimage");
                                    favoriteHelper.time = jsonobjects.getString("time");

                                    adapter.addItem(favoriteHelper);

                                    // The adapter is notified once per entry, so the list redraws
                                    // after every row rather than once at the end.
                                    adapter.notifyDataSetChanged();
                                }
                                // No favorites: tell the user and go back once the dialog closes
                                if (adapter.getCount() == 0) {
                                    Dialog dialog = Fragment_Favorite.this.applicationHelper.showMessageDialog("Please add Dope Chicks to your list");
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            // The cast assumes the host is MainActivity.
                                            // MainActivity.onBack then decides where to navigate.
                                            MainActivity mainActivity = (MainActivity) getActivity();
                                            mainActivity.onBack();
                                        }
                                    });
                                }

                            } else {
                                // On "result" false, the server's own "message" text is shown, and
                                // dismissing it navigates back just like the empty-list case.
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        MainActivity mainActivity = (MainActivity) getActivity();
                                        mainActivity.onBack();
                                    }
                                });
                            }


                        } catch (JSONException e) {

                            e.printStackTrace();
                            // A parse failure only shows the generic dialog and does not navigate
                            // back, so the user stays on a possibly partial list.
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and lost connections get a generic message. Any other Volley error is
                // shown using its toString() text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else
                    applicationHelper.showMessageDialog(error.toString());
            }
        });
        // The request goes on the application-wide queue under the tag "fav_api".
        MyApplication.getInstance().

                addToRequestQueue(stringRequest, "fav_api");
    }

    /**
     * Creates the adapter with the MainActivity host and binds it to the fav_list ListView. It
     * needs rootView to be inflated first.
     */
    public void init() {
        adapter = new FavoriteAdapter((MainActivity) getActivity());
        listView = (ListView) rootView.findViewById(R.id.fav_list);
        listView.setAdapter(adapter);
    }

    /**
     * Back navigation from this screen always replaces it with a new Fragment_features tagged
     * "feature".
     */
    @Override
    public void onBack() {
        MainActivity mainActivity=(MainActivity) getActivity();
        mainActivity.setFragmentVisible(new Fragment_features(),"feature");
    }
}
