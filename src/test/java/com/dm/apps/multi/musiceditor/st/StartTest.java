/*
 * Starts the app as the device would: launch resolves the manifest's MAIN and LAUNCHER activity in
 * the app's own package and builds it, and StartRun reuses it. The test then checks the
 * Application class, the permission request the home screen makes on start, and that its two
 * buttons start the tools grid with 13 options and MyWorkActivity flagged as opened from home.
 */
package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.trimmer.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the Application boots and the manifest's launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @SuppressWarnings("unchecked")
    static Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the activity instead of naming a class means the test follows whatever the
        // manifest marks as launcher.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), main)
                .setup().get();
    }

    @Test
    public void launcherOpensHomeWhoseControlsReachToolsAndMyWork() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FireBaseInitializeApp);
        Activity home = launch();
        // The home screen asks for permissions as soon as it starts, under
        // Constants.REQUEST_ID_MULTIPLE_PERMISSIONS.
        assertEquals(Constants.REQUEST_ID_MULTIPLE_PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestCode);

        home.findViewById(R.id.bt_tools).performClick();
        Intent tools = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectOptionActivity.class.getName(), tools.getComponent().getClassName());
        Activity grid = Robolectric.buildActivity(SelectOptionActivity.class, tools).setup().get();
        RecyclerView options = grid.findViewById(R.id.recycler_view_option);
        assertEquals(13, options.getAdapter().getItemCount());

        home.findViewById(R.id.bt_my_work).performClick();
        Intent myWork = shadowOf(home).getNextStartedActivity();
        assertEquals(MyWorkActivity.class.getName(), myWork.getComponent().getClassName());
        // The default is false so that only an extra set to true passes.
        assertTrue(myWork.getBooleanExtra("IS_FROM_HOME", false));
        // Building it through setup checks that MyWorkActivity starts with this intent without
        // throwing.
        Robolectric.buildActivity(MyWorkActivity.class, myWork).setup();
    }
}
