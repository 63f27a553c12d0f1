/*
 * The route decides only where the intent comes from: the package's launch intent, or the activity
 * start ARouter made for the route. From there the screen is built, drained of requests and
 * main-looper work, read out and drawn the same way in both cases.
 */
package com.kc.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kc.clouddesk.Requests;
import com.kc.testing.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command ({@code ./start.sh [route]}), not a test (its name keeps it out of
 * {@code mvn test}): starts the server stand-in, points the user row at it (ServerTest), opens the desk (the manifest's
 * launcher activity) or the screen of the ARouter path in the system property "route", lets the screen's
 * requests finish, prints the visible texts and writes a PNG of the screen (system property "png",
 * default target/start/screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends ServerTest {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + server.url());
        String route = System.getProperty("route", "");
        Intent intent;
        if (route.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // ARouter gets the application as context, and Robolectric only records the resulting
            // start, so the intent is read back from shadowOf(app); null means the route started
            // nothing.
            ARouter.getInstance().build(route).navigation(app);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                System.out.println("no screen at route " + route);
                return;
            }
        }
        // The class is loaded by name from the intent, so any screen can be built; asSubclass
        // throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Requests.settle();
        // a moment more for the images
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("screen: " + screen.getName());
        printTexts(decor);
        // The decor view takes its size from the @Config qualifiers, 360 by 640 dp at xhdpi
        // (density 2), so the bitmap comes out at about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/start/screen.png")).getAbsoluteFile();
        // mkdirs creates the target folder on the first run; the quality of 100 makes no
        // difference for PNG, which is lossless.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png);
    }

    /**
     * Walks the tree depth-first in child order and prints non-empty trimmed texts; a view that is
     * not shown is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
