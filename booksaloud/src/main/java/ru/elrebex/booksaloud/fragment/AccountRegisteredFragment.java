/*
 * Shows the signed-in account screen: the account's email or sign-in network, a sign-out action
 * and a password-change form. Signing out, after a yes in a confirmation dialog, blanks the stored
 * email and tokens, clears the SKU-uploaded flag, resets the request task's token and closes any
 * Facebook session, then asks the host activity to show the unregistered screen. The
 * change-password link only reveals two hidden password fields and a button, and that button runs
 * the field checks.
 */
package ru.elrebex.booksaloud.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.TabletMainActivity;
import ru.elrebex.booksaloud.activities.account.AccountRegistrationActivity;
import ru.elrebex.booksaloud.db.AccountPreferences;
import ru.elrebex.booksaloud.net.ServerRequestTask;

public class AccountRegisteredFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


    }

    /**
     * On tablets the host must be TabletMainActivity, or the cast throws; its action bar gets the
     * dark background, the home logo and the account title.
     */
    @Override
    public void onAttach(Activity activity) {

        if(getResources().getBoolean(R.bool.isTablet)) {
            TabletMainActivity mainActivity = (TabletMainActivity) activity;
            mainActivity.getSupportActionBar().setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.actionbar_dark_bg));
            mainActivity.getSupportActionBar().setLogo(R.drawable.home_ico);
            mainActivity.getSupportActionBar().setTitle(getResources().getString(R.string.account_menu));
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View account_layout = null;

        // If inflating throws any error, such as running out of memory, it requests garbage
        // collection and tries once more; a second failure propagates.
        try{
            account_layout = inflater.inflate(R.layout.account_registered_layout, null);
        } catch(Throwable thr) {

            thr.printStackTrace();
            Runtime.getRuntime().gc();
            account_layout = inflater.inflate(R.layout.account_registered_layout, null);
        }


        // Kept in fields because the click listeners below and the validation method both use
        // them.
        mPasswordView = (EditText)account_layout.findViewById(R.id.registered_view_pswd);
        mPassword2View = (EditText)account_layout.findViewById(R.id.registered_view_pswd_retype);
        mResetButton = account_layout.findViewById(R.id.registration_login_button);


        account_layout.findViewById(R.id.registered_view_change_psw_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordView.setVisibility(View.VISIBLE);
                mPassword2View.setVisibility(View.VISIBLE);
                mResetButton.setVisibility(View.VISIBLE);
            }

        });

        account_layout.findViewById(R.id.registered_view_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sign-out asks for confirmation first; "no" only dismisses the dialog.
                final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.registered_confirm_dialog_title);
                alert.setMessage(R.string.registered_confirm_dialog_body);


                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each save commits on its own, so the values are cleared in five separate
                        // writes; blank strings still read as signed out because the checks use
                        // TextUtils.isEmpty.
                        AccountPreferences prefs = new AccountPreferences(getActivity().getApplicationContext());
                        prefs.saveCredentials("", "");
                        prefs.saveAPP_Token("");
                        prefs.saveFB_Token("");
                        prefs.saveVK_Token("");
                        prefs.setSkuListUploaded(false);

                        // Also clears the token held by the shared request task instance, apart
                        // from the stored copy.
                        ServerRequestTask.getInstance().resetToken();

                        // Closes the active Facebook session and clears its cached token, if a
                        // session exists.
                        if (Session.getActiveSession() != null) {
                            Session.getActiveSession().closeAndClearTokenInformation();
                        }

                        dialog.dismiss();

                        // The next screen depends on the host: the account activity switches to
                        // its unregistered view, the tablet main activity opens the registration
                        // fragment, and any other host is left as it is.
                        if (getActivity() instanceof AccountRegistrationActivity) {
                            ((AccountRegistrationActivity) getActivity()).switchToUnregisteredView();
                        } else if (getActivity() instanceof TabletMainActivity) {
                            ((TabletMainActivity) AccountRegisteredFragment.this.getActivity()).startRegistrationFragment();
                        }
                    }
                });

                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            }
        });

        // Label priority: a stored email is shown; otherwise "VK" if a VK token exists, else "FB"
        // if a Facebook token exists; with none of these the label is hidden. Example: after
        // sign-out all three are empty, so the label is gone.
        AccountPreferences prefs = new AccountPreferences(getActivity().getApplicationContext());

        TextView registrationEmail = (TextView)account_layout.findViewById(R.id.registered_view_email);
        if(!TextUtils.isEmpty(prefs.getEmail())) {
            registrationEmail.setText(prefs.getEmail());
        } else if (!TextUtils.isEmpty(prefs.getVKToken())) {
            registrationEmail.setText("VK");
        } else if (!TextUtils.isEmpty(prefs.getFBToken())) {
            registrationEmail.setText("FB");
        } else {
            registrationEmail.setVisibility(View.GONE);
        }

        mResetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllFiledsFilled();
            }
        });

        return account_layout;
    }

    // Password values at the time of the change attempt.
    private String mPassword;
    private String mPassword2;

    // UI references.
    private EditText mPasswordView;
    private EditText mPassword2View;
    private View mResetButton;

    /**
     * Returns true only when both fields are filled and equal. The checks run in order and stop at
     * the first failure, which gets the error and the focus: "abc" and "" flags the second field
     * as required, "abc" and "abd" flags it as not matching. On success the soft keyboard is
     * hidden.
     */
    private boolean isAllFiledsFilled() {
        boolean result = false;

        // Reset errors.
        mPassword2View.setError(null);
        // Clearing first stops an error from an earlier attempt staying on a field that now
        // passes.
        mPasswordView.setError(null);

        // Store values at the time of the change attempt.
        mPassword = mPasswordView.getText().toString();
        mPassword2 = mPassword2View.getText().toString();


        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
        } else if (TextUtils.isEmpty(mPassword2)) {
            mPassword2View.setError(getString(R.string.error_field_required));
            mPassword2View.requestFocus();
        } else if (!mPassword.equals(mPassword2)) {
            mPassword2View.setError(getString(R.string.pswd_not_same));
            mPassword2View.requestFocus();
        } else {
            result = true;

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        }

        return result;
    }

}
