/*
 * Runs the sign-in screen and its three routes to an account: email and password, Facebook and
 * Google. Each route builds a server command whose success listener copies the returned profile
 * into the static Settings fields, stores the login cookie, starts a push-preference fetch and
 * then finishes the host activity, or opens the favourites picker for a social account registered
 * today. Shared state flows through the email and password fields, which logIn fills before
 * executeLoginUser reads them. The Facebook CallbackManager and GoogleApiClient are built in
 * onCreate, before onCreateView registers callbacks against them. Results from other activities
 * return through onActivityResult under request codes 700 (Google), 690 (favourites) and 40
 * (registration).
 */
package com.jalritix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.notifications.NotificationUtils;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdLoginFacebookUser;
import com.jalritix.android.v3.commands.CmdLoginGoogleUser;
import com.jalritix.android.v3.commands.CmdLoginUser;
import com.jalritix.android.v3.commands.CmdPasswordReminder;
import com.jalritix.android.v3.commands.CmdUserPushPreferences;
import com.jalritix.android.v3.responses.ResponseLoginUser;
import com.jalritix.android.v3.responses.ResponsePasswordReminder;
import com.jalritix.android.v3.responses.ResponseUserPushPreferences;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click listener for every button and link on the screen and as the connection
 * listener passed to the GoogleApiClient builder.
 */
public class FragSignIn extends VCCommandFragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Serves as the log tag and as the tag on every network command, so onDestroy can drop all
     * pending listeners with one cleanListeners call.
     */
    private static final String TAG = "FragSignIn";
    private EditText eMail;
    private EditText ePassword;
    private Button bSignIn;
    private TextView lForgot;
    private TextView lRegister;
    private Button bFacebook;
    /**
     * Reassigned each time showForgotDialog builds a dialog; the dialog's positive callback reads
     * whichever instance was set last.
     */
    private EditText eEmailForgot;
    /**
     * Holds the trimmed, lowercased address from the last logIn call; executeLoginUser sends it
     * and rememberUserEmailAndPasswordInDataBase copies it to Settings.
     */
    private String email;
    /**
     * Set only by logIn; the social success handlers pass it on too, so there it holds whatever
     * logIn last stored, or null if logIn never ran.
     */
    private String password;
    /**
     * Receives Facebook activity results in onActivityResult and dispatches them to the callback
     * registered in initListeners; nulled in onDestroy.
     */
    CallbackManager callbackManager;
    GoogleSignInOptions gso;
    GoogleApiClient mGoogleApiClient;
    private Button signInButton;

    /**
     * Theme id from the fragment arguments, forwarded unchanged to the registration activity;
     * stays 0 when no arguments were given.
     */
    private int mThemeId;
    private View mLoginIitle;
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onCreateView, because initListeners registers the Facebook callback
        // against this manager.
        callbackManager = CallbackManager.Factory.create();

        // Asks Google for an ID token and the email; the ID token is what executeLoginUserGoogle
        // sends to the server.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // enableAutoManage ties connect and disconnect to the activity's lifecycle and sends
        // unresolved connection failures to onConnectionFailed; it needs the host to be a
        // FragmentActivity.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity() /* FragmentActivity */, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: readExtras sets mThemeId, initViews finds the views, and both
        // initListeners and init dereference those views.
        mRootView = inflater.inflate(R.layout.frag_signin, container, false);
        readExtras();
        initViews();
        initListeners();
        init();
        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the Settings fields whenever the screen leaves the foreground, so a login
        // completed here survives the process being killed.
        savePrefs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the keyboard closed when the screen returns, even when a field has focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners of requests still in flight under TAG, so a late response no
        // longer calls back into this fragment.
        App.getRequestQueue().cleanListeners(TAG);
        Alerts.clearAlerts(getActivity());
        // Clears the Facebook callback manager; onActivityResult calls it without a null check, so
        // it must not run after destruction.
        callbackManager = null;
        BaseUtils.unbindReferences(getActivity(), R.id.ActSignIn_root);
        System.gc();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The views are null until onCreateView runs; the two keys written here are read back in
        // onActivityCreated.
        if ((eMail != null) && (ePassword != null)) {
            outState.putString("currentEmail", eMail.getText().toString());
            outState.putString("currentPass", ePassword.getText().toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the restored text replaces the
        // Settings.user_email prefill that init placed in the email field.
        if (savedInstanceState != null) {
            if ((eMail != null) && (ePassword != null)) {
                eMail.setText(savedInstanceState.getString("currentEmail"));
                ePassword.setText(savedInstanceState.getString("currentPass"));
            }
        }
    }

    private void initViews() {
        eMail = (EditText) mRootView.findViewById(R.id.eMail);
        ePassword = (EditText) mRootView.findViewById(R.id.ePassword);
        bSignIn = (Button) mRootView.findViewById(R.id.ActSignIn_txt_logIn);
        lForgot = (TextView) mRootView.findViewById(R.id.forgotten_password_link);
        lRegister = (TextView) mRootView.findViewById(R.id.ActSignIn_lnk_register);
        bFacebook = (Button) mRootView.findViewById(R.id.ActSignIn_btn_facebook_final);
        mLoginIitle = mRootView.findViewById(R.id.login_title);
        signInButton = (Button) mRootView.findViewById(R.id.ActSignIn_btn_google);

        // On dual-pane layouts the login title is shown and the register link hidden, so that link
        // never reaches onClick there.
        if (getActivity().getResources().getBoolean(
                R.bool.dual_pane)) {
            mLoginIitle.setVisibility(View.VISIBLE);
            lRegister.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        bSignIn.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        bFacebook.setOnClickListener(this);
        // Only onSuccess moves on, handing the Facebook access token to the server login; cancel
        // and error are only logged, and the screen stays as it was.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        L.d(TAG, "onSuccess", "LoginResults ");
                        executeLoginUserFacebook(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        L.d(TAG, "onCancel", "LoginResults ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        L.d(TAG, "onError", "LoginResults ");
                    }
                });

        // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left, top,
        // right, bottom); it is kept so it can be reapplied after the listener is set.
        Drawable drawable =ePassword.getCompoundDrawables()[2];
        // Holding the right-hand drawable shows the password, releasing it hides it again
        ePassword.setOnTouchListener(new View.OnTouchListener() {
            // Records whether the current gesture started on the icon, so only that gesture
            // restores the masked input type when it ends.
            private boolean passwordShown;

            @SuppressLint("ClickableViewAccessibility") @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Treats a press as on the icon when its raw X is at least the field's
                        // right edge minus the icon width; with a right edge of 1000 and a
                        // 60-pixel icon, presses at 940 or more count.
                        if (event.getRawX() >= (ePassword.getRight() - ePassword.getCompoundDrawables()[2].getBounds().width()))
                        {
                            passwordShown = true;
                            // Adding the visible-password variation shows the text; returning true
                            // consumes the press, so the field does not also handle it as a normal
                            // touch.
                            ePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    // CANCEL is handled like UP, so the password is masked again when the gesture
                    // is taken away, for example by a parent that starts scrolling.
                    case MotionEvent.ACTION_CANCEL:
                        if (passwordShown)
                        {
                            passwordShown = false;
                            ePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                // Touches away from the icon fall through here with false, so normal editing and
                // cursor placement still work.
                return false;
            }
        });
        // Reapplies the same right drawable with its intrinsic bounds, so the bounds width read in
        // onTouch equals the icon's intrinsic width.
        ePassword.setCompoundDrawablesWithIntrinsicBounds( null, null, drawable, null);

    }

    private void init() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Dismisses any keyboard left open for the email field when the view is built.
        imm.hideSoftInputFromWindow(eMail.getWindowToken(), 0);

        // Prefills the last stored email unless it is empty; a restored instance state can
        // overwrite it later in onActivityCreated.
        if (!"".equals(Settings.user_email))
            eMail.setText(Settings.user_email);

        String forgotten = getResources().getString(
                R.string.ActSignIn_lnk_forgottenPassword);
        SpannableString spannableStringForgot = new SpannableString(forgotten);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underlines the whole string, from 0 to its length; a span flag of 0 is passed instead of
        // a named SPAN_ constant.
        spannableStringForgot.setSpan(underlineSpan, 0,
                spannableStringForgot.length(), 0);
        lForgot.setText(spannableStringForgot);
        // The link TextViews are made clickable explicitly and routed to onClick by their ids.
        lForgot.setClickable(true);
        lForgot.setOnClickListener(this);

        String register = getResources().getString(
                R.string.ActSignIn_lnk_createAccount);
        SpannableString spannableStringReg = new SpannableString(register);
        spannableStringReg.setSpan(new UnderlineSpan(), 0,
                spannableStringReg.length(), 0);
        lRegister.setText(spannableStringReg);
        lRegister.setClickable(true);
        lRegister.setOnClickListener(this);
    }

    private void readExtras() {
        Bundle extras = getArguments();
        // Without arguments mThemeId keeps its default of 0, and that is what registerAccount
        // forwards.
        if (extras != null) {
            mThemeId = extras.getInt("theme");
        }
    }

    public void savePrefs() {
        try {
            // Settings is initialised with the application context before saving; any exception is
            // printed and swallowed so onPause finishes normally.
            Settings.init(getActivity().getApplicationContext());
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a non-empty address that equals email2 and matches the email_validator
     * regex. On success it also writes the address to Settings.user_email. Both callers pass the
     * same string twice, so the equality test passes whenever the first check does.
     */
    private boolean checkEmail(String email, String email2) {

        if (email.equals("")) {
            return false;
        }

        if (email.equals(email2)) {
            if (email.matches(getString(R.string.email_validator))) {
                Settings.user_email = email;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Any password with at least one character after logIn's trim passes; "   " trims to "" and
     * fails.
     */
    private static boolean checkPassword(String password) {
        return password.length() >= 1;
    }

    private void logIn() {
        email = eMail.getText().toString().trim().toLowerCase(Locale.US);
        password = ePassword.getText().toString().trim();

        // The email is checked before the password, so an empty form shows the email error only
        // and the password error waits for the next tap.
        if (checkEmail(email, email)) {
            if (checkPassword(password)) {
                executeLoginUser();
            } else {
                showDialogWrongPassword();
            }
        } else {
            showDialogWrongEmail();
        }
    }

    /**
     * Remember the user's email, token and password in the settings
     */
    private void rememberUserEmailAndPasswordInDataBase(String token, String pass) {
        // The email set here is overwritten with the server's email by every success handler
        // straight after this call.
        Settings.user_email = email;

        Settings.token = token;
        // A null pass falls back to the password field, which logIn sets; if logIn never ran, both
        // are null and Settings.pass becomes null.
        if (pass != null)
            Settings.pass = pass;
        else
            Settings.pass = password;
        L.d(TAG, "rememberUserEmailAndPassword", "Pass stored");
    }


    private void GooglesignIn() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // Request code 700 is matched in onActivityResult, which passes the returned intent to
        // handleSignInResult.
        startActivityForResult(signInIntent, 700);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        L.d(TAG, "handleSignInResult", "Result:" + result.isSuccess());
        // A failed or cancelled Google sign-in is only logged; the screen stays open without an
        // error message.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            executeLoginUserGoogle(acct.getIdToken());
        }
    }


    private void executePasswordReminderByEmail(final String email) {
        // message is the field the progress dialog shows, so it must be set before
        // showProgressDialog.
        message = getString(R.string.ActSignIn_dlg_checkingForAccount);
        showProgressDialog();

        // Sends the stored login cookie, location, email, country code and device UUID; the
        // address is sent as typed in the dialog, without the trim and lowercasing that logIn
        // applies.
        CmdPasswordReminder cmd = new CmdPasswordReminder(
                Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), email,
                ApplicationContext.getInstance().getCurrentCountryCode(), ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponsePasswordReminder>>() {
            @Override
            public void onResponse(
                    ResponseWrapper<ResponsePasswordReminder> responseWrapper) {
                // A response can arrive after the user has left; the activity checks skip all UI
                // work once the fragment is detached or its activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();
                    // Any successful response opens the reset dialog; the response body is not
                    // inspected.
                    showDialogResetPassword();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();

                    // analyzeError reduces the Volley error to a code string or null; only
                    // "UserNotFound" gets a specific alert here, and other codes get only whatever
                    // analyzeError itself does.
                    String errorHandler = ErrorHandler.analyzeError(
                            mAnalyticsHelper, getActivity(), error,
                            "GET - /user/password",
                            null, null, 0);

                    if (errorHandler != null) {
                        switch (errorHandler) {
                            case "UserNotFound":
                                String message = getString(R.string.ActSignIn_dlg_userNotFound) + "\n"
                                        + getString(R.string.ActSignIn_dlg_sorryUserNotFound);
                                Alerts.displayError(getActivity(), message);
                                break;
                        }
                    }
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    private void executeLoginUser() {
        message = getString(R.string.ActSignIn_dlg_signingIn);
        showProgressDialog();

        // Passes null where the reminder command passes the login cookie, and includes the MSISDN
        // token from Settings along with the email and password from logIn.
        CmdLoginUser cmd = new CmdLoginUser(Settings.server_type, null,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), email,
                password, Settings.token_msisdn, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseLoginUser>>() {
            @Override
            public void onResponse( ResponseWrapper<ResponseLoginUser> response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();
                    ResponseLoginUser thisResponse = response.getResponse();

                    // When the wrapper carries no body, the progress dialog is dismissed and
                    // nothing else happens, so the user stays on the sign-in form.
                    if (thisResponse != null) {
                        L.d(TAG, "CmdLoginUser", "Cookie stored");
                        // The cookie is stored before getUserPushPreferences runs, because that
                        // command reads Settings.login_cookie when it is built.
                        Settings.login_cookie = response.getLoginCookie();
                        Settings.msisdn_user = false; //Set msisnd_user to false as we are doing a normal login


                        rememberUserEmailAndPasswordInDataBase(thisResponse.userToken, password);

                        // The token is assigned again here after
                        // rememberUserEmailAndPasswordInDataBase set it, and user_email is
                        // replaced with the server's value.
                        Settings.token = thisResponse.userToken;
                        Settings.user_name = thisResponse.name;
                        Settings.user_lastName = thisResponse.lastName;
                        Settings.user_email = thisResponse.email;
                        Settings.user_postcode = thisResponse.postCode;
                        Settings.user_birth = thisResponse.dateOfBirth;
                        Settings.msisdn_registered = thisResponse.userMsisdnRegistered;
                        Settings.profile_picture = thisResponse.profilePictureUrl;
                        Settings.user_country_code = thisResponse.countyCode;
                        // City and province are overwritten only when present; a provinceId of -1
                        // or lower keeps the previous Settings value.
                        if (thisResponse.city != null)
                            Settings.user_city = thisResponse.city;
                        if (thisResponse.provinceId > -1)
                            Settings.user_province = thisResponse.provinceId;
                        // The match is exact and case-sensitive: "Female" maps to FEMALE, and any
                        // other non-null value, including "female", maps to MALE; null leaves the
                        // gender unchanged.
                        if (thisResponse.gender != null)
                            if (thisResponse.gender.equals("Female")) {
                                Settings.user_gender = Constants.FEMALE;
                            } else {
                                Settings.user_gender = Constants.MALE;
                            }
                        // An email login is marked as a Facebook user when the profile picture URL
                        // contains "facebook"; otherwise user_type is cleared.
                        if (Settings.profile_picture != null &&
                                Settings.profile_picture.contains("facebook"))
                            Settings.user_type = "Facebook";
                        else
                            Settings.user_type = null;
                        // Runs in the background without waiting; its result lands in
                        // Settings.subscribed, possibly after this activity has finished.
                        getUserPushPreferences();
                        // Keeps the Facebook token current whenever the SDK still holds a session,
                        // even on an email login.
                        if (AccessToken.getCurrentAccessToken() != null)
                            Settings.facebook_token = AccessToken.getCurrentAccessToken().getToken();
                        NotificationUtils.updateNotificareUserDetails();
                        ((InputMethodManager) getActivity().getSystemService(
                                Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                eMail.getWindowToken(), 0);
                        mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_LOGGED_IN, GA.ACCOUNT_LOGIN_EMAIL, 0L);
                        // Errors from the identify-tracking call are logged and swallowed, so they
                        // cannot stop the activity from finishing below.
                        try {
                            BlueshiftEventTracker.trackIdentify(App.getContext());
                        } catch (Exception e) {
                            L.d(TAG, "BlueshiftEventTracker", "executeLoginUser -> Error tracking identify: " + e.getMessage());
                        }

                        // Result 1 tells the caller that sign-in succeeded; onActivityResult uses
                        // the same value for the favourites and registration paths.
                        getActivity().setResult(1);
                        getActivity().finish();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();
                    String errorHandler = ErrorHandler.analyzeError(
                            mAnalyticsHelper, getActivity(), error,
                            "POST - /user/authenticate",
                            null, null, 0);

                    if (errorHandler != null) {
                        // Only "InvalidCredentials" gets a message here; other codes get only what
                        // analyzeError did.
                        switch (errorHandler) {
                            case "InvalidCredentials": {
                                showLoginError();
                                break;
                            }
                        }
                    }
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    private void executeLoginUserFacebook(String accessToken) {
        message = getString(R.string.ActSignIn_dlg_signingIn);
        showProgressDialog();

        // Sends the Facebook access token in place of an email and password, along with the
        // country code and the MSISDN token.
        CmdLoginFacebookUser cmd = new CmdLoginFacebookUser(Settings.server_type, null,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), accessToken,
                ApplicationContext.getInstance().getCurrentCountryCode(), Settings.token_msisdn, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseLoginUser>>() {
            @Override
            public void onResponse( ResponseWrapper<ResponseLoginUser> response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();
                    ResponseLoginUser thisResponse = response.getResponse();

                    if (thisResponse != null) {
                        L.d(TAG, "CmdLoginFacebookUser", "Cookie stored");
                        Settings.login_cookie = response.getLoginCookie();
                        Settings.msisdn_user = false;

                        // The password field passed here is whatever logIn last stored, or null if
                        // logIn never ran in this fragment.
                        rememberUserEmailAndPasswordInDataBase(thisResponse.userToken, password);

                        Settings.token = thisResponse.userToken;
                        Settings.user_name = thisResponse.name;
                        Settings.user_lastName = thisResponse.lastName;
                        Settings.user_email = thisResponse.email;
                        Settings.user_postcode = thisResponse.postCode;
                        Settings.user_birth = thisResponse.dateOfBirth;
                        Settings.msisdn_registered = thisResponse.userMsisdnRegistered;
                        Settings.profile_picture = thisResponse.profilePictureUrl;
                        Settings.user_country_code = thisResponse.countyCode;
                        // Marks the account as Facebook unconditionally, unlike the email path,
                        // which infers it from the picture URL.
                        Settings.user_type = "Facebook";
                        if (thisResponse.city != null)
                            Settings.user_city = thisResponse.city;
                        if (thisResponse.provinceId > -1)
                            Settings.user_province = thisResponse.provinceId;
                        if (thisResponse.gender != null)
                            if (thisResponse.gender.equals("Female")) {
                                Settings.user_gender = Constants.FEMALE;
                            } else {
                                Settings.user_gender = Constants.MALE;
                            }
                        getUserPushPreferences();
                        if (AccessToken.getCurrentAccessToken() != null)
                            Settings.facebook_token = AccessToken.getCurrentAccessToken().getToken();
                        NotificationUtils.updateNotificareUserDetails();

                        ((InputMethodManager) getActivity().getSystemService(
                                Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                eMail.getWindowToken(), 0);
                        try {
                            BlueshiftEventTracker.trackIdentify(App.getContext());
                        } catch (Exception e) {
                            L.d(TAG, "BlueshiftEventTracker", "executeLoginUserFacebook -> Error tracking identify: " + e.getMessage());
                        }

                        try {
                            // Parses dateRegistered as yyyy-MM-dd in the device's default time
                            // zone, giving local midnight, and isToday then compares that instant
                            // with the device's current day.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = dateFormat.parse(thisResponse.dateRegistered);

                            // An account registered today is a new sign-up
                            if (DateUtils.isToday(date.getTime())) {
                                mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_SIGNED_UP, GA.ACCOUNT_LOGIN_FACEBOOK);
                                // A new account is sent to pick favourites; the activity finishes
                                // later, through request code 690 in onActivityResult.
                                openPickFavourites();
                            } else {
                                mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_LOGGED_IN, GA.ACCOUNT_LOGIN_FACEBOOK);
                                getActivity().setResult(1);
                                getActivity().finish();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();
                    String errorHandler = ErrorHandler.analyzeError(
                            mAnalyticsHelper, getActivity(), error,
                            "POST - /user/authenticate/facebook",
                            null, null, 0);

                    if (errorHandler != null) {
                        switch (errorHandler) {
                            // "InvalidEmail" means the Facebook account gave no usable email; it
                            // gets its own message string.
                            case "InvalidEmail":{
                                showLoginErrorFacebookAPI(R.string.ActSignIn_txt_facebooknoemail);
                                break;
                            }
                            case "InvalidCredentials": {
                                showLoginError();
                                break;
                            }
                        }
                    }
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    private void executeLoginUserGoogle(String idToken) {
        message = getString(R.string.ActSignIn_dlg_signingIn);
        showProgressDialog();

        // Sends the Google ID token obtained in handleSignInResult, with the same location,
        // country, MSISDN and UUID parameters as the Facebook command.
        CmdLoginGoogleUser cmd = new CmdLoginGoogleUser(Settings.server_type, null,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), idToken,
                ApplicationContext.getInstance().getCurrentCountryCode(), Settings.token_msisdn, ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseLoginUser>>() {
            @Override
            public void onResponse( ResponseWrapper<ResponseLoginUser> response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();
                    ResponseLoginUser thisResponse = response.getResponse();

                    if (thisResponse != null) {
                        L.d(TAG, "executeLoginUserGoogle", "Cookie stored");
                        Settings.login_cookie = response.getLoginCookie();
                        Settings.msisdn_user = false;

                        rememberUserEmailAndPasswordInDataBase(thisResponse.userToken, password);

                        Settings.token = thisResponse.userToken;
                        Settings.user_name = thisResponse.name;
                        Settings.user_lastName = thisResponse.lastName;
                        Settings.user_email = thisResponse.email;
                        Settings.user_postcode = thisResponse.postCode;
                        Settings.user_birth = thisResponse.dateOfBirth;
                        Settings.msisdn_registered = thisResponse.userMsisdnRegistered;
                        Settings.profile_picture = thisResponse.profilePictureUrl;
                        Settings.user_country_code = thisResponse.countyCode;
                        // Marks the account as Google unconditionally; the Facebook token below is
                        // still copied if the Facebook SDK holds a session.
                        Settings.user_type = "Google";
                        if (thisResponse.city != null)
                            Settings.user_city = thisResponse.city;
                        if (thisResponse.provinceId > -1)
                            Settings.user_province = thisResponse.provinceId;
                        if (thisResponse.gender != null)
                            if (thisResponse.gender.equals("Female")) {
                                Settings.user_gender = Constants.FEMALE;
                            } else {
                                Settings.user_gender = Constants.MALE;
                            }
                        getUserPushPreferences();
                        if (AccessToken.getCurrentAccessToken() != null)
                            Settings.facebook_token = AccessToken.getCurrentAccessToken().getToken();
                        NotificationUtils.updateNotificareUserDetails();

                        ((InputMethodManager) getActivity().getSystemService(
                                Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                eMail.getWindowToken(), 0);
                        try {
                            BlueshiftEventTracker.trackIdentify(App.getContext());
                        } catch (Exception e) {
                            L.d(TAG, "BlueshiftEventTracker", "executeLoginUserGoogle -> Error tracking identify: " + e.getMessage());
                        }

                        try {
                            // The same-day registration check as in the Facebook flow: a new
                            // account goes to pick favourites, an existing one finishes with
                            // result 1.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = dateFormat.parse(thisResponse.dateRegistered);

                            // An account registered today is a new sign-up
                            if (DateUtils.isToday(date.getTime())) {
                                mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_SIGNED_UP, GA.ACCOUNT_LOGIN_GOOGLE);
                                openPickFavourites();
                            } else {
                                mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_LOGGED_IN, GA.ACCOUNT_LOGIN_GOOGLE);
                                getActivity().setResult(1);
                                getActivity().finish();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismissProgressDialog();
                    // Handles the same error codes as the Facebook flow and reports this request
                    // under the same endpoint label.
                    String errorHandler = ErrorHandler.analyzeError(
                            mAnalyticsHelper, getActivity(), error,
                            "POST - /user/authenticate/facebook",
                            null, null, 0);

                    if (errorHandler != null) {
                        switch (errorHandler) {
                            case "InvalidEmail":{
                                showLoginErrorFacebookAPI(R.string.ActSignIn_txt_facebooknoemail);
                                break;
                            }
                            case "InvalidCredentials": {
                                showLoginError();
                                break;
                            }
                        }
                    }
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    private void getUserPushPreferences() {
        // Authenticates with the cookie the login handler stored just before calling this method;
        // it runs without a progress dialog.
        CmdUserPushPreferences cmd = new CmdUserPushPreferences(Settings.server_type, Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), ApplicationContext.getInstance().getUUID());

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserPushPreferences>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseUserPushPreferences> responseWrapper) {
                ResponseUserPushPreferences response = responseWrapper.getResponse();
                // Writes the server's push-permission flag into Settings.subscribed; errors are
                // ignored, so the previous value stays.
                Settings.subscribed = response.pushMessagingAllowed;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        cmd.setTag(TAG);
        //Setting setShouldCache to false to avoid Caching.
        cmd.setShouldCache(false);
        cmd.execute();
    }

    private void showDialogWrongEmail() {
        // Shows the message as an inline error on the field instead of a dialog, despite the
        // method name.
        eMail.setError(getString(R.string.ActSignIn_dlg_enterValidEmail));
    }

    private void showDialogWrongPassword() {
        ePassword.setError(getString(R.string.ActSignIn_dlg_enterValidPassword));
    }

    private void showForgotDialog() {

        // autoDismiss(false) keeps the dialog open when the positive button finds an invalid
        // email, so the inline error stays visible; the buttons close it themselves.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_forgot, true)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .alwaysCallMultiChoiceCallback()
                .callback(new MaterialDialog.ButtonCallback() {
                              @Override
                              public void onPositive(MaterialDialog dialog) {
                                  // A valid address passed to checkEmail also overwrites
                                  // Settings.user_email before the reminder request starts.
                                  if (checkEmail(eEmailForgot.getText().toString(), eEmailForgot.getText().toString())) {
                                      executePasswordReminderByEmail(eEmailForgot.getText().toString());
                                      dialog.cancel();
                                  } else {
                                      eEmailForgot.setError(getString(R.string.ActSignIn_dlg_enterValidEmail));
                                  }
                              }
                              @Override
                              public void onNegative(MaterialDialog dialog) {
                                  dialog.dismiss();
                              }
                          }
                )
                .build();

        // The custom view exists only after build(), so the field is looked up here and prefilled
        // from the trimmed sign-in email before showing.
        eEmailForgot = (EditText) dialog.getCustomView().findViewById(
                R.id.eMailForgot);
        eEmailForgot.setText(eMail.getText().toString().trim());

        dialog.show();
    }

    private void showLoginError() {
        Alerts.displayError(getActivity(), getString(R.string.ActSignIn_dlg_loginProblemsMessage));
    }
    private void showLoginErrorFacebookAPI(int s) {
        Alerts.displayError(getActivity(), getString(s));
    }

    private void showDialogResetPassword() {
        // There is only a positive button, and autoDismiss(false) keeps the dialog open after it
        // opens the email app, so it stays until the dialog is cancelled.
        new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_resetpassword, true)
                .autoDismiss(false)
                .positiveText(R.string.ActSignIn_btn_checkemail)
                .alwaysCallMultiChoiceCallback()
                .callback(new MaterialDialog.ButtonCallback() {
                              @Override
                              public void onPositive(MaterialDialog dialog) {
                                  // ACTION_MAIN with CATEGORY_APP_EMAIL opens the user's email app
                                  // at its main screen rather than composing a message.
                                  Intent emailIntent = new Intent(Intent.ACTION_MAIN);
                                  emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
                                  startActivity(emailIntent);
                              }
                          }
                )
                .build()
                .show();
    }

    @Override
    public void onClick(View clickedItem) {
        // Dispatches on view id; the Facebook and Google buttons start external flows whose
        // results come back through onActivityResult.
        switch (clickedItem.getId()) {
            case R.id.ActSignIn_txt_logIn: {
                logIn();
                break;
            }

            case R.id.forgotten_password_link: {
                showForgotDialog();
                break;
            }

            case R.id.ActSignIn_lnk_register: {
                registerAccount();
                break;
            }

            case R.id.ActSignIn_btn_facebook_final: {

                // Requests the public_profile and email permissions; the result reaches the
                // callback registered in initListeners through callbackManager in
                // onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this,callbackManager, Arrays.asList("public_profile", "email"));

                break;
            }
            case R.id.ActSignIn_btn_google: {

                GooglesignIn();

                break;
            }
        }
    }

    private void openPickFavourites() {
        Intent intent = new Intent(getActivity(), ActPickFavourites.class);
        // Request code 690 finishes this activity with result 1 once the picker returns, whatever
        // its result code.
        startActivityForResult(intent, 690);
    }

    private void registerAccount() {
        Intent intent = new Intent(getActivity(), ActRegister.class);
        // Forwards the theme id from this fragment's arguments; request code 40 is handled in
        // onActivityResult.
        intent.putExtra("theme", mThemeId);
        startActivityForResult(intent, 40);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, which dispatches Facebook
        // login results to the registered callback; the switch below handles this fragment's own
        // request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "OnActivityResult", "RequestCode: " + requestCode + " ResultCode: " + resultCode);

        switch (requestCode) {
            // The favourites picker counts as the end of a successful sign-up, so even a back
            // press there finishes with result 1.
            case 690: {
                getActivity().setResult(1);
                getActivity().finish();
                break;
            }
            case 40: { //RESULT_ACCOUNT_REGISTERED
                // Registration result 1 passes success through as 1, result 4 finishes with -1
                // (the value of Activity.RESULT_OK), and any other code leaves the sign-in screen
                // open.
                if (resultCode == 1) {
                    getActivity().setResult(1);
                    getActivity().finish();
                } else if (resultCode == 4) {
                    getActivity().setResult(-1);
                    getActivity().finish();
                }
                break;
            }
            case 700: {
                // Extracts the Google sign-in outcome from the returned intent; handleSignInResult
                // acts only when it reports success.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                break;
            }

        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        L.d(TAG, "onConnectionFailed", "FAILEDDDDDDDDDDDDDDDDDDD");

        // Shows the Play Services error dialog only when the failure has no resolution; resolvable
        // failures are only logged, and request code 123 is not matched in onActivityResult.
        if(!connectionResult.hasResolution()){
            GooglePlayServicesUtil.showErrorDialogFragment(connectionResult.getErrorCode(), this.getActivity(), 123);
        }
    }

    /**
     * Required by GoogleApiClient.ConnectionCallbacks; the sign-in flow starts from the button,
     * not from the connection.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Required by the same interface; a suspended connection is ignored here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }
}
