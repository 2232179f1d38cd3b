/*
 * Drives a combined sign-in and sign-up form: the integer "registrationMode" argument picks
 * registration (2) or authorization (1), and the main button validates the login and password
 * fields, shows a progress dialog and asks the ServerRequestTask singleton for the matching
 * request. Each request first registers a one-shot listener that matches its command code (0
 * create account, 1 login, 2 social token, 3 password reset), removes itself on the first matching
 * answer and stores results through AccountPreferences. In authorization mode the form also offers
 * VK and Facebook login, and a token from either SDK is saved locally and exchanged with the
 * server for an app token. A successful login finishes the hosting activity with RESULT_OK and
 * starts a SkuUploaderTask.
 */
package ru.elrebex.booksaloud.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.SkuUploaderTask;
import ru.elrebex.booksaloud.activities.account.RegistrationFormActivity;
import ru.elrebex.booksaloud.db.AccountPreferences;
import ru.elrebex.booksaloud.net.ServerRequestTask;

public class RegistrationFormFragment extends Fragment {
    private  static final String TAG = "RegistrationFormFragment";
    /**
     * Assigned only in authorization mode and stays null in registration mode, so onResume checks
     * it before restyling the button.
     */
    LoginButton authButton;
    private UiLifecycleHelper uiHelper;
    /**
     * Set only when the user taps the Facebook button. onSessionStateChange ignores every session
     * change while it is false, so a session merely replayed in onResume causes no server exchange
     * on its own. It is cleared after the first opened or closed state is handled.
     */
    private boolean isFBLoginRequested = false;
    /**
     * Permission scope requested from VK both on the VK button tap and again when a token expires.
     */
    private static final String[] sMyScope =  new String[] {
            "wall",
            "notifications"};

    /**
     * Application id handed to VKSdk.initialize in onCreate.
     */
    private final String vk_app_id = "YOUR_VK_APP_ID";
    private EditText mLoginView;
    private EditText mPasswordView;
    private View mLoginButtonView;
    /**
     * Snapshots of the fields taken by isAllFiledsFilled (login also by the reset handler).
     * Listeners read these later when the server answers, so they hold what was sent rather than
     * what is typed in the meantime.
     */
    private String mLogin;
    private String mPassword;
    /**
     * The single progress dialog; null means none is showing, which showPleaseWait and
     * hidePleaseWait both rely on.
     */
    protected ProgressDialog mPleaseWaitDialog;

    public RegistrationFormFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The VK SDK is initialized here, before any view exists, so the VK button can call
        // VKSdk.authorize. Tokens and errors come back through sdkListener.
        VKSdk.initialize(sdkListener, vk_app_id);

        // The helper is bound to FBcallback, and the lifecycle overrides below forward to it, so
        // each of them must keep its uiHelper call.
        uiHelper = new UiLifecycleHelper(getActivity(), FBcallback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // On tablets the host is cast to RegistrationFormActivity so its action bar can be
        // restyled; on phones no cast is made.
        if (getResources().getBoolean(R.bool.isTablet)) {
            RegistrationFormActivity mainActivity = (RegistrationFormActivity) activity;
            mainActivity.getSupportActionBar().setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.actionbar_dark_bg));
            mainActivity.getSupportActionBar().setLogo(R.drawable.home_ico);
            mainActivity.getSupportActionBar().setTitle(getResources().getString(R.string.account_menu));
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        // If the first inflation throws, a garbage collection is requested and inflation is tried
        // once more; a second failure propagates.
        try {
            view = inflater.inflate(R.layout.registration_layout, null);
        } catch (Throwable thr) {
            thr.printStackTrace();
            Runtime.getRuntime().gc();
            view = inflater.inflate(R.layout.registration_layout, null);
        }

        // The arguments must hold "registrationMode". With any value other than 1 or 2, the main
        // button does nothing and the layout keeps its defaults.
        final int activityMode = getArguments().getInt("registrationMode");

        mLoginView = (EditText) view.findViewById(R.id.registration_login);
        mPasswordView = (EditText) view.findViewById(R.id.registration_pswd);

        mLoginButtonView = view.findViewById(R.id.registration_login_button);
        mLoginButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention using threshold of 5000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime >= ACCOUNT_BUTTON_CLICK_DELAY) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if (activityMode == 2) {
                        onRegisterUser();
                    } else if (activityMode == 1) {
                        onAutorizationUser();
                    }
                }
            }
         });

        view.findViewById(R.id.registration_forgot_pswd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention using threshold of 5000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime >= ACCOUNT_BUTTON_CLICK_DELAY) {
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // Only the login is read, since the reset request sends the login alone.
                    mLogin = mLoginView.getText().toString();

                    if (TextUtils.isEmpty(mLogin)) {
                        Log.d(TAG, "login empty");
                        mLoginView.setError(getString(R.string.error_field_required));
                        mLoginView.requestFocus();
                    } else {
                        resetPswd();
                    }


                }
            }
        });

        // INVISIBLE hides the social-login widgets but keeps their layout space, so the fields
        // stay in the same place in both modes.
        if (activityMode == 2) { // registration mode
            view.findViewById(R.id.registration_buttons_layout).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.registration_social_login_title).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.registration_or_separator).setVisibility(View.INVISIBLE);
            ((TextView) view.findViewById(R.id.registration_title)).setText(R.string.registration_title);
        } else if (activityMode == 1){ // autorization mode
            ((TextView) view.findViewById(R.id.registration_title)).setText(R.string.autorization_title);
            view.findViewById(R.id.registration_buttons_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.registration_social_login_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.registration_or_separator).setVisibility(View.VISIBLE);
            view.findViewById(R.id.registration_vk_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outcome arrives asynchronously through sdkListener, whose
                    // onReceiveNewToken starts the server exchange.
                    VKSdk.authorize(sMyScope, true, false);
                }
            });

            authButton = (LoginButton) view.findViewById(R.id.registration_facebook_button);
            authButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener only records that the user asked for Facebook login, which
                    // arms onSessionStateChange.
                    isFBLoginRequested = true;
                }
            });
            authButton.setBackgroundResource(R.drawable.fb_login_btn); // custom background for the facebook button
            // Ties the login button to this fragment, so the Facebook login result is delivered to
            // this fragment's onActivityResult.
            authButton.setFragment(this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A session that is already opened or closed is replayed through onSessionStateChange,
        // which acts only if a Facebook login was requested.
        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();

        // restore the custom look of the facebook button
        if (authButton != null) {
            authButton.setBackgroundResource(R.drawable.fb_login_btn);
            // Clears the button's compound drawables so that only the custom background is shown.
            authButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the active Facebook session, which completes a
        // login started from the button.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * Reached both from FBcallback and from onResume. An opened session saves the token and
     * exchanges it with the server; a closed session clears the stored token. Either way the
     * request flag is reset, so only one state per tap is handled.
     */
    private synchronized void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (isFBLoginRequested) {
            if (state.isOpened()) {
                AccountPreferences accountPreferences = new AccountPreferences(getActivity().getApplicationContext());
                accountPreferences.saveFB_Token(session.getAccessToken());
                sendSocialTokenToServer(session.getAccessToken(), "fb"); // send social token to server
                Log.i(TAG, "Logged in...");

                isFBLoginRequested = false;

            } else if (state.isClosed()) {
                Log.i(TAG, "Logged out...");
                AccountPreferences accountPreferences = new AccountPreferences(getActivity().getApplicationContext());
                accountPreferences.saveFB_Token(""); // clear facebook token

                isFBLoginRequested = false;

            }
        }
    }

    /**
     * Field initializers run when the fragment is constructed, so this callback already exists
     * when onCreate passes it to the UiLifecycleHelper.
     */
    private Session.StatusCallback FBcallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };


    /**
     * Built at construction like FBcallback, so it is ready when onCreate initializes the VK SDK
     * with it.
     */
    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }
        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            // An expired token triggers a fresh authorization with the same scope, which leads
            // back to onReceiveNewToken.
            VKSdk.authorize(sMyScope);
        }
        @Override
        public void onAccessDenied(VKError authorizationError) {
            // The alert is attached to the activity VKUIHelper reports on top, not to
            // getActivity().
            new AlertDialog.Builder(VKUIHelper.getTopActivity())
                    .setMessage(authorizationError.toString())
                    .show();
        }
        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            // A null token is ignored: nothing is saved and no server exchange starts.
            if (newToken != null) {
                AccountPreferences accountPreferences = new AccountPreferences(getActivity().getApplicationContext());
                accountPreferences.saveVK_Token(newToken.accessToken); // save vk token
                sendSocialTokenToServer(newToken.accessToken, "vk"); // send social token to server
            }
        }
        @Override
        public void onAcceptUserToken(VKAccessToken vkAccessToken) {

        }
    };

    /**
     * Clears old errors, snapshots both fields, then checks the login before the password, so only
     * the first empty field gets an error and focus. It returns true only when both are non-empty,
     * and only then hides the keyboard. TextUtils.isEmpty checks length only, so a field holding
     * just a space passes.
     */
    private boolean isAllFiledsFilled() {
        boolean result = false;
        mLoginView.setError(null);
        mPasswordView.setError(null);

        mPassword = mPasswordView.getText().toString();
        mLogin = mLoginView.getText().toString();

        if (TextUtils.isEmpty(mLogin)) {
            Log.d(TAG, "login empty");
            mLoginView.setError(getString(R.string.error_field_required));
            mLoginView.requestFocus();

        } else if (TextUtils.isEmpty(mPassword)) {
            Log.d(TAG, "pswd empty");
            mPasswordView.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
        } else {
            // everything is nice
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getView() is used here, so this method must run while the fragment's view exists, as
            // it does from the button handlers.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            result = true;
        }

        return result;
    }

    /**
     * Elapsed-realtime stamp of the last accepted tap; the starting value of 0 lets the first tap
     * through once the device has been up for 5000 ms.
     */
    private long mLastClickTime = 0;
    private final int ACCOUNT_BUTTON_CLICK_DELAY = 5000;

    /**
     * Uses mLogin as set by the forgot-password handler, so callers must fill it first.
     */
    private synchronized void resetPswd() {
        showPleaseWait();

        // The listener is registered before the request is sent, so the answer cannot arrive
        // before anyone listens. Because the singleton's listeners receive answers for other
        // commands too, each one checks the command code before acting.
        ServerRequestTask.getInstance().addListener(new ServerRequestTask.Listener() {
            @Override
            public void onServerRequestDone(int requestCMD, Object result) {
                if (requestCMD == 3) { // reset password request
                    ServerRequestTask.getInstance().removeListener(this);
                    if (!isAdded()) return; // the form was left while the request ran
                    hidePleaseWait();
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.reset_pwd_done), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onServerRequestError(int requestCMD, Object responce) {
                if (requestCMD == 3) { // reset password request
                    ServerRequestTask.getInstance().removeListener(this);
                    if (!isAdded()) return; // the form was left while the request ran
                    hidePleaseWait();

                    if (responce instanceof String) {
                        // An error body is expected to carry its text inside message tags; when
                        // they are missing, simpleTagCutter returns an empty string and the toast
                        // is blank.
                        String errorResponceMessage = simpleTagCutter("message", (String)responce);
                        Toast.makeText(getActivity().getApplicationContext(), errorResponceMessage, Toast.LENGTH_LONG).show();
                    } else if (responce instanceof Integer) {
                        // An Integer response of 1 is a network failure; any other integer shows
                        // nothing beyond hiding the dialog.
                        if (((Integer) responce).intValue() == 1) { // network failure
                            Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        ServerRequestTask.getInstance().resetPassword(mLogin);
    }

    /**
     * After the account is created, the credentials are saved and onAutorizationUser logs in
     * straight away, so a successful registration closes the form just as a login does.
     */
    private synchronized void onRegisterUser() {
        if (isAllFiledsFilled()) {

            showPleaseWait(getString(R.string.registration));

            ServerRequestTask.getInstance().addListener(new ServerRequestTask.Listener() {
                @Override
                public void onServerRequestDone(int requestCMD, Object result) {
                    if (requestCMD == 0) { // create account request
                        ServerRequestTask.getInstance().removeListener(this);
                        if (!isAdded()) return; // the form was left while the request ran
                        hidePleaseWait();

                        AccountPreferences accountPreferences = new AccountPreferences(getActivity().getApplicationContext());
                        accountPreferences.saveCredentials(mLogin, mPassword);

                        // The dialog was hidden first, so the login can show its own message.
                        // onAutorizationUser validates and reads the fields again, so any edit
                        // made while the request ran is what gets sent.
                        onAutorizationUser();
                    }
                }

                @Override
                public void onServerRequestError(int requestCMD, Object responce) {
                    if (requestCMD == 0) { // create account request
                        ServerRequestTask.getInstance().removeListener(this);
                        if (!isAdded()) return; // the form was left while the request ran
                        hidePleaseWait();

                        if (responce instanceof String) {
                            String errorResponceMessage = simpleTagCutter("message", (String)responce);
                            Toast.makeText(getActivity().getApplicationContext(), errorResponceMessage, Toast.LENGTH_LONG).show();
                        } else if (responce instanceof Integer) {
                            if (((Integer) responce).intValue() == 1) { // network failure
                                Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });

            ServerRequestTask.getInstance().createAccount(mLogin, mPassword);
        }
    }

    private synchronized void onAutorizationUser() {
        if (isAllFiledsFilled()) {

            showPleaseWait(getString(R.string.autorization));

            ServerRequestTask.getInstance().addListener(new ServerRequestTask.Listener() {
                @Override
                public void onServerRequestDone(int requestCMD, Object result) {
                    if (requestCMD == 1) { // autorization request
                        ServerRequestTask.getInstance().removeListener(this);
                        if (!isAdded()) return; // the form was left while the request ran

                        if (result instanceof String) {
                            // The app token is expected inside token tags of the response body.
                            String APP_TOKEN = simpleTagCutter("token", (String)result);

                            // A missing or empty token saves nothing and shows no toast; the
                            // dialog is still hidden below and the form stays open.
                            if (!TextUtils.isEmpty(APP_TOKEN)) {
                                AccountPreferences accountPreferences = new AccountPreferences(getActivity().getApplicationContext());
                                accountPreferences.saveCredentials(mLogin, mPassword);
                                accountPreferences.saveAPP_Token(APP_TOKEN);
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.autorization_success), Toast.LENGTH_LONG).show();
                                // The activity is finished first; the uploader is then started
                                // with the same activity.
                                closeActivityAndSetOkResult(); // activity is done and should be closed.
                                new SkuUploaderTask(getActivity()).execute(); // try to send skus that should be sent to server
                            }
                        }
                        // Runs for every answer to this request, with or without a token.
                        hidePleaseWait();
                    }
                }

                @Override
                public void onServerRequestError(int requestCMD, Object responce) {
                    if (requestCMD == 1) { // autorization request
                        ServerRequestTask.getInstance().removeListener(this);
                        if (!isAdded()) return; // the form was left while the request ran
                        hidePleaseWait();

                        if (responce instanceof String) {
                            String errorResponceMessage = simpleTagCutter("message", (String)responce);
                            Toast.makeText(getActivity().getApplicationContext(), errorResponceMessage, Toast.LENGTH_LONG).show();
                        } else if (responce instanceof Integer) {
                            if (((Integer) responce).intValue() == 1) { // network failure
                                Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });

            ServerRequestTask.getInstance().userLogin(mLogin, mPassword);

        }
    }

    /**
     * socialName is "fb" or "vk", as passed by the Facebook and VK token handlers. Unlike the form
     * requests, this one has no field validation and no click guard.
     */
    private void sendSocialTokenToServer(String socialToken, String socialName) {
        showPleaseWait(getString(R.string.registration_on_server));
        // because we got token we start action to receive token for android_api
        ServerRequestTask.getInstance().addListener(new ServerRequestTask.Listener() {
            @Override
            public void onServerRequestDone(int requestCMD, Object result) {
                if (requestCMD == 2) { // register on server request
                    ServerRequestTask.getInstance().removeListener(this);
                    if (!isAdded()) return; // the form was left while the request ran
                    hidePleaseWait();
                    if (result instanceof String) {
                        String APP_TOKEN = simpleTagCutter("token", (String)result);

                        if (!TextUtils.isEmpty(APP_TOKEN)) {
                            AccountPreferences accountPreferences = new AccountPreferences(getActivity().getApplicationContext());
                            accountPreferences.saveAPP_Token(APP_TOKEN);
                            new SkuUploaderTask(getActivity()).execute(); // try to send skus that should be sent to server
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.autorization_success), Toast.LENGTH_LONG).show();
                            closeActivityAndSetOkResult(); // activity is done and should be closed.
                            return;
                        }
                    }
                    // A successful answer without a usable token is reported as a server error and
                    // the form stays open.
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onServerRequestError(int requestCMD, Object responce) {
                if (requestCMD == 2) { // register on server request
                    ServerRequestTask.getInstance().removeListener(this);
                    if (!isAdded()) return; // the form was left while the request ran
                    hidePleaseWait();
                    if (responce instanceof String) {
                        String errorResponceMessage = simpleTagCutter("message", (String)responce);
                        Toast.makeText(getActivity().getApplicationContext(), errorResponceMessage, Toast.LENGTH_LONG).show();
                    } else if (responce instanceof Integer) {
                        if (((Integer) responce).intValue() == 1) { // network failure
                            Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // The server call takes the network name first and the token second, the reverse of this
        // method's parameters.
        ServerRequestTask.getInstance().sendSocialTokenToServer(socialName, socialToken);
    }

    public void showPleaseWait() {
        showPleaseWait(getString(R.string.please_wait_msg));
    }


    /**
     * Does nothing if a dialog is already showing, so a second call keeps the first message. The
     * sequences in this class hide the dialog before showing the next one.
     */
    public void showPleaseWait(String mes) {
        Log.d(TAG, "showPleaseWait");
        if (mPleaseWaitDialog == null) {
            // The empty title and the indeterminate flag give a plain spinner with the message.
            mPleaseWaitDialog = ProgressDialog.show(getActivity(), "",
                    mes, true);

            // back key dismisses the dialog
            mPleaseWaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean result = false;
                    // Back dismisses only the dialog; the request and its listener keep running,
                    // and the later hidePleaseWait finds null and does nothing.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mPleaseWaitDialog != null) {
                            mPleaseWaitDialog.dismiss();
                            mPleaseWaitDialog = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Ends the hosting activity with RESULT_OK, which needs the fragment to still be attached, as
     * the isAdded checks in the listeners ensure.
     */
    private void closeActivityAndSetOkResult() {
        FragmentActivity activity = getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void hidePleaseWait() {
        Log.d(TAG, "hidePleaseWait");
        if (mPleaseWaitDialog != null) {
            mPleaseWaitDialog.dismiss();
            mPleaseWaitDialog = null;
        }
    }

    /**
     * Returns the trimmed text between the first opening and closing tag, or an empty string when
     * the input is empty or the tags are not found. Example: tag "token" on "<token> abc </token>"
     * starts at 0 + 7 = 7, ends at 12 where the closing tag begins, and yields "abc".
     */
    private String simpleTagCutter(String tag, String str) {
        String result = "";
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            try {
                // If the closing tag is absent, its index is -1, so subSequence throws and the
                // catch below leaves the result empty.
                result = str.subSequence(str.indexOf("<" + tag + ">") + (tag.length() + 2), str.indexOf("</" + tag + ">")).toString().trim();
            } catch (Exception e) {
                Log.d(TAG, "fail cut tags");
            }
        }
        return result;
    }


}
