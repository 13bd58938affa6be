/*
 * Parses the bundled app JSON once into AppInfo entries wrapped as AppListItem, and hands the same
 * list to every later caller. Each JSON object must hold name, icon, download, upload and latency.
 */
package applist;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import appinfo.AppInfo;
import meteor.test.and.grade.internet.connection.speed.R;

/** The app list, loaded from the list shipped in res/raw/apps.json. */
public class AppListProvider {
    private final Context context;
    private List<AppListItem> items;

    public AppListProvider(final Context context) {
        this.context = context;
    }

    /** Loads the list on the first call, so that the app's start reads no file for it. */
    public List<AppListItem> getItems() {
        if (items == null) {
            // Assigned before parsing, so a read or parse error leaves the entries added so far,
            // and no later call tries again.
            items = new ArrayList<AppListItem>();
            try (InputStream in = context.getResources().openRawResource(R.raw.apps)) {
                final JSONArray apps = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < apps.length(); ++i) {
                    final JSONObject app = apps.getJSONObject(i);
                    // The order matches what AppInfo.getPerformance indexes: download, upload,
                    // then latency.
                    final long[] needs = { app.getLong("download"), app.getLong("upload"), app.getLong("latency") };
                    items.add(new AppListItem(new AppInfo(app.getString("name"), app.getString("icon"), needs)));
                }
            }
            catch (IOException | JSONException ex) {
                // The failure is only logged; callers get the list as it stands, possibly empty.
                Log.e("AppListProvider", String.valueOf(ex), ex);
            }
        }
        return items;
    }
}
