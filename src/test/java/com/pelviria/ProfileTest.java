/*
 * Drives the app through Robolectric against the backend at HOST. Each test makes a fresh user,
 * opens a screen from the features grid and acts on its views. It then checks both what the app
 * shows and what the backend's PHP endpoints return. The helpers share the field me, which user()
 * sets, so a test must call user() before it builds any query with me. Camera answers are faked by
 * choosing the first item of the latest dialog and replying to the started request, and a chosen
 * video is faked through the MediaFiles provider plus shadow metadata.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelviria.fragment.Fragment_Chat;
import com.pelviria.fragment.Fragment_Edit_Profile;
import com.pelviria.fragment.Fragment_ImageViewer;
import com.pelviria.fragment.Fragment_MyMatches;
import com.pelviria.fragment.Fragment_Profile;
import com.pelviria.fragment.Fragment_features;
import com.pelviria.helper.Appprefence;
import com.pelviria.helper.UserPhotoHelper;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Own profile, another user's profile, edit profile, photo viewer. */
public class ProfileTest extends AppTest {
    /**
     * Backend id of the user most recently registered by user(); each call overwrites it, and the
     * tests' endpoint queries read it.
     */
    private String me;

    /**
     * Builds the address from unique(name) so that reruns do not reuse an account, registers with
     * password "pw", keeps the returned id in me, then logs in with the same address and password
     * and returns that activity.
     */
    private MainActivity user(String name, String zip) throws Exception {
        String email = unique(name) + "@mail.example";
        me = id(registerUser(name, email, "pw", zip, deviceId));
        return logIn(email, "pw");
    }

    /**
     * Clicks grid cell `position` on the features hub, passing it as both position and id, then
     * waits for the given fragment and returns its root view; in these tests 0 opens the profile
     * and 6 opens matches.
     */
    private static View feature(MainActivity activity, int position, Class<? extends Fragment> screen) throws Exception {
        ((GridView) waitForScreen(activity, Fragment_features.class).getView().findViewById(R.id.gridView)).performItemClick(null, position, position);
        return waitForScreen(activity, screen).getView();
    }

    /**
     * Adapter of the GridView with the given id under root; tests read its count to see how many
     * items the app has listed.
     */
    private static ListAdapter grid(View root, int id) {
        return ((GridView) root.findViewById(id)).getAdapter();
    }

    /**
     * Reads data[0].id from a backend JSON answer; org.json throws if data is missing or empty,
     * which fails the test.
     */
    private static String id(String answer) throws Exception {
        return new JSONObject(answer).getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** Uploads a photo straight at the backend, as the user's other phone would. */
    private static String uploadPhoto(String userId) throws Exception {
        // Posts straight to the backend, bypassing the app, so the photo exists before the app
        // lists it.
        HttpPost post = new HttpPost(HOST + "user_api.php?cmd=upload_user_pictures");
        MultipartEntity body = new MultipartEntity();
        body.addPart("user_id", new StringBody(userId));
        // A three-byte stream named p.jpg is enough for the backend to accept the upload.
        body.addPart("image", new InputStreamBody(new java.io.ByteArrayInputStream(new byte[]{1, 2, 3}), "p.jpg"));
        post.setEntity(body);
        // The whole response is read as UTF-8, and the id it returns is what later tests compare
        // with the backend's imageid.
        return id(new String(new DefaultHttpClient().execute(post).getEntity().getContent().readAllBytes(), "UTF-8"));
    }

    /** Picks "Take ..." in the app's dialog; returns the camera request the app started. The camera of takePicture
     *  writes its picture where the app asked and answers OK. */
    private static ShadowActivity.IntentForResult camera(MainActivity activity) {
        // Item 0 is the "Take ..." choice; this works only after a click that opened the dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // getNextStartedActivityForResult consumes the request, so each call returns the next one
        // the app started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void takePicture(MainActivity activity) throws Exception {
        ShadowActivity.IntentForResult shot = camera(activity);
        // A real JPEG is written at the EXTRA_OUTPUT path the app chose, because the app goes on
        // to use that file.
        try (FileOutputStream file = new FileOutputStream(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result intent is empty, so the app has to take the picture from its own EXTRA_OUTPUT
        // path rather than from the result data.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void ownProfileShowsDetailsChangesPictureAndUploadsPhoto() throws Exception {
        MainActivity activity = user("Pia", "10001");
        View root = feature(activity, 0, Fragment_Profile.class);
        assertEquals("Pia, 30", text(root, R.id.nameyear));
        root.findViewById(R.id.profile_image).performClick();
        takePicture(activity);
        // The lambda yields null while the stored image name is empty, so waitFor hands back the
        // name only once the app has saved it.
        String picture = waitFor("profile picture", () -> new Appprefence(activity).getImage().isEmpty() ? null : new Appprefence(activity).getImage());
        // The backend's favimage must equal the locally stored name, which shows the new picture
        // reached the server.
        assertTrue(get(HOST + "profile.php?userid=" + me + "&friendid=" + me).contains("\"favimage\":\"" + picture + "\""));

        root.findViewById(R.id.photos).performClick();
        assertEquals("You haven't uploaded any photos yet", waitForMessage());
        root.findViewById(R.id.ic_add_image).performClick();
        takePicture(activity);
        // One new grid item means the camera shot was uploaded and listed; its url must appear in
        // the backend's image list.
        waitFor("photo upload", () -> grid(root, R.id.imagegrid).getCount() == 1);
        assertTrue(get(HOST + "getuserimages.php?userid=" + me).contains(((UserPhotoHelper) grid(root, R.id.imagegrid).getItem(0)).url));

        // offline, an upload says so and reports no success
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Keeps the live network info so that it can be restored once the offline check is done.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what the app sees as being offline.
        network.setActiveNetworkInfo(null);
        // The toast count is saved so the check below proves that no further toast, such as a
        // success notice, appeared.
        int toasts = ShadowToast.shownToastCount();
        root.findViewById(R.id.ic_add_image).performClick();
        takePicture(activity);
        assertEquals("No internet connection. Please check your connection and try again.", waitForMessage());
        assertEquals(toasts, ShadowToast.shownToastCount());
        network.setActiveNetworkInfo(online);
        // The network is back, so tapping the first photo opens the viewer.
        grid(root, R.id.imagegrid).getView(0, null, null).performClick();
        waitForScreen(activity, Fragment_ImageViewer.class);
    }

    /** The media store, as the camera app's answer (a content URI) is resolved to a file there. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Set by the test before the provider is queried; a static field, so every query in the
         * run returns the same file.
         */
        static String path;
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI and every query argument and returns one row whose DATA column is path,
         * so any content URI under this authority resolves to that file; a null path gives a null
         * cell.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        /**
         * The remaining operations do nothing and return null or 0, since the app only queries.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void ownVideosUploadPlayAndDelete() throws Exception {
        MainActivity activity = user("Vic", "10001");
        View root = feature(activity, 0, Fragment_Profile.class);
        root.findViewById(R.id.videos).performClick();
        assertEquals("You haven't uploaded any videos yet", waitForMessage());

        // One assignment gives both the local clip and the provider the same path.
        String clip = MediaFiles.path = new File(Environment.getExternalStorageDirectory(), "clip.mp4").getPath();
        // Writes a short file so that the clip exists on disk where the provider points.
        Files.write(new File(clip).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // what the media framework reads from the clip: width (key 18), height (19), duration in ms (9), middle frame
        for (int key : new int[]{18, 19}) ShadowMediaMetadataRetriever.addMetadata(clip, key, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip, 9, "2");
        // Frame at 1000, which is the middle of the duration set above.
        ShadowMediaMetadataRetriever.addFrame(clip, 1000, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // Registers MediaFiles under the authority "media", the one in the content URI returned
        // below.
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        root.findViewById(R.id.ic_add_video).performClick();
        ShadowActivity.IntentForResult shot = camera(activity);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shot.intent.getAction());
        // The app gets a content URI rather than a path and has to resolve it through the
        // provider's query.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        waitFor("video upload", () -> grid(root, R.id.videogrid).getCount() == 1);
        String videos = get(HOST + "getuservideos.php?userid=" + me);
        // A thumb value starting with http shows that a thumbnail was made and uploaded along with
        // the clip.
        assertTrue(videos.contains("\"thumb\":\"http"));

        // getView with no parent builds a standalone row, and both the play and remove clicks act
        // on it.
        View item = grid(root, R.id.videogrid).getView(0, null, null);
        item.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Playback must be an ACTION_VIEW whose data string is the backend's video URL.
        assertTrue(play.getAction().equals(Intent.ACTION_VIEW) && videos.contains("\"video\":\"" + play.getDataString()));
        item.findViewById(R.id.remove).performClick();
        assertEquals("The video was deleted.", waitForMessage());
        assertTrue(get(HOST + "getuservideos.php?userid=" + me).contains("\"data\":[]"));
        // back on the features hub; the profile's videos tab no longer lists it
        feature(activity, 0, Fragment_Profile.class).findViewById(R.id.videos).performClick();
        assertEquals("You haven't uploaded any videos yet", waitForMessage());
    }

    @Test
    public void otherUsersProfileFavouriteBlockTabsAndChat() throws Exception {
        // Both users share a fresh zip code, so the matches list is expected to hold exactly one
        // entry.
        String zip = unique("z"), beaImei = unique("imei");
        String bea = id(registerUser("Bea", unique("bea") + "@mail.example", "pw", zip, beaImei));
        uploadPhoto(bea);
        MainActivity activity = user("Al", zip);
        // Waits until the chat account exists before opening matches.
        waitFor("chat login", () -> new Appprefence(activity).getAccountCreateion());
        ListView matches = feature(activity, 6, Fragment_MyMatches.class).findViewById(R.id.list);
        waitFor("matches", () -> matches.getAdapter().getCount() == 1);
        matches.getAdapter().getView(0, null, matches).performClick();
        View root = waitForScreen(activity, Fragment_Profile.class).getView();
        waitFor("profile", () -> text(root, R.id.nameyear).equals("Bea, 30"));
        // Opening another user's profile should add the viewer to that user's viewed-me list on
        // the backend.
        waitFor("visit recorded", () -> get(HOST + "viewedme.php?type=listviewedme&userid=" + bea).contains("\"userid\":\"" + me + "\""));

        Button fav = root.findViewById(R.id.addfavorite), block = root.findViewById(R.id.add_to_block);
        // Each row holds the expected message, the endpoint that lists the result, and a fragment
        // of its answer; every click toggles, so each add is followed by its removal and the order
        // matters.
        String[][] steps = {{"Added to your Dope Chicks.", "favorite", "\"favid\":\"" + bea + "\""}, {"Removed from your Dope Chicks.", "favorite", "\"data\":[]"},
                {"Added to your Haters.", "blockuserlist", "\"blockid\":\"" + bea + "\""}, {"Removed from your Haters.", "blockuserlist", "\"data\":[]"}};
        for (String[] step : steps) {
            (step[1].equals("favorite") ? fav : block).performClick();
            assertEquals(step[0], waitForMessage());
            assertTrue(get(HOST + step[1] + ".php?userid=" + me).contains(step[2]));
            // While that user is blocked, the favourite button is hidden.
            if (step[0].equals("Added to your Haters.")) assertEquals(View.GONE, fav.getVisibility());
        }
        // The local chat store has recorded the visited user under her device id.
        assertTrue(new TableHelper().isAlreadyInserted(activity, beaImei));

        root.findViewById(R.id.videos).performClick();
        assertEquals("This user didn't upload any videos yet", waitForMessage());
        root.findViewById(R.id.photos).performClick();
        waitFor("photos", () -> grid(root, R.id.imagegrid).getCount() == 1);
        grid(root, R.id.imagegrid).getView(0, null, null).performClick();
        waitForScreen(activity, Fragment_ImageViewer.class);
        // The delete icon is hidden for a photo that belongs to someone else.
        assertEquals(View.GONE, activity.findViewById(R.id.ic_delete).getVisibility());
        activity.onBack();
        View again = waitForScreen(activity, Fragment_Profile.class).getView();
        waitFor("profile", () -> text(again, R.id.txtusername).equals("Bea"));
        activity.findViewById(R.id.img_chat).performClick();
        waitForScreen(activity, Fragment_Chat.class);
        assertEquals("Bea", text(activity.getWindow().getDecorView(), R.id.txtTitle));
    }

    @Test
    public void editProfileValidatesUpdatesAndReturns() throws Exception {
        MainActivity activity = user("Eda", "30003");
        feature(activity, 0, Fragment_Profile.class);
        activity.findViewById(R.id.edit).performClick();
        View form = waitForScreen(activity, Fragment_Edit_Profile.class).getView();
        assertEquals("Eda 30003 30", text(form, R.id.edtusername) + " " + text(form, R.id.zipcode) + " " + text(form, R.id.age));
        // A single space is rejected as an empty name.
        type(form, R.id.edtusername, " ");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please fill your name", waitForMessage());
        type(form, R.id.edtusername, "Eda Two");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please select your relationship status", waitForMessage());
        // Index 1 of each spinner; for relationship status this is "Single", as the stored
        // preference below shows.
        for (int id : new int[]{R.id.rel_status, R.id.classification, R.id.ethinicity, R.id.zodiac_sign})
            ((Spinner) form.findViewById(id)).setSelection(1);
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Your profile has been updated.", waitForMessage());
        assertEquals("Eda Two", text(waitForScreen(activity, Fragment_Profile.class).getView(), R.id.txtusername));
        assertEquals("Eda Two Single", new Appprefence(activity).getname() + " " + new Appprefence(activity).getrel_status());
        // The backend answer must contain this exact sequence of fields, so the saved name, zip
        // code, age and status are all checked at once.
        assertTrue(get(HOST + "profile.php?userid=" + me + "&friendid=" + me)
                .contains("\"name\":\"Eda Two\",\"zip_code\":\"30003\",\"age\":\"30\",\"relationship_status\":\"Single\",\"city\":\"Springfield\""));

        // leaving the form before the answer still stores the update
        activity.findViewById(R.id.edit).performClick();
        form = waitForScreen(activity, Fragment_Edit_Profile.class).getView();
        type(form, R.id.edtusername, "Eda Three");
        form.findViewById(R.id.btnRegister).performClick();
        // Leaves the form right after submitting; the message and the stored name prove that the
        // update still finished.
        activity.onBack();
        assertEquals("Your profile has been updated.", waitForMessage());
        assertEquals("Eda Three", new Appprefence(activity).getname());
    }

    @Test
    public void photoViewerPagesAndDeletesOwnPhoto() throws Exception {
        MainActivity activity = user("Pho", "10001");
        // Both photos are uploaded through the backend before the profile is opened, so the grid
        // should show two.
        String first = uploadPhoto(me), second = uploadPhoto(me);
        View root = feature(activity, 0, Fragment_Profile.class);
        root.findViewById(R.id.photos).performClick();
        waitFor("photos", () -> grid(root, R.id.imagegrid).getCount() == 2);
        // Tapping the second item opens the pager at index 1.
        grid(root, R.id.imagegrid).getView(1, null, null).performClick();
        ViewPager pager = waitForScreen(activity, Fragment_ImageViewer.class).getView().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Pages back to index 0, so the delete removes the first upload and not the second.
        pager.setCurrentItem(0);
        activity.findViewById(R.id.ic_delete).performClick();
        assertEquals("The photo was deleted.", waitForMessage());
        waitForScreen(activity, Fragment_Profile.class);
        String left = get(HOST + "getuserimages.php?userid=" + me);
        assertTrue(left.contains("\"imageid\":\"" + second + "\"") && !left.contains("\"imageid\":\"" + first + "\""));
        // The local cache of profile photos must match the backend after the delete.
        ArrayList<UserPhotoHelper> cached = new TableHelper().getProfilePhotos(activity);
        assertTrue(cached.size() == 1 && cached.get(0).id.equals(second));
    }
}
