/*
 * Shows a form for editing the signed-in user's profile and sends the changes to a remote user
 * API. On creation, the views are bound and each spinner gets its string-array adapter. Text
 * fields and spinner selections are then prefilled from the values stored in Appprefence. Pressing
 * the register button runs validate(), fills a GET URL template with URL-encoded field values and
 * queues a Volley StringRequest. On success, each returned profile record is written back to
 * Appprefence and a message dialog is shown; dismissing it navigates back through MainActivity.
 */
package com.pelviria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, because both the success dialog and onBack cast the host
 * activity to it.
 */
public class Fragment_Edit_Profile extends BaseFragment {
    private View rootView;
    private ApplicationHelper applicationHelper;
    /**
     * These references are assigned in init() from rootView, so they are null until onCreateView
     * has inflated the layout.
     */
    private EditText username, zipCode, age, professional, aboutMe, hobbies;
    private Spinner relationalStatus, ethnicity, bodyType, parent, education, zodiacSign, classification;
    private Spinner kids, pol_view, look_for, do_smoke, do_drink, do_exercise, fav_movie, ideal_spot, des_self;
    /**
     * Captured in onCreateView so the Volley callbacks, which run later, can reach the host
     * without calling getActivity() at that point.
     */
    public Activity activity;
    int count = 0;

    /**
     * Order matters here: init() needs rootView to exist, and it must attach adapters before the
     * setSpinnerItem calls below can select a position.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_update_profile, null);
        init();
        activity = getActivity();
        applicationHelper = new ApplicationHelper(getActivity());
        // Applies the font to every text view under the inflated root; the helper created just
        // above is also the one validate() and the request callbacks use for dialogs.
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        settoobar();
        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText("PROFILE");
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnRegister).setOnClickListener(updateProfileClickListener);
        // Prefill source: the values saved by the last successful update, or whatever else earlier
        // code stored in Appprefence.
        Appprefence app = new Appprefence(getActivity());
        username.setText(app.getname());
        zipCode.setText(app.getzip_code());
        age.setText(app.getage());
        aboutMe.setText(app.getabout_me());
        professional.setText(app.getprofession());
        hobbies.setText(app.gethobbies());
        // Each resource passed here must be the same array that init() gave to the spinner, or the
        // index found will point at a different entry.
        setSpinnerItem(R.array.Relationshipstatus, app.getrel_status(), relationalStatus);
        setSpinnerItem(R.array.bodytype, app.getblood_type(), bodyType);
        setSpinnerItem(R.array.parent, app.getparent(), parent);
        setSpinnerItem(R.array.education, app.geteducation(), education);
        setSpinnerItem(R.array.kids, app.getkids(), kids);
        setSpinnerItem(R.array.ethnicity, app.getethnicity(), ethnicity);
        setSpinnerItem(R.array.zodiacsigns, app.getzodiac_sign(), zodiacSign);
        setSpinnerItem(R.array.classification, app.getClassification(), classification);
        setSpinnerItem(R.array.here_for, app.getHere_for(), look_for);
        setSpinnerItem(R.array.politicalview, app.getpolitical_view(), pol_view);
        setSpinnerItem(R.array.favorite_movie, app.getfav_movies(), fav_movie);
        setSpinnerItem(R.array.do_drink, app.getdrink(), do_drink);
        setSpinnerItem(R.array.do_smoke, app.getsmoke(), do_smoke);
        setSpinnerItem(R.array.do_exercise, app.getexercise(), do_exercise);
        setSpinnerItem(R.array.idelspot, app.getideal_spot(), ideal_spot);
        setSpinnerItem(R.array.describe_yourself, app.getdescribe_yourself(), des_self);

        return rootView;
    }

    /**
     * Selects the entry whose text equals the stored value by scanning the string array linearly.
     * The match is exact and case-sensitive. If nothing matches, or key is null, no selection is
     * made and the spinner stays at position 0, the placeholder entry. For example, with an array
     * {"Select", "Single", "Married"} and key "Married", the loop stops at i = 2 and selects it.
     */
    private void setSpinnerItem(int array, String key, Spinner spinner) {
        String items[];
        items = getActivity().getResources().getStringArray(array);
        // The first match wins and the break ends the scan, so duplicate entries in an array
        // always resolve to the earlier index.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(key)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Makes sure the shared toolbar is visible when this screen opens; other screens may have
     * hidden it.
     */
    public void settoobar() {
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
    }

    /**
     * The whole update runs only when validate() returns true; otherwise validate() has already
     * shown a dialog and focused the offending field.
     */
    private View.OnClickListener updateProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validate()) {
                // Each {token} in this template is replaced exactly once below. A token that is
                // not replaced would be sent literally, so every placeholder added here needs a
                // matching replace call.
                String registerUrl = "https://www.streamapi.example/gtalk/user_api.php?cmd=update-profile&" +
                        "user-name={name}&" +
                        "user-email={email}&" +
                        "zip-code={zipcode}&" +
                        "age={age}&" +
                        "relationship-status={relationship}&" +
                        "ethnicity={ethnicity}&" +
                        "user_id={user_id}&" +
                        "body-type={bodytype}&" +
                        "parent={parent}&" +
                        "education={education}&" +
                        "profession={profession}&" +
                        "city={city}&" +
                        "zodiac-sign={zodiac}&" +
                        "about-me={about}&" +
                        "password={password}&" +
                        "gcm-id=1&" +
                        "classification={classification}&" +
                        "looking-for={looking-for}&" +
                        "kids={kids}&" +
                        "political-view={political-view}&" +
                        "smoke={smoke}&" +
                        "drink={drink}&" +
                        "hobbies={hobbies}&" +
                        "exercise={exercise}&" +
                        "fav-movies={fav-movies}&" +
                        "ideal-spot={ideal-spot}&" +
                        "describe-yourself={describe-yourself}";
                // User id, email, password and city are not editable on this screen; they come
                // from preferences so the server receives the existing values unchanged.
                Appprefence app = new Appprefence(getActivity());
                // String.replace swaps every literal occurrence of the token. Encoding the value
                // first turns braces into %7B and %7D, so typed text cannot form a token that a
                // later replace would match; for example, a name "Ann Lee" becomes "Ann+Lee".
                registerUrl = registerUrl.replace("{name}", URLEncoder.encode(username.getText().toString().trim()));
                registerUrl = registerUrl.replace("{password}", URLEncoder.encode(app.getPassword()));
                registerUrl = registerUrl.replace("{email}", URLEncoder.encode(app.getEmail()));
                registerUrl = registerUrl.replace("{user_id}", URLEncoder.encode(app.getuserid()));
                registerUrl = registerUrl.replace("{city}", URLEncoder.encode(app.getcity()));
                registerUrl = registerUrl.replace("{zipcode}", URLEncoder.encode(zipCode.getText().toString().trim()));
                registerUrl = registerUrl.replace("{age}", URLEncoder.encode(age.getText().toString().trim()));
                // Relationship status, ethnicity, zodiac sign and classification are sent without
                // a placeholder check, because validate() has already rejected position 0 for each
                // of them.
                registerUrl = registerUrl.replace("{relationship}", URLEncoder.encode(relationalStatus.getSelectedItem().toString().trim()));
                registerUrl = registerUrl.replace("{ethnicity}", URLEncoder.encode(ethnicity.getSelectedItem().toString().trim()));
                // Position 0 of the optional spinners is the placeholder and is sent as an empty value
                if (bodyType.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{bodytype}", "");
                else
                    registerUrl = registerUrl.replace("{bodytype}", URLEncoder.encode(bodyType.getSelectedItem().toString().trim()));
                if (parent.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{parent}", "");
                else
                    registerUrl = registerUrl.replace("{parent}", URLEncoder.encode(parent.getSelectedItem().toString().trim()));
                if (education.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{education}", "");
                else
                    registerUrl = registerUrl.replace("{education}", URLEncoder.encode(education.getSelectedItem().toString().trim()));
                // Free-text fields are sent as typed after trimming, so an empty profession,
                // about-me or hobbies field produces an empty parameter value.
                registerUrl = registerUrl.replace("{profession}", URLEncoder.encode(professional.getText().toString().trim()));
                registerUrl = registerUrl.replace("{zodiac}", URLEncoder.encode(zodiacSign.getSelectedItem().toString().trim()));
                registerUrl = registerUrl.replace("{about}", URLEncoder.encode(aboutMe.getText().toString().trim()));
                registerUrl = registerUrl.replace("{classification}", URLEncoder.encode(classification.getSelectedItem().toString().trim()));
                if (look_for.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{looking-for}", "");
                else
                    registerUrl = registerUrl.replace("{looking-for}", URLEncoder.encode(look_for.getSelectedItem().toString().trim()));
                if (kids.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{kids}", "");
                else
                    registerUrl = registerUrl.replace("{kids}", URLEncoder.encode(kids.getSelectedItem().toString().trim()));
                if (pol_view.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{political-view}", "");
                else
                    registerUrl = registerUrl.replace("{political-view}", URLEncoder.encode(pol_view.getSelectedItem().toString().trim()));
                if (do_smoke.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{smoke}", "");
                else
                    registerUrl = registerUrl.replace("{smoke}", URLEncoder.encode(do_smoke.getSelectedItem().toString().trim()));
                if (do_drink.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{drink}", "");
                else
                    registerUrl = registerUrl.replace("{drink}", URLEncoder.encode(do_drink.getSelectedItem().toString().trim()));
                registerUrl = registerUrl.replace("{hobbies}", URLEncoder.encode(hobbies.getText().toString().trim()));
                if (do_exercise.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{exercise}", "");
                else
                    registerUrl = registerUrl.replace("{exercise}", URLEncoder.encode(do_exercise.getSelectedItem().toString().trim()));
                if (fav_movie.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{fav-movies}", "");
                else
                    registerUrl = registerUrl.replace("{fav-movies}", URLEncoder.encode(fav_movie.getSelectedItem().toString().trim()));
                if (ideal_spot.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{ideal-spot}", "");
                else
                    registerUrl = registerUrl.replace("{ideal-spot}", URLEncoder.encode(ideal_spot.getSelectedItem().toString().trim()));
                if (des_self.getSelectedItemPosition() == 0)
                    registerUrl = registerUrl.replace("{describe-yourself}", "");
                else
                    registerUrl = registerUrl.replace("{describe-yourself}", URLEncoder.encode(des_self.getSelectedItem().toString().trim()));

                // The response is parsed on the main thread by Volley's listener, so the dialog
                // and preference calls below need no thread switching.
                StringRequest request = new StringRequest(Request.Method.GET, registerUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws JSONException if "result" is missing or not
                            // boolean-like; the catch below turns that into the generic error
                            // dialog.
                            if (jsonObject.getBoolean("result")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Every element overwrites the same stored profile, so if the
                                // array held several records the last one would be the one kept;
                                // an empty array stores nothing but still shows the success
                                // message.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String name = jsonObject1.getString("name");
                                    String zip_code = jsonObject1.getString("zip_code");
                                    String age = jsonObject1.getString("age");
                                    String relationship_status = jsonObject1.getString("relationship_status");
                                    String ethnicity = jsonObject1.getString("ethnicity");
                                    String blood_type = jsonObject1.getString("body_type");
                                    String parent = jsonObject1.getString("parent");
                                    String education = jsonObject1.getString("education");
                                    String profession = jsonObject1.getString("profession");
                                    String zodiac_sign = jsonObject1.getString("zodiac_sign");
                                    String about_me = jsonObject1.getString("about_me");
                                    String classification = jsonObject1.getString("classification");
                                    String here_for = jsonObject1.getString("here_for");
                                    String kids = jsonObject1.getString("kids");
                                    String polical_view = jsonObject1.getString("political_view");
                                    String city = jsonObject1.getString("city");
                                    String state = jsonObject1.getString("state");
                                    String smoke = jsonObject1.getString("smoke");
                                    String drink = jsonObject1.getString("drink");
                                    String hobbies = jsonObject1.getString("hobbies");
                                    String exercise = jsonObject1.getString("exercise");
                                    String fav_movies = jsonObject1.getString("fav_movies");
                                    String ideal_spot = jsonObject1.getString("ideal_spot");
                                    String describe_yourself = jsonObject1.getString("describe_yourself");
                                    Appprefence app = new Appprefence(activity);
                                    // User id, email and password are passed back from the current
                                    // preferences because these three are not read from the
                                    // response; this keeps them from being cleared by the
                                    // overwrite.
                                    app.setUserdetails(name, zip_code, age, relationship_status, city, state, ethnicity, blood_type, parent, education, profession,
                                            zodiac_sign, about_me, app.getuserid(), app.getEmail(), app.getPassword(), classification, here_for, kids, polical_view, smoke, drink,
                                            hobbies, exercise, fav_movies, ideal_spot, describe_yourself);
                                }
                                // The dialog is shown first and the listener is attached
                                // afterwards, so navigation happens only once the user dismisses
                                // the message.
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Uses the activity field rather than getActivity(), so
                                        // this still reaches the host captured at creation when
                                        // the dismissal comes after the request completes.
                                        MainActivity mainActivity = (MainActivity) activity;
                                        mainActivity.onBack();
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // On a false result the server's message is shown and the form
                                // stays open, so the user can correct the input and press the
                                // button again.
                                applicationHelper.showMessageDialog(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any missing key in the response, including any single profile field,
                            // lands here. Values already written to preferences for earlier array
                            // elements are kept.
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and missing connectivity get the same generic text. Any other
                        // Volley error is shown through its toString(), which includes the error
                        // class name.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        } else {
                            applicationHelper.showMessageDialog(error.toString());
                        }
                    }
                });
                // The "profile" tag groups this request in the application's shared queue, so
                // requests can be cancelled by that tag elsewhere.
                MyApplication.getInstance().addToRequestQueue(request, "profile");
            }
        }
    };

    /**
     * Checks the required fields in a fixed order and stops at the first failure, showing one
     * dialog and focusing that field; it returns true only when every check passes.
     */
    public boolean validate() {
        boolean status = false;
        // Only the name is trimmed before its length check, so a name of spaces fails. Zip code
        // and age fail only when completely empty, and the request trims them afterwards.
        if (username.getText().toString().trim().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your name");
            username.requestFocus();
        } else if (zipCode.getText().toString().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your zipcode");
            zipCode.requestFocus();
        } else if (age.getText().toString().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your age");
            age.requestFocus();
        } else if (relationalStatus.getSelectedItemPosition() == 0) {
            applicationHelper.showMessageDialog("Please select your relationship status");
            relationalStatus.requestFocus();
        } else if (classification.getSelectedItemPosition() == 0) {
            applicationHelper.showMessageDialog("Please select classification");
            classification.requestFocus();
        } else if (ethnicity.getSelectedItemPosition() == 0) {
            applicationHelper.showMessageDialog("Please select your ethnicity");
            ethnicity.requestFocus();
        } else if (zodiacSign.getSelectedItemPosition() == 0) {
            applicationHelper.showMessageDialog("Please select your zodiac sign");
            zodiacSign.requestFocus();
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Binds every field from rootView and attaches its array adapter. It must run after inflation
     * and before any setSelection call, since a spinner without an adapter has no positions to
     * select.
     */
    private void init() {
        username = (EditText) rootView.findViewById(R.id.edtusername);
        zipCode = (EditText) rootView.findViewById(R.id.zipcode);
        age = (EditText) rootView.findViewById(R.id.age);
        parent = (Spinner) rootView.findViewById(R.id.parent);
        professional = (EditText) rootView.findViewById(R.id.profession);
        aboutMe = (EditText) rootView.findViewById(R.id.about_me);
        hobbies = (EditText) rootView.findViewById(R.id.hobby);
        relationalStatus = (Spinner) rootView.findViewById(R.id.rel_status);
        ethnicity = (Spinner) rootView.findViewById(R.id.ethinicity);
        bodyType = (Spinner) rootView.findViewById(R.id.body_type);
        education = (Spinner) rootView.findViewById(R.id.education);
        zodiacSign = (Spinner) rootView.findViewById(R.id.zodiac_sign);
        classification = (Spinner) rootView.findViewById(R.id.classification);
        kids = (Spinner) rootView.findViewById(R.id.kids);
        pol_view = (Spinner) rootView.findViewById(R.id.political_view);
        do_smoke = (Spinner) rootView.findViewById(R.id.smoke);
        do_drink = (Spinner) rootView.findViewById(R.id.drink);
        do_exercise = (Spinner) rootView.findViewById(R.id.exercise);
        fav_movie = (Spinner) rootView.findViewById(R.id.fav_movie);
        ideal_spot = (Spinner) rootView.findViewById(R.id.ideal_spot);
        des_self = (Spinner) rootView.findViewById(R.id.decribe_yourself);
        look_for = (Spinner) rootView.findViewById(R.id.here_for);
        // The resource given to each spinner here defines the index space that setSpinnerItem and
        // the position-0 checks in the request rely on.
        setadapter(relationalStatus, R.array.Relationshipstatus);
        setadapter(ethnicity, R.array.ethnicity);
        setadapter(zodiacSign, R.array.zodiacsigns);
        setadapter(classification, R.array.classification);
        setadapter(kids, R.array.kids);
        setadapter(do_drink, R.array.do_drink);
        setadapter(do_smoke, R.array.do_smoke);
        setadapter(do_exercise, R.array.do_exercise);
        setadapter(fav_movie, R.array.favorite_movie);
        setadapter(ideal_spot, R.array.idelspot);
        setadapter(des_self, R.array.describe_yourself);
        setadapter(look_for, R.array.here_for);
        setadapter(parent, R.array.parent);
        setadapter(bodyType, R.array.bodytype);
        setadapter(pol_view, R.array.politicalview);
        setadapter(bodyType, R.array.bodytype);
        setadapter(education, R.array.education);
    }

    /**
     * Builds the adapter straight from a string-array resource, using separate layouts for the
     * closed spinner and its dropdown rows.
     */
    public void setadapter(Spinner spinner, int array) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), array, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Back navigation from this screen replaces it with the profile screen under the tag "profile"
     * instead of popping a stack, and the success dialog's dismissal reaches the same path through
     * MainActivity.onBack.
     */
    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setFragmentVisible(new Fragment_Profile(), "profile");
    }
}
