package compat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityLauncher {
    public static final Object lock = new Object();

    public static final class Impl {
        public static void startActivity(final Context context, final Intent intent, final Bundle options) {
            context.startActivity(intent, options);
        }
    }
}
