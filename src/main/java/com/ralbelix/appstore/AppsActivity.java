package com.ralbelix.appstore;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Filter;
import android.widget.ListView;

import com.ralbelix.appstore.adapter.AppsAdapter;
import com.ralbelix.appstore.models.AppObject;

import java.util.List;

/** The TV launcher: the same catalogue in a ListView, for D-pad focus. */
public class AppsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        final ListView listView = findViewById(R.id.listViewMain);
        // D-pad focus goes to the rows, whose focus AppsAdapter shows
        listView.setItemsCanFocus(true);
        AppsLoader.load(this, new AppsLoader.Listener() {
            @Override
            public Filter onLoaded(List<AppObject> apps) {
                AppsAdapter adapter = new AppsAdapter(apps, AppsActivity.this);
                listView.setAdapter(adapter);
                return adapter.getFilter();
            }
        });
    }
}
