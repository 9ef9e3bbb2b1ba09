package com.peltanor.dingdong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.peltanor.dingdong.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start example (README): does the phone's part and no more. It starts the server stand-in,
 * points the app at it, starts the launcher activity through the launcher intent, follows the
 * start page to the guide pages and on to the main screen, and writes a PNG of each screen it
 * reaches to target/screens/. Not named *Test, so `mvn test` skips it; run it with
 * `mvn -B test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity startPage = start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        screen(startPage, "1-start-page");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity guide = next(startPage);
        screen(guide, "2-guide-page");
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        screen(guide, "3-guide-last-page");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = next(guide);
        waitUntil(() -> main instanceof MainActivity);
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen(main, "4-main-home-tab");
        System.out.println("StartApp: ended on " + main.getClass().getSimpleName() + "; pictures in target/screens/");
    }

    private static void screen(Activity activity, String name) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
