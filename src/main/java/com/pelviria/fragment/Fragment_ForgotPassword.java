/*
 * Lets a user request a password reset by entering an email address. onCreateView inflates the
 * form and wires the submit button through init, then creates applicationHelper and sets up the
 * toolbar with the back button hidden. On submit, validate checks the field. Only a valid address
 * is URL-encoded into the request URL, a progress dialog is shown, and a Volley GET is queued. The
 * server's "message" is shown in a dialog whose dismissal sends the activity back, and onBack
 * returns to the login screen.
 */
package com.pelviria.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ForgotPassword extends BaseFragment {
	private View rootView;
	private ApplicationHelper applicationHelper;

	/**
	 * The address field, read by both validate and the submit listener.
	 */
	private EditText email;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_forgot_pass, null);

		// init runs before applicationHelper is created below. This works because the submit
		// listener reads applicationHelper only when clicked, after onCreateView has finished.
		init();

		applicationHelper = new ApplicationHelper(getActivity());
		applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");

		getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
		getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
		getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_delete).setVisibility(View.GONE);
		getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
		// Unlike the other screens, the back button is hidden here, so leaving depends on the
		// activity's back handling, which routes to onBack.
		getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);

		TextView txtTitle=(TextView) getActivity().findViewById(R.id.txtTitle);
		txtTitle.setText("FORGOT PASSWORD");
		return rootView;
	}


	private void init() {
		email = (EditText) rootView.findViewById(R.id.edtEmail);
		rootView.findViewById(R.id.btnSubmit).setOnClickListener(submitClickListener);
	}


	@Override
	public void onBack() {
		MainActivity mainActivity=(MainActivity) getActivity();
		mainActivity.setFragmentVisible(new Fragment_Login(), "login");

	}

	/**
	 * A field initialiser, so the listener exists before init attaches it to the button.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Nothing is sent unless validate passes. validate shows its own message when it
			// fails.
			if (validate()) {
				String url = "https://www.backend.example/gtalk/user_api.php?cmd=forgot-password&user-email={email}";
				url = url.replace("{email}", URLEncoder.encode(email.getText().toString().trim()));
				// A non-cancelable progress dialog, local to this click and captured by both
				// listeners, each of which dismisses it first.
				final Dialog progressDialog = applicationHelper.showProgressDialog(getActivity(), false);
				progressDialog.show();
				// Request a string response from the provided URL.
				StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								if(progressDialog!=null && progressDialog.isShowing())
								{
									progressDialog.dismiss();
								}
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(response);
										// Whatever "message" the server returns is shown, with no
										// success flag checked, and closing the dialog navigates
										// back. A missing "message" throws and lands in the catch
										// instead.
										Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialogInterface) {
												MainActivity mainActivity = (MainActivity) getActivity();
												mainActivity.onBack();
											}
										});

								} catch (JSONException e) {
									e.printStackTrace();
									// Malformed JSON shows the generic message and leaves the user
									// on the form to retry.
									applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(progressDialog!=null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						// Timeouts and lost connections get a generic message. Other Volley errors
						// are shown using their toString() text.
						if (error instanceof TimeoutError || error instanceof NoConnectionError) {
							applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
						} else
							applicationHelper.showMessageDialog(error.toString());

					}
				});

				// The request goes on the application-wide queue under the tag
				// "forgot_password_api".
				MyApplication.getInstance().addToRequestQueue(stringRequest, "forgot_password_api");
			}
		}
	};


	public boolean validate() {
		boolean isValidate = false;
		if (email.getText().toString().trim().length() <= 0) {
			applicationHelper.showMessageDialog("Please fill your email address");
			email.requestFocus();
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
			applicationHelper.showMessageDialog("Please fill valid email address");
			email.requestFocus();
		} else
			isValidate = true;
		return isValidate;
	}


}
