/*
 * Shows the not-registered account screen with two entries, registration and sign-in, each opening
 * the registration form activity in its own mode. Both start the form through the host activity
 * with request code 2, so the result goes to the activity's onActivityResult rather than this
 * fragment's. onStart and onStop send a Flurry event and end it under the same screen name.
 */
package ru.elrebex.booksaloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.TabletMainActivity;
import ru.elrebex.booksaloud.activities.account.RegistrationFormActivity;

public class AccountRegistrationFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {

        // Tablet hosts must be TabletMainActivity, or the cast throws.
        if (getResources().getBoolean(R.bool.isTablet)) {
            TabletMainActivity mainActivity = (TabletMainActivity) activity;
            mainActivity.getSupportActionBar().setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.actionbar_dark_bg));
            mainActivity.getSupportActionBar().setLogo(R.drawable.home_ico);
            mainActivity.getSupportActionBar().setTitle(getResources().getString(R.string.account_menu));
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View account_layout = null;
        // On an inflation error it requests garbage collection and inflates once more; a second
        // failure propagates.
        try {
            account_layout = inflater.inflate(R.layout.account_not_registered_layout, null);
        } catch (Throwable thr) {

            thr.printStackTrace();
            Runtime.getRuntime().gc();
            account_layout = inflater.inflate(R.layout.account_not_registered_layout, null);
        }

        account_layout.findViewById(R.id.account_registration_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity().getApplicationContext(), RegistrationFormActivity.class);
                // Mode 2 is sent for registration and mode 1 for sign-in below; both share request
                // code 2, so only this extra differs between the two launches.
                intent.putExtra("registrationMode", 2);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        account_layout.findViewById(R.id.account_autorization_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity().getApplicationContext(), RegistrationFormActivity.class);
                intent.putExtra("registrationMode", 1);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        return account_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent("screenAccountView");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same event name as onStart so the two calls pair up.
        FlurryAgent.endTimedEvent("screenAccountView");
    }
}
