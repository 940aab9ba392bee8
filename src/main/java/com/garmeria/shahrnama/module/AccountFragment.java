/*
 * Signs a user in through one of three providers (Safa, Google or Man) and switches the panel
 * between login, progress, signed-in and registration sections. Every flow sets the Busy state
 * before background work starts. Each flow ends in onSignedIn, which shows the user section and
 * notifies the host, or in SignedOut. Safa login sends the credentials and gets back an integer
 * code, and registration posts the form as JSON and then logs in with the same credentials. Google
 * picks an account through an activity result and confirms the token by reading the user profile.
 * Man gets a login key with a hashed timestamp, runs a WebView popup and exchanges the returned
 * refresh token for an access token.
 */
package com.garmeria.shahrnama.module;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.garmeria.common.HttpUtil;
import com.garmeria.common.HttpUtil.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The view is inflated once and cached in mView, so the form contents and the current state
 * survive when the fragment's view is recreated.
 */
public class AccountFragment extends Fragment {

	/**
	 * Implemented by the host activity, and reached only while the fragment is attached.
	 */
	public interface Callbacks {
		void onSignedIn(String userName, Provider provider);

		void onSignedOut();
	}

	/**
	 * setState shows exactly one section for each value.
	 */
	public enum State {
		SignedOut, Busy, SignedIn, Registration
	}

	public enum Provider {
		Safa, Google, Man
	}

	/**
	 * These two request codes let onActivityResult tell the account picker result apart from the
	 * Google auth-recovery result.
	 */
	protected static final int REQUEST_CODE_GOOGLE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
	protected static final int REQUEST_CODE_GOOGLE_PICK_ACCOUNT = 1000;
	/**
	 * Scope string passed to GoogleAuthUtil.getToken, in the "oauth2:" form that the library
	 * expects.
	 */
	protected static final String GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
	protected static final String SAFA_ACCOUNT_PROVIDER_SERVICE = "http://accounts.example/ProfileManager/SafaAccountProvider.svc";

	/**
	 * Last state applied, reapplied in onResume.
	 */
	protected State mState;
	protected Callbacks mCallbacks;
	protected Provider mAccountProvider;
	/**
	 * Google account chosen in the picker; signOut clears it.
	 */
	protected String mAccountName;
	protected View mView;
	
	protected View mProgressBar;
	
	// user section
	protected View mUserFormView;
	protected TextView mEmailView;
	
	// login section
	protected View mLoginFormView;
	protected EditText mEmailText;
	protected EditText mPasswordText;
	
	//registration section
	protected View mRegistrationFormView;
	protected EditText mRegistrationEmailText;
	protected EditText mRegistrationPasswordText;
	protected EditText mRegistrationPassword2Text;
	protected EditText mRegistrationFirstNameText;
	protected EditText mRegistrationLastNameText;
	protected EditText mRegistrationMobilePhoneText;

	/**
	 * On later calls the cached view is removed from its old parent, because a View can have only
	 * one parent and adding it again would throw. Listeners and the initial state are set up only
	 * on the first inflation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
				parent.removeView(mView);
		} else {
			mView = inflater.inflate(R.layout.fragment_account, container, false);
			mProgressBar = mView.findViewById(R.id.progress);

			// user section
			mUserFormView = mView.findViewById(R.id.user_form);
			mEmailView = (TextView) mView.findViewById(R.id.user_id);

			// login section
			mLoginFormView = mView.findViewById(R.id.login_form);
			mEmailText = (EditText) mView.findViewById(R.id.email);
			mPasswordText = (EditText) mView.findViewById(R.id.password);

			// registration section
			mRegistrationFormView = mView.findViewById(R.id.registration_form);
			mRegistrationEmailText = (EditText) mView.findViewById(R.id.registration_email);
			mRegistrationPasswordText = (EditText) mView.findViewById(R.id.registration_password);
			mRegistrationPassword2Text = (EditText) mView.findViewById(R.id.registration_password_repeat);
			mRegistrationFirstNameText = (EditText) mView.findViewById(R.id.registration_first_name);
			mRegistrationLastNameText = (EditText) mView.findViewById(R.id.registration_last_name);
			mRegistrationMobilePhoneText = (EditText) mView.findViewById(R.id.registration_mobile_phone);

			// The keyboard action on the password field submits the login, and returning true
			// consumes the action.
			mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
					safaLogin();
					return true;
				}
			});

			mView.findViewById(R.id.sign_in).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					safaLogin();
				}
			});

			// The keyboard action on the last registration field submits the registration.
			mRegistrationMobilePhoneText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
					safaRegister();
					return true;
				}
			});

			mView.findViewById(R.id.registration_send).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					safaRegister();
				}
			});

			mView.findViewById(R.id.sign_out).setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					signOut();
				}
			});
			mView.findViewById(R.id.sign_in_google).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					googlePickAccount();
				}
			});
			mView.findViewById(R.id.sign_in_man).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The Man flow starts only when the app's signing-key hash can be computed.
					setState(State.Busy);
					if (getAppKeyHash() != null)
						new ManAuthTask().execute((Void) null);
				}
			});

			setState(State.SignedOut);
		}

		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement Callbacks, the ClassCastException is caught and
			// mCallbacks stays null, so host notifications are skipped.
			mCallbacks = (Callbacks) getActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the saved state so that section visibility matches mState. Like every setState
		// call, it also clears the password field.
		setState(mState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than OK, such as cancelling the picker or the recovery screen, returns
		// the panel to SignedOut.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_GOOGLE_PICK_ACCOUNT) {
				mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				googleGetProfile();
			} else if (requestCode == REQUEST_CODE_GOOGLE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
				// After the user resolves a recoverable auth error, the profile check is retried
				// with the mAccountName already stored.
				googleGetProfile();
			}
		} else {
			setState(State.SignedOut);
		}
	}

	/**
	 * Errors are cleared first so that messages from an earlier attempt do not linger. Each later
	 * check overwrites focusView, so when both fields fail the email field gets focus. Input
	 * values are read before the Busy state is set, because setState clears the password field.
	 */
	public void safaLogin() {
		// Reset errors.
		mEmailText.setError(null);
		mPasswordText.setError(null);

		// Store values at the time of the login attempt.
		String email = mEmailText.getText().toString();
		String password = mPasswordText.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// check password
		if (TextUtils.isEmpty(password)) {
			mPasswordText.setError(getString(R.string.fragment_login_error_field_required));
			focusView = mPasswordText;
			cancel = true;
		} else if (!validatePassword(password)) {
			mPasswordText.setError(getString(R.string.fragment_login_error_invalid_password));
			focusView = mPasswordText;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			mEmailText.setError(getString(R.string.fragment_login_error_field_required));
			focusView = mEmailText;
			cancel = true;
		} else if (!validateEmail(email)) {
			mEmailText.setError(getString(R.string.fragment_login_error_invalid_email));
			focusView = mEmailText;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			setState(State.Busy);
			new SafaAuthTask(email, password).execute();
		}
	}

	/**
	 * Checks run in the order repeat, password, email, and each failure overwrites focusView.
	 * Email therefore wins focus over password, and password over the repeat field. First name,
	 * last name and phone are sent as typed, without checks. For example, password "abc" with
	 * repeat "abd" flags only the repeat field with a mismatch.
	 */
	public void safaRegister() {
		// Reset errors.
		mRegistrationEmailText.setError(null);
		mRegistrationPasswordText.setError(null);
		mRegistrationPassword2Text.setError(null);

		// Store values at the time of the registration attempt.
		String email = mRegistrationEmailText.getText().toString();
		String password = mRegistrationPasswordText.getText().toString();
		String password2 = mRegistrationPassword2Text.getText().toString();
		String firstName = mRegistrationFirstNameText.getText().toString();
		String lastName = mRegistrationLastNameText.getText().toString();
		String mobilePhone = mRegistrationMobilePhoneText.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// check password repeat
		if (TextUtils.isEmpty(password2)) {
			mRegistrationPassword2Text.setError(getString(R.string.fragment_login_error_field_required));
			focusView = mRegistrationPassword2Text;
			cancel = true;
		} else if (!validatePassword(password2)) {
			mRegistrationPassword2Text.setError(getString(R.string.fragment_login_error_invalid_password));
			focusView = mRegistrationPassword2Text;
			cancel = true;
		} else if (!password2.equals(password)) {
			mRegistrationPassword2Text.setError(getString(R.string.fragment_login_error_passwords_mismatch));
			focusView = mRegistrationPassword2Text;
			cancel = true;
		}

		// check password
		if (TextUtils.isEmpty(password)) {
			mRegistrationPasswordText.setError(getString(R.string.fragment_login_error_field_required));
			focusView = mRegistrationPasswordText;
			cancel = true;
		} else if (!validatePassword(password)) {
			mRegistrationPasswordText.setError(getString(R.string.fragment_login_error_invalid_password));
			focusView = mRegistrationPasswordText;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			mRegistrationEmailText.setError(getString(R.string.fragment_login_error_field_required));
			focusView = mRegistrationEmailText;
			cancel = true;
		} else if (!validateEmail(email)) {
			mRegistrationEmailText.setError(getString(R.string.fragment_login_error_invalid_email));
			focusView = mRegistrationEmailText;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt registration and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			setState(State.Busy);
			new SafaRegistrationTask(email, password, firstName, lastName, mobilePhone).execute();
		}
	}

	/**
	 * Clears the identity, shows the login form and tells the host.
	 */
	public void signOut() {
		mAccountName = null;
		mAccountProvider = null;
		setState(State.SignedOut);
		onSignedOut();
	}

	/**
	 * Values come from the constructor, and the execute arguments are not used.
	 */
	public class SafaRegistrationTask extends AsyncTask<String, Void, Integer> {

		private final String register = "/Json/register";

		String email, password, firstName, lastName, mobilePhone;

		SafaRegistrationTask(String email, String password, String firstName, String lastName, String mobilePhone) {
			this.email = email;
			this.password = password;
			this.firstName = firstName;
			this.lastName = lastName;
			this.mobilePhone = mobilePhone;
		}

		/**
		 * Modal dialog whose single OK button only dismisses it.
		 */
		private void showMessage(String message) {
			Builder dialog = new Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			dialog.setMessage(message);
			dialog.setNeutralButton(R.string.fragment_login_ok, null);
			dialog.show();
		}

		@Override
		protected Integer doInBackground(String... args) {
			// Stays 0 if building the JSON, the request or the parsing throws, and onPostExecute
			// treats 0 as failure.
			int result = 0;
			try {

				JSONObject account = new JSONObject();
				account.put("AccountName", this.email);
				account.put("Password", this.password);
				account.put("FirstName", this.firstName);
				account.put("LastName", this.lastName);
				account.put("MobilePhone", this.mobilePhone);

				// The reply body must be a plain integer, where 1 means the account was created.
				result = Integer.parseInt(
						HttpUtil.requestString(SAFA_ACCOUNT_PROVIDER_SERVICE + register, HttpMethod.Post, account.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(final Integer success) {
			// On success the panel stays Busy while the login task runs, and the message dialog
			// shows at once.
			if (success == 1) {
				new SafaAuthTask(this.email, this.password).execute();

				showMessage(getResources().getString(R.string.fragment_login_message_registration_success));
			} else {
				setState(State.SignedOut);

				showMessage(getResources().getString(R.string.fragment_login_error_registration_failed));
			}
		}
	}

	/**
	 * The integer reply is read as 1 for signed in, 0 for wrong password and -1 for unknown
	 * account, which leads to an offer to register. A failed request also yields 0, so it shows
	 * the incorrect-password error.
	 */
	public class SafaAuthTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Both values are URL-encoded as UTF-8 before formatting, so characters such as & or + in
		 * a password do not split the query. Locale.US keeps String.format independent of the
		 * device locale.
		 */
		private final String authenticate = "/Json/authenticate?accountname=%s&password=%s";

		private final String mEmail;
		private final String mPassword;

		SafaAuthTask(String email, String password) {
			mEmail = email;
			mPassword = password;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			try {
				result = Integer
						.parseInt(HttpUtil.requestString(
								String.format(Locale.US, SAFA_ACCOUNT_PROVIDER_SERVICE + authenticate,
										URLEncoder.encode(mEmail, "UTF-8"), URLEncoder.encode(mPassword, "UTF-8")),
								HttpMethod.Get));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(final Integer success) {

			if (success == 1) {
				onSignedIn(mEmail, Provider.Safa);
			} else if (success == 0) {
				setState(State.SignedOut);
				mPasswordText.setError(getString(R.string.fragment_login_error_incorrect_password));
			}
			// register
			else if (success == -1) {

				// Copies the typed email into the registration form. The login form stays visible
				// until the user taps Yes, which switches to Registration.
				mRegistrationEmailText.setText(mEmailText.getText());

				setState(State.SignedOut);
				Builder dialog = new Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				dialog.setMessage(R.string.fragment_login_message_register_account);
				dialog.setNegativeButton(R.string.fragment_login_no, null);
				dialog.setPositiveButton(R.string.fragment_login_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setState(State.Registration);
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * The login key is requested with a SHA-256 hash of the client secret followed by the server
	 * timestamp, sent as uppercase hex together with that timestamp. onPostExecute then opens the
	 * provider page in a popup WebView.
	 */
	public class ManAuthTask extends AsyncTask<Void, Void, String> {

		private String clientId = "YOUR_CLIENT_ID";
		private String clientSecret = "YOUR_CLIENT_SECRET";
		private String serviceRoot = "https://account.manmail.ir/api/client";

		/**
		 * Returns null when SHA-256 is unavailable. getBytes uses the platform default charset.
		 */
		private byte[] getHash(final String data) {

			MessageDigest digest = null;
			try {
				digest = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}

			byte[] result = null;
			if (digest != null) {
				digest.reset();

				result = digest.digest(data.getBytes());
			}

			return result;
		}

		private String bin2hex(byte[] data) {
			// BigInteger(1, data) reads the bytes as an unsigned number, and the zero-padded width
			// of two digits per byte keeps leading zero bytes. For example, {0x00, 0x0A} gives 10,
			// formatted with "%04X" as "000A". A null array throws here, inside doInBackground's
			// try block.
			return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data));
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The empty string is returned if any step throws.
			String loginKey = "";
			try {
				// The timestamp is taken from the server and sent alongside the hash, so both
				// sides hash the same value.
				long timeStamp = new JSONObject(HttpUtil.requestString(serviceRoot + "/getCurrentTime", HttpMethod.Get))
						.getLong("timestamp");
				JSONObject keyRequest = new JSONObject();
				keyRequest.put("clientId", clientId);
				keyRequest.put("hash", bin2hex(getHash(clientSecret + timeStamp)));
				keyRequest.put("time", Long.toString(timeStamp));

				loginKey = HttpUtil.requestJson(serviceRoot + "/loginKey", HttpMethod.Put, keyRequest.toString())
						.getString("loginKey");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return loginKey;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			// The login key travels as the permission_token query parameter.
			String url = "https://account.manmail.ir/oauth2/index.xhtml?permission_token=" + result + "&permission=1";

			// A full-screen, focusable popup lets the WebView receive keyboard input.
			final View view = getActivity().getLayoutInflater().inflate(R.layout.view_account_popup, null);
			final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			view.setFocusable(true);
			popup.setFocusable(true);

			view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popup.dismiss();
					setState(State.SignedOut);
				}
			});
			WebView webview = (WebView) view.findViewById(R.id.webview);
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					popup.dismiss();
					setState(State.SignedOut);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					// A URL carrying refresh_token ends the web flow. Any other URL is loaded in
					// the same WebView, and returning true keeps it from opening elsewhere.
					if (url.contains("refresh_token")) {
						popup.dismiss();

						if (url.contains("refresh_token=reject")) {
							setState(State.SignedOut);
						} else {
							// success but we need an access token	
							
							new AsyncTask<Void, Void, String>(){
								String username;
								
								@Override
								protected String doInBackground(Void... arg0) {
									String accessToken = null;
									try {
										// Takes the text after "username=" (8 letters plus "=",
										// hence 9) up to the first "&" in the whole URL, so
										// username must come before any other parameter. The token
										// is everything after "refresh_token=" (13 plus 1, hence
										// 14). For example, "...?username=ali&refresh_token=xyz"
										// gives "ali" and "xyz".
										username = url.substring(url.indexOf("username") + 9,
												url.indexOf("&"));
										String refreshToken = url.substring(url.indexOf("refresh_token") + 14);
										JSONObject accessRequest = new JSONObject();
										accessRequest.put("clientId", clientId);
										accessRequest.put("refreshToken", refreshToken);
										accessRequest.put("username", username);	
										
										 accessToken = HttpUtil.requestJson(
												serviceRoot + "/getAccessToken", HttpMethod.Put, accessRequest.toString())
												.getString("accessToken");
									} catch (Exception e) {
										e.printStackTrace();
									}		
									
									return accessToken;
								}
								
								@Override
								protected void onPostExecute(String result){
									// Any non-empty access token counts as signed in, and the
									// token itself is not kept. The shown identity is the username
									// with the provider's mail domain appended.
									if (result != null && result.length() != 0)
										onSignedIn(username + "@manmail.ir", Provider.Man);
									else
										setState(State.SignedOut);
								}								
							}.execute((Void)null);							
						}
					} else {
						view.loadUrl(url);
					}

					return true;
				}
			});

			// The provider's login page needs JavaScript and may open windows.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webview.loadUrl(url);
			// The popup is anchored to the fragment's view and centred.
			popup.showAtLocation(mView, Gravity.CENTER, 0, 0);
		}

	}

	/**
	 * Computes a SHA-1 digest of the first signing certificate, Base64-encodes it with newlines
	 * removed and logs it. Returns null on any failure.
	 */
	protected String getAppKeyHash() {
		String keyHash = null;

		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
					PackageManager.GET_SIGNATURES);
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(info.signatures[0].toByteArray());
			keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT).replaceAll("\\n", "");
			Log.i(getActivity().getPackageName(), keyHash);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return keyHash;
	}

	/**
	 * A loose check that both "@" and "." appear somewhere in the text; "a.b@c" passes.
	 */
	protected boolean validateEmail(String email) {
		return email.contains("@") && email.contains(".");
	}

	/**
	 * Accepts any password of three or more characters: "abc" passes and "ab" fails.
	 */
	protected boolean validatePassword(String password) {
		return password.length() >= 3;
	}

	/**
	 * Requires that onCreateView has run, since all section views are used here. Every call clears
	 * the password field, including the switch to Busy, after login or registration has already
	 * captured the value. All four sections are hidden first, so exactly one ends up visible.
	 */
	protected void setState(State state) {
		mState = state;

		mPasswordText.setText("");
		mProgressBar.setVisibility(View.GONE);
		mLoginFormView.setVisibility(View.GONE);
		mUserFormView.setVisibility(View.GONE);
		mRegistrationFormView.setVisibility(View.GONE);

		switch (state) {
		case SignedOut:
			mLoginFormView.setVisibility(View.VISIBLE);
			break;
		case Busy:
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		case SignedIn:
			mUserFormView.setVisibility(View.VISIBLE);
			break;
		case Registration:
			mRegistrationFormView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * The picker is limited to the "com.google" account type, and onActivityResult handles its
	 * result with request code 1000.
	 */
	private void googlePickAccount() {
		setState(State.Busy);
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null,
				null, null);
		startActivityForResult(intent, REQUEST_CODE_GOOGLE_PICK_ACCOUNT);
	}

	private void googleGetProfile() {
		// Without an account name or a network connection, the panel goes straight to SignedOut.
		if (mAccountName != null && HttpUtil.networkConnected(getActivity())) {
			new AsyncTask<Void, Void, Void>() {
				// Set in doInBackground and read in onPostExecute on the UI thread.
				boolean mAuthenticated = false;

				@Override
				protected Void doInBackground(Void... params) {

					try {
						// getToken blocks, so it runs here off the main thread. It returns null
						// when recovery was launched or an error occurred.
						String token = googleGetToken(mAccountName);
						if (token != null) {

							HttpURLConnection con = (HttpURLConnection) new URL(
									"https://www.googleapis.com/oauth2/v1/userinfo?access_token=" + token).openConnection();
							int sc = con.getResponseCode();
							// A 200 reply is read in full and parsed as JSON, and a non-empty "id"
							// marks the user as authenticated.
							if (sc == 200) {
								InputStream is = con.getInputStream();
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								byte[] data = new byte[2048];
								int len = 0;
								// read returns -1 at end of stream, which ends the loop.
								while ((len = is.read(data, 0, data.length)) >= 0) {
									bos.write(data, 0, len);
								}
								is.close();

								JSONObject profile = new JSONObject(new String(bos.toByteArray(), "UTF-8"));

								if (profile.getString("id").length() > 0)
									mAuthenticated = true;

								return null;
							} else if (sc == 401) {
								// A 401 means the token was rejected. Invalidating it lets the
								// next getToken fetch a fresh one, while this attempt falls
								// through to SignedOut.
								GoogleAuthUtil.invalidateToken(getActivity(), token);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (mAuthenticated) {
						onSignedIn(mAccountName, Provider.Google);
					} else {
						setState(State.SignedOut);
					}
				}
			}.execute((Void) null);
		} else {
			setState(State.SignedOut);
		}
	}

	/**
	 * For a UserRecoverableAuthException it starts the consent intent with code 1001 and returns
	 * null, so this attempt ends SignedOut. An OK result later retries googleGetProfile.
	 */
	private String googleGetToken(String accountName) {
		String result = null;
		try {
			result = GoogleAuthUtil.getToken(getActivity(), accountName, GOOGLE_SCOPE);
		} catch (UserRecoverableAuthException e) {
			startActivityForResult(e.getIntent(), REQUEST_CODE_GOOGLE_RECOVER_FROM_PLAY_SERVICES_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Shows the user id, switches to SignedIn and notifies the host only while it is attached.
	 */
	protected void onSignedIn(String userId, Provider provider) {
		mEmailView.setText(userId);
		setState(State.SignedIn);

		if (mCallbacks != null)
			mCallbacks.onSignedIn(userId, provider);
	}

	protected void onSignedOut() {
		if (mCallbacks != null)
			mCallbacks.onSignedOut();
	}
}
