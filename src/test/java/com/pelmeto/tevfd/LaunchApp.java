/*
 * Reuses AppTest's helpers to open the list and print each row as station, a space, then time. It
 * starts no server, so without -Dtevfd.apiRoot, RestClient falls back to Constants.API_ROOT.
 */
package com.pelmeto.tevfd;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README), left out of the test run: opens the app under Robolectric against
 * the calls API at -Dtevfd.apiRoot and prints each row of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws InterruptedException {
        ListView list = AppTest.list(AppTest.openList());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(AppTest.row(list, i));
        }
    }
}
