/*
 * The phone launcher shows the catalogue in a vertical RecyclerView. The list starts with no
 * adapter. AppsLoader fetches the apps in the background, and this activity's listener then builds
 * an AppsRecyclerViewAdapter on the UI thread, attaches it and returns its Filter for the search
 * field.
 */
package com.ralbelix.appstore;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbelix.appstore.adapter.AppsRecyclerViewAdapter;
import com.ralbelix.appstore.models.AppObject;

import java.util.List;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final RecyclerView recyclerView = findViewById(R.id.recyclerViewMain);
        // Without a layout manager, RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AppsLoader.load(this, new AppsLoader.Listener() {
            @Override
            public Filter onLoaded(List<AppObject> apps) {
                AppsRecyclerViewAdapter adapter = new AppsRecyclerViewAdapter(MainActivity.this, apps);
                recyclerView.setAdapter(adapter);
                return adapter.getFilter();
            }
        });
    }
}
