/*
 * Collects sign-up details through text fields and spinners and sends them to the server as a GET
 * registration request. onCreateView inflates the layout, init binds every widget and fills the
 * spinners from string-array resources, and the register button runs validate before the query is
 * built. Required fields are checked in a fixed order, and only the first failure is reported, in
 * a dialog. Optional spinners left at position 0 send empty values. A progress dialog covers the
 * request, and a successful result leads to the login screen once the server's message is
 * dismissed.
 */
package com.pelviria.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.pelviria.TermsOfServiceActivity;
import com.pelviria.helper.ApplicationHelper;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Registration extends BaseFragment {

    private static String imgProfilePath = null;
    private EditText username, password, email, zipCode, age, aboutMe, professional, hobbies;
    /**
     * For every spinner here, position 0 is treated as "nothing chosen" when the request is built.
     */
    private Spinner relationalStatus, ethnicity, bodyType, education, zodiacSign, parent, kids, pol_view, do_exercise, do_drink, do_smoke, fav_movie, ideal_spot, des_self, look_for;
    private ImageView imgProfile;
    private TextView txtTermsOfService;
    private CheckBox chkTermsOfService;
    private String imagePath = "";
    /**
     * Kept apart from the other spinners because it is required: validate rejects position 0.
     */
    private Spinner classification;
    private ApplicationHelper applicationHelper;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init reads rootView, so it must follow inflation. applicationHelper is created before
        // any click can reach validate, which shows its dialogs through it.
        rootView = inflater.inflate(R.layout.fragment_signup, null);
        init();
        applicationHelper = new ApplicationHelper(getActivity());
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        settoobar();
        TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText("REGISTER");

        // The listener is a field initialised when the fragment is constructed, so it is already
        // set when it is attached here.
        rootView.findViewById(R.id.btnRegister).setOnClickListener(createnewaccontlistener);
        rootView.findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                // Leaves through the host activity's own back handling instead of opening the
                // login screen directly.
                activity.onBack();
            }
        });

        return rootView;
    }

    /**
     * Styles the toolbar owned by the activity: pink background, a visible back button tinted
     * white and a white title. Because the toolbar outlives this fragment, onDestroy puts part of
     * this back.
     */
    public void settoobar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.pink));
        toolbar.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        ((ImageView) toolbar.findViewById(R.id.btnBack)).setColorFilter(Color.WHITE);
        ((TextView) toolbar.findViewById(R.id.txtTitle)).setTextColor(Color.WHITE);

    }

    /**
     * Returns true only when all checks pass. The checks run in order: name, email present, email
     * format, password, zip code, classification, terms. Only the first failure gets a message and
     * focus; for example, an empty name together with a bad email reports just the name.
     */
    public boolean validate() {
        boolean valid = false;
        if (username.getText().toString().trim().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your name");
            username.requestFocus();
        } else if (email.getText().toString().trim().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your email address");
            email.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            applicationHelper.showMessageDialog("Please fill valid email address");
            email.requestFocus();
        } else if (password.getText().toString().trim().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your password");
            password.requestFocus();
        } else if (zipCode.getText().toString().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your zipcode");
            zipCode.requestFocus();
        } else if (classification.getSelectedItemPosition() == 0) {
            applicationHelper.showMessageDialog("Please select classification");
            classification.requestFocus();
        } else if (!chkTermsOfService.isChecked()) {
            // The checkbox is the last check and moves no focus, since it is not a text field.
            applicationHelper.showMessageDialog("Please Accept Terms & Condition of PelviRia");
        } else
            valid = true;

        return valid;
    }

    /**
     * Builds the registration query from the form only after validate passes, sends it, and routes
     * the result to dialogs. Invalid input shows its own dialog and sends nothing.
     */
    private View.OnClickListener createnewaccontlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validate()) {
                // Each brace placeholder in this template is replaced below; gcm-id is fixed at 1.
                String url = "https://api.matchservice.example/gtalk/user_api.php?cmd=register&user-name={name}" +
                        "&user-email={email}&zip-code={zipcode}&age={age}&relationship-status={relationship}" +
                        "&city={city}&state={state}&ethnicity={ethnicity}&body-type={bodytype}&parent={parent}&education={education}" +
                        "&profession={profession}&zodiac-sign={zodiac}&about-me={about}&password={password}&gcm-id=1&imei={imei}&classification={classification}" +
                        "&looking-for={looking-for}&kids={kids}&political-view={political-view}&smoke={smoke}&drink={drink}&hobbies={hobbies}" +
                        "&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&describe-yourself={describe-yourself}";

                // Free-text values are trimmed and URL-encoded so spaces or an & in them cannot
                // split the query.
                url = url.replace("{name}", URLEncoder.encode(username.getText().toString().trim()));
                url = url.replace("{password}", URLEncoder.encode(password.getText().toString().trim()));
                url = url.replace("{email}", URLEncoder.encode(email.getText().toString().trim()));
                // City and state are always sent with empty values.
                url = url.replace("{city}", URLEncoder.encode(""));
                url = url.replace("{state}", URLEncoder.encode(""));
                url = url.replace("{zipcode}", URLEncoder.encode(zipCode.getText().toString().trim()));
                url = url.replace("{age}", URLEncoder.encode(age.getText().toString().trim()));
                // Optional spinners follow one pattern: position 0 leaves the parameter empty, for
                // example "relationship-status=", and any other position sends the selected label,
                // trimmed and encoded.
                if (relationalStatus.getSelectedItemPosition() == 0) url = url.replace("{relationship}", "");
                else
                    url = url.replace("{relationship}", URLEncoder.encode(relationalStatus.getSelectedItem().toString().trim()));
                if (ethnicity.getSelectedItemPosition() == 0) url = url.replace("{ethnicity}", "");
                else
                    url = url.replace("{ethnicity}", URLEncoder.encode(ethnicity.getSelectedItem().toString().trim()));
                if (bodyType.getSelectedItemPosition() == 0)
                    url = url.replace("{bodytype}", "");
                else
                    url = url.replace("{bodytype}", URLEncoder.encode(bodyType.getSelectedItem().toString().trim()));

                if (parent.getSelectedItemPosition() == 0) url = url.replace("{parent}", "");
                else
                    url = url.replace("{parent}", URLEncoder.encode(parent.getSelectedItem().toString().trim()));
                if (education.getSelectedItemPosition() == 0) url = url.replace("{education}", "");
                else
                    url = url.replace("{education}", URLEncoder.encode(education.getSelectedItem().toString().trim()));
                url = url.replace("{profession}", URLEncoder.encode(professional.getText().toString().trim()));
                if (zodiacSign.getSelectedItemPosition() == 0) url = url.replace("{zodiac}", "");
                else
                    url = url.replace("{zodiac}", URLEncoder.encode(zodiacSign.getSelectedItem().toString().trim()));
                url = url.replace("{about}", URLEncoder.encode(aboutMe.getText().toString().trim()));
                url = url.replace("{imei}", applicationHelper.getimei());
                // There is no position-0 branch here because validate has already rejected an
                // unselected classification.
                url = url.replace("{classification}", URLEncoder.encode(classification.getSelectedItem().toString().trim()));
                if (look_for.getSelectedItemPosition() == 0) url = url.replace("{looking-for}", "");
                else
                    url = url.replace("{looking-for}", URLEncoder.encode(look_for.getSelectedItem().toString().trim()));
                if (kids.getSelectedItemPosition() == 0) url = url.replace("{kids}", "");
                else
                    url = url.replace("{kids}", URLEncoder.encode(kids.getSelectedItem().toString().trim()));
                if (pol_view.getSelectedItemPosition() == 0)
                    url = url.replace("{political-view}", "");
                else
                    url = url.replace("{political-view}", URLEncoder.encode(pol_view.getSelectedItem().toString().trim()));
                if (do_smoke.getSelectedItemPosition() == 0) url = url.replace("{smoke}", "");
                else
                    url = url.replace("{smoke}", URLEncoder.encode(do_smoke.getSelectedItem().toString().trim()));
                if (do_drink.getSelectedItemPosition() == 0) url = url.replace("{drink}", "");
                else
                    url = url.replace("{drink}", URLEncoder.encode(do_drink.getSelectedItem().toString().trim()));
                url = url.replace("{hobbies}", URLEncoder.encode(hobbies.getText().toString().trim()));
                if (do_exercise.getSelectedItemPosition() == 0) url = url.replace("{exercise}", "");
                else
                    url = url.replace("{exercise}", URLEncoder.encode(do_exercise.getSelectedItem().toString().trim()));
                if (fav_movie.getSelectedItemPosition() == 0) url = url.replace("{fav-movies}", "");
                else
                    url = url.replace("{fav-movies}", URLEncoder.encode(fav_movie.getSelectedItem().toString().trim()));
                if (ideal_spot.getSelectedItemPosition() == 0) url = url.replace("{ideal-spot}", "");
                else
                    url = url.replace("{ideal-spot}", URLEncoder.encode(ideal_spot.getSelectedItem().toString().trim()));
                if (des_self.getSelectedItemPosition() == 0)
                    url = url.replace("{describe-yourself}", "");
                else
                    url = url.replace("{describe-yourself}", URLEncoder.encode(des_self.getSelectedItem().toString().trim()));


                // The progress dialog is shown before the request is queued. Both listeners
                // dismiss it first, so it never stays on top of the result dialog.
                final Dialog progressDialog = applicationHelper.showProgressDialog(getActivity(), false);
                progressDialog.show();
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The server's message is shown for success and failure alike. Only
                            // when result is true does dismissing it move to the login screen;
                            // otherwise the user stays on the filled form.
                            Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                            if (jsonObject.getBoolean("result"))
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    // the user may have left this screen before the answer came
                                    if (mainActivity != null)
                                    mainActivity.setFragmentVisible(new Fragment_Login(), "login");
                                }
                            });
                        } catch (JSONException e) {
                            // Reached when the response is not JSON or lacks "message" or
                            // "result"; the user sees a generic retry message.
                            e.printStackTrace();
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }


                        // Timeouts and lost connections get the generic message; other errors show
                        // their own text.
                        if (error instanceof TimeoutError ||
                                error instanceof NoConnectionError) {
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        } else {
                            applicationHelper.showMessageDialog(error.toString());
                        }
                    }
                });

                // Queued under the tag "register_api" and sent asynchronously, so the click
                // handler finishes before any answer arrives.
                MyApplication.getInstance().addToRequestQueue(stringRequest, "register_api");


                // createNewAccount is called as soon as the request is queued, not after the
                // server's response.
                MyApplication myApplication = (MyApplication) getActivity().getApplication();
                myApplication.createNewAccount();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.pink));
        toolbar.findViewById(R.id.btnBack).setVisibility(View.GONE);
    }

    /**
     * Binds every field to its view in rootView, fills each spinner, and makes the terms text
     * clickable. It must run after inflation and before any click reaches validate or the register
     * listener.
     */
    private void init() {
        username = (EditText) rootView.findViewById(R.id.edtusername);
        password = (EditText) rootView.findViewById(R.id.edtpassword);
        email = (EditText) rootView.findViewById(R.id.edtEmail);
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
        chkTermsOfService = (CheckBox) rootView.findViewById(R.id.chkTermsOfService);
        kids = (Spinner) rootView.findViewById(R.id.kids);
        pol_view = (Spinner) rootView.findViewById(R.id.political_view);
        do_smoke = (Spinner) rootView.findViewById(R.id.smoke);
        do_drink = (Spinner) rootView.findViewById(R.id.drink);
        do_exercise = (Spinner) rootView.findViewById(R.id.exercise);
        fav_movie = (Spinner) rootView.findViewById(R.id.fav_movie);
        ideal_spot = (Spinner) rootView.findViewById(R.id.ideal_spot);
        des_self = (Spinner) rootView.findViewById(R.id.decribe_yourself);
        look_for = (Spinner) rootView.findViewById(R.id.here_for);
        txtTermsOfService = (TextView) rootView.findViewById(R.id.txtTermsOfService);
        // The terms text comes from an HTML string resource. LinkMovementMethod makes links inside
        // it respond to taps, and a tap on the view also opens TermsOfServiceActivity.
        txtTermsOfService.setText(Html.fromHtml(getString(R.string.tems_agree)));
        // Each spinner gets its own string array. Its first entry is what validate and the request
        // builder treat as no selection.
        setadapter(classification, R.array.classification);
        setadapter(parent, R.array.parent);
        setadapter(kids, R.array.kids);
        setadapter(pol_view, R.array.politicalview);
        setadapter(do_smoke, R.array.do_smoke);
        setadapter(do_drink, R.array.do_drink);
        setadapter(do_exercise, R.array.do_exercise);
        setadapter(fav_movie, R.array.favorite_movie);
        setadapter(ideal_spot, R.array.idelspot);
        setadapter(des_self, R.array.describe_yourself);
        setadapter(relationalStatus, R.array.Relationshipstatus);
        setadapter(ethnicity, R.array.ethnicity);
        setadapter(bodyType, R.array.bodytype);
        setadapter(education, R.array.education);
        setadapter(zodiacSign, R.array.zodiacsigns);
        setadapter(look_for, R.array.here_for);
        txtTermsOfService.setMovementMethod(LinkMovementMethod.getInstance());
        txtTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TermsOfServiceActivity.class));
            }
        });
    }

    /**
     * Fills a spinner from a string-array resource, using spinner_item for the closed view and
     * spinner_dropdown_item for the open list.
     */
    public void setadapter(Spinner v, int array_item) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), array_item, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        v.setAdapter(adapter);
    }

    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Back from registration always opens the login screen under the tag "login".
        mainActivity.setFragmentVisible(new Fragment_Login(), "login");
    }
}
