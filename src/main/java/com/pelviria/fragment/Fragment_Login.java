/*
 * Runs the login screen, which has two sign-in paths. The email form is checked by validate and
 * then sent as a login GET request through the application's Volley queue. The Facebook button's
 * callback fetches the profile through the Graph API, works out an age from the birthday, and
 * sends a register request flagged as a Facebook signup. On success, both paths copy each returned
 * user record into Appprefence, send a "verify" chat message to the returned old_imei if it is
 * non-empty and differs from this device's id, and then switch MainActivity to the features
 * fragment. onCreateView must build callbackManager before init registers the callback, and
 * onActivityResult must forward results to it or the Facebook callback never fires.
 */
package com.pelviria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pelviria.MainActivity;
import com.pelviria.MyApplication;
import com.pelviria.R;
import com.pelviria.TableHelper;
import com.pelviria.helper.ApplicationHelper;
import com.pelviria.helper.Appprefence;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Login extends BaseFragment {
    /**
     * Created in onCreateView, before init registers the Facebook callback on it. It receives the
     * login result through onActivityResult.
     */
    private CallbackManager callbackManager;
    private View rootView;
    private CheckBox chkpass;
    private EditText email, password;
    private Dialog proDialog;
    private ApplicationHelper applicationHelper;
    /**
     * Filled from the Graph response's "id", or "" when absent. It replaces Email when the profile
     * has no email.
     */
    String fbid;
    String name, Email;
    /**
     * Keeps its last value when a profile has no birthday or the birthday cannot be parsed. With
     * no earlier value it stays 0, so the server then receives age "0".
     */
    int age = 0;
    /**
     * Set in init and used by the register response handler to reach the Application object.
     */
    public Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK is initialised before CallbackManager and LoginButton are used in this method
        // and in init.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // rootView has to be inflated before init, because init looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_login, null);
        init();
        // Created after init, which is fine because init's listeners only read applicationHelper
        // when a click or response arrives later.
        applicationHelper = new ApplicationHelper(getActivity());
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        // Hides the host activity's toolbar while this screen shows. Nothing here shows it again.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because loginButton.setFragment(this) sends the login activity's result here, this call
        // is the only route to the FacebookCallback's onSuccess, onCancel and onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs rootView already inflated. The listeners it attaches come from field initialisers that
     * run when the fragment is constructed, so they are non-null by this point.
     */
    private void init() {
        activity = getActivity();
        email = (EditText) rootView.findViewById(R.id.edtEmail);
        password = (EditText) rootView.findViewById(R.id.edtPassword);
        chkpass = (CheckBox) rootView.findViewById(R.id.chkShowPassword);
        // Together with the watcher, this keeps the show-password checkbox hidden while the
        // password box is empty.
        password.addTextChangedListener(passwordWatcher);
        chkpass.setOnCheckedChangeListener(showPasswordListener);
        final LoginButton loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        // These permissions decide which fields the Graph "me" request can return. If a user
        // declines email or birthday, those keys are absent and the defaults below apply.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));

        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The handler reads response.getJSONObject() rather than the object argument. If
                // the response carries no JSON, the has call throws, and the outer catch shows the
                // generic error dialog.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject();
                            // Each profile key is optional. A missing id, name or email becomes
                            // "", so later string calls never see null.
                            if (jsonObject.has("id")) {
                                fbid = jsonObject.getString("id");
                            } else {
                                fbid = "";
                            }
                            if (jsonObject.has("name")) {
                                name = jsonObject.getString("name");
                            } else {
                                name = "";
                            }
                            if (jsonObject.has("email")) {
                                Email = jsonObject.getString("email");
                            } else {
                                Email = "";
                            }
                            if (jsonObject.has("birthday")) {
                                String date = jsonObject.getString("birthday");
                                try {
                                    // birthday arrives as month/day/year; Calendar months are zero-based
                                    String[] agearray = date.toString().split("/");
                                    // For example, "03/25/1990" splits into {"03","25","1990"} and
                                    // becomes getAge(1990, 2, 25). A value like "1990" alone has
                                    // no index 2, and a birthday in the future makes getAge throw.
                                    // Both cases are caught here and leave age unchanged.
                                    age = getAge(Integer.parseInt(agearray[2]), Integer.parseInt(agearray[0]) - 1, Integer.parseInt(agearray[1]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Stores the name, age and real email before the register call. Every
                            // other detail slot is blank until the server response overwrites
                            // them.
                            Appprefence appprefence = new Appprefence(getActivity());
                            appprefence.setUserdetails(name, "", "" + age, "", "", "", "", "", "", "", "", "", "", "", "", Email, "", "", "", "", "", "", "", "", "", "", "");
                            // This runs after the preferences write, so the stored email stays ""
                            // while the register request uses the Facebook id as the email.
                            if (Email.trim().length() == 0) {
                                Email = fbid;
                            }
                            // Gender is passed as "", even though the Graph request asks for it.
                            facebooklogin(name, Email, "", "" + age);

                        } catch (Exception e) {
                            e.printStackTrace();
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Limits the "me" response to these five keys. Only id, name, email and birthday
                // are read.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                // Shows the exception text directly in the message dialog.
                applicationHelper.showMessageDialog(" Error " + exception.toString());
            }

            // Builds the register URL by replacing each {placeholder} once. Only name, email, age
            // and the device id carry data. Every other profile field and the password are sent
            // empty, and gcm-id is fixed at 1.
            public void facebooklogin(String name, String Email, String gender, String age) {
                String url = "https://www.backend.example/gtalk/user_api.php?cmd=register&user-name={name}&user-email={email}&zip-code={zipcode}&age={age}&relationship-status={relationship}&city={city}&state={state}&ethnicity={ethnicity}&body-type={bodytype}&parent={parent}&education={education}&profession={profession}&zodiac-sign={zodiac}&about-me={about}&password={password}&gcm-id=1&imei={imei}&classification={classification}&looking-for={looking-for}&kids={kids}&political-view={political-view}&smoke={smoke}&drink={drink}&hobbies={hobbies}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&describe-yourself={describe-yourself}";
                url = url.replace("{name}", URLEncoder.encode(name));
                url = url.replace("{password}", URLEncoder.encode(""));
                url = url.replace("{email}", URLEncoder.encode(Email));
                url = url.replace("{zipcode}", URLEncoder.encode(""));
                url = url.replace("{age}", URLEncoder.encode(age));
                url = url.replace("{relationship}", URLEncoder.encode(""));
                url = url.replace("{city}", URLEncoder.encode(""));
                url = url.replace("{state}", URLEncoder.encode(""));
                url = url.replace("{ethnicity}", URLEncoder.encode(""));
                url = url.replace("{bodytype}", URLEncoder.encode(""));
                url = url.replace("{parent}", URLEncoder.encode(""));
                url = url.replace("{education}", URLEncoder.encode(""));
                url = url.replace("{profession}", URLEncoder.encode(""));
                url = url.replace("{zodiac}", URLEncoder.encode(""));
                url = url.replace("{about}", URLEncoder.encode(""));
                // The device id is inserted as getimei returns it, without URL encoding, unlike
                // the other values.
                url = url.replace("{imei}", applicationHelper.getimei());
                url = url.replace("{classification}", URLEncoder.encode(""));
                url = url.replace("{looking-for}", URLEncoder.encode(""));
                url = url.replace("{kids}", URLEncoder.encode(""));
                url = url.replace("{political-view}", URLEncoder.encode(""));
                url = url.replace("{smoke}", URLEncoder.encode(""));
                url = url.replace("{drink}", URLEncoder.encode(""));
                url = url.replace("{hobbies}", URLEncoder.encode(""));
                url = url.replace("{exercise}", URLEncoder.encode(""));
                url = url.replace("{fav-movies}", URLEncoder.encode(""));
                url = url.replace("{ideal-spot}", URLEncoder.encode(""));
                url = url.replace("{describe-yourself}", URLEncoder.encode(""));

                // The Facebook flag is appended after the template, so it is never touched by the
                // placeholder replacements.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "&is_register_via_fb=1",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Starts empty, so a response with no records never triggers the
                                // verify message below.
                                String old_imei = "";
                                try {
                                    // There is no "result" check on this path. A response without
                                    // a "data" array throws a JSONException, which shows the
                                    // generic error dialog.
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Each record overwrites the same preference slots, so with
                                    // several records the last one wins.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject data = jsonArray.getJSONObject(i);
                                        String id = data.getString("id");
                                        String name = data.getString("name");
                                        String zip_code = data.getString("zip_code");
                                        String age = data.getString("age");
                                        String relationship_status = data.getString("relationship_status");
                                        String city = data.getString("city");
                                        String state = data.getString("state");
                                        String ethnicity = data.getString("ethnicity");
                                        String blood_type = data.getString("body_type");
                                        String parent = data.getString("parent");
                                        String education = data.getString("education");
                                        String profession = data.getString("profession");
                                        String zodiac_sign = data.getString("zodiac_sign");
                                        String about_me = data.getString("about_me");
                                        // The "user_photos" value is passed to setImage as a
                                        // string, unparsed.
                                        String image = data.getString("user_photos");
                                        String classification = data.getString("classification");
                                        String here_for = data.getString("here_for");
                                        String kids = data.getString("kids");
                                        String political_view = data.getString("political_view");
                                        String smoke = data.getString("smoke");
                                        String drink = data.getString("drink");
                                        String hobbies = data.getString("hobbies");
                                        String exercise = data.getString("exercise");
                                        String fav_movies = data.getString("fav_movies");
                                        String ideal_spot = data.getString("ideal_spot");
                                        old_imei = data.getString("old_imei");
                                        String describe_yourself = data.getString("describe_yourself");


                                        Appprefence appprefence = new Appprefence(getActivity());
                                        // The email saved is the Email parameter, which may be the
                                        // Facebook id. The password is whatever is currently in
                                        // the login form's password box.
                                        appprefence.setUserdetails(name, zip_code, age, relationship_status, city, state, ethnicity, blood_type, parent, education, profession, zodiac_sign, about_me, id, Email, password.getText().toString().trim(), classification, here_for, kids, political_view, smoke, drink, hobbies, exercise, fav_movies, ideal_spot, describe_yourself);
                                        appprefence.setImage(image);
                                        // Marks the stored account as Facebook-based, which the
                                        // email login path never does.
                                        appprefence.setfacebook(true);

                                    }
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    TableHelper tableHelper = new TableHelper();
                                    // Runs once after all records are stored and before
                                    // navigation, passing the activity to
                                    // TableHelper.clearMessage.
                                    tableHelper.clearMessage(mainActivity);

                                    // account was registered on another device: notify that device over chat
                                    if (old_imei.trim().length() > 0 && !old_imei.equals(applicationHelper.getimei())) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("type", "verify");
                                        jsonObject1.put("msg", "Couldn't verify this account. This is likely because you registered you account with GrilTalk on a different phone.");
                                        // The chat address is the old device id joined to the
                                        // fixed chat server domain. The message JSON carries type
                                        // "verify" and a text for the other device.
                                        String jid = old_imei + "@" + "im.chatserver.example";
                                        MyApplication myApplication = (MyApplication) activity.getApplication();
                                        myApplication.sendMsg(jid, jsonObject1.toString());
                                    }
                                    // Replaces this screen with the features fragment only after
                                    // the response parsed without error.
                                    mainActivity.setFragmentVisible(new Fragment_features(), "features");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Timeouts and lost connections get the generic text. Any other
                                // Volley error shows its toString output.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                                } else {

                                    applicationHelper.showMessageDialog(error.toString());

                                }
                            }
                        });
                // Queued under the tag "register_api" on the shared application queue.
                MyApplication.getInstance().addToRequestQueue(stringRequest, "register_api");

                MyApplication myApplication = (MyApplication) getActivity().getApplication();
                // This runs right after queueing, before the register response arrives. The email
                // path, by contrast, calls it only after a successful login.
                myApplication.createNewAccount();
            }

            // The month is zero-based, as in Calendar. Suppose today is year N, month 5, day 10,
            // and the call is getAge(N-30, 5, 11). Then a starts at 30, the months match and 10 <
            // 11, so a becomes 29. A birth date later than today gives a negative a and throws.
            public int getAge(int _year, int _month, int _day) {

                // The same calendar first supplies today's fields and is then overwritten with the
                // birth date. The reads must come before set.
                GregorianCalendar cal = new GregorianCalendar();
                int y, m, d, a;

                y = cal.get(Calendar.YEAR);
                m = cal.get(Calendar.MONTH);
                d = cal.get(Calendar.DAY_OF_MONTH);
                // Calendar is lenient by default, so out-of-range parts roll over instead of
                // failing. For example, month -1 from a "00" birthday month becomes December of
                // the previous year.
                cal.set(_year, _month, _day);
                a = y - cal.get(Calendar.YEAR);
                if ((m < cal.get(Calendar.MONTH))
                        || ((m == cal.get(Calendar.MONTH)) && (d < cal
                        .get(Calendar.DAY_OF_MONTH)))) {
                    --a;
                }
                if (a < 0)
                    throw new IllegalArgumentException("Age < 0");
                return a;
            }
        });

        // The visible custom button only forwards its click to the LoginButton, which does the
        // real Facebook flow.
        rootView.findViewById(R.id.btnLoginFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginButton.performClick();
            }
        });

        // Email login goes through loginClickListener, which does nothing unless validate passes.
        rootView.findViewById(R.id.btnLogin1).setOnClickListener(loginClickListener);
        // Opens the forgot-password screen through MainActivity, replacing this fragment.
        rootView.findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setFragmentVisible(new Fragment_ForgotPassword(), "forgot_password");
            }
        });

        // Opens the registration screen the same way, under the tag "registration".
        rootView.findViewById(R.id.txtSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setFragmentVisible(new Fragment_Registration(), "registration");
            }
        });

    }

    /**
     * A field initialiser, so the watcher exists as soon as the fragment is constructed and is
     * ready for init to attach.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. For example, deleting the last character hides the checkbox,
            // and typing one character shows it again.
            if (password.getText().length() == 0) {
                chkpass.setVisibility(View.GONE);
            } else {
                chkpass.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * The listener ignores its isChecked argument and reads chkpass directly, which holds the same
     * state.
     */
    private CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Swapping the transformation method resets the caret. Saving the caret position and
            // restoring it after the swap keeps the cursor where the user left it.
            int start = password.getSelectionStart();
            if (chkpass.isChecked()) {
                // When checked, the text is shown in plain form and the icon switches to the
                // "hide" image. Unchecking masks the text again with the "show" icon.
                chkpass.setButtonDrawable(R.mipmap.ic_invisible_close);
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                chkpass.setButtonDrawable(R.mipmap.ic_visible);
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            password.setSelection(start);
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing is sent and no dialog opens unless all three checks in validate pass.
            if (validate()) {
                // Email and password are trimmed before encoding, so surrounding spaces in either
                // box are never sent.
                String url = "https://www.backend.example/gtalk/user_api.php?cmd=login&user-email={email}&password={pass}&imei={imei}";
                url = url.replace("{email}", URLEncoder.encode(email.getText().toString().trim()));
                url = url.replace("{pass}", URLEncoder.encode(password.getText().toString().trim()));
                url = url.replace("{imei}", URLEncoder.encode(applicationHelper.getimei()));
                // Shown before the request is queued. Both listeners dismiss it first, so it
                // closes on success, on a server-side failure and on a network error.
                final Dialog progressDialog = applicationHelper.showProgressDialog(getActivity(), false);
                progressDialog.show();
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A false "result" shows the server's "message". A missing
                                    // "result" or "data" key only prints the stack trace, leaving
                                    // the user on this screen with no dialog.
                                    if (jsonObject.getBoolean("result")) {
                                        // Starts as this device's own id, so with no records the
                                        // check below finds the ids equal and sends nothing.
                                        String old_imei = applicationHelper.getimei();
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject data = jsonArray.getJSONObject(i);
                                            String id = data.getString("id");
                                            String name = data.getString("name");
                                            String zip_code = data.getString("zip_code");
                                            String age = data.getString("age");
                                            String relationship_status = data.getString("relationship_status");
                                            String city = data.getString("city");
                                            String state = data.getString("state");
                                            String ethnicity = data.getString("ethnicity");
                                            // The server key "body_type" is read into this local
                                            // and stored in the same slot the register path uses
                                            // for it.
                                            String blood_type = data.getString("body_type");
                                            String parent = data.getString("parent");
                                            String education = data.getString("education");
                                            String profession = data.getString("profession");
                                            String zodiac_sign = data.getString("zodiac_sign");
                                            String about_me = data.getString("about_me");
                                            String image = data.getString("user_photos");
                                            String classification = data.getString("classification");
                                            String here_for = data.getString("here_for");
                                            String kids = data.getString("kids");
                                            String political_view = data.getString("political_view");
                                            String smoke = data.getString("smoke");
                                            String drink = data.getString("drink");
                                            String hobbies = data.getString("hobbies");
                                            String exercise = data.getString("exercise");
                                            String fav_movies = data.getString("fav_movies");
                                            String ideal_spot = data.getString("ideal_spot");
                                            old_imei = data.getString("old_imei");
                                            String describe_yourself = data.getString("describe_yourself");


                                            Appprefence appprefence = new Appprefence(getActivity());
                                            // Saves the form's trimmed email and password along
                                            // with the server's profile fields. Unlike the
                                            // Facebook path, setfacebook is not called.
                                            appprefence.setUserdetails(name, zip_code, age, relationship_status, city, state, ethnicity, blood_type, parent, education, profession, zodiac_sign, about_me, id, email.getText().toString().trim(), password.getText().toString().trim(), classification, here_for, kids, political_view, smoke, drink, hobbies, exercise, fav_movies, ideal_spot, describe_yourself);
                                            appprefence.setImage(image);

                                        }

                                        MainActivity activity = (MainActivity) getActivity();
                                        Appprefence appprefence = new Appprefence(getActivity());
                                        ((MyApplication) activity.getApplication()).createNewAccount();

                                        // account was registered on another device: notify that device over chat
                                        if(old_imei.trim().length()>0 && !old_imei.equals(applicationHelper.getimei())) {
                                            JSONObject jsonObject1 = new JSONObject();
                                            jsonObject1.put("type", "verify");
                                            jsonObject1.put("msg", "Couldn't verify this account. This is likely because you registered you account with GrilTalk on a different phone.");
                                            String jid = old_imei + "@" + "im.chatserver.example";
                                            MyApplication myApplication = (MyApplication) activity.getApplication();
                                            myApplication.sendMsg(jid, jsonObject1.toString());
                                        }

                                        // Navigates to the features fragment under the tag
                                        // "feature", after the records are saved.
                                        activity.setFragmentVisible(new Fragment_features(), "feature");
                                    } else {
                                        applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // Uses the same split as the register path: the generic text for
                                // timeouts or no connection, and the error's own text otherwise.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");

                                } else {
                                    applicationHelper.showMessageDialog(error.toString());
                                }
                            }
                        });
                // Queued under the tag "login_api".
                MyApplication.getInstance().addToRequestQueue(stringRequest, "login_api");
            }
        }
    };

    /**
     * The checks run in order and stop at the first failure, which shows a message and moves focus
     * to the field at fault. For example, "abc" passes the empty check but fails the email
     * pattern. The password is only required to be non-empty after trimming.
     */
    public boolean validate() {
        boolean flag = false;
        if (email.getText().toString().trim().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your email address");
            email.requestFocus();
        } else if (!(Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim())
                .matches())) {
            applicationHelper.showMessageDialog("Please fill valid email address");
            email.requestFocus();
        } else if (password.getText().toString().trim().length() <= 0) {
            applicationHelper.showMessageDialog("Please fill your password");
            password.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onBack() {
       // Back closes the whole host activity rather than returning to an earlier fragment.
       getActivity().finish();
    }
}
