/*
 * Shows the category screen: on creation it reuses the responder registered under "RESTResponder"
 * or makes a new one, takes an adapter from it, and on a first creation adds a grid fragment to
 * R.id.fragment_content and the responder in one transaction before binding the grid to that
 * adapter. The responder later fills the same adapter, so the grid updates without further calls
 * here. onDestroy removes the responder, and onStart/onStop bracket a Flurry event for the screen.
 */
package ru.elrebex.booksaloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import ru.elrebex.booksaloud.R;

public class CategoriesFragment extends Fragment {
    private GridFragment grid;
    CategoriesResponderFragment mResponder;
    private CategoriesResponderFragment.CategoriesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getActivity().getSupportFragmentManager();

        this.mResponder = null;
        if(fm.findFragmentByTag("RESTResponder") instanceof CategoriesResponderFragment) {
            this.mResponder = (CategoriesResponderFragment) fm.findFragmentByTag("RESTResponder");
        }

        if (this.mResponder == null) {
            this.mResponder = new CategoriesResponderFragment();
        }

        // getAdapter builds a new empty adapter and keeps it in the responder, so the grid and the
        // responder share this instance.
        this.mAdapter = this.mResponder.getAdapter(getActivity());

        this.grid = null;

        // Add the fragment (and its view) to the activity.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();

            // A GridFragment already in the content slot is reused instead of adding a second one.
            if (fm.findFragmentById(R.id.fragment_content) instanceof GridFragment) {
                this.grid = (GridFragment)fm.findFragmentById(R.id.fragment_content);
            }

            if (this.grid == null) {
                this.grid = GridFragment.newInstance(R.layout.grid_fragment);

                ft.add(R.id.fragment_content, this.grid);
            }

            ft.add(this.mResponder, "RESTResponder");
            ft.commitAllowingStateLoss();
        } else {
            // After a restore the framework has already recreated the grid, so it is only looked
            // up here.
            this.grid = (GridFragment)fm.findFragmentById(R.id.fragment_content);
        }

        if (this.grid != null) {
            grid.setAdapter(mAdapter);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_rest_service, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // A commit after the activity's state is gone throws IllegalStateException, which is
        // caught so teardown continues.
        try {
            fm.beginTransaction().remove(mResponder).commitAllowingStateLoss();
        }
        catch(IllegalStateException e) { // currently we are after activity destroy
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent("screenCategoryView");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.endTimedEvent("screenCategoryView");
    }
}
