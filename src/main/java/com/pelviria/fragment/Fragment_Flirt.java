/*
 * Fetches the flirt video list from the backend and shows it either as a grid or as a list,
 * switched by the toolbar's ic_list icon. onCreateView initialises the shared ImageLoader and
 * calls init. init pauses image loading, queues a Volley GET and gives the grid an empty
 * placeholder adapter. A non-empty "data" array goes to parseVideo, whose AsyncTask builds
 * FlirtVideoItems off the UI thread. Its onPostExecute then gives the same item list to both views
 * and wires taps to open VideoPlayerFragment. The ic_list view's tag holds the toggle state: null
 * means the grid is showing.
 */
package com.pelviria.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.pelviria.MainActivity;
import com.pelviria.MyApplication;
import com.pelviria.R;
import com.pelviria.adapter.FlirtVideoAdapter;
import com.pelviria.adapter.FlirtVideoListAdapter;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.FlirtVideoItem;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Flirt extends BaseFragment {

    private View rootView;
    private GridView gridView;

    /**
     * Alternative list presentation of the same video items shown in gridView. Only one of the two
     * is visible at a time.
     */
    private ObservableListView listView;
    private ApplicationHelper applicationHelper;
    private Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.flirt_list_layout, null);
        gridView = (GridView) rootView.findViewById(R.id.flirtGrid);
        listView = (ObservableListView) rootView.findViewById(R.id.listview);
        applicationHelper = new ApplicationHelper(getActivity());


        // The global ImageLoader is configured with default settings each time the view is
        // created, before init pauses it.
        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(loaderConfiguration);

        // init sets an adapter on gridView, so it must run after gridView is looked up above.
        init();
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);

        // Both branches call changegridicon, so every tap simply flips between grid and list.
        getActivity().findViewById(R.id.ic_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view.getTag()==null)
                {
                    changegridicon(view);
                }
                else
                {
                    changegridicon(view);

                }

            }
        });

        // The grid is made visible here, and the list hidden, before the initial changegridicon
        // call below.
        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
         // A non-null tag forces changegridicon into its else branch, which shows the ic_list
         // drawable, keeps the grid visible and clears the tag to null. The screen therefore
         // starts in grid mode with a null tag.
         getActivity().findViewById(R.id.ic_list).setTag("sdgfsf");
        changegridicon(getActivity().findViewById(R.id.ic_list));

        TextView txtTitle=(TextView) getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText("FLIRT");

        return rootView;
    }

    private void init() {

        // Stays empty. It only backs the placeholder adapter set at the end of init until the
        // response replaces it.
        ArrayList<FlirtVideoItem> array_sort = new ArrayList<FlirtVideoItem>();
        Appprefence appprefence=new Appprefence(getActivity());
        String url="https://www.backend.example/gtalk/flirtdetail.php?loginid={loginid}";
        // Image loading stays paused until the video list's answer has been handled
        ImageLoader.getInstance().pause();

        // The stored user id fills the {loginid} placeholder in the query string.
        url=url.replace("{loginid}",appprefence.getuserid());

        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, response -> {

            try{
                JSONObject jsonObject=new JSONObject(response);

                // There is no "result" flag check here. A missing "data" key throws and is caught
                // by the generic error branch below.
                JSONArray jsonArray=jsonObject.getJSONArray("data");

                Log.i("Fragment_Flirt","jsonArray.length() :"+jsonArray.length());

                // A non-empty array is parsed in the background. An empty one shows a message, and
                // closing it navigates back.
                if (jsonArray.length()>0)
                {
                     updateVideoGrid(jsonArray);
                }

                else
                {
                    Dialog dialog = applicationHelper.showMessageDialog("Currently there is no any flirt video found");
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.onBack();
                        }
                    });

                }

            }catch (Exception e){
                // The catch takes any Exception from parsing or dialog setup and shows the generic
                // message without navigating away.
                applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
            }
            // Image loading resumes once the response is handled. Because parseVideo is
            // asynchronous, this runs before its items reach the adapters, and onPostExecute
            // resumes again after they do.
            ImageLoader.getInstance().resume();

        }, error -> {
            // Resuming on failure too keeps the shared ImageLoader from staying paused after a
            // network error.
            ImageLoader.getInstance().resume();

            if(progressDialog!=null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
            } else
                applicationHelper.showMessageDialog(error.toString());

        });

        // The request goes on the application-wide queue under the tag "login_api".
        MyApplication.getInstance().addToRequestQueue(stringRequest,"login_api");






        // Set at once so the grid has an adapter before the response arrives. onPostExecute later
        // swaps in adapters backed by the parsed list.
        FlirtVideoAdapter adapter = new FlirtVideoAdapter(getActivity(), array_sort);
        gridView.setAdapter(adapter);
    }

    // A null tag means the grid is showing; switch to the list, otherwise back to the grid
    private void changegridicon(View v)
    {
        // Trace from the initial state: the first tap finds a null tag, shows the list with the
        // ic_grid icon and sets a non-null tag. The second tap finds that tag, restores the grid
        // with the ic_list icon and clears the tag.
        if (v.getTag()==null)
        {
            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
            // The tag's value is never read; only whether it is null matters.
            v.setTag("safdsaf");

            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
            v.setTag(null);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Back navigation always replaces this screen with a new Fragment_features tagged "feature".
     */
    @Override
    public void onBack() {
        MainActivity mainActivity=(MainActivity) getActivity();
        mainActivity.setFragmentVisible(new Fragment_features(), "feature");
    }


    /**
     * Only delegates to parseVideo with the non-empty "data" array.
     */
    private void updateVideoGrid(JSONArray jsonArray) {

        parseVideo(jsonArray);
    }


    /**
     * The anonymous AsyncTask builds the item list in doInBackground and touches views only in
     * onPostExecute, which runs on the UI thread.
     */
    private void parseVideo(JSONArray jsonArray) {
        new AsyncTask<Void, Void, Void>() {

            ArrayList<FlirtVideoItem> videoList = new ArrayList<FlirtVideoItem>();

            @Override
            protected Void doInBackground(Void... voids) {
                // The list is rebuilt at the start of the background work, and onPostExecute reads
                // it after doInBackground finishes.
                videoList = new ArrayList<FlirtVideoItem>();


                for (int i = 0; i < jsonArray.length(); i++) {
                    FlirtVideoItem videoItem = new FlirtVideoItem();

                    // Errors are handled per entry, so a bad entry is skipped and the rest are
                    // kept. For example, five entries with one lacking "thumb" yield four items.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String video = jsonObject.getString("videolink");
                        String user_id = jsonObject.getString("userid");

                        String thumb = jsonObject.getString("thumb");

                        // Each item keeps the uploader's user id, the video link and the thumbnail
                        // URL; the thumbnail is stored as the image URL.
                        videoItem.setUserId(user_id);
                        videoItem.setVideoUrl(video);
                        videoItem.setImageUrl(thumb);

                        videoList.add(videoItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Both adapters are built on the same videoList instance, so grid and list show
                // identical items in the same order.
                FlirtVideoAdapter adapter = new FlirtVideoAdapter(getActivity(), videoList);
                FlirtVideoListAdapter listadapter = new FlirtVideoListAdapter(getActivity(), videoList);
                gridView.setAdapter(adapter);
                listView.setAdapter(listadapter);
                ImageLoader.getInstance().resume();
                // Both click handlers read the tapped item from the adapter view. They parse its
                // video link into a Uri, pass it with the item's user id to a new
                // VideoPlayerFragment, and show that fragment under the tag "video".
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        String video = ((FlirtVideoItem) parent.getItemAtPosition(position)).getVideoUrl();
                        parent.getAdapter().getItem(position);
                        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                        videoPlayerFragment.setTargetUri(Uri.parse(video), ((FlirtVideoItem) parent.getItemAtPosition(position)).getUserId());
                        ((MainActivity) getActivity()).setFragmentVisible(videoPlayerFragment, "video");

                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        String video = ((FlirtVideoItem) parent.getItemAtPosition(position)).getVideoUrl();
                        parent.getAdapter().getItem(position);
                        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                        videoPlayerFragment.setTargetUri(Uri.parse(video), ((FlirtVideoItem) parent.getItemAtPosition(position)).getUserId());
                        ((MainActivity) getActivity()).setFragmentVisible(videoPlayerFragment, "video");

                    }
                });

                if(progressDialog!=null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }
}
