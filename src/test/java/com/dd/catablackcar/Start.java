package com.dd.catablackcar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host (Robolectric) creates AppController and the launcher MainActivity, with the backend stand-in on
 * this machine; saves a screenshot of the home screen as target/start.png and
 * prints what the screen shows, with the drawer opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        // Picasso hands the cars' pictures on by delayed messages: the clock moves until they show.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Backend.settle();
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((DrawerLayout) activity.findViewById(R.id.activity_drawer)).openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        String text = Backend.screenText(screen);
        System.out.println("--- screen (home, then the drawer opened) ---\n" + text + "--------------");
        assertTrue(text, text.contains("Lux Sedan") && text.contains("Login"));
    }
}
