/*
 * Checks two things: that JugadService waits for the "sleepTime" given in its start intent before
 * it plays the gong and stops itself, and that tapping through HintActivity to the end stores
 * "tutorial_completed" and opens the screen the launch extra asks for. The service test measures
 * real elapsed time, sleeping in short steps and draining the main looper until a MediaPlayer
 * appears or 10 s run out.
 */
package com.garvodor.strive_minutes;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.garvodor.strive_minutes.Activity.HintActivity;
import com.garvodor.strive_minutes.Activity.SettingActivity;
import com.garvodor.strive_minutes.Service.JugadService;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the delayed gong (JugadService) and the tutorial (HintActivity). */
@RunWith(RobolectricTestRunner.class)
public class GongTutorialJobTest {
    @Before
    public void setUp() {
        TestEnv.setUp();
    }

    @After
    public void tearDown() {
        TestEnv.tearDown();
    }

    @Test
    public void jugadServicePlaysGongAfterSleepTimeAndStops() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JugadService.class).putExtra("sleepTime", 1500L);
        long start = System.currentTimeMillis();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records the shadow of every MediaPlayer created from here on, so the test
        // can see the gong player when it appears.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        JugadService service = Robolectric.buildService(JugadService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the start command no player exists yet and the service is still running.
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Polls every 50 ms and gives up after 10 s, so a gong that never plays fails the asserts
        // below instead of hanging.
        while (players.isEmpty() && System.currentTimeMillis() - start < 10000) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // At least 1000 ms have passed, a loose lower bound on the 1500 ms requested.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        // Only one player was created, it uses the gong sound and is playing, and the service has
        // stopped itself.
        assertEquals(1, players.size());
        assertEquals(R.raw.gong, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tutorialFromSettingsStoresCompletionAndReturnsThere() {
        // With "launchSetting" set to true, the last hint opens SettingActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HintActivity.class).putExtra("launchSetting", true);
        assertEquals(SettingActivity.class.getName(), finishTutorial(intent).getComponent().getClassName());
    }

    /** Walks every hint; the completion flag is stored only by the last one. Returns the screen opened next. */
    private static Intent finishTutorial(Intent intent) {
        HintActivity hint = Robolectric.buildActivity(HintActivity.class, intent).setup().get();
        SharedPreferenceOffline prefs = SharedPreferenceOffline.getInstance(hint);
        int taps = 0;
        // The condition short-circuits, so taps counts only the clicks made. The cap of 10 stops a
        // tutorial that never finishes.
        while (!hint.isFinishing() && taps++ < 10) {
            // Before every tap the flag is still false and no screen has been opened, so neither
            // happens before the last hint.
            assertFalse(prefs.readFromPreference("tutorial_completed", false));
            assertNull(shadowOf(hint).getNextStartedActivity());
            hint.findViewById(R.id.hintNext).performClick();
        }
        // At least two clicks were needed, so there was more than one hint.
        assertTrue(taps > 1);
        assertTrue(hint.isFinishing());
        assertTrue(prefs.readFromPreference("tutorial_completed", false));
        return shadowOf(hint).getNextStartedActivity();
    }
}
