/*
 * Shows the launcher screen by inflating activity_main and making its app_bar Toolbar the support
 * action bar.
 */
package com.pelmeto.tevfd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The launcher activity: its layout holds the toolbar, the SwipeRefreshLayout and
 * RecordingsFragment, which looks both up.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This must follow setContentView, because the Toolbar is looked up in the layout that
        // call inflates.
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
    }
}
