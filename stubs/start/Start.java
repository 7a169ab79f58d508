package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.netease.ca.R;
import com.netease.ca.activity.NewGuidelinesActivity;
import com.netease.ca.activity.WelcomeActivity;

import device.DeviceSetup;
import device.Screens;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: boots the app on the device stand-in from its manifest (CaApp, then the launcher
 * activity), follows the screens it opens until it settles (a first launch is taken past the
 * guide with its start button), writes a picture of the screen it reached to target/screen.png
 * and prints what that screen shows. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        DeviceSetup.setUp();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (Activity next = screen; next != null; next = Screens.next(screen, 5000)) {
            screen = next;
            if (screen instanceof NewGuidelinesActivity) {
                // a first launch: past the guide, as its user would go
                System.out.println("First launch: the guide shows\n" + Screens.texts(screen.getWindow().getDecorView()));
                screen.findViewById(R.id.guide_start).performClick();
            }
        }
        View view = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app shows " + screen.getClass().getSimpleName() + " (target/screen.png):\n"
                + Screens.texts(view));
    }
}
