/*
 * Renders the app's first screen under Robolectric with native graphics. HostActivity is created,
 * started and resumed, and the main looper is drained twenty times with short pauses so that work
 * posted later still runs. The decor view is then drawn to a PNG, and its visible texts are
 * printed.
 */
package t7;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the app in Robolectric, saves target/screen.png and prints the texts on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Work posted while earlier tasks run, or during the sleeps, is picked up by a later idle,
        // which a single idle could miss.
        for (int i = 0; i < 20; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        final View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out by setup, because a zero width or height makes
        // createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
    }

    /**
     * Walks the tree depth first and prints each shown TextView, text in brackets, before any
     * views that follow it.
     */
    private static void print(final View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
