/*
 * Finds the screen the splash opens by polling for its next started activity, then rebuilds that
 * screen from the captured intent. It walks the screen's view tree depth-first to print each
 * visible non-empty text.
 */
package qibla.rambaz.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import qibla.rambaz.com.activities.SplashActivity;

/**
 * The start command (not a test: surefire's default patterns leave it out). Starts the launcher
 * activity as Android does, lets the splash finish and prints the screen that opened and its texts.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // At most 100 rounds, each sleeping 20 ms of real time so background threads can post
        // their results, and advancing the looper clock by 100 ms; that gives the splash up to
        // about 10 seconds of simulated time.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new IllegalStateException("the splash opened no screen");
        // The screen class is resolved by name from the intent's component; asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The captured intent is passed on so the screen gets the same extras the splash sent.
        Activity screen = Robolectric.buildActivity(cls, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + cls.getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A view that is not VISIBLE is skipped with all its children, since the return comes
        // before the recursion.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Line breaks are flattened so each text prints on one indented line.
            System.out.println("  " + ((TextView) v).getText().toString().replace("\n", " "));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
