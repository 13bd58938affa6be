/*
 * Static helpers for the app's screens and reports: they turn the app list into JSON, convert
 * units, parse HTML into clickable text, look up the app version, hide the keyboard, apply the
 * saved theme, start activities with a slide, and set up the speed gauge. Each method stands alone
 * and keeps nothing between calls; the list and settings they read come from the app's shared
 * providers.
 */
package app.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import appinfo.AppInfo;
import applist.AppListItem;
import applist.PerformanceParams;
import settings.SettingsManager;

public class AppUtils {
    public static Random random;

    static {
        AppUtils.random = new Random();
    }

    /**
     * Takes data from each non-null item of the shared app list and returns null when no item is
     * there. Otherwise only AppInfo entries become objects with name, icon path and a performance
     * value worked out from params. The result is always shaped as {"apps": [...]}, and its array
     * is empty when items exist but none holds an AppInfo.
     */
    public static JSONObject buildAppsJson(final PerformanceParams params) {
        final ArrayList<Object> list = new ArrayList<Object>();
        for (final AppListItem item : Application.getAppListProvider().getItems()) {
            if (item != null) {
                list.add(item.data);
            }
        }
        // A null result means the list had no items, which callers can tell apart from an empty
        // "apps" array.
        if (list.isEmpty()) {
            return null;
        }
        final JSONArray jsonArray = new JSONArray();
        for (final Object entry : list) {
            if (entry instanceof AppInfo) {
                final AppInfo appInfo = (AppInfo)entry;
                try {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", appInfo.name);
                    jsonObject.put("icon_path", appInfo.getIconPath());
                    jsonObject.put("performance", AppInfo.getPerformance(appInfo.performanceData, params));
                    jsonArray.put(jsonObject);
                }
                catch (JSONException ex) {
                    // A failed put drops only this app; the rest are still added.
                    Log.e("Utils", String.valueOf(ex), ex);
                }
            }
        }
        final JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("apps", jsonArray);
        }
        catch (JSONException ex2) {
            Log.e("Utils", String.valueOf(ex2), ex2);
        }
        return jsonObject2;
    }

    /**
     * Adding 0.5 before the cast rounds non-negative results to the nearest pixel: 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.0, so 5 rather than 4.
     */
    public static int dpToPx(final Context context, final int dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Spanned fromHtml(final String s) {
        // The flags overload exists from API 24 (N).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(s);
    }

    /**
     * Falls back to "unknown" when the package lookup fails, so callers always get a non-exception
     * result.
     */
    public static String getAppVersion(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.e("Utils", String.valueOf(ex), ex);
        }
        catch (NullPointerException ex2) {
            Log.e("Utils", String.valueOf(ex2), ex2);
        }
        return "unknown";
    }

    public static int[] getLocationOnScreen(final View view) {
        // The view writes its x into index 0 and y into index 1, both in screen pixels.
        final int[] array = { 0, 0 };
        view.getLocationOnScreen(array);
        return array;
    }

    public static int getScreenWidth() {
        // System resources give the full display width, not a width tied to any one context's
        // configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void hideKeyboard(final View view) {
        // The application context is used, so the view's own context need not be an activity; with
        // no input service nothing happens.
        final InputMethodManager inputMethodManager = (InputMethodManager)Application.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isFragmentActive(final Fragment fragment) {
        // True only while the fragment is added and not detached, so callers can skip UI work once
        // it has gone.
        return !fragment.isDetached() && fragment.isAdded();
    }

    public static Spannable replaceUrlSpans(final Spanned spanned, final UrlSpan.OnUrlClickListener onUrlClickListener) {
        // Works on a copy, so the spans of the passed-in text stay as they were.
        final SpannableString spannableString = new SpannableString(spanned);
        final URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (final URLSpan urlSpan : urlSpans) {
            final int spanStart = spannableString.getSpanStart(urlSpan);
            final int spanEnd = spannableString.getSpanEnd(urlSpan);
            final int spanFlags = spannableString.getSpanFlags(urlSpan);
            spannableString.removeSpan(urlSpan);
            // The new span keeps the old URL, range and flags, so only the click handling changes,
            // now going to the listener.
            spannableString.setSpan(new UrlSpan(urlSpan.getURL(), onUrlClickListener), spanStart, spanEnd, spanFlags);
        }
        return spannableString;
    }

    public static void applyTheme(final Activity activity) {
        // A missing preference falls back to NORMAL's value; a theme with no case here leaves the
        // activity's theme as it was.
        switch (SettingsManager.Theme.getSelectedThemeFromValue(SettingsManager.getInstance().getPreferences().getInt("pref_selected_theme", SettingsManager.Theme.NORMAL.getValue()))) {
            case COLOR_BLIND_RED: {
                activity.setTheme(R.style.AppTheme_ColorBlind_Red);
                break;
            }
            case NORMAL: {
                activity.setTheme(R.style.AppTheme);
                break;
            }
        }
    }

    public static void startActivityWithAnimation(final Context context, final Intent intent, final boolean animate) {
        Bundle toBundle;
        // When animate is false, null options give the default transition.
        if (animate) {
            // The new screen slides in from the right while the current one slides out to the
            // left.
            toBundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle();
        }
        else {
            toBundle = null;
        }
        ContextCompat.startActivity(context, intent, toBundle);
    }

    /**
     * speedKbps is in kbps and maxMbps is the scale maximum in Mbps. Values from 1000 to below
     * 1,000,000 show as Mbps, e.g. 45300 gives 45.3. Larger values show as Gbps. The value is shown
     * only when showValue is true; otherwise only the scale and unit change.
     */
    public static void updateSpeedCircle(final Context context, final Circle circle, final float maxMbps, final long speedKbps, final boolean showValue) {
        if (speedKbps < 1000.0f) {
            // Below 1000 kbps the gauge counts in whole kbps, so the Mbps maximum is scaled up:
            // maxMbps 100 gives a scale of 100000.
            circle.setNumberFormat(DecimalFormat.getIntegerInstance(Locale.US));
            final String unit = context.getString(R.string.kbps);
            circle.setMaxValue(maxMbps * 1000.0f);
            circle.setUnit(unit);
            if (showValue) {
                circle.showValue((float)speedKbps);
            }
        }
        else if (speedKbps < 1000000.0f) {
            // For example, 150000 kbps gives 150 Mbps, which is 100 or more and so takes the
            // large-value format.
            final float mbps = speedKbps / 1000.0f;
            if (mbps >= 100.0f) {
                circle.applyLargeValueFormat();
            }
            else {
                circle.applySmallValueFormat();
            }
            final String unit = context.getString(R.string.mbps);
            circle.setMaxValue(maxMbps);
            circle.setUnit(unit);
            if (showValue) {
                circle.showValue(mbps);
            }
        }
        else {
            // For example, 2500000 kbps gives 2.5 Gbps and the small-value format.
            final float gbps = speedKbps / 1000000.0f;
            if (gbps >= 100.0f) {
                circle.applyLargeValueFormat();
            }
            else {
                circle.applySmallValueFormat();
            }
            // The scale follows the unit: maxMbps 1000 becomes a 1 Gbps maximum.
            final float maxGbps = maxMbps / 1000.0f;
            final String unit = context.getString(R.string.gbps);
            circle.setMaxValue(maxGbps);
            circle.setUnit(unit);
            if (showValue) {
                circle.showValue(gbps);
            }
        }
    }
}
