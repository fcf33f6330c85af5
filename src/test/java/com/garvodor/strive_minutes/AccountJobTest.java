/*
 * Drives the launch and account screens the way a user would, under Robolectric, and checks where
 * each path ends up: the next started activity, the fragment shown in main_frame, the signed-in
 * Firebase user and the values in SharedPreferenceOffline. The helpers below start an activity,
 * drain the main looper and pop the next started intent, so each test follows the same rhythm of
 * click, idle, then assert. Several tests depend on the order of sign-up, sign-out and sign-in
 * inside one test, because the auth and preference singletons keep their state until tearDown.
 * TestEnv.setUp and TestEnv.tearDown wrap every test.
 */
package com.garvodor.strive_minutes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garvodor.strive_minutes.Activity.HelloActivity;
import com.garvodor.strive_minutes.Activity.SettingActivity;
import com.garvodor.strive_minutes.Activity.SplashActivity;
import com.garvodor.strive_minutes.Activity.TimerActivity;
import com.garvodor.strive_minutes.Custom.RegionSelectionDialog;
import com.garvodor.strive_minutes.Fragment.HelloFragment;
import com.garvodor.strive_minutes.Fragment.SignInFragment;
import com.garvodor.strive_minutes.Fragment.SignUpFragment;
import com.garvodor.strive_minutes.Model.UserSettings;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.microsoft.appcenter.AppCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    private static final String PKG = "com.garvodor.strive_minutes";

    @Before
    public void setUp() {
        TestEnv.setUp();
    }

    @After
    public void tearDown() {
        TestEnv.tearDown();
    }

    /**
     * Runs the tasks already due on the paused main looper, so work posted by a click or a
     * fragment transaction has finished before the next assert; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume. The idle that follows lets
     * anything it posted while starting run before the caller looks at it.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    /**
     * A launcher intent like the one the home screen sends, aimed at SplashActivity by package and
     * class name.
     */
    private static Intent splashIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(PKG, SplashActivity.class.getName());
    }

    /**
     * Robolectric removes the intent from its queue when it is read, so each call consumes one
     * start and a second call returns the start after it, or null when there is none.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Returns the fragment now in main_frame, which the hello page swaps between its hello,
     * sign-in and sign-up forms.
     */
    private static Fragment page(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    // Types into the form shown and presses its submit button.
    private static void submit(HelloActivity a, String email, String password) {
        ((EditText) a.findViewById(R.id.account_email)).setText(email);
        ((EditText) a.findViewById(R.id.account_password)).setText(password);
        // The idle after the click lets the auth completion callbacks run, so the caller can check
        // the started activity or the field errors right away.
        a.findViewById(R.id.account_submit).performClick();
        idle();
    }

    /**
     * Starts with an empty intent, so without the "relogin" extra that the last test passes.
     */
    private static HelloActivity hello() {
        return start(HelloActivity.class, new Intent());
    }

    // Sign up from the hello page; returns the started activity's class name.
    private static String signUp(String email, String password) {
        HelloActivity a = hello();
        a.findViewById(R.id.hello_sign_up).performClick();
        idle();
        // The sign-up click has swapped in the sign-up form, so submit fills that form's fields.
        submit(a, email, password);
        return next(a);
    }

    @Test
    public void launchRoutesToHelloOrTimerAfterDelay() {
        SplashActivity splash = start(SplashActivity.class, splashIntent());
        // AppCenter is already configured while the splash screen is starting, before any delay
        // has passed.
        assertTrue(AppCenter.isConfigured());
        // The two steps bracket the routing delay: at 1400 ms nothing has started, and by 1500 ms
        // the HelloActivity start has happened and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HelloActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());

        // Creating the account also signs that user in, so the second splash routes to
        // TimerActivity after the same 1500 ms.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("in@mail.com", "pw1234");
        splash = start(SplashActivity.class, splashIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(TimerActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRegionListOpensAndComesBackWhenZoneListIsCancelled() {
        SplashActivity splash = start(SplashActivity.class, splashIntent());
        splash.launchSelectTimeZoneDialog();
        Dialog region = ShadowDialog.getLatestDialog();
        assertTrue(region instanceof RegionSelectionDialog && region.isShowing());
        // Picking the first region closes the region list and shows a second dialog, which then
        // becomes the latest dialog.
        shadowOf((ListView) region.findViewById(R.id.zone_list_view)).performItemClick(0);
        assertFalse(region.isShowing());
        // Cancelling that second dialog shows the same region dialog instance again instead of
        // leaving the user with no dialog.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(region.isShowing());
    }

    @Test
    public void signInWithNoSettingsOnlineUploadsTheLocalOnes() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("first@mail.com", "pw1234");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Signing out leaves an existing account with no settings/<uid>/primary node, while the
        // local duration of 45 is written before the sign-in.
        FirebaseAuth.getInstance().signOut();
        SharedPreferenceOffline.getInstance(RuntimeEnvironment.getApplication()).writeToPreference("duration", 45);
        HelloActivity a = hello();
        a.findViewById(R.id.hello_login).performClick();
        idle();
        submit(a, "first@mail.com", "pw1234");
        assertEquals(TimerActivity.class.getName(), next(a));
        // After sign-in the local value 45 is found online, so the stored local settings were
        // uploaded rather than cleared.
        UserSettings online = SettingsJobTest.read("settings/" + uid + "/primary", UserSettings.class);
        assertEquals(45, online.getDuration());
    }

    @Test
    public void signUpOpensTimer() {
        assertEquals(TimerActivity.class.getName(), signUp("new@mail.com", "secret1"));
        assertEquals("new@mail.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void helloSwapsFormsAndBackReturns() {
        HelloActivity a = hello();
        assertTrue(page(a) instanceof HelloFragment);
        a.findViewById(R.id.hello_login).performClick();
        idle();
        assertTrue(page(a) instanceof SignInFragment);
        // The back button takes both forms back to HelloFragment, checked once for sign-in and
        // once for sign-up.
        a.findViewById(R.id.account_back).performClick();
        idle();
        assertTrue(page(a) instanceof HelloFragment);
        a.findViewById(R.id.hello_sign_up).performClick();
        idle();
        assertTrue(page(a) instanceof SignUpFragment);
        a.findViewById(R.id.account_back).performClick();
        idle();
        assertTrue(page(a) instanceof HelloFragment);
    }

    @Test
    public void settingsSavedInSettingsComeBackOnSignInAfterLogout() {
        signUp("med@mail.com", "secret1");
        SettingActivity settings = start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.settingDefaultDuraionButton).performClick();
        // The duration dialog splits its value into an hour picker and a minute picker; 0 h and 35
        // min give 35 minutes.
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.customHourPicker)).setValue(0);
        ((NumberPicker) d.findViewById(R.id.customMinPicker)).setValue(35);
        d.findViewById(R.id.dialogYes).performClick();
        SharedPreferenceOffline prefs = SharedPreferenceOffline.getInstance(settings);
        // These keys are written straight to the preferences and never typed in the screen, yet
        // the later sign-in expects all four back.
        prefs.writeToPreference("ringer", true);
        prefs.writeToPreference("journals", true);
        prefs.writeToPreference("prep_duration", 25);
        prefs.writeToPreference("current_time_zone", "Asia/Tokyo");
        // The vibrate toggle is the last change before logout; after sign-in is_vibrate reads true
        // even though false is written in between.
        settings.findViewById(R.id.setting_vibrate_switch).performClick();
        idle();

        settings.findViewById(R.id.settingLogoutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent out = shadowOf(settings).getNextStartedActivity();
        assertEquals(HelloActivity.class.getName(), out.getComponent().getClassName());
        // Only these two flags are masked out, so other flags may vary, but both must be set so
        // the logout clears the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                out.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(settings.isFinishing());

        // the preferences as on another phone
        prefs.writeToPreference("duration", 20);
        prefs.writeToPreference("is_vibrate", false);
        prefs.writeToPreference("ringer", false);
        prefs.writeToPreference("journals", false);
        prefs.writeToPreference("prep_duration", 10);
        // Each overwritten value differs from the one saved before logout, so every assert after
        // the sign-in proves that the online copy replaced the local one.
        prefs.writeToPreference("current_time_zone", "UTC");

        // Reuses the logout intent, so the sign-in runs on the activity that logout actually
        // opens.
        HelloActivity a = start(HelloActivity.class, out);
        a.findViewById(R.id.hello_login).performClick();
        idle();
        submit(a, "med@mail.com", "secret1");
        Intent timer = shadowOf(a).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The values restored here are the ones from before logout: true, true, true, 25 and
        // Asia/Tokyo, not false, false, false, 10 and UTC.
        assertTrue(prefs.readFromPreference("is_vibrate", false));
        // the keys whose names differ from UserSettings' fields, and the one after is_vibrate
        assertTrue(prefs.readFromPreference("ringer", false));
        assertTrue(prefs.readFromPreference("journals", false));
        assertEquals(25, prefs.readFromPreference("prep_duration", 0));
        assertEquals("Asia/Tokyo", prefs.readFromPreference("current_time_zone", ""));
        // The timer is built from the intent the sign-in started, and its pickers show 0 h and 35
        // min, the saved default, not the local 20.
        TimerActivity t = start(TimerActivity.class, timer);
        assertEquals(35, ((NumberPicker) t.findViewById(R.id.timerMinPicker1)).getValue());
        assertEquals(0, ((NumberPicker) t.findViewById(R.id.timerMinPicker)).getValue());
    }

    @Test
    public void googleSignInOpensTimerAndCancelKeepsPage() {
        HelloActivity a = hello();
        a.findViewById(R.id.hello_google).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        // The Google button starts an activity with this action and waits for its result.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", ask.getAction());
        // A cancelled result shows a toast, starts nothing and leaves HelloFragment in place.
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertEquals("Google sign-in failed", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        assertTrue(page(a) instanceof HelloFragment);

        a.findViewById(R.id.hello_google).performClick();
        ask = shadowOf(a).getNextStartedActivity();
        // An OK result that carries an "email" extra leads to a signed-in user with that email,
        // then the timer opens and the hello page finishes.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("email", "g@gmail.com"));
        idle();
        assertEquals("g@gmail.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(TimerActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    // Each refusal keeps the form, opens nothing and tells why.
    private static void refused(HelloActivity a, String email, String password, String reason) {
        Fragment form = page(a);
        submit(a, email, password);
        EditText e = a.findViewById(R.id.account_email), p = a.findViewById(R.id.account_password);
        // The email error is read first, then the password error. Both are cleared afterwards so
        // that the next refusal cannot read an old message.
        assertEquals(reason, (e.getError() != null ? e.getError() : p.getError()).toString());
        e.setError(null);
        p.setError(null);
        assertNull(next(a));
        assertFalse(a.isFinishing());
        // Compares the fragment by identity, so the form must be the same instance and not a fresh
        // one.
        assertTrue(page(a) == form);
    }

    @Test
    public void badInputIsRefusedWithReason() {
        HelloActivity a = hello();
        a.findViewById(R.id.hello_login).performClick();
        idle();
        // Checked in this order: an empty email, an email with no dot in its domain, then an empty
        // password, each with its own message.
        refused(a, "", "right1", "Enter your e-mail");
        refused(a, "old@mail", "right1", "Enter a valid e-mail");
        refused(a, "old@mail.com", "", "Enter your password");

        a.findViewById(R.id.account_back).performClick();
        idle();
        a.findViewById(R.id.hello_sign_up).performClick();
        idle();
        // The sign-up form uses its own wording for an empty password and creates no user.
        refused(a, "new@mail.com", "", "Choose a password");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void reloginReturnsToCallerAndSignedInUserSkipsHello() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("back@mail.com", "pw1234");
        FirebaseAuth.getInstance().signOut();
        SharedPreferenceOffline.getInstance(RuntimeEnvironment.getApplication()).writeToPreference("duration", 50);
        // the intent SettingActivity's Login sends for an anonymous user
        HelloActivity a = start(HelloActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelloActivity.class).putExtra("relogin", true));
        a.findViewById(R.id.hello_login).performClick();
        idle();
        submit(a, "back@mail.com", "pw1234");
        // With "relogin" the activity finishes and starts nothing, so the user goes back to the
        // screen that sent them.
        assertTrue(a.isFinishing());
        assertNull(next(a));
        // The account has no stored settings, so the local duration of 50 survives the sign-in.
        assertEquals(50, SharedPreferenceOffline.getInstance(a).readFromPreference("duration", 0));

        // The user is now signed in, so a plain hello start goes straight to TimerActivity and
        // finishes.
        a = hello();
        assertEquals(TimerActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }
}
