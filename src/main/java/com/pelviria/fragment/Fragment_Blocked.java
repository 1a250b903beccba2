/*
 * Shows the signed-in user's blocked users in a list, fetched from the backend with a Volley GET
 * request. onCreateView builds the adapter through init, sets the host activity's toolbar to show
 * only the back button and the HATERS title, and then starts the request. The response listener
 * turns each returned JSON entry into a BlockHelper and adds it to the adapter. An empty list or a
 * false server result shows a dialog, and closing that dialog sends the activity back. Back
 * navigation replaces this screen with the features fragment.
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
import com.pelviria.adapter.BlockedListAdapter;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.BlockHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Blocked extends BaseFragment {
	private View rootView;
	private BlockedListAdapter adapter;
	private ListView listView;
	private ApplicationHelper applicationHelper;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept in rootView because init looks up the list view inside it.
		rootView = inflater.inflate(R.layout.fragment_blocked, null);

		applicationHelper = new ApplicationHelper(getActivity());

		// init must run before getBlockedList, because the response listener adds items straight
		// into the adapter that init creates.
		init();

		applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");

		// These calls change the host activity's shared toolbar, so this screen sets every icon it
		// depends on; only the toolbar itself and its back button stay visible.
		getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);

		getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
		getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
		getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
		getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
		getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
		getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.edit).setVisibility(View.GONE);


		((TextView) getActivity().findViewById(R.id.txtTitle)).setText("HATERS");
		getBlockedList();

		return rootView;
	}

	public void getBlockedList() {
		// The {userId} placeholder is replaced with the stored user id, which is not URL-encoded.
		String url = "https://www.app-backend.example/gtalk/blockuserlist.php?userid={userId}";
		url = url.replace("{userId}",
				new Appprefence(getActivity()).getuserid());

		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							// A false result skips parsing and shows the server's message instead.
							if (jsonObject.getBoolean("result")) {
								JSONArray data = jsonObject.getJSONArray("data");

								for (int i = 0; i < data.length(); i++)
								{
									// Each array entry becomes one BlockHelper. A missing key
									// throws JSONException, which stops the loop and leaves the
									// entries added so far in the list.
									BlockHelper helper = new BlockHelper();
									JSONObject jObj=data.getJSONObject(i);
									helper.id=jObj.getString("id");
									helper.imei=jObj.getString("imei");
									helper.blockid=jObj.getString("blockid");
									helper.blockage=jObj.getString("blockage");
									helper.userId=jObj.getString("userid");
									helper.blockcity=jObj.getString("blockcity");
									helper.blockname=jObj.getString("blockname");
									helper.blockimage=jObj.getString("blockimage");
									helper.time=jObj.getString("time");

									adapter.addItem(helper);
									adapter.notifyDataSetChanged();
								}

								// This check runs after the loop, so an empty data array such as
								// [] leaves the count at 0 and shows the dialog.
								if (adapter.getCount() == 0) {
									Dialog dialog = applicationHelper.showMessageDialog("No haters found!");
									// Closing the dialog calls MainActivity.onBack, so the user
									// leaves a screen that has nothing to show.
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											MainActivity activity = (MainActivity) getActivity();
											activity.onBack();
										}
									});
								}
							} else {
								Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));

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
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors show a dialog but, unlike the response branches, do not navigate
				// back.
				if (error instanceof TimeoutError
						|| error instanceof NoConnectionError) {
					applicationHelper
							.showMessageDialog("Oops. Something went wrong. Please try again...");
				} else {
					applicationHelper.showMessageDialog(error.toString());
				}
			}
		});

		MyApplication.getInstance().addToRequestQueue(stringRequest, "block");
	}

	public void init() {
		adapter = new BlockedListAdapter((MainActivity) getActivity());
		listView = (ListView) rootView.findViewById(R.id.block_list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onBack() {
		MainActivity mainActivity = (MainActivity) getActivity();
		// Back navigation swaps in a new features fragment under the tag "feature".
		mainActivity.setFragmentVisible(new Fragment_features(), "feature");
	}
}
