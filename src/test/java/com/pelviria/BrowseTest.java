/*
 * Covers the screens reached from the features hub through GridView tiles chosen by index:
 * Connect, its filter, Flirt, favourites, blocked and my matches. Each test first registers other
 * users straight at the backend, sometimes adding favourites, blocks or an uploaded video there
 * too. Only then does it log in through me(), which sets myId for later backend calls. Screens are
 * opened with open(), rows are built fresh from the adapters with row(), and expected results come
 * either from the backend itself (backendPage) or from the data the test created. Most tests end
 * by tapping an entry and checking that Fragment_Profile opens for that user id and shows the
 * right name.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.pelviria.fragment.Fragment_Blocked;
import com.pelviria.fragment.Fragment_Connect;
import com.pelviria.fragment.Fragment_Connect_Filter;
import com.pelviria.fragment.Fragment_Favorite;
import com.pelviria.fragment.Fragment_Flirt;
import com.pelviria.fragment.Fragment_MyMatches;
import com.pelviria.fragment.Fragment_Profile;
import com.pelviria.fragment.Fragment_features;
import com.pelviria.fragment.VideoPlayerFragment;
import com.pelviria.helper.ConnectHelper;
import com.pelviria.helper.FlirtVideoItem;

import org.jivesoftware.smack.roster.Roster;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** Reached from the features hub: Connect, its filter, Flirt, favourites, blocked, my matches. */
public class BrowseTest extends AppTest {
    /**
     * Backend id of the logged-in user, set by me(); backendPage and the favourite and block
     * requests use it, so me() must run first.
     */
    private String myId;

    private MainActivity me(String zip) throws Exception {
        String email = unique("me") + "@mail.example";
        myId = id(registerUser("Me", email, "pw", zip, deviceId));
        return logIn(email, "pw");
    }

    /** Another user, registered straight at the backend with extra query fields. */
    private static String user(String name, String fields) throws Exception {
        // A random email and imei make each call a new account. The caller's fields are appended
        // as extra query parameters; an empty string just leaves a trailing "&".
        return id(get(HOST + "user_api.php?cmd=register&user-name=" + name + "&user-email=" + unique("u") + "@mail.example&password=pw&imei="
                + unique("i") + "&age=30&city=Springfield&zip-code=10001&" + fields));
    }

    private static String id(String answer) throws Exception {
        // Reads data[0].id from the register answer.
        return new JSONObject(answer).getJSONArray("data").getJSONObject(0).getString("id");
    }

    private static <F extends Fragment> F open(MainActivity a, int tile, Class<F> type) throws Exception {
        GridView grid = waitForScreen(a, Fragment_features.class).getView().findViewById(R.id.gridView);
        // Clicks a freshly built tile view, passing the tile index as both position and id.
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        return waitForScreen(a, type);
    }

    private static View row(AdapterView<?> list, int position) {
        // Builds a new row from the adapter instead of reading the one on screen, so its texts
        // reflect the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static void assertProfile(MainActivity a, String userId, String name) throws Exception {
        Fragment_Profile profile = waitForScreen(a, Fragment_Profile.class);
        assertEquals(userId, profile.getArguments().getString("user_id"));
        waitFor("profile of " + name, () -> name.equals(text(profile.getView(), R.id.txtusername)));
    }

    private static List<String> ids(AdapterView<?> view) {
        List<String> out = new ArrayList<>();
        // Items are cast to ConnectHelper, so this works only on adapters that hold ConnectHelper.
        for (int i = 0; i < view.getCount(); i++) out.add(((ConnectHelper) view.getItemAtPosition(i)).id);
        return out;
    }

    private List<String> backendPage(int page) throws Exception {
        // Asks the backend for the same page the app shows, so the expected ids and their order
        // come from the backend, not from fixed values.
        JSONArray data = new JSONObject(get(HOST + "filter_djs.php?login-id=" + myId + "&page=" + page)).getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) out.add(data.getJSONObject(i).getString("user_id"));
        return out;
    }

    @Test
    public void connectShowsUsersInGridAndListPagesAndOpensProfile() throws Exception {
        // Extra users are registered so that the Connect list has users on both page 1 and page 2.
        for (int i = 0; i < 11; i++) user("Cal", "");
        MainActivity a = me("10001");
        View root = open(a, 1, Fragment_Connect.class).getView();
        GridView grid = root.findViewById(R.id.gridView);
        ListView list = root.findViewById(R.id.listview);
        List<String> page1 = backendPage(1), page2 = backendPage(2), both = new ArrayList<>(page1);
        both.addAll(page2);
        waitFor("page 1", () -> ids(grid).equals(page1));
        // On page 1 the back button is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.btnBack).getVisibility());
        // the list shows the same users; scrolling to its end brings on the next page
        a.findViewById(R.id.ic_list).performClick();
        assertTrue(list.getVisibility() == View.VISIBLE && grid.getVisibility() == View.GONE);
        assertEquals(page1, ids(list));
        // Selecting the last row reaches the end of the list; the wait below expects page 2
        // appended after page 1.
        list.setSelection(page1.size() - 1);
        waitFor("page 2 in the list", () -> ids(list).equals(both));
        a.findViewById(R.id.ic_list).performClick();
        // Back from the grid after the list's append must show page 1 alone again.
        root.findViewById(R.id.btnBack).performClick();
        waitFor("page 1", () -> ids(grid).equals(page1));
        root.findViewById(R.id.btnNext).performClick();
        waitFor("page 2", () -> ids(grid).equals(page2));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnBack).getVisibility());
        // The item is read before the tap because the profile then replaces the Connect screen.
        ConnectHelper tapped = (ConnectHelper) grid.getItemAtPosition(0);
        row(grid, 0).performClick();
        assertProfile(a, tapped.id, tapped.username);
    }

    private static List<String> search(MainActivity a, String age, int spinnerId, String choice) throws Exception {
        a.findViewById(R.id.ic_filter).performClick();
        View form = waitForScreen(a, Fragment_Connect_Filter.class).getView();
        type(form, R.id.age, age);
        Spinner spinner = form.findViewById(spinnerId);
        // Selects the entry whose text equals choice; if none matches, the spinner keeps its
        // selection.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(choice)) spinner.setSelection(i);
        form.findViewById(R.id.btnSearch).performClick();
        GridView grid = waitForScreen(a, Fragment_Connect.class).getView().findViewById(R.id.gridView);
        // Waits for a non-empty grid, so the search must match at least one user.
        return waitFor("the search answer", () -> grid.getAdapter().getCount() > 0 ? ids(grid) : null);
    }

    @Test
    public void filterNarrowsConnectToChosenCriteria() throws Exception {
        // A random seven-digit age makes the age search return only the three users made here.
        String age = String.valueOf(ThreadLocalRandom.current().nextInt(1000000, 9999999));
        String a = user("Ida", "age=" + age + "&kids=Have+kids&ethnicity=Asian"), b = user("Ida", "age=" + age + "&kids=No+kids&ethnicity=Asian");
        String c = user("Ida", "age=" + age + "&kids=Have+kids&ethnicity=White");
        MainActivity activity = me("10001");
        open(activity, 1, Fragment_Connect.class);
        // a and c have kids and b does not; the expected order is the order of registration.
        assertEquals(List.of(a, c), search(activity, age, R.id.kids, "Have kids"));
        // a chosen ethnicity does not filter on kids too
        assertEquals(List.of(a, b), search(activity, age, R.id.ethinicity, "Asian"));
    }

    /** Uploads a video for userId as that user's phone would; returns its URL. */
    private static String upload(String userId) throws Exception {
        // The multipart body is built by hand: each part has a name, an optional filename and
        // short literal text as its content.
        String boundary = unique("b"), body = "";
        for (String[] p : new String[][]{{"user_id", null, userId}, {"title", null, "Hi"}, {"uploadfile", "clip.mp4", "video"}, {"thumb", "t.png", "png"}})
            body += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + (p[1] == null ? "" : "\"; filename=\"" + p[1]) + "\"\r\n\r\n" + p[2] + "\r\n";
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + "file_upload.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            // The closing boundary ends with an extra "--", as multipart/form-data requires.
            out.write((body + "--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        // The answer's data[0].url is the address the app is expected to play.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("data").getJSONObject(0).getString("url");
    }

    private static void play(MainActivity a, AdapterView<?> videos, String url) throws Exception {
        // Returns the row index of the video once it appears; null keeps waiting, and index 0
        // still counts as found.
        int position = waitFor("the video", () -> {
            for (int i = 0; i < videos.getCount(); i++) if (url.equals(((FlirtVideoItem) videos.getItemAtPosition(i)).getVideoUrl())) return i;
            return null;
        });
        videos.performItemClick(row(videos, position), position, position);
        VideoPlayerFragment player = waitForScreen(a, VideoPlayerFragment.class);
        // The player's VideoView must be given the same URL as the tapped row.
        assertEquals(url, shadowOf((VideoView) player.getView().findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void flirtShowsVideosInGridAndListPlaysThemAndOpensPoster() throws Exception {
        String name = unique("Flo"), poster = user(name, ""), url = upload(poster);
        MainActivity a = me("10001");
        play(a, open(a, 3, Fragment_Flirt.class).getView().findViewById(R.id.flirtGrid), url);
        // Back from the player returns to Flirt, where the list mode is then checked.
        a.onBack();
        View root = waitForScreen(a, Fragment_Flirt.class).getView();
        a.findViewById(R.id.ic_list).performClick();
        AdapterView<?> list = root.findViewById(R.id.listview);
        assertTrue(list.getVisibility() == View.VISIBLE && root.findViewById(R.id.flirtGrid).getVisibility() == View.GONE);
        play(a, list, url);
        // The poster button in the player opens the uploader's profile.
        a.findViewById(R.id.userprofile).performClick();
        assertProfile(a, poster, name);
    }

    @Test
    public void favouritesListRemoveAndOpenProfile() throws Exception {
        MainActivity a = me("10001");
        String bea = unique("Bea"), cy = unique("Cy"), b = user(bea, ""), c = user(cy, "");
        // Favourites are added at the backend before the screen opens, so the list must load them
        // from there.
        for (String id : new String[]{b, c}) get(HOST + "add_remove_favorite.php?loginid=" + myId + "&favoriteid=" + id + "&type=add");
        ListView list = open(a, 4, Fragment_Favorite.class).getView().findViewById(R.id.fav_list);
        waitFor("favourites", () -> list.getAdapter().getCount() == 2);
        // The row reads name, age and "year"; age is 30 because user() always sends age=30.
        assertEquals(bea + ", 30 year", text(row(list, 0), R.id.nameyear));
        // Removing the second row, Cy, leaves Bea as the only row opened below.
        row(list, 1).findViewById(R.id.remove).performClick();
        assertTrue(waitForMessage().contains("Removed"));
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).performClick();
        assertProfile(a, b, bea);
    }

    @Test
    public void blockedListUnblockBackInChatFriendsAndOpenProfile() throws Exception {
        MainActivity a = me("10001");
        MyApplication app = (MyApplication) a.getApplication();
        // Unblocking is expected to add the user as a chat friend, so the app's chat connection
        // must be logged in first.
        waitFor("chat login", () -> app.getXMPPConnection() != null && app.getXMPPConnection().isAuthenticated());
        // Bea is given a known imei so that the local table and the roster can be checked for her
        // after unblocking.
        String imei = unique("i"), bea = unique("Bea"), cy = unique("Cy"), b = user(bea, "imei=" + imei), c = user(cy, "");
        for (String id : new String[]{b, c}) get(HOST + "add_remove_blockuser.php?loginid=" + myId + "&blockid=" + id + "&type=add");
        ListView list = open(a, 5, Fragment_Blocked.class).getView().findViewById(R.id.block_list);
        waitFor("blocked", () -> list.getAdapter().getCount() == 2);
        assertEquals(bea + ", 30 year", text(row(list, 0), R.id.nameyear));
        row(list, 0).findViewById(R.id.remove).performClick();
        assertTrue(waitForMessage().contains("Removed"));
        assertEquals(1, list.getAdapter().getCount());
        // After unblocking, the user must be in the local friends table and, within the wait
        // below, in the roster as imei@domain.
        assertTrue(new TableHelper().isAlreadyInserted(a, imei));
        waitFor("roster entry", () -> Roster.getInstanceFor(app.getXMPPConnection()).getEntry(imei + "@im.chatserver.example") != null);
        row(list, 0).performClick();
        assertProfile(a, c, cy);
    }

    @Test
    public void myMatchesShowsOthersInMyZipAndOpensProfile() throws Exception {
        // Bea shares the random zip with the logged-in user, while Far gets a different random
        // zip, so exactly one match is expected.
        String zip = unique("z"), bea = unique("Bea"), b = user(bea, "zip-code=" + zip);
        user("Far", "zip-code=" + unique("z"));
        MainActivity a = me(zip);
        ListView list = open(a, 6, Fragment_MyMatches.class).getView().findViewById(R.id.list);
        waitFor("a match", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(bea + ", 30 year", text(row(list, 0), R.id.nameyear));
        row(list, 0).performClick();
        assertProfile(a, b, bea);
    }

    /**
     * Opens a list that has no entries, returns the message it shows, and waits until the hub is
     * back.
     */
    private static String emptyMessage(MainActivity a, int tile, Class<? extends Fragment> type) throws Exception {
        open(a, tile, type);
        String message = waitForMessage();
        waitForScreen(a, Fragment_features.class);
        return message;
    }

    @Test
    public void emptyListsShowTheirMessageAndGoBack() throws Exception {
        // A fresh zip with no favourites or blocks makes all three lists empty.
        MainActivity a = me(unique("z"));
        assertEquals("Please add Dope Chicks to your list", emptyMessage(a, 4, Fragment_Favorite.class));
        assertEquals("No haters found!", emptyMessage(a, 5, Fragment_Blocked.class));
        assertEquals("NO matches found!", emptyMessage(a, 6, Fragment_MyMatches.class));
    }
}
