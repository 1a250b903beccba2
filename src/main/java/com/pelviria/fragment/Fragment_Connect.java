/*
 * Lists other users who match a set of filter values, fetched page by page from the backend.
 * Results show either as a grid with Back/Next buttons or as a list that loads further pages when
 * scrolled to its end. Filter values arrive through setArguments and are URL-encoded into the
 * query string by getNearerFriends. The response listener fills both adapters and updates
 * total_page. The shared fields page, total_page and loading link the buttons, the scroll listener
 * and the request: each path changes page and then calls getNearerFriends, and the image loader is
 * paused while a request or a fling is in progress.
 */
package com.pelviria.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.pelviria.adapter.ConnectAdapter;
import com.pelviria.adapter.ConnectListAdapter;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.ConnectHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Connect extends BaseFragment {
	private View rootView;
	private GridView gridView;
	private ConnectAdapter nearbyAdapter;
	private Activity activity;
	private ApplicationHelper applicationHelper;
	private StringRequest stringRequest;
	private ImageButton btnNext, btnBack;
	/**
	 * validate sets this to true when any checked filter field is non-empty; nothing resets it to
	 * false.
	 */
	private boolean isargumentset = false;
	/**
	 * page is the 1-based page last requested. total_page starts at 1 and is replaced by the
	 * server's "Total Pages" value.
	 */
	int page = 1, total_page = 1;
	/**
	 * Filter values sent in the query. They default to empty strings, so a fragment opened without
	 * arguments requests an unfiltered first page.
	 */
	String u_classification = "", u_age = "", u_rel_status = "",
			u_zodiac_sign = "", u_occ = "", u_rel_pre = "", u_income_level = "", u_eth="",
			u_fav_mov = "", u_drink = "", u_smoke = "", u_exercise = "", u_ideal_spot = "",
			u_here_for = "", u_kids="",u_pets="";
	private ConnectListAdapter connectListAdapter;
	private ObservableListView listView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_connect, null);
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		listView = (ObservableListView) rootView.findViewById(R.id.listview);
		btnBack = (ImageButton) rootView.findViewById(R.id.btnBack);
		btnNext = (ImageButton) rootView.findViewById(R.id.btnNext);
		activity = getActivity();

		applicationHelper = new ApplicationHelper(activity);
		// Both adapters hold the same ConnectHelper items: nearbyAdapter backs the grid and
		// connectListAdapter backs the list.
		nearbyAdapter = new ConnectAdapter((MainActivity) activity);
		connectListAdapter = new ConnectListAdapter(((MainActivity) activity));

		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();
		// The global image loader is initialised each time the view is created, before any adapter
		// asks it for images.
		ImageLoader.getInstance().init(config);

		gridView.setAdapter(nearbyAdapter);
		gridView.setVisibility(View.VISIBLE);
		
		listView.setVisibility(View.GONE);
		listView.setAdapter(connectListAdapter);


		activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
		activity.findViewById(R.id.ic_list).setVisibility(View.VISIBLE);

		activity.findViewById(R.id.edit).setVisibility(View.GONE);
		activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);
		activity.findViewById(R.id.menu).setVisibility(View.GONE);
		activity.findViewById(R.id.logo).setVisibility(View.GONE);
		activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
		activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.ic_filter).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(R.id.txtTitle)).setText("CONNECT");
		// Giving the icon a non-null tag first makes the next changegridicon call take its else
		// branch. That branch resets the tag to null, shows the grid and the button bar, and sets
		// the list icon, so the screen always opens in grid mode.
		activity.findViewById(R.id.ic_list).setTag("sdgfsf");
		changegridicon(activity.findViewById(R.id.ic_list));
		// Each click flips the view through changegridicon, which reads and rewrites the tag
		// itself.
		activity.findViewById(R.id.ic_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() == null)
				{
					changegridicon(v);
				} else {
					changegridicon(v);
				}
			}
		});
		activity.findViewById(R.id.ic_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) activity;
				mainActivity.setFragmentVisible(new Fragment_Connect_Filter(), "filter");
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next requests only while pages remain. For example, with total_page 3, clicks
				// move page from 1 to 2 to 3 and then do nothing.
				if (page < total_page) {
					page++;
					// Image loads still pending for the current page are stopped before the new
					// page is requested.
					ImageLoader.getInstance().stop();
					getNearerFriends();
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page > 1) {
					page--;
					ImageLoader.getInstance().stop();
					getNearerFriends();
				}
			}
		});

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides any open soft keyboard, using this view's window token.
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

		getNearerFriends();

		// Only the list view gets the endless-scroll listener; the grid pages through the buttons
		// instead.
		listView.setOnScrollListener(new EndlessScroll(2));

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The filter icon belongs to the activity's toolbar and would otherwise stay visible after
		// this fragment is destroyed.
		activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
	}

	private void getNearerFriends() {
		// Images stay paused until the response or error listener resumes them.
		ImageLoader.getInstance().pause();
		String url = "https://www.app-backend.example/gtalk/filter_djs.php?login-id={login-id}&age={age}&relationship-status={relationship-status}&city={city}&ethnicity={ethnicity}&body-type={body-type}&education={education}&occupation={occupation}" +
				"&zodiac-sign={zodiac-sign}&classification={classification}&kids={kids}&smoke={smoke}&drink={drink}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&pets={pets}&page={page}";

		// Each placeholder is replaced with its URL-encoded value. Body-type, city and education
		// are always sent empty.
		url = url.replace("{login-id}", URLEncoder.encode(new Appprefence(activity).getuserid()));
		url = url.replace("{age}", URLEncoder.encode(u_age));
		url = url.replace("{relationship-status}", URLEncoder.encode(u_rel_status));
		url = url.replace("{body-type}", URLEncoder.encode(""));
		url = url.replace("{city}", URLEncoder.encode(""));
		url = url.replace("{ethnicity}", URLEncoder.encode(u_eth));
		url = url.replace("{education}", URLEncoder.encode(""));
		url = url.replace("{occupation}", URLEncoder.encode(u_occ));
		url = url.replace("{zodiac-sign}", URLEncoder.encode(u_zodiac_sign));
		url = url.replace("{classification}", URLEncoder.encode(u_classification));
		url = url.replace("{kids}", URLEncoder.encode(u_kids));
		url = url.replace("{income-level}", URLEncoder.encode(u_income_level));
		url = url.replace("{smoke}", URLEncoder.encode(u_smoke));
		url = url.replace("{drink}", URLEncoder.encode(u_drink));
		url = url.replace("{exercise}", URLEncoder.encode(u_exercise));
		url = url.replace("{fav-movies}", URLEncoder.encode(u_fav_mov));
		url = url.replace("{ideal-spot}", URLEncoder.encode(u_ideal_spot));
		url = url.replace("{pets}", URLEncoder.encode(u_pets));
		url = url.replace("{page}", URLEncoder.encode(String.valueOf(page)));

		Log.d("URL", url);

		// The buttons are set from the current page before the response arrives. On the first call
		// total_page is still 1, so Next stays hidden until the response reports more pages.
		if (page == 1)
			btnBack.setVisibility(View.GONE);
		else
			btnBack.setVisibility(View.VISIBLE);

		if (page == total_page)
			btnNext.setVisibility(View.GONE);
		else
			btnNext.setVisibility(View.VISIBLE);

		stringRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// A new grid adapter is made for each response, so the grid shows only the
						// page just loaded. connectListAdapter keeps every page, so the list grows
						// as it is scrolled.
						nearbyAdapter = new ConnectAdapter((MainActivity) activity);

						try
						{
							JSONObject jsonObject = new JSONObject(response);

							if (jsonObject.getBoolean("result"))
							{
								// For example, "Total Pages": "4" sets total_page to 4, and Next
								// is shown on page 1 but hidden on page 4. A missing key throws
								// JSONException, so no items from that response are added.
								if (jsonObject.getString("Total Pages") != null && jsonObject.getString("Total Pages").length() != 0)
									total_page = Integer.parseInt(jsonObject.getString("Total Pages"));
								if (total_page > 1 && page != total_page)
									btnNext.setVisibility(View.VISIBLE);
								else
									btnNext.setVisibility(View.GONE);
								JSONArray array = jsonObject.getJSONArray("data");

								for (int i = 0; i < array.length(); i++)
								{
									JSONObject object = array.getJSONObject(i);
									ConnectHelper nearbyHelper = new ConnectHelper();
									nearbyHelper.username = object.getString("user_name");
									nearbyHelper.userPhotos = object.getString("user_photos");
									nearbyHelper.id = object.getString("user_id");
									connectListAdapter.addItem(nearbyHelper);
									nearbyAdapter.addItem(nearbyHelper);
									nearbyAdapter.notifyDataSetChanged();
									connectListAdapter.notifyDataSetChanged();
								}
							} else
							{
								applicationHelper.showMessageDialog(jsonObject.getString("message"));
							}
							// The new adapter is attached even when result is false, which leaves
							// the grid empty.
							gridView.setAdapter(nearbyAdapter);

							ImageLoader.getInstance().resume();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						 // loading is cleared after every response, whether or not it parsed, so
						 // the scroll listener can fetch again.
						 loading = false;
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors also clear loading and resume images; without this, endless scrolling and
				// image loading would stay blocked.
				loading = false;
				ImageLoader.getInstance().resume();
				if (error instanceof TimeoutError
						|| error instanceof NoConnectionError) {
					applicationHelper
							.showMessageDialog("Oops. Something went wrong. Please try again...");
				} else {
					applicationHelper.showMessageDialog(error.toString());
				}
			}
		});

		MyApplication.getInstance().addToRequestQueue(stringRequest, "nearby");
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		u_classification = args.getString("u_classification");
		u_age = args.getString("u_age");
		u_rel_status = args.getString("u_rel_status");
		u_zodiac_sign = args.getString("u_zodiac_sign");
		u_occ = args.getString("u_occ");
		u_rel_pre = args.getString("u_rel_pre");
		u_eth = args.getString("u_eth");
		u_kids = args.getString("u_kids");
		u_fav_mov = args.getString("u_fav_mov");
		u_drink = args.getString("u_drink");
		u_smoke = args.getString("u_smoke");
		u_exercise = args.getString("u_exercise");
		u_ideal_spot = args.getString("u_ideal_spot");
		u_here_for = args.getString("u_here_for");
		u_pets = args.getString("u_pets");
	}

	/**
	 * Checks the listed filter fields in order and stops at the first non-empty one. It only ever
	 * sets isargumentset and never clears it.
	 */
	private void validate() {
		if (u_classification.length() > 0)
			isargumentset = true;
		else if (u_age.length() > 0)
			isargumentset = true;
		else if (u_rel_status.length() > 0)
			isargumentset = true;
		else if (u_zodiac_sign.length() > 0)
			isargumentset = true;
		else if (u_occ.length() > 0)
			isargumentset = true;
		else if (u_eth.length() > 0)
			isargumentset = true;
		else if (u_fav_mov.length() > 0)
			isargumentset = true;
		else if (u_kids.length() > 0)
			isargumentset = true;
		else if (u_drink.length() > 0)
			isargumentset = true;
		else if (u_smoke.length() > 0)
			isargumentset = true;
		else if (u_income_level.length() > 0)
			isargumentset = true;
		else if (u_exercise.length() > 0)
			isargumentset = true;
		else if (u_here_for.length() > 0)
			isargumentset = true;
		else if (u_pets.length() > 0)
			isargumentset = true;
	}

	@Override
	public void onBack() {
		MainActivity mainActivity = (MainActivity) activity;
		// Back navigation replaces this screen with a new features fragment.
		mainActivity.setFragmentVisible(new Fragment_features(),"features");
	}
	private void changegridicon(View v)
	{
		// A null tag means the grid is showing. This branch switches to the list, hides the page
		// buttons because the list pages by scrolling, and shows the grid icon as the way back.
		if (v.getTag() == null)
		{

			((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
			v.setTag("safdsaf");
			listView.setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.layButtonBar).setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		} else
		{
			((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
			v.setTag(null);
			listView.setVisibility(View.GONE);
			rootView.findViewById(R.id.layButtonBar).setVisibility(View.VISIBLE);

			gridView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Loads the next page when the list is scrolled to its last row, and pauses image loading
	 * during flings.
	 */
	class EndlessScroll implements AbsListView.OnScrollListener {
		private int visibleThreshold = 5;
		private int previousTotal = 0;
		public EndlessScroll(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// This fires when the last row is on screen, no request is in flight and pages remain.
			// For example, 20 rows with first visible 15 and 5 visible gives 20, which triggers
			// the next page. The loading flag blocks repeat calls while scrolling continues.
			if (!loading
					&& firstVisibleItem + visibleItemCount == totalItemCount
					&& page < total_page)
			{

				loading = true;
				page++;
				getNearerFriends();
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState)
			{
				// When scrolling stops,
				case SCROLL_STATE_IDLE:

					ImageLoader.getInstance().resume();
					break;
				// When the list is flinging
				case SCROLL_STATE_FLING:
					ImageLoader.getInstance().pause();
					break;
			}
		}
	}

	/**
	 * Shared by the scroll listener and both request listeners: it is set before a
	 * scroll-triggered request and cleared when that request returns or fails.
	 */
	private boolean loading = false;
 }
