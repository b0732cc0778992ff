package com.ralbelix.appstore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: launches a screen in Robolectric against the stub store (see README)
 * and prints the rows it shows. Not part of the test run: mvn test -Dtest=Start#phone or Start#tv.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void phone() {
        show(MainActivity.class, R.id.recyclerViewMain);
    }

    @Test
    public void tv() {
        show(AppsActivity.class, R.id.listViewMain);
    }

    private static void show(Class<? extends Activity> screen, int listId) {
        ViewGroup list = Robolectric.buildActivity(screen).setup().get().findViewById(listId);
        StoreTest.await(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean installed = row.findViewById(R.id.downloadedBtn).getVisibility() == View.VISIBLE;
            System.out.println(StoreTest.texts(row, R.id.appTItle, R.id.app_market, R.id.app_id) + (installed ? " (installed)" : ""));
        }
    }
}
