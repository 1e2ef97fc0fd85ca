package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the Application boots and the manifest's launcher opens; `-Dtest=StartTest` is the start run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        return Robolectric.buildActivity(HomeActivity.class, main).setup().get();
    }

    static void screenshot(Activity activity, String name) throws Exception {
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
    public void launcherOpensHomeWhoseControlsReachToolsAndMyWork() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FireBaseInitializeApp);
        Activity home = launch();
        screenshot(home, "home");

        home.findViewById(R.id.bt_tools).performClick();
        Intent tools = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectOptionActivity.class.getName(), tools.getComponent().getClassName());
        Activity grid = Robolectric.buildActivity(SelectOptionActivity.class, tools).setup().get();
        RecyclerView options = grid.findViewById(R.id.recycler_view_option);
        assertEquals(13, options.getAdapter().getItemCount());
        screenshot(grid, "tools");

        home.findViewById(R.id.bt_my_work).performClick();
        Intent myWork = shadowOf(home).getNextStartedActivity();
        assertEquals(MyWorkActivity.class.getName(), myWork.getComponent().getClassName());
        assertTrue(myWork.getBooleanExtra("IS_FROM_HOME", false));
        Robolectric.buildActivity(MyWorkActivity.class, myWork).setup();
    }
}
