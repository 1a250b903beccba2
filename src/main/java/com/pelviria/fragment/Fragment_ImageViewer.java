/*
 * Shows a user's photos full screen in a swipeable pager and lets the owner delete the one on
 * screen. The photo list comes from setAdapter called before the view is created; if none was
 * given, the single photo named by the IMAGE and IMAGEID arguments is shown instead. The pager
 * opens at the page whose URL equals the IMAGE argument. The delete icon is shown only when the
 * logged-in user id equals the USERID argument; deleting calls the API, removes the local row,
 * shows the server's message and goes back once that dialog closes.
 */
package com.pelviria.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelviria.MyApplication;
import com.pelviria.R;
import com.pelviria.TableHelper;
import com.pelviria.helper.ApiHelper;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.UserPhotoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ImageViewer extends BaseFragment {
    /**
     * Argument keys: IMAGE is the URL to open at, IMAGEID that photo's id, USERID the photos'
     * owner.
     */
    public static final String IMAGE = "image";
    public static final String IMAGEID = "imageid";
    public static final String USERID = "userid";

    private View rootView;
    private ViewPager viewPager;
    private ApplicationHelper applicationHelper;
    private DisplayImageOptions options;
    private ArrayList<UserPhotoHelper> photos = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy, so later changes to either are shared.
     */
    public void setAdapter(ArrayList<UserPhotoHelper> photos) {
        this.photos = photos;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_viewer, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        applicationHelper = new ApplicationHelper(getActivity());
        // The image loader is configured each time the view is created, before any page asks it to
        // display.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getActivity()).build());
        // The app logo stands in while loading, for an empty URL and on failure; images are cached
        // in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo)
                .showImageForEmptyUri(R.drawable.application_logo)
                .showImageOnFail(R.drawable.application_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        // Opened with no list: show just the photo named by the arguments
        if (photos.size() == 0) {
            UserPhotoHelper helper = new UserPhotoHelper();
            // getArguments must be non-null here and in the checks below, so the viewer needs
            // arguments even when a list was given.
            helper.url = getArguments().getString(IMAGE);
            helper.id = getArguments().getString(IMAGEID);
            photos.add(helper);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(photos.get(position).url, imageView, options);
                // Added to the container and returned as the key; destroyItem removes the same
                // view.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Every page is checked, so if two photos share the URL the later one is shown; with no
        // match the pager stays at page 0.
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).url.equals(getArguments().getString(IMAGE))) {
                viewPager.setCurrentItem(i);
            }
        }

        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText("PHOTOS");
        // Only the owner of the photos may delete them
        if (new Appprefence(getActivity()).getuserid().equals(getArguments().getString(USERID))) {
            getActivity().findViewById(R.id.ic_delete).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ic_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the photo on the page visible at the moment of the click.
                    deletePhoto(photos.get(viewPager.getCurrentItem()));
                }
            });
        } else {
            getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        }
        return rootView;
    }

    private void deletePhoto(final UserPhotoHelper photo) {
        // The photo id fills the {imageid} placeholder in the delete URL.
        String url = ApiHelper.DELETE_USER_PHOTO.replace("{imageid}", photo.id);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The local row is removed as soon as any successful response arrives, whatever
                // its body says.
                new TableHelper().deletePhoto(getActivity(), photo.id);
                // This default is kept when the response is not JSON or has no "message" field.
                String message = "The photo has been deleted";
                try {
                    message = new JSONObject(response).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Dialog dialog = applicationHelper.showMessageDialog(message);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Leaves the viewer only after the user closes the message, so the deleted
                        // photo is not shown again.
                        onBack();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and lost connections get a retry message; any other error shows the
                // error's own text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else
                    applicationHelper.showMessageDialog(error.toString());
            }
        });
        // Queued under the tag "deletephoto".
        MyApplication.getInstance().addToRequestQueue(stringRequest, "deletephoto");
    }

    @Override
    public void onBack() {
        // Back to the screen that opened the viewer
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
