package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * The phone's launcher and screen: Robolectric starts no activity by itself, so this follows the
 * activities the app starts, runs the main looper the way time passes on a phone, and reads what
 * a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /** Lets time pass on the main thread. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // An intent with no component fails here; Android resolves it through intent filters.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Always a new instance, and no running activity is paused, unlike Android.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits up to the given real time, letting time pass on the main thread, for the activity to
     * start another one, and starts that one; null when it started none.
     */
    public static Activity next(Activity from, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            pass(100);
        }
        return intent == null ? null : start(intent);
    }

    /** Waits up to 30 s of real time, letting time pass on the main thread, until done. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " in time");
            }
            Thread.sleep(10);
            pass(100);
        }
    }

    /** Every text the view shows, one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
