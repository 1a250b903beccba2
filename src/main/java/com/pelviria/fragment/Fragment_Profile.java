/*
 * Shows a member's profile in one of two modes, chosen by the user_id argument. With no id it
 * renders the signed-in user's own data from stored preferences and offers adding photos, videos
 * and a new profile picture. With an id it downloads that member's profile and offers favorite,
 * block and chat actions. A segmented control switches between the detail table, a photo grid and
 * a video grid; in own mode the grids are filled from the local table, otherwise from the server,
 * and server results are cached locally in own mode. Camera and gallery picks return through
 * onActivityResult keyed by small request codes, are resolved to file paths, shrunk by
 * compressImage and posted as multipart uploads by three AsyncTasks whose replies feed the local
 * table and the grid adapters. setArguments has to run before onCreateView, because the userId it
 * stores decides the mode, the toolbar state and what the listeners do.
 */
package com.pelviria.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelviria.MainActivity;
import com.pelviria.MyApplication;
import com.pelviria.R;
import com.pelviria.TableHelper;
import com.pelviria.adapter.UserPhotosAdapter;
import com.pelviria.adapter.UserVideoAdapter;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.ExceptionHandler;
import com.pelviria.helper.NearbyHelper;
import com.pelviria.helper.UserPhotoHelper;
import com.pelviria.helper.UserVideoHelper;
import com.pelviria.view.ExpandableHeightGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Profile extends BaseFragment {
    /**
     * Root of the inflated profile layout. Every content view is looked up under it, while toolbar
     * items such as edit, chat and the title are looked up on the host activity.
     */
    private View rootView;
    /**
     * Labels for the profile details. In own-profile mode setvalues fills them from stored
     * preferences with a ": " prefix; in visit mode getProfile writes the raw server strings
     * without that prefix.
     */
    private TextView City, username, txtabout, ethnicity, bodyType, zodiacSign, have_kids, education, smoke, aboutMe, zip_code,
            hobby, political_view, relationalStatus, drink, occupation, parent, classification, ideal_sport, describe_yourself, exercise,
            fav_movie, here_for, nameyear, state;
    /**
     * Video chosen under request code 3 or 7. onActivityResult rewrites it into a Uri that wraps a
     * plain file path, and executeMultipartPostvideo later reads it through getPath(), so it must
     * be set before an UploadVideo task starts.
     */
    public Uri fileUri;
    /**
     * Optional picture handed over by setBitmap before the view exists. In visit mode it is shown
     * at once, and while it is non-null getProfile does not replace it with the downloaded image.
     */
    private Bitmap bitmap;

    /**
     * Has to be called before onCreateView to take effect, since the bitmap is only read when the
     * view is built and when the profile response arrives.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private CircleImageView imageView;
    private Button btnread_more, addfavrite, addblock;
    /**
     * Chat identity of the visited member, filled by getProfile and empty until that response
     * arrives. It forms the chat address and is the key TableHelper uses to find, insert and
     * delete that member locally.
     */
    private String imei = "";
    /**
     * Image URL of the visited member from the profile response; it is stored with the member when
     * a chat is opened.
     */
    private String userImage = "";
    private TableLayout view_more_detail;
    private SegmentedGroup segmentedGroup;
    private ExpandableHeightGridView photos_grid, video_grid;
    private ImageButton ic_add_photos, ic_add_video;
    /**
     * Id of the member being shown, where an empty string selects own-profile mode. setArguments
     * sets it, and nearly every request reads it to choose whose data to load.
     */
    private String userId = "";
    private UserPhotosAdapter adapter;
    private ApplicationHelper applicationHelper;
    private Activity activity;
    /**
     * Value of the blocked argument; any non-blank text hides the chat icon when init runs.
     */
    private String block = "";
    /**
     * Image options for the profile picture. The app logo stands in while loading, for an empty
     * URL and on failure; results are cached in memory and on disk, and EXIF orientation is
     * honoured. Built at the end of onCreateView.
     */
    private DisplayImageOptions options;
    /**
     * Server id of the visited member, taken from the profile response. Favorite and block
     * requests use it instead of userId when the screen was opened from a chat.
     */
    private String id = "";
    /**
     * Non-blank when the from_chat argument was given; it switches favorite and block requests
     * from userId to id.
     */
    private String from_chat = "";
    private String imagePath = "";
    /**
     * Path of the camera photo taken for the profile picture, kept so the upload task receives it.
     */
    private String imgProfilePath = null;
    /**
     * Path of the last gallery or camera picture queued for the member's picture collection.
     */
    private String userpicturespath = null;
    private UserVideoAdapter videoAdapter;
    private TextView city;
    private int MEDIA_TYPE_VIDEO = 1;
    private int PIC_CROP = 10;
    /**
     * False for one's own profile and true for a visit, set only in onCreateView. While false, the
     * grids prefer the local table and refill it from server replies.
     */
    private Boolean isVisit;


    /**
     * Builds the screen: inflates the layout, applies the font, wires every view through init,
     * sets the toolbar icons for this screen, then loads data for the chosen mode. init has to
     * come first because both branches use the views and adapters it creates.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_profile, null);
        activity = getActivity();
        applicationHelper = new ApplicationHelper(activity);
        // Applies the same font to every text view under the root.
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        init();
        // While this screen is visible the toolbar shows back and chat and hides the list, menu,
        // filter, logout and delete icons; the edit icon is set per mode below.
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.img_chat).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);

        // Own-profile mode: the edit icon opens the profile editor, and the add-photo and
        // add-video buttons become visible.
        if (userId.trim().length() == 0) {
            activity.findViewById(R.id.edit).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ic_add_image).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ic_add_video).setVisibility(View.VISIBLE);
            isVisit = false;
            activity.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).setFragmentVisible(new Fragment_Edit_Profile(), "update_profile");
                }
            });
            // Sets up the global image loader with a default configuration before setvalues may
            // ask it to display the stored profile image.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();
            ImageLoader.getInstance().init(config);
            setvalues();
        } else {
            // Visit mode: the data comes from the server, so any passed-in bitmap is shown first
            // and the rest of the screen fills in when getProfile's response arrives.
            isVisit = true;
            activity.findViewById(R.id.edit).setVisibility(View.GONE);
            Appprefence profilePreferences = new Appprefence(activity);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            getProfile();
        }

        // Hides the soft keyboard, which a previous screen may have left open.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        ((TextView) activity.findViewById(R.id.txtTitle)).setText("PROFILE");

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.application_logo).
                showImageForEmptyUri(R.drawable.application_logo).
                showImageOnFail(R.drawable.application_logo).
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).build();
        return rootView;
    }

    /**
     * Copies the signed-in user's stored profile into the labels and picks where the profile
     * picture comes from; used only in own-profile mode.
     */
    private void setvalues() {

        Appprefence profilePreferences = new Appprefence(activity);

        aboutMe.setText(profilePreferences.getabout_me());

        txtabout.setText("About " + profilePreferences.getname());

        username.setText(profilePreferences.getname());

        relationalStatus.setText(":  " + profilePreferences.getrel_status());

        City.setText(":  " + profilePreferences.getcity());

        ethnicity.setText(":  " + profilePreferences.getethnicity());

        bodyType.setText(":  " + profilePreferences.getblood_type());

        zodiacSign.setText(":  " + profilePreferences.getzodiac_sign());

        classification.setText(":  " + profilePreferences.getClassification());

        here_for.setText(":  " + profilePreferences.getHere_for());

        have_kids.setText(":  " + profilePreferences.getkids());

        occupation.setText(":  " + profilePreferences.getprofession());

        zip_code.setText(":  " + profilePreferences.getzip_code());

        parent.setText(":  " + profilePreferences.getparent());

        education.setText(":  " + profilePreferences.geteducation());

        smoke.setText(":  " + profilePreferences.getsmoke());

        drink.setText(":  " + profilePreferences.getdrink());

        political_view.setText(":  " + profilePreferences.getpolitical_view());

        exercise.setText(":  " + profilePreferences.getexercise());

        fav_movie.setText(":  " + profilePreferences.getfav_movies());

        ideal_sport.setText(":  " + profilePreferences.getideal_spot());

        describe_yourself.setText(":  " + profilePreferences.getdescribe_yourself());

        hobby.setText(":  " + profilePreferences.gethobbies());

        // When a city is stored, the city label is replaced with "city, state" without the prefix;
        // for example, city Austin and state TX give "Austin, TX". With no city the prefixed
        // version set above stays.
        if (profilePreferences.getcity().length() != 0) {
            City.setText(profilePreferences.getcity() + ", " + profilePreferences.getstate());
        }

        // The header line joins name and age; for example, name Sam and age 29 give "Sam, 29".
        nameyear.setText(profilePreferences.getname() + ", " + profilePreferences.getage());
        // Picture choice: with no saved local path, the stored image URL is loaded, or the logo is
        // shown if that URL is empty. With a local path the file is decoded; if decoding returns
        // null, as for a missing file, the stored URL is loaded instead.
        if (profilePreferences.getImagePath().trim().length() == 0) {
            String image = profilePreferences.getImage();
            if (image.toString().length() > 0) {
                ImageLoader.getInstance().displayImage(image, imageView, options);
            } else {
                imageView.setImageResource(R.drawable.application_logo);
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(profilePreferences.getImagePath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                String image = profilePreferences.getImage();
                ImageLoader.getInstance().displayImage(image, imageView, options);
            }
        }
        // Favorite and block act on another member, so they are hidden on one's own profile.
        addfavrite.setVisibility(View.GONE);
        addblock.setVisibility(View.GONE);
    }

    /**
     * Looks up all content views and sets up the read-more toggle, the add buttons, both grid
     * adapters, the tab switch, the profile picture tap, the chat icon and the favorite and block
     * toggles. Runs once per view creation, before any data arrives.
     */
    private void init() {
        username = (TextView) rootView.findViewById(R.id.txtusername);

        aboutMe = (TextView) rootView.findViewById(R.id.about_me);

        nameyear = (TextView) rootView.findViewById(R.id.nameyear);

        City = (TextView) rootView.findViewById(R.id.city);

        relationalStatus = (TextView) rootView.findViewById(R.id.txtstatus);

        imageView = (CircleImageView) rootView.findViewById(R.id.profile_image);

        ethnicity = (TextView) rootView.findViewById(R.id.txtethnicity);

        bodyType = (TextView) rootView.findViewById(R.id.txtbodytype);

        classification = (TextView) rootView.findViewById(R.id.txtclassification);

        here_for = (TextView) rootView.findViewById(R.id.txtherefor);

        have_kids = (TextView) rootView.findViewById(R.id.txthavekids);

        occupation = (TextView) rootView.findViewById(R.id.txtoccupation);

        zip_code = (TextView) rootView.findViewById(R.id.txtzipcode);

        parent = (TextView) rootView.findViewById(R.id.txtparent);

        education = (TextView) rootView.findViewById(R.id.txteducation);

        smoke = (TextView) rootView.findViewById(R.id.txtsmoke);

        drink = (TextView) rootView.findViewById(R.id.txtdrink);

        hobby = (TextView) rootView.findViewById(R.id.txthobbies);

        political_view = (TextView) rootView.findViewById(R.id.txtpoliticalview);

        txtabout = (TextView) rootView.findViewById(R.id.txtabout);

        exercise = (TextView) rootView.findViewById(R.id.txtexercise);

        fav_movie = (TextView) rootView.findViewById(R.id.txtfav_movie);

        ideal_sport = (TextView) rootView.findViewById(R.id.txtidel_spot);

        describe_yourself = (TextView) rootView.findViewById(R.id.txtdesself);

        btnread_more = (Button) rootView.findViewById(R.id.read_more);

        zip_code = (TextView) rootView.findViewById(R.id.txtzipcode);

        zodiacSign = (TextView) rootView.findViewById(R.id.txtzodiac);

        addfavrite = (Button) rootView.findViewById(R.id.addfavorite);

        addblock = (Button) rootView.findViewById(R.id.add_to_block);

        view_more_detail = (TableLayout) rootView.findViewById(R.id.view_more_detail);

        segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.radiogroup);

        ic_add_photos = (ImageButton) rootView.findViewById(R.id.ic_add_image);

        ic_add_video = (ImageButton) rootView.findViewById(R.id.ic_add_video);

        // A non-null tag makes changeReadmore set the label to "Read More..." and clear the tag.
        // The click listener is attached further down, so this performClick runs no handler; the
        // result is a null tag and a details table left as the layout defines it.
        btnread_more.setTag("dfxddx");
        changeReadmore(btnread_more);
        btnread_more.performClick();


        ic_add_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadimage();
            }
        });

        ic_add_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectvideo();

            }
        });

        // The toggle is driven by the tag. A null tag shows the details table, and changeReadmore
        // switches the label to "Hide" with a non-null tag; a non-null tag hides the table and
        // resets the label. The tag is the only state, so anything that sets it must keep label
        // and visibility in step.
        btnread_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() == null) {
                    view_more_detail.setVisibility(View.VISIBLE);
                    changeReadmore(view);
                } else {
                    view_more_detail.setVisibility(View.GONE);
                    changeReadmore(view);
                }
            }
        });

        // Owner of the media shown here: the signed-in user's stored id in own mode, otherwise the
        // visited member. It is final so the adapters and click handlers below can capture it.
        final String userid;
        if (userId.toString().trim().length() == 0 || userId == null) {
            Appprefence preferences = new Appprefence(activity);
            userid = preferences.getuserid();
        } else {
            userid = userId;
        }

        // A blocked member cannot be chatted with, so the chat icon is hidden when the blocked
        // argument is non-blank.
        if (block != null && block.toString().trim().length() > 0) {
            activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.img_chat).setVisibility(View.VISIBLE);
        }


        videoAdapter = new UserVideoAdapter(activity, userid) {
            @Override
            public void playVideo(UserVideoHelper userVideoHelper) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(userVideoHelper.url), "video/*");
                startActivity(intent);
            }

            @Override
            public void delete(final UserVideoHelper userVideoHelper) {

                String url = "https://api.chatbackend.example/gtalk/deleteuservideo.php?videoid={videoid}";
                url = url.replace("{videoid}", userVideoHelper.id);
                Log.d("videourl", url);
                // The progress dialog stays up until a callback closes it, so both the success and
                // the error path check it and dismiss it.
                final Dialog progressDialog = applicationHelper.showProgressDialog(activity, false);
                progressDialog.show();
                StringRequest deleteRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(s);

                            // The local row is removed whenever the reply is valid JSON; what the
                            // reply says is not checked first.
                            new TableHelper().deleteVideo(activity, userVideoHelper.id);


                            Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                    MainActivity mainActivity = (MainActivity) activity;
                                    mainActivity.setFragmentVisible(new Fragment_Profile(), "nearby");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        applicationHelper.showMessageDialog(volleyError.toString());

                    }

                });
                MyApplication.getInstance().addToRequestQueue(deleteRequest, "deletevideo");

            }
        };
        // Photo adapter used until getUserphotos builds another. A tap copies every current item
        // into a list for the image viewer and passes the tapped image's URL and id, plus the
        // owner's id (the stored own id when userId is empty).
        adapter = new UserPhotosAdapter(activity) {
            @Override
            public void onImageClick(final UserPhotoHelper userPhotoHelper
            ) {

                Fragment_ImageViewer fragment_imageViewer = new Fragment_ImageViewer();

                ArrayList<UserPhotoHelper> photoHelperArrayList = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {

                    photoHelperArrayList.add(adapter.getItem(i));
                }

                fragment_imageViewer.setAdapter(photoHelperArrayList);

                Appprefence profilePreferences = new Appprefence(activity);

                Bundle bundle = new Bundle();
                bundle.putString(Fragment_ImageViewer.IMAGE, userPhotoHelper.url);
                bundle.putString(Fragment_ImageViewer.IMAGEID, userPhotoHelper.id);
                if (userId == null || userId.length() == 0) {
                    bundle.putString(Fragment_ImageViewer.USERID, profilePreferences.getuserid());
                } else {
                    bundle.putString(Fragment_ImageViewer.USERID, userId);
                }

                fragment_imageViewer.setArguments(bundle);

                ((MainActivity) activity).setFragmentVisible(fragment_imageViewer, "imageView");
            }
        };

        photos_grid = (ExpandableHeightGridView) rootView.findViewById(R.id.imagegrid);

        video_grid = (ExpandableHeightGridView) rootView.findViewById(R.id.videogrid);

        // Both grids get adapters here, so they exist before any tab is chosen.
        video_grid.setAdapter(videoAdapter);
        video_grid.setExpanded(true);

        photos_grid.setAdapter(adapter);
        photos_grid.setExpanded(true);

        // Each tab case shows one of the three sections and hides the other two. The photo and
        // video lists are reloaded every time their tab is selected.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.detail:
                        rootView.findViewById(R.id.profle_photo).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.image_grid).setVisibility(View.GONE);
                        rootView.findViewById(R.id.video_grid).setVisibility(View.GONE);
                        // Forces the read-more state to collapsed. Clearing the tag makes
                        // changeReadmore set "Hide" and a non-null tag; the click then hides the
                        // details table and resets the label to "Read More..." with a null tag.
                        btnread_more.setTag(null);
                        changeReadmore(btnread_more);
                        btnread_more.performClick();
                        break;
                    case R.id.photos:
                        rootView.findViewById(R.id.profle_photo).setVisibility(View.GONE);
                        rootView.findViewById(R.id.image_grid).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.video_grid).setVisibility(View.GONE);
                        getUserphotos();
                        break;
                    case R.id.videos:
                        rootView.findViewById(R.id.profle_photo).setVisibility(View.GONE);
                        rootView.findViewById(R.id.image_grid).setVisibility(View.GONE);
                        rootView.findViewById(R.id.video_grid).setVisibility(View.VISIBLE);
                        getUservideo();
                        break;


                }
            }
        });
        // On one's own profile, tapping the picture opens the camera or gallery picker for a new
        // profile picture. On a visit it only shows the current picture enlarged in a dialog.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userId.toString().length() == 0 || userId == null) {
                    selectImage();

                } else {
                    loadPhoto(imageView, 200, 200);
                }
            }
        });
        // In own mode the chat icon goes to the nearby list. On a visit it adds the member to the
        // chat roster, asks for a presence subscription, stores the member locally if new and
        // opens the chat screen. Any of the four caught chat errors is logged, shows a generic
        // message and leaves this screen in place.
        activity.findViewById(R.id.img_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity mainActivity = (MainActivity) activity;
                if (userId.trim().length() == 0) {
                    mainActivity.setFragmentVisible(new Fragment_nearby(), "nearby");
                } else {
                    Fragment_Chat chatFragment = new Fragment_Chat();

                    ExceptionHandler.appendLog("fragment_profile"+username.getText());

                    // The chat address is the member's imei at the chat server's domain; imei is
                    // empty until getProfile has answered.
                    String jid = imei + "@im.chatserver.example";
                    chatFragment.setUser(jid, username.getText().toString().trim());
                    chatFragment.setCurrentUserId(userId);
                    ExceptionHandler.appendLog("fragment_profile_user"+username.getText().toString());
                    try {
                        MyApplication application = ((MyApplication) activity.getApplication());
                        XMPPTCPConnection xmpptcpConnection = application.getXMPPConnection();
                        Roster roster = Roster.getInstanceFor(xmpptcpConnection);
                        // Static setting for every roster: incoming subscription requests are
                        // accepted automatically. It is set before the entry is created.
                        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
                        try {
                            roster.createEntry(jid, username.getText().toString(), null);

                            // After the roster entry is added, a subscribe presence asks the
                            // member to share presence.
                            Presence sPresence = new Presence(Presence.Type.subscribe);
                            sPresence.setTo(jid);
                            xmpptcpConnection.sendPacket(sPresence);
                            ExceptionHandler.appendLog("fragment_profilesend package");
                            NearbyHelper nearbyHelper = new NearbyHelper();
                            nearbyHelper.imei = imei;
                            nearbyHelper.id = userid;

                            nearbyHelper.userPhotos = userImage;
                            nearbyHelper.username = username.getText().toString().trim();

                            // Falls back to the imei as the display name when the screen shows no
                            // name, for example after a tap before the profile loaded.
                            if (nearbyHelper.username == null || nearbyHelper.username.trim().length() == 0) {
                                nearbyHelper.username = nearbyHelper.imei;
                            }

                            TableHelper helper = new TableHelper();

                            ExceptionHandler.appendLog("in FragmentProfile() "+imei);
                            // Inserts the member only when no row with this imei exists, so
                            // repeated chats do not add duplicate rows.
                            if (!helper.isAlreadyInserted(activity, nearbyHelper.imei)) {
                                new TableHelper().insertUser(activity, nearbyHelper);
                            }
                            mainActivity.setFragmentVisible(chatFragment, "chat");
                            ExceptionHandler.appendLog("fragment_profilechat open");
                        } catch (SmackException.NotLoggedInException e) {
                            e.printStackTrace();
                            ExceptionHandler.appendLog(e);
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        }
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog(e);
                        applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                    } catch (XMPPException.XMPPErrorException e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog(e);
                        applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog(e);
                        applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                    }
                }
            }
        });

        // The button text decides the action. The add branch runs only when the label is exactly
        // "Add  to Dope chicks", with two spaces, which is also the text that getProfile and the
        // remove handler set; any other label, such as "Remove", sends a remove request. After a
        // parsed reply the label flips to the opposite action and the server's message is shown.
        addfavrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addfavrite.getText().equals("Add  to Dope chicks")) {
                    String url = "https://api.chatbackend.example/gtalk/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=add";
                    Appprefence profilePreferences = new Appprefence(activity);
                    url = url.replace("{loginid}", profilePreferences.getuserid());
                    // When opened from a chat, the server id from getProfile is used; otherwise
                    // userId. Both refer to the visited member.
                    if (from_chat.trim().length() > 0) {
                        url = url.replace("{favoriteid}", id);
                    } else {
                        url = url.replace("{favoriteid}", userId);
                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                addfavrite.setText("Remove");
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Add failures show the raw Volley error text, while the remove branch
                            // below maps timeouts and missing connections to a generic message.
                            applicationHelper.showMessageDialog(volleyError.toString());
                        }
                    });
                    MyApplication.getInstance().addToRequestQueue(stringRequest, "addfavourite");
                } else {
                    String url = "https://api.chatbackend.example/gtalk/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=remove";
                    Appprefence profilePreferences = new Appprefence(activity);
                    url = url.replace("{loginid}", profilePreferences.getuserid());
                    if (from_chat.trim().length() > 0) {
                        url = url.replace("{favoriteid}", id);
                    } else {
                        url = url.replace("{favoriteid}", userId);
                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                addfavrite.setText("Add  to Dope chicks");
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError)
                                applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                            else
                                applicationHelper.showMessageDialog(volleyError.toString());
                        }
                    });
                    MyApplication.getInstance().addToRequestQueue(stringRequest, "addfavourite");
                }
            }
        });

        // Decided by the label as for favorites: "Add to Haters" blocks and anything else
        // unblocks. Blocking hides the favorite button and deletes the member's local row by imei.
        // Unblocking shows the button again, re-adds the chat contact and re-inserts the member
        // locally.
        addblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addblock.getText().equals("Add to Haters")) {
                    String url = "https://api.chatbackend.example/gtalk/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=add";
                    Appprefence profilePreferences = new Appprefence(activity);
                    url = url.replace("{loginid}", profilePreferences.getuserid());
                    if (from_chat.trim().length() > 0) {
                        url = url.replace("{blockid}", id);
                    } else {
                        url = url.replace("{blockid}", userId);
                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                addblock.setText("Remove");
                                addfavrite.setVisibility(View.GONE);
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {

                                    }
                                });

                                TableHelper helper = new TableHelper();
                                helper.deleteUser(activity, imei);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError)
                                applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                            else
                                applicationHelper.showMessageDialog(volleyError.toString());
                        }
                    });
                    MyApplication.getInstance().addToRequestQueue(stringRequest, "addblock");
                } else {
                    String url = "https://api.chatbackend.example/gtalk/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=remove";
                    Appprefence profilePreferences = new Appprefence(activity);
                    url = url.replace("{loginid}", profilePreferences.getuserid());
                    if (from_chat.trim().length() > 0) {
                        url = url.replace("{blockid}", id);
                    } else {
                        url = url.replace("{blockid}", userId);
                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                addblock.setText("Add to Haters");
                                addfavrite.setVisibility(View.VISIBLE);
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {

                                    }
                                });
                                // Unblocking restores the chat side: the member is added back as a
                                // friend on the current chat connection, under the name shown on
                                // screen.
                                XMPPTCPConnection connection = ((MyApplication) activity.getApplication()).getXMPPConnection();
                                MyApplication.addfriend(connection, imei, username.getText().toString());

                                NearbyHelper nearbyHelper = new NearbyHelper();
                                nearbyHelper.imei = imei;
                                nearbyHelper.id = userid;
                                nearbyHelper.username = username.getText().toString().trim();

                                if (nearbyHelper.username == null || nearbyHelper.username.trim().length() == 0) {
                                    nearbyHelper.username = nearbyHelper.imei;
                                }

                                // Tries to read the member's vCard from the chat server. When it
                                // loads, its first name and image field replace the values taken
                                // from the screen; a failure is only printed, so the screen values
                                // stay. The member is inserted either way.
                                String jid = imei + "@im.chatserver.example";
                                try {
                                    VCard card = new VCard();
                                    card.load(connection, jid);
                                    nearbyHelper.username = card.getFirstName();
                                    nearbyHelper.userPhotos = card.getField("image");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                new TableHelper().insertUser(activity, nearbyHelper);

                                Log.d("username", username.getText().toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                                applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                            } else {
                                applicationHelper.showMessageDialog(volleyError.toString());
                            }
                        }
                    });
                    MyApplication.getInstance().addToRequestQueue(stringRequest, "addblock");
                }
            }
        });
    }

    /**
     * Stores the arguments the screen depends on. Callers must set them before the fragment is
     * shown, because onCreateView and init read userId and block. from_chat keeps its empty
     * default when that argument is absent.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        userId = args.getString("user_id");
        if (args.getString("from_chat") != null) {
            from_chat = args.getString("from_chat");
        }
        block = args.getString("blocked");

    }


    /**
     * Picker for adding a picture to the member's collection, not the profile picture. The chosen
     * label is compared as text, so the labels here and in the checks below must match.
     */
    private void uploadimage() {
        try {
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("profile Image");
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Camera output goes to a fixed profile.jpg under PelviRia/Profile. The
                        // folder and an empty file are created first, so each new photo overwrites
                        // the previous one, and request code 4 later reads that same path.
                        File root = new File(Environment.getExternalStorageDirectory(), "/PelviRia/Profile/");
                        if (!root.exists()) {
                            root.mkdirs();
                        }
                        try {
                            File profileImageFile = new File(root.getPath(), "profile.jpg");
                            if (!profileImageFile.exists())
                                profileImageFile.createNewFile();

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(profileImageFile));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Started through the activity rather than the fragment, so the code 4
                        // result reaches this fragment's onActivityResult only if the activity
                        // passes it on; the gallery requests below start from the fragment.
                        activity.startActivityForResult(intent, 4);
                    } else if (options[item].equals("Choose from Gallery")) {


                        // From KitKat on, the document picker is used, which lets onActivityResult
                        // take a persistable read permission on the returned Uri; older versions
                        // use GET_CONTENT.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 5);
                        } else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 5);
                        }

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Flips the read-more label and uses the tag as the flag. A null tag becomes "Hide" with a
     * non-null tag, and a non-null tag becomes "Read More..." with a null tag. Only whether the
     * tag is null matters, not its value.
     */
    private void changeReadmore(View view) {
        if (view.getTag() == null) {
            ((TextView) view).setText("Hide");
            view.setTag("safdsaf");
        } else {
            ((TextView) view).setText("Read More...");
            view.setTag(null);
        }
    }


    /**
     * Picker for adding a video: recording uses request code 3, and picking an existing video uses
     * code 7.
     */
    private void selectvideo() {


        try {
            final CharSequence[] options = {"Take Video", "Choose from Gallery", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Video");
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Video")) {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // Recording is capped at 15 seconds and asks for quality 1, the
                        // high-quality setting of EXTRA_VIDEO_QUALITY.
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(intent, 3);
                    } else if (options[item].equals("Choose from Gallery")) {

                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Video"), 7);
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picker for a new profile picture: the camera uses request code 1 and the gallery code 2.
     * onActivityResult handles both, and Upload sends the result.
     */
    private void selectImage() {
        try {
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("profile Image");
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to temp.jpg at the external storage root, which the
                        // code 1 branch then looks for by name.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                        startActivityForResult(intent, 1);
                    } else if (options[item].equals("Choose from Gallery")) {


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
                        } else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
                        }

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches picker results by request code: 1 and 2 upload a new profile picture, 4 and 5 add
     * a picture to the collection, and 3 and 7 upload a video. Only RESULT_OK is handled, so a
     * cancelled picker does nothing. Any exception a branch does not catch ends in a generic error
     * dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == Activity.RESULT_OK) {
                // Looks for temp.jpg in the storage root; if it is not found, f stays the root
                // folder itself.
                if (requestCode == 1) {
                    File f = new File(Environment.getExternalStorageDirectory().toString());
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    // The preview uses a compressed copy while the original path is sent;
                    // executeMultipartPost compresses it again before uploading.
                    Drawable d = Drawable.createFromPath(compressImage(f.toString()));
                    imgProfilePath = f.getAbsolutePath();
                    Log.w("path of image", f.getAbsolutePath() + "");
                    imageView.setTag(f.getAbsolutePath());
                    imageView.setImageDrawable(d);

                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("https://api.chatbackend.example/gtalk/user_api.php?cmd=upload_profile_pic");
                    arrayList.add(imgProfilePath);
                    new Upload().execute(arrayList);
                } else if (requestCode == 2) {
                    Uri photoUri = data.getData();
                    String imgProfilePath = "";
                    if (data != null && data.getData() != null) {
                        try {
                            String wholeID;
                            // Opening and closing a read descriptor checks that the Uri can be
                            // read. An unreadable Uri throws FileNotFoundException, which is
                            // printed and leaves the path empty.
                            ParcelFileDescriptor parcelFileDescriptor =
                                    activity.getContentResolver().openFileDescriptor(photoUri, "r");
                            parcelFileDescriptor.getFileDescriptor();
                            parcelFileDescriptor.close();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                activity.getContentResolver().takePersistableUriPermission(photoUri, takeFlags);
                                // The document id follows the colon in the last path segment; for
                                // example, image:1234 gives 1234. That id is looked up by _ID in
                                // the media store to get the DATA column, which holds the file
                                // path.
                                wholeID = photoUri.getLastPathSegment().split(":")[1];
                                String[] column = {MediaStore.Images.Media.DATA};
                                String sel = MediaStore.Images.Media._ID + "=" + wholeID;
                                String imageOrderBy = null;


                                // Uses the internal media store when external storage is not
                                // mounted, and the external one otherwise.
                                Uri imageUri = null;
                                String state = Environment.getExternalStorageState();
                                if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                                    imageUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

                                } else {
                                    imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                }

                                Cursor c = activity.managedQuery(imageUri,
                                        column, sel, null,
                                        imageOrderBy);
                                if (c.moveToFirst()) {
                                    imgProfilePath = c
                                            .getString(c
                                                    .getColumnIndex(MediaStore.Images.Media.DATA));

                                }
                            } else {
                                // Before KitKat the content Uri is queried directly; when there is
                                // no cursor, the Uri's own path is used.
                                String[] filePath = {MediaStore.Images.Media.DATA};
                                Cursor c = activity.getContentResolver().query(photoUri, null, null, null, null);
                                if (c == null) {
                                    imgProfilePath = photoUri.getPath();

                                } else {
                                    c.moveToFirst();
                                    int columnIndex = c.getColumnIndex(filePath[0]);
                                    imgProfilePath = c.getString(columnIndex);
                                    c.close();

                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    Drawable d = Drawable.createFromPath(compressImage(imgProfilePath));
                    imageView.setTag(new File(imgProfilePath));
                    imageView.setImageDrawable(d);

                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("https://api.chatbackend.example/gtalk/user_api.php?cmd=upload_profile_pic");
                    arrayList.add(imgProfilePath);
                    new Upload().execute(arrayList);
                } else if (requestCode == 3) {
                    fileUri = data.getData();
                    try {
                        if (fileUri != null) {
                            fileUri = Uri.parse(getRealPathFromURI(fileUri));
                            Log.d("TAG", "Video saved to:\n" + fileUri);
                            Log.d("TAG", "Video path:\n" + fileUri.getPath());
                            new UploadVideo().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog("catch on result" + e.toString());
                    }

                } else if (requestCode == 4) {
                    File root = new File(Environment.getExternalStorageDirectory(), "/PelviRia/Profile/");

                    File profileImageFile = new File(root.getPath(), "profile.jpg");
                    userpicturespath = profileImageFile.getAbsolutePath();
                    Log.w("path of user photos", profileImageFile.getAbsolutePath() + "");

                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("https://api.chatbackend.example/gtalk/user_api.php?cmd=upload_user_pictures");
                    arrayList.add(userpicturespath);
                    new Uploaduserpic().execute(arrayList);

                } else if (requestCode == 5) {
                    Uri photoUri = data.getData();
                    String picturePath = "";
                    if (data != null && data.getData() != null) {
                        try {
                            ParcelFileDescriptor parcelFileDescriptor =
                                    activity.getContentResolver().openFileDescriptor(photoUri, "r");
                            parcelFileDescriptor.getFileDescriptor();
                            parcelFileDescriptor.close();
                            String wholeID;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                activity.getContentResolver().takePersistableUriPermission(photoUri, takeFlags);
                                wholeID = photoUri.getLastPathSegment().split(":")[1];
                                String[] column = {MediaStore.Images.Media.DATA};
                                String sel = MediaStore.Images.Media._ID + "=" + wholeID;
                                String imageOrderBy = null;


                                Uri imageUri = null;
                                String state = Environment.getExternalStorageState();
                                if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                                    imageUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

                                } else {
                                    imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                }

                                Cursor c = activity.managedQuery(imageUri,
                                        column, sel, null,
                                        imageOrderBy);
                                if (c.moveToFirst()) {
                                    picturePath = c
                                            .getString(c
                                                    .getColumnIndex(MediaStore.Images.Media.DATA));

                                }
                            } else {
                                String[] filePath = {MediaStore.Images.Media.DATA};
                                Cursor c = activity.getContentResolver().query(photoUri, null, null, null, null);
                                if (c == null) {
                                    picturePath = photoUri.getPath();

                                } else {
                                    c.moveToFirst();
                                    int columnIndex = c.getColumnIndex(filePath[0]);
                                    picturePath = c.getString(columnIndex);
                                    c.close();

                                }
                            }


                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    userpicturespath = picturePath;
                    Log.w("path of user image", picturePath + "");

                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("https://api.chatbackend.example/gtalk/user_api.php?cmd=upload_user_pictures");
                    arrayList.add(userpicturespath);
                    File root = new File(Environment.getExternalStorageDirectory(), "/PelviRia/Profile/");

                    File profileImageFile = new File(root.getPath(), "profile.jpg");
                    // The picked file is copied over the fixed profile.jpg before the upload is
                    // queued, replacing whatever the camera left there.
                    ApplicationHelper.copyFile(userpicturespath, profileImageFile.getPath());

                    new Uploaduserpic().execute(arrayList);


                } else if (requestCode == 7) {

                    fileUri = data.getData();

                    String selectedVideoPath = getRealPathFromURI(fileUri);
                    fileUri = Uri.parse(selectedVideoPath);
                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(selectedVideoPath));
                    int duration = mp.getDuration();
                    mp.release();

                    if ((duration / 1000) > 300) {

                        applicationHelper.showMessageDialog("Video size is too big");


                    } else {
                        new UploadVideo().execute();
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");

        }
    }

    /**
     * Picks the internal or the external image collection, depending on whether external storage
     * is mounted.
     */
    private Uri getUri() {
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Resolves a content Uri to a file path by reading the DATA column of the first row.
     * loadInBackground runs the query on the calling thread. A Uri without that column throws, and
     * callers rely on their own catch blocks.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader cursorLoader = new CursorLoader(
                activity,
                contentURI, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        result = cursor.getString(column_index);
        cursor.close();

        return result;

    }

    /**
     * Same lookup through the content resolver; returns null when the query gives no cursor.
     */
    public String getPath(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    /**
     * Makes a smaller, upright JPEG copy of the file at the given path and returns the copy's
     * path, or the given path if anything fails. The image is fitted inside 612 by 816 keeping its
     * aspect ratio, decoded with a sample size, drawn scaled into a bitmap of exactly the target
     * size, rotated according to EXIF and saved at quality 80 under PelviRia/sent.
     */
    public String compressImage(String imageUri) {
        String filename = "";
        try {

            Bitmap scaledBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; no pixels are decoded.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;
            float maxHeight = 816.0f;
            float maxWidth = 612.0f;
            float imgRatio = (float) actualWidth / actualHeight;
            float maxRatio = maxWidth / maxHeight;
            // Fitting example: a 3264 by 2448 landscape photo has ratio 1.333, above 612/816 =
            // 0.75, so it scales by 612/3264 = 0.1875 to 612 by 459. A 2448 by 3264 portrait has
            // ratio exactly 0.75 and lands in the last branch at 612 by 816. Images already inside
            // the box keep their size.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < maxRatio) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }
            // For the 3264 by 2448 example, the requested 612 by 459 gives a sample size of 5; see
            // calculateInSampleSize.
            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];


            try {
                // The second pass decodes the pixels at the sample size. It also updates
                // options.outWidth and outHeight to the decoded size, which the ratios below rely
                // on.
                bmp = BitmapFactory.decodeFile(imageUri, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            // Scale factors run from the decoded size to the target size. The matrix scales about
            // the centre and the bitmap is drawn centred, so it exactly fills the target bitmap.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            // EXIF orientations 90, 180 and 270 rotate the bitmap by that amount, which swaps
            // width and height for 90 and 270. Other values, including undefined, leave it as
            // drawn, and a file without readable EXIF is printed and not rotated.
            try {
                ExifInterface exif = new ExifInterface(imageUri);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream out = null;
            // Each call writes a new file named by the current time, so earlier compressed copies
            // are not overwritten.
            filename = getFilename();
            try {
                out = new FileOutputStream(filename);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

                out.close();
                return filename;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to the original file when compression fails
        filename = imageUri;
        return filename;

    }

    /**
     * Builds a new file path in PelviRia/sent from the current time in milliseconds, creating the
     * folder if needed. Two calls in the same millisecond get the same name.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "PelviRia/sent");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

    }

    /**
     * Chooses the decoder sample size. If either side exceeds the request, it starts at the
     * smaller rounded ratio of actual to requested side, then increases until the sampled pixel
     * count is at most twice the requested area. Example: 3264 by 2448 against 612 by 459 gives
     * round(5.33) = 5 for both sides; 7,990,272 pixels / 25 = 319,611, below the cap of 561,816,
     * so 5 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // A picture smaller than requested keeps sample size 1, since its pixel count is already
        // under the cap.
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }


    /**
     * Decodes a file at a reduced size, sets an 80 dp square version into the profile picture view
     * and returns the reduced bitmap, or null if decoding failed. The sample size doubles while
     * both halved sides stay at least 256: a 2000 by 1500 image halves to 1000 by 750, then 500 by
     * 375, and 250 would be too small, so the scale is 4.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, opts);

            int width_tmp = opts.outWidth;
            int height_tmp = opts.outHeight;
            int scale = 1;

            while (true) {
                if (width_tmp / 2 < 256 || height_tmp / 2 < 256) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inSampleSize = scale;
            b = BitmapFactory.decodeStream(new FileInputStream(f), null, opts2);
            try {
                int srcWidth = b.getWidth();
                int srcHeight = b.getHeight();
                // 80 dp is converted to pixels for the current screen density. Width and height
                // are scaled separately, so a non-square image is stretched into the square.
                int newWidthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                        getResources().getDisplayMetrics());
                float scaleWidth = ((float) newWidthHeight) / srcWidth;
                float scaleHeight = ((float) newWidthHeight) / srcHeight;
                Matrix m = new Matrix();
                m.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, srcWidth, srcHeight, m, false);
                imageView.setImageBitmap(resizedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Uploads the video in fileUri together with a small thumbnail and returns the server's reply
     * body. It runs on the UploadVideo worker thread because it does file and network work. The
     * fields sent are the stored user id, the video file, the thumbnail file, and the user id
     * again as the title.
     */
    public String executeMultipartPostvideo() throws Exception {
        Appprefence appPrefrences = new Appprefence(activity);
        String url_select = "https://api.chatbackend.example/gtalk/file_upload.php";

        // MICRO_KIND makes a small thumbnail from the file path, which needs fileUri to hold a
        // plain path, as onActivityResult sets it.
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(fileUri.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();


        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream fOut = null;
        // The thumbnail is written to a fixed file at the storage root, so each upload overwrites
        // the previous one.
        File file = new File(path, "girltralk.jpg");
        fOut = new FileOutputStream(file);
        bMap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
        fOut.close();

        final String thumnailpath = file.getPath();

        Log.d("thum", thumnailpath);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost(url_select);

        ExceptionHandler.appendLog("tumb path" + thumnailpath);

        HttpParams httpParameters = httpClient.getParams();
        // Connection timeout is 150,000 ms (150 s) and read timeout is 1,500,000 ms (25 minutes),
        // to allow for large videos.
        int timeoutConnection = 150000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        int timeoutSocket = 1500000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        postRequest.setParams(httpParameters);
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        reqEntity.addPart("user_id", new StringBody(appPrefrences.getuserid()));
        reqEntity.addPart("uploadfile", new FileBody(new File(fileUri
                .getPath())));
        reqEntity.addPart("thumb", new FileBody(new File(thumnailpath)));
        reqEntity.addPart("title", new StringBody(appPrefrences.getuserid()));

        postRequest.setEntity(reqEntity);
        HttpResponse response = httpClient.execute(postRequest);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));
        StringBuilder s = new StringBuilder();
        String sResponse;
        // Reply lines are joined without separators; neither the JSON parsing nor the substring
        // checks in the tasks need them.
        while ((sResponse = reader.readLine()) != null) {
            s = s.append(sResponse);
        }
        Log.d("KKK", s.toString());

        return s.toString();
    }

    /**
     * Uploads one image to the given URL as the multipart fields user_id and image, and returns
     * the reply body. The image sent is the compressed copy from compressImage, or the original
     * file if compression failed. Runs on an upload task's worker thread; both timeouts are 150
     * seconds.
     */
    public String executeMultipartPost(String url, String path)
            throws Exception {
        Appprefence appPrefrences = new Appprefence(activity);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost(url);

        HttpParams httpParameters = httpClient.getParams();
        int timeoutConnection = 150000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        int timeoutSocket = 150000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        postRequest.setParams(httpParameters);
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        reqEntity.addPart("user_id", new StringBody(appPrefrences.getuserid()));
        reqEntity.addPart("image", new FileBody(new File(compressImage(path))));

        postRequest.setEntity(reqEntity);
        HttpResponse response = httpClient.execute(postRequest);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));
        StringBuilder s = new StringBuilder();
        String sResponse;
        while ((sResponse = reader.readLine()) != null) {
            s = s.append(sResponse);
        }
        Log.d("KKK", s.toString());

        return s.toString();

    }

    /**
     * Downloads the visited member's profile using both the signed-in id and the member's id. It
     * fills the labels, stores id, imei and the image URL for the chat, favorite and block
     * actions, and sets the favorite and block labels. A false result shows the server's message,
     * network errors show a message, and a malformed reply is only printed.
     */
    private void getProfile() {
        String url = "https://api.chatbackend.example/gtalk/profile.php?userid={userId}&friendid={friendid}";
        url = url.replace("{userId}", new Appprefence(activity).getuserid());
        url = url.replace("{friendid}", userId);

        Log.d("URL", url);
        ExceptionHandler.appendLog(url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    ExceptionHandler.appendLog(s);
                    JSONObject jsonObject = new JSONObject(s);
                    boolean result = jsonObject.getBoolean("result");
                    if (result == true) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        addfavrite.setVisibility(View.VISIBLE);
                        addblock.setVisibility(View.VISIBLE);
                        // Each element of data overwrites the same labels and fields, so with
                        // several elements the last one is what remains.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            id = jsonObject1.getString("id");
                            aboutMe.setText(jsonObject1.getString("about_me"));
                            relationalStatus.setText(jsonObject1.getString("relationship_status"));
                            txtabout.setText("About " + jsonObject1.getString("name"));
                            username.setText(jsonObject1.getString("name"));
                            ethnicity.setText(jsonObject1.getString("ethnicity"));
                            bodyType.setText(jsonObject1.getString("body_type"));
                            political_view.setText(jsonObject1.getString("political_view"));
                            smoke.setText(jsonObject1.getString("smoke"));
                            have_kids.setText(jsonObject1.getString("kids"));
                            drink.setText(jsonObject1.getString("drink"));
                            hobby.setText(jsonObject1.getString("hobbies"));
                            education.setText(jsonObject1.getString("education"));
                            parent.setText(jsonObject1.getString("parent"));
                            zip_code.setText(jsonObject1.getString("zip_code"));
                            here_for.setText(jsonObject1.getString("here_for"));
                            exercise.setText(jsonObject1.getString("exercise"));
                            fav_movie.setText(jsonObject1.getString("fav_movies"));
                            ideal_sport.setText(jsonObject1.getString("ideal_spot"));
                            describe_yourself.setText(jsonObject1.getString("describe_yourself"));
                            classification.setText(jsonObject1.getString("classification"));
                            zodiacSign.setText(jsonObject1.getString("zodiac_sign"));
                            City.setText(jsonObject1.getString("city") + ", " + jsonObject1.getString("state"));

                            nameyear.setText(jsonObject1.getString("name") + ", " + jsonObject1.getString("age"));

                            imei = jsonObject1.getString("imei");
                            userImage = jsonObject1.getString("favimage");
                            // A bitmap passed in by setBitmap takes priority over the downloaded
                            // image.
                            if (bitmap == null) {
                                ImageLoader.getInstance().displayImage(jsonObject1.getString("favimage"), imageView, options);
                            }
                            // Flags arrive as strings, and anything other than "false" counts as
                            // set.
                            if (jsonObject1.getString("favorite").equals("false")) {
                                addfavrite.setText("Add  to Dope chicks");
                            } else {
                                addfavrite.setText("Remove");
                            }
                            // The block state decides favorite visibility: a blocked member's
                            // favorite button is hidden even if the favorite flag was set above.
                            if (jsonObject1.getString("block").equals("false")) {
                                addblock.setText("Add to Haters");
                                addfavrite.setVisibility(View.VISIBLE);
                            } else {
                                addblock.setText("Remove");
                                addfavrite.setVisibility(View.GONE);
                            }
                        }
                        // In visit mode the view is reported to the server once the profile has
                        // loaded.
                        if (userId != null && userId.length() != 0) {
                            addViewedMe();
                        }
                    } else {
                        applicationHelper.showMessageDialog(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError)
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                else
                    applicationHelper.showMessageDialog(volleyError.toString());
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "get_profile");
    }

    /**
     * Returns the position of item in the given string-array resource, or -1 when the array lacks
     * it, as ArrayAdapter.getPosition does.
     */
    public int getiposition(String item, int array) {
        int i = 0;
        ArrayAdapter<CharSequence> myadapter = ArrayAdapter.createFromResource(activity, array, android.R.layout.simple_spinner_item);

        myadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (!item.equals(null)) {
            i = myadapter.getPosition(item);
        }
        return i;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Fills the video grid. In own mode the local table is tried first and, if it has rows, used
     * without any request. Otherwise the owner's list is fetched from the server, a new adapter is
     * built and filled, items are cached in the local table in own mode, and a message is shown
     * when the list is empty.
     */
    public void getUservideo() {

        final Appprefence preferences = new Appprefence(activity);

        if (isVisit == false) {
            TableHelper helper = new TableHelper();
            ArrayList<UserVideoHelper> videoHelpers = helper.getProfileVideo(activity);
            if (videoHelpers.size() > 0) {

                // Adapter for cached videos. Deleting from it reloads the own profile in a new
                // fragment, and unlike the other delete handlers it shows no progress dialog.
                videoAdapter = new UserVideoAdapter(activity, preferences.getuserid()) {
                    @Override
                    public void playVideo(UserVideoHelper userVideoHelper) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(userVideoHelper.url), "video/*");
                        startActivity(intent);
                    }

                    @Override
                    public void delete(final UserVideoHelper userVideoHelper) {
                        String url = "https://api.chatbackend.example/gtalk/deleteuservideo.php?videoid={videoid}";
                        url = url.replace("{videoid}", userVideoHelper.id);
                        Log.d("deleteurl", url);
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {


                                try {
                                    JSONObject jsonObject = new JSONObject(s);

                                    new TableHelper().deleteVideo(activity, userVideoHelper.id);


                                    Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {

                                            MainActivity mainActivity = (MainActivity) activity;
                                            mainActivity.setFragmentVisible(new Fragment_Profile(), "nearby");
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError)
                                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                                else
                                    applicationHelper.showMessageDialog(volleyError.toString());


                            }

                        });
                        MyApplication.getInstance().addToRequestQueue(stringRequest, "deletevideo");

                    }
                };
                videoAdapter.addItem(videoHelpers);

                video_grid.setAdapter(videoAdapter);
                return;
            }
        }
        String url = "https://api.chatbackend.example/gtalk/getuservideos.php?userid={userid}";
        // Owner id: the stored own id in own mode, otherwise the visited member.
        if (userId.toString().trim().length() == 0 || userId == null) {
            url = url.replace("{userid}", preferences.getuserid());
        } else {
            url = url.replace("{userid}", userId);
        }
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {

                    final String userid;
                    if (userId.toString().trim().length() == 0 || userId == null) {
                        userid = preferences.getuserid();
                    } else {
                        userid = userId;
                    }


                    // A new adapter is made for every response, so videos from an earlier load are
                    // not carried over.
                    videoAdapter = new UserVideoAdapter(activity, userid) {
                        @Override
                        public void playVideo(UserVideoHelper userVideoHelper) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(userVideoHelper.url), "video/*");
                            startActivity(intent);
                        }

                        @Override
                        public void delete(final UserVideoHelper userVideoHelper) {
                            String url = "https://api.chatbackend.example/gtalk/deleteuservideo.php?videoid={videoid}";
                            url = url.replace("{videoid}", userVideoHelper.id);
                            final Dialog progressDialog = applicationHelper.showProgressDialog(activity, false);
                            progressDialog.show();
                            StringRequest deleteRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        new TableHelper().deleteVideo(activity, userVideoHelper.id);
                                        Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {

                                                MainActivity mainActivity = (MainActivity) activity;
                                                // After a delete from the server-loaded list,
                                                // dismissing the message calls the activity's onBack
                                                // instead of reloading this screen.
                                                mainActivity.onBack();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError)
                                        applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                                    else
                                        applicationHelper.showMessageDialog(volleyError.toString());
                                }

                            });
                            MyApplication.getInstance().addToRequestQueue(deleteRequest, "deletevideo");

                        }
                    };

                    Log.d("url", s.toString());

                    JSONObject jsonObject = new JSONObject(s);
                    // A missing or false result leaves the new adapter empty, which leads to the
                    // empty-list message below.
                    if (jsonObject.optBoolean("result", false)) {
                        JSONArray array = jsonObject.getJSONArray("data");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            UserVideoHelper helper = new UserVideoHelper();
                            // Missing fields become empty strings instead of failing the whole
                            // list.
                            helper.url = object.optString("video", "");
                            helper.id = object.optString("videoid", "");
                            helper.thumb = object.optString("thumb", "");

                            videoAdapter.addItem(helper);

                            // Only the own profile's videos are cached, so later own-profile loads
                            // can skip the request.
                            if (isVisit == false) {
                                TableHelper tableHelper = new TableHelper();
                                tableHelper.insertVideo(activity, helper);
                            }
                            Log.d("url", object.toString());
                        }
                    }
                    video_grid.setAdapter(videoAdapter);
                    // The wording depends on whose profile it is; an empty userId means one's own.
                    if (videoAdapter.getCount() == 0) {
                        if (userId == null || userId.length() == 0) {
                            applicationHelper.showMessageDialog("You haven't uploaded any videos yet");
                        } else {
                            applicationHelper.showMessageDialog("This user didn't upload any videos yet");
                        }
                    }
                    Log.d("url", "sd");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("url", e.toString());

                }

                Log.d("url", "out of catch");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError)
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                else
                    applicationHelper.showMessageDialog(volleyError.toString());
                Log.d("url", volleyError.toString());
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "playvideolist");
        Log.d("url", "out of ");

    }


    /**
     * Tells the server that the signed-in user viewed the visited member. The reply is parsed but
     * not used; only network errors reach the user.
     */
    public void addViewedMe() {
        Appprefence preferences = new Appprefence(activity);
        String url = "https://api.chatbackend.example/gtalk/viewedme.php?type=addviewedme&userid={userid}&friendid={friendid}";
        url = url.replace("{userid}", preferences.getuserid());
        url = url.replace("{friendid}", userId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError)
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                else
                    applicationHelper.showMessageDialog(volleyError.toString());
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "add_viewed_me");
    }

    /**
     * Fills the photo grid the same way getUservideo fills the video grid. In own mode the local
     * table is tried first; otherwise a server request replaces the adapter with the results and,
     * in own mode, caches them.
     */
    public void getUserphotos() {
        if (isVisit == false) {
            TableHelper helper = new TableHelper();
            final ArrayList<UserPhotoHelper> photoHelpers = helper.getProfilePhotos(activity);
            if (photoHelpers.size() > 0) {

                adapter = new UserPhotosAdapter(activity) {
                    @Override
                    public void onImageClick(final UserPhotoHelper userPhotoHelper) {
                        Fragment_ImageViewer fragment_imageViewer = new Fragment_ImageViewer();
                        // The viewer gets the list read from the table, captured when this adapter
                        // was built.
                        fragment_imageViewer.setAdapter(photoHelpers);

                        Bundle bundle = new Bundle();
                        bundle.putString(Fragment_ImageViewer.IMAGE, userPhotoHelper.url);
                        bundle.putString(Fragment_ImageViewer.IMAGEID, userPhotoHelper.id);
                        Appprefence profilePreferences = new Appprefence(activity);
                        if (userId == null || userId.length() == 0) {
                            bundle.putString(Fragment_ImageViewer.USERID, profilePreferences.getuserid());
                        } else {
                            bundle.putString(Fragment_ImageViewer.USERID, userId);
                        }

                        fragment_imageViewer.setArguments(bundle);

                        ((MainActivity) activity).setFragmentVisible(fragment_imageViewer, "imageView");
                    }
                };
                adapter.addItem(photoHelpers);

                adapter.notifyDataSetChanged();

                photos_grid.setAdapter(adapter);
                return;
            }
        }

        // userId starts as an empty string, not null, so unless setArguments stored null this
        // condition holds, and the server is asked whenever the cache branch above did not return.
        if (adapter.getCount() <= 0 || userId != null) {
            String url = "https://api.chatbackend.example/gtalk/getuserimages.php?userid={userid}";
            final Appprefence appPrefrences = new Appprefence(activity);
            if (userId.toString().trim().length() == 0 || userId == null) {
                url = url.replace("{userid}", appPrefrences.getuserid());
            } else {
                url = url.replace("{userid}", userId);
            }


            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        boolean result = jsonObject1.getBoolean("result");
                        if (result == true) {
                            JSONArray jsonArray = jsonObject1.getJSONArray("data");
                            // A new adapter is built for this response and set on the grid before
                            // items are added; each added item notifies the grid.
                            adapter = new UserPhotosAdapter(activity) {
                                @Override
                                public void onImageClick(final UserPhotoHelper userPhotoHelper) {

                                    Fragment_ImageViewer fragment_imageViewer = new Fragment_ImageViewer();

                                    ArrayList<UserPhotoHelper> photoHelperArrayList = new ArrayList<>();
                                    for (int i = 0; i < adapter.getCount(); i++) {

                                        photoHelperArrayList.add(adapter.getItem(i));
                                    }
                                    fragment_imageViewer.setAdapter(photoHelperArrayList);

                                    Bundle bundle = new Bundle();
                                    bundle.putString(Fragment_ImageViewer.IMAGE, userPhotoHelper.url);
                                    bundle.putString(Fragment_ImageViewer.IMAGEID, userPhotoHelper.id);
                                    if (userId == null || userId.length() == 0) {
                                        bundle.putString(Fragment_ImageViewer.USERID, appPrefrences.getuserid());
                                    } else {
                                        bundle.putString(Fragment_ImageViewer.USERID, userId);
                                    }

                                    fragment_imageViewer.setArguments(bundle);

                                    ((MainActivity) activity).setFragmentVisible(fragment_imageViewer, "imageView");
                                }
                            };

                            photos_grid.setAdapter(adapter);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                UserPhotoHelper helper = new UserPhotoHelper();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                helper.url = jsonObject.getString("image");
                                helper.id = jsonObject.getString("imageid");
                                adapter.addItem(helper);
                                adapter.notifyDataSetChanged();
                                // Own photos are cached locally, so the next own-profile load can
                                // use them without a request.
                                if (isVisit == false) {
                                    TableHelper helper1 = new TableHelper();
                                    helper1.insertPhoto(activity, helper);
                                }

                            }

                        }
                        // Empty-list message, worded by whose profile it is.
                        if (adapter.getCount() == 0) {
                            Dialog dialog;
                            if (userId == null || userId.length() == 0) {
                                dialog = applicationHelper.showMessageDialog("You haven't uploaded any photos yet");
                            } else {
                                dialog = applicationHelper.showMessageDialog("This user didn't upload any photos yet");
                            }
                            dialog.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError)
                        applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                    else
                        applicationHelper.showMessageDialog(volleyError.toString());
                }
            });

            MyApplication.getInstance().addToRequestQueue(stringRequest, "myMatch");
        }
    }


    /**
     * Back from this screen opens the features screen.
     */
    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setFragmentVisible(new Fragment_features(), "features");
    }

    /**
     * Shows the given view's current picture in a dialog with a close button; used when tapping a
     * visited member's picture.
     */
    private void loadPhoto(ImageView tempImageView, int width, int height) {

        Context mContext = activity.getApplicationContext();
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.load_image, (ViewGroup) rootView.findViewById(R.id.layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);
        image.setImageDrawable(tempImageView.getDrawable());
        imageDialog.setView(layout);
        imageDialog.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        imageDialog.create();
        imageDialog.show();
    }


    /**
     * Uploads one picture to the member's collection. The parameter list holds the upload URL
     * first and the file path second. Each url and id entry in the reply's data array is added to
     * the local table and to the current photo adapter.
     */
    private class Uploaduserpic extends AsyncTask<ArrayList, Void, String> {

        private String sucessMsg, errorMsg;
        private boolean isFail = false;
        private boolean isInternetAvailable = true;
        private ApplicationHelper appHelper;
        private Dialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sucessMsg = "";
            appHelper = new ApplicationHelper(activity);
        }

        @Override
        protected String doInBackground(ArrayList... params) {

            // The assignment records whether a connection exists; without one no request is made
            // and the reply text stays empty.
            if (isInternetAvailable = appHelper.isInternetAvailable(activity)) {
                try {
                    ArrayList list = params[0];
                    sucessMsg = executeMultipartPost(list.get(0).toString(), list.get(1).toString());
                    isFail = false;
                } catch (Exception e) {
                    isFail = true;
                    errorMsg = e.toString();
                    e.printStackTrace();
                }
            }
            return sucessMsg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Without a connection the helper's no-internet message is shown; with one, a failed
            // request shows the exception text.
            if (!isInternetAvailable) {
                appHelper.noInternetConnection();
            } else {
                if (isFail) {
                    appHelper.showMessageDialog(errorMsg);
                }
            }

            // With no connection isFail stays false, so this block also runs on an empty string.
            // Parsing throws and is caught, and the substring check fails, so nothing is added and
            // no toast is shown.
            if (!isFail) {
                try {
                    String json = new String(sucessMsg.getBytes());
                    String result123 = "\"result\":true";
                    json.contains(result123);
                    try {

                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");


                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            UserPhotoHelper helper = new UserPhotoHelper();
                            helper.url = jsonObject1.getString("url");
                            helper.id = jsonObject1.getString("id");
                            TableHelper helper1 = new TableHelper();
                            helper1.insertPhoto(activity, helper);
                            // Items go to whichever photo adapter is current when the reply
                            // arrives.
                            adapter.addItem(helper);
                            adapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The success toast appears only when the raw reply contains "result":true
                    // with no space after the colon.
                    if (json.contains(result123))
                    Toast.makeText(activity, " successfully uploaded ", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void closeDialog() {
        }

    }


    /**
     * Uploads a new profile picture; the list holds the URL first and the path second. On a reply
     * containing "result":true it shows a toast and stores the returned image URL in preferences.
     * It then downloads that image and saves it locally, so setvalues can show it from the file
     * next time.
     */
    private class Upload extends AsyncTask<ArrayList, Void, String> {

        private String sucessMsg, errorMsg;
        private boolean isFail = false;
        private boolean isInternetAvailable = true;
        private ApplicationHelper appHelper;
        private String uploadimagepath = "";

        private Dialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sucessMsg = "";
            appHelper = new ApplicationHelper(activity);
        }

        @Override
        protected String doInBackground(ArrayList... params) {

            // Same connection check as Uploaduserpic: with no connection nothing is sent, and the
            // empty reply skips the success branch.
            if (isInternetAvailable = appHelper.isInternetAvailable(activity)) {
                try {
                    ArrayList list = params[0];
                    uploadimagepath = list.get(1).toString();
                    sucessMsg = executeMultipartPost(list.get(0).toString(), list.get(1).toString());
                    isFail = false;
                } catch (Exception e) {
                    isFail = true;
                    errorMsg = e.toString();
                    e.printStackTrace();
                }
            }
            return sucessMsg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            closeDialog();
            if (!isInternetAvailable) {
                appHelper.noInternetConnection();
            } else {
                if (isFail) {
                    appHelper.showMessageDialog(errorMsg);
                }
            }

            if (!isFail) {
                try {
                    String json = new String(sucessMsg.getBytes());
                    String result1 = "\"result\":true";
                    if (json.contains(result1)) {


                        Toast.makeText(activity, " successfully uploaded ", Toast.LENGTH_SHORT).show();

                        try {
                            final Appprefence preferences = new Appprefence(activity);
                            JSONObject jsonObject = new JSONObject(sucessMsg);
                            // Here data is a single image URL, not an array; it becomes the stored
                            // profile image.
                            preferences.setImage(jsonObject.getString("data"));
                            ImageLoader.getInstance().loadImage(jsonObject.getString("data"), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // The folder is PelviRia/Profile followed by userId. On one's
                                    // own profile userId is empty, so the file is the same
                                    // PelviRia/Profile/profile.jpg used for collection pictures.
                                    File root = new File(Environment.getExternalStorageDirectory()
                                            + "/PelviRia/Profile/"
                                            + userId);

                                    if (!root.exists()) {
                                        root.mkdirs();
                                    }
                                    File mypath = new File(root, "profile.jpg");

                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(mypath);
                                        try {
                                            // Written as PNG data, for which the quality argument
                                            // is ignored. The saved path becomes the stored image
                                            // path only if writing succeeds.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                                            fos.close();
                                            preferences.setImagePath(mypath.getPath());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void closeDialog() {
        }

    }

    /**
     * Uploads the video held in fileUri, with its thumbnail, on a worker thread. On a reply
     * containing "result":true it shows a toast and adds each entry of the data array (url,
     * video_id, thumb) to the local table and to the current video adapter.
     */
    private class UploadVideo extends AsyncTask<Void, Void, String> {

        private String sucessMsg, errorMsg;
        private boolean isFail = false;
        private boolean isInternetAvailable = true;
        private ApplicationHelper appHelper;
        private Dialog progress;
        Notification notification;

        NotificationManager notificationManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sucessMsg = "";
            appHelper = new ApplicationHelper(activity);
            UserVideoHelper userVideoHelper = new UserVideoHelper();
        }

        @Override
        protected String doInBackground(Void... params) {
            // No connection means no request and an empty reply, which fails the success check
            // below.
            if (isInternetAvailable = appHelper.isInternetAvailable(activity)) {
                try {
                    sucessMsg = executeMultipartPostvideo();
                    isFail = false;
                } catch (Exception e) {
                    isFail = true;
                    errorMsg = e.toString();
                    e.printStackTrace();
                }
            }
            return sucessMsg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            closeDialog();
            if (!isInternetAvailable) {
                appHelper.noInternetConnection();
            } else {
                if (isFail) {
                    appHelper.showMessageDialog(errorMsg);
                }
            }

            if (!isFail) {

                String json = new String(sucessMsg.getBytes());
                String result1 = "\"result\":true";
                if (json.contains(result1)) {
                    try {

                        Toast.makeText(activity, " successfully uploaded ", Toast.LENGTH_SHORT).show();

                        try {

                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");


                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                UserVideoHelper helper = new UserVideoHelper();
                                helper.url = jsonObject1.getString("url");
                                helper.id = jsonObject1.getString("video_id");
                                helper.thumb = jsonObject1.getString("thumb");
                                TableHelper helper1 = new TableHelper();
                                // Uploaded videos are inserted into the local table whatever the
                                // mode.
                                helper1.insertVideo(activity, helper);
                                videoAdapter.addItem(helper);
                                videoAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ExceptionHandler.appendLog(e);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog(e);
                    }


                }
            }
        }

        private void closeDialog() {
        }

    }


}
