/*
 * Walks the app from its launcher entry point, building each activity that the previous one
 * started, for at most five screens. Each screen is drawn to a 480 by 800 PNG before the main
 * looper is advanced by two seconds and the next started intent is looked for.
 */
package com.garvodor.strive_minutes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garvodor.strive_minutes.Activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does, with Robolectric as the host: SplashActivity from the
 * launcher intent, then each activity it opens. Prints their names and saves a picture of each
 * screen under target/screens. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Before
    public void setUp() {
        TestEnv.setUp();
    }

    @After
    public void tearDown() {
        TestEnv.tearDown();
    }

    @Test
    public void start() throws Exception {
        // Builds the same action, category and component the launcher would send, so
        // SplashActivity gets a normal launch intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garvodor.strive_minutes", SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Stops after five screens, so activities that keep starting each other cannot loop
        // forever.
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            System.out.println("Activity: " + activity.getClass().getSimpleName());
            save(activity, screen);
            // let the splash delay and any other posted work pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Stops when nothing was started or the started intent names no component, since only
            // an explicit class can be built here.
            if (next == null || next.getComponent() == null) break;
            // Loads the class named in the intent and checks that it is an Activity before
            // building it.
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(c, next).setup().get();
        }
    }

    private static void save(Activity activity, int screen) throws Exception {
        // Drains pending work first so the screen is drawn with its loaded contents.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // No real window sizes the view tree under Robolectric, so it is measured and laid out at
        // an exact 480 by 800 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by screen number and class, for example 1-SplashActivity.png, so files sort in the
        // order they were opened.
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
