/*
 * Shows the test_layout layout and nothing more, with no menu, fragments or state.
 */
package ru.elrebex.booksaloud.activities;

import android.app.Activity;
import android.os.Bundle;

import ru.elrebex.booksaloud.R;

public class TestActivitty extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
    }

}
