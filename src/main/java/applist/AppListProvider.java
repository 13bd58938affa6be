package applist;

import android.content.Context;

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
    private final List<AppListItem> items = new ArrayList<AppListItem>();

    public AppListProvider(final Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.apps)) {
            final JSONArray apps = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < apps.length(); ++i) {
                final JSONObject app = apps.getJSONObject(i);
                final long[] needs = { app.getLong("download"), app.getLong("upload"), app.getLong("latency") };
                items.add(new AppListItem(new AppInfo(app.getString("name"), app.getString("icon"), needs)));
            }
        }
        catch (IOException | JSONException ex) {
            androidx.appcompat.R.string.b("AppListProvider", ex);
        }
    }

    public List<AppListItem> getItems() {
        return items;
    }
}
