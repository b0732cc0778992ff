/*
 * Fetches the JSON catalogue named by R.string.apps_url on a new background thread and parses it
 * with Gson into AppObject items. It then passes them, on the UI thread, to the screen's Listener,
 * which builds and attaches its adapter and returns that adapter's Filter. search() then wires
 * that Filter to the search_user field, so each edit re-filters the list. A non-200 status, a
 * failed connection or a null JSON body ends in a short Toast instead, and the listener is not
 * called. The calling activity's layout must already contain search_user when the load completes.
 */
package com.ralbelix.appstore;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralbelix.appstore.models.AppObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the store's catalogue (R.string.apps_url) off the main thread for both launchers,
 * hands the apps to the screen, and sends what is typed in search_user to its adapter's filter.
 */
public class AppsLoader {

    /**
     * Implemented by each screen. onLoaded runs on the UI thread and must return a non-null
     * Filter, because search() calls filter() on it after every edit.
     */
    public interface Listener {
        Filter onLoaded(List<AppObject> apps);
    }

    public static void load(final Activity activity, final Listener listener) {
        final String url = activity.getString(R.string.apps_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<AppObject> apps = fetch(url);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The search watcher is attached only after the apps have arrived, so
                            // text typed before the load finishes filters nothing.
                            search(activity, listener.onLoaded(apps));
                        }
                    });
                } catch (IOException | JsonParseException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Couldn't load the apps: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private static List<AppObject> fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status but 200 becomes an IOException whose message, such as "HTTP 500",
                // reaches the user as "Couldn't load the apps: HTTP 500".
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                AppObject[] apps = new Gson().fromJson(reader, AppObject[].class);
                // Gson returns null for an empty body or a literal JSON null. That is turned into
                // a JsonParseException so it takes the same Toast path as malformed JSON.
                if (apps == null) {
                    throw new JsonParseException("empty catalogue");
                }
                return Arrays.asList(apps);
            }
        } finally {
            // Runs on success and after every throw, including the non-200 case.
            connection.disconnect();
        }
    }

    private static void search(Activity activity, final Filter filter) {
        EditText searchField = activity.findViewById(R.id.search_user);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including clearing to an empty string, goes to the Filter, which
                // filters off the UI thread and publishes its result back on it.
                filter.filter(s);
            }
        });
    }
}
