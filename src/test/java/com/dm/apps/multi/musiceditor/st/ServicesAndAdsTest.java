/*
 * Covers the boot path, ad visibility and the consent prompt. A boot broadcast must start exactly
 * two services, each of which posts its own foreground notification when created. The network
 * helper sets the shadow connectivity and confirms eu_consent_Class.isOnline sees it, and the ad
 * tests pair that with the GOOGLE_PLAY_STORE_USERS_ONLY flag saved through FastSave to decide
 * whether ad_layout shows. The consent and banner tests pause and resume screens to check that the
 * prompt and the banner are each added once.
 */
package com.dm.apps.multi.musiceditor.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.multi.musiceditor.st.firebase.EveningNotifyService;
import com.dm.apps.multi.musiceditor.st.firebase.MorningNotifyService;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/** RestartReceiver, reached by the device's boot broadcast, and its notify services; the ads stand-in and the consent step on two screens. */
@RunWith(RobolectricTestRunner.class)
public class ServicesAndAdsTest {

    @Test
    public void bootBroadcastStartsBothNotifyServicesInTheForeground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The idle lets the broadcast reach its receiver and the receiver's service starts be
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        // A third poll must come back empty, so the receiver starts these two and nothing more;
        // the set comparison ignores their order.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(new HashSet<>(Arrays.asList(MorningNotifyService.class.getName(),
                EveningNotifyService.class.getName())), new HashSet<>(Arrays.asList(
                first.getComponent().getClassName(), second.getComponent().getClassName())));

        int[] ids = new int[2];
        Intent[] started = {first, second};
        for (int i = 0; i < 2; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(started[i].getComponent().getClassName());
            // create() runs the service's onCreate, which is expected to call startForeground.
            Service service = Robolectric.buildService(type, started[i]).create().get();
            assertNotNull(shadowOf(service).getLastForegroundNotification());
            ids[i] = shadowOf(service).getLastForegroundNotificationId();
        }
        // Distinct ids keep one service's foreground notification from replacing the other's.
        assertNotEquals(ids[0], ids[1]);
    }

    private static void network(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument is the connected flag, so an offline network reports both DISCONNECTED
        // and not connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online));
        // Fails at once if the app's own online check does not see the shadow state.
        assertEquals(online, eu_consent_Class.isOnline(app));
    }

    private static int adVisibility(Activity activity) {
        return activity.findViewById(R.id.ad_layout).getVisibility();
    }

    @Test
    public void adLayoutFollowsNetworkAndStoreAndScreensGoOnWithNoAdLoaded() {
        // Ads show only when online and the store flag is set; each other case must hide
        // ad_layout.
        boolean[][] cases = {{false, true}, {true, false}, {true, true}};  // {online, store user}
        Activity grid = null;
        for (boolean[] c : cases) {
            network(c[0]);
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", c[1]);
            grid = Robolectric.buildActivity(SelectOptionActivity.class).setup().get();
            assertEquals(c[0] && c[1] ? View.VISIBLE : View.GONE, adVisibility(grid));
        }
        // grid here is the one from the last case, online with the store flag on.
        grid.findViewById(R.id.img_back).performClick();
        assertTrue(grid.isFinishing());
        assertNull(shadowOf(grid).getNextStartedActivity());

        File song = TestMedia.tone("song.mp3", 440, 2);
        Activity tool = Robolectric.buildActivity(AudioReverseActivity.class,
                TestMedia.toolIntent(AudioReverseActivity.class, song)).setup().get();
        // The network and store flag from the last case still hold, so the tool shows its banner
        // with an AdView as first child.
        assertEquals(View.VISIBLE, adVisibility(tool));
        assertTrue(((ViewGroup) tool.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
        TestMedia.save(tool, "reversed");
        Intent next = TestMedia.awaitNextActivity(tool);
        assertEquals(MyWorkActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes a missing extra fail, since the flag must be present and
        // false.
        assertFalse(next.getBooleanExtra("IS_FROM_HOME", true));
        TestMedia.assertSeconds(2, TestMedia.output(R.string.folder_audio_reverse, "reversed.mp3"));

        tool = Robolectric.buildActivity(AudioReverseActivity.class,
                TestMedia.toolIntent(AudioReverseActivity.class, song)).setup().get();
        // A second tool, left without saving, finishes and opens nothing.
        tool.findViewById(R.id.img_back).performClick();
        assertTrue(tool.isFinishing());
        assertNull(shadowOf(tool).getNextStartedActivity());

        ActivityController<MyWorkActivity> myWork = Robolectric.buildActivity(MyWorkActivity.class).setup();
        myWork.pause().resume();
        // After pause and resume the ad layout still holds one child, so resuming does not add
        // another banner.
        assertEquals(1, ((ViewGroup) myWork.get().findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void eeaUserWithoutConsentIsAskedOnceAndTheChoiceIsSaved() {
        FastSave prefs = FastSave.getInstance();
        prefs.saveBoolean("EEA_USER", true);
        prefs.saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        Class<?>[] screens = {SelectOptionActivity.class, AudioReverseActivity.class};
        int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE};
        File song = TestMedia.tone("song.mp3", 440, 2);
        for (int i = 0; i < 2; i++) {
            // Each screen starts with no consent recorded and a cleared dialog list, so the latest
            // dialog belongs to this screen.
            prefs.saveBoolean("ADS_CONSENT_SET", false);
            ShadowDialog.reset();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    screens[i].asSubclass(Activity.class), TestMedia.toolIntent(screens[i], song)).setup();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            // The grid answers with the negative button and the tool with the positive one.
            ask.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ask.isShowing());
            assertTrue(prefs.getBoolean("ADS_CONSENT_SET", false));
            // Declining saves SHOW_NON_PERSONALIZE_ADS as true and accepting saves it as false;
            // the default is the opposite of the expected value so that a missing key fails.
            assertEquals(i == 0, prefs.getBoolean("SHOW_NON_PERSONALIZE_ADS", i != 0));

            screen.pause().resume();
            // One shown dialog after pause and resume means the prompt does not return once the
            // choice is saved.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            assertEquals(View.VISIBLE, adVisibility(screen.get()));
        }
    }

    @Test
    public void splitKeepsOneBannerHoweverOftenItResumes() {
        network(true);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        ActivityController<AudioSplitActivity> split = Robolectric.buildActivity(AudioSplitActivity.class,
                TestMedia.toolIntent(AudioSplitActivity.class, TestMedia.tone("song.mp3", 440, 2))).setup();
        // Two pause and resume cycles must still leave a single child in ad_layout.
        split.pause().resume().pause().resume();
        assertEquals(1, ((ViewGroup) split.get().findViewById(R.id.ad_layout)).getChildCount());
    }
}
