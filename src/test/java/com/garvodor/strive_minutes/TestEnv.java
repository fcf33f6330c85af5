package com.garvodor.strive_minutes;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Test-only host setup. Robolectric reuses one class loader for the tests of a JVM, so library and
 * app singletons survive from one test to the next while each test gets a new Application.
 */
public final class TestEnv {
    private TestEnv() {}

    static final Thread.UncaughtExceptionHandler UNCAUGHT = (thread, e) -> {
        System.err.println("Uncaught exception in thread " + thread.getName());
        e.printStackTrace();
    };

    public static void setUp() {
        // App Center Crashes calls System.exit(10) on an uncaught exception when no handler exists.
        Thread.setDefaultUncaughtExceptionHandler(UNCAUGHT);
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        setStatic(AppInitializer.class, "sInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        // the app's and the stand-ins' singletons point at an earlier test's Application and data
        setStatic(SharedPreferenceOffline.class, "sharedPreferenceOffline", null);
        setStatic(SharedPreferenceOffline.class, "sharedPreferences", null);
        setStatic(ResTheme.class, "instance", null);
        setStatic(FirebaseDatabase.class, "instance", null);
        setStatic(FirebaseAuth.class, "instance", null);
        setStatic(GoogleSignIn.class, "instance", null);
        setStatic(Fitness.class, "instance", null);
        // no traffic leaves the machine
        AppCenter.setNetworkRequestsAllowed(false);
        // Robolectric starts no manifest ContentProvider: run WorkManager's initializer ourselves
        Robolectric.setupContentProvider(InitializationProvider.class, "com.garvodor.strive_minutes.androidx-startup");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static void tearDown() {
        for (Class<?> c : new Class<?>[] {Analytics.class, Crashes.class, AppCenter.class}) {
            try {
                Method m = c.getDeclaredMethod("unsetInstance");
                m.setAccessible(true);
                m.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
