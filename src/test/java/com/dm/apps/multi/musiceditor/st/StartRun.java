package com.dm.apps.multi.musiceditor.st;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start run (`mvn test -Dtest=StartRun`, not part of the suite): boots the app, opens the launcher
 * and the tools grid, and saves what the screen shows under target/screens (a tall screen, so that the
 * whole grid shows). Native graphics draw for
 * real; Robolectric ships them for x86_64 Linux, macOS and Windows, not for Arm Linux.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1500dp")
public class StartRun {

    private static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        Activity home = StartTest.launch();
        screenshot(home, "home");
        home.findViewById(R.id.bt_tools).performClick();
        screenshot(Robolectric.buildActivity(SelectOptionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get(), "tools");
    }
}
