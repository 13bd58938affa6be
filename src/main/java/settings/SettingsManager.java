/*
 * A single point for the app's default SharedPreferences and the stored theme's values. The
 * preferences are looked up on each call through the app context, so calls must come after
 * Application.onCreate.
 */
package settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import meteor.test.and.grade.internet.connection.speed.Application;

public final class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
    }

    public enum Theme {
        NORMAL(0),
        COLOR_BLIND_RED(1);

        private final int value;

        Theme(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** An unknown value gives NORMAL. */
        public static Theme getSelectedThemeFromValue(final int value) {
            for (final Theme theme : values()) {
                if (theme.value == value) {
                    return theme;
                }
            }
            return NORMAL;
        }
    }
}
