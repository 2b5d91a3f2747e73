package com.jalritix.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.base.android.library.utils.App;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.items.Categories;
import com.jalritix.android.utils.Settings;
import com.jalritix.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the backend stand-in, the host's part of a device (SIM, location,
 * granted permissions, a new install), and running the main looper while the app's threads and requests go on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    protected static String serverUrl;

    @BeforeClass
    public static void startServer() {
        // each Robolectric sandbox has its own stand-in; the properties are the JVM's
        if (serverUrl == null) {
            serverUrl = ApiServer.start();
        }
        System.setProperty("api.base.url", serverUrl);
        System.setProperty("deals.host", serverUrl);
        System.setProperty("algolia.host", serverUrl);
        System.setProperty("geocoding.host", serverUrl);
    }

    @Before
    public void setUpDevice() {
        ApiServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Android installs the manifest's providers when the process starts
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalritix.android.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.jalritix.android.FacebookInitProvider");
        // the app keeps its settings and singletons in static fields: start each test from a new
        // install (nothing stored yet)
        newInstall();
        Settings.init(app);
        ApplicationContext.clearMemory();
        DBAdapter.clean();
        Categories.killInstance();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("Vodafone UK");
        shadowOf(tm).setSimCountryIso("gb");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkCountryIso("gb");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLatitude(51.5074);
        london.setLongitude(-0.1278);
        london.setAccuracy(10);
        london.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, london);
    }

    /** The process ends with the test: its request queues stop, so no late request reaches the next test. */
    @After
    public void endProcess() {
        App.getRequestQueue().stop();
        App.getImageRequestQueue().stop();
    }

    /** Settings as the app's classes first load them, taken before the first test changes them. */
    private static Map<Field, Object> installed;

    private static void newInstall() {
        try {
            if (installed == null) {
                installed = new HashMap<>();
                for (Field f : Settings.class.getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        installed.put(f, f.get(null));
                    }
                }
            }
            for (Map.Entry<Field, Object> e : installed.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, with the app's clock, until the condition holds (at most 20 s). */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets the pending requests and messages of the app finish. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that this one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the app as the launcher does and answers its first-run location question as a new
     * user would; returns the intent that the splash screen opens.
     */
    protected static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, ActSplash.class.getName());
        ActSplash splash = Robolectric.buildActivity(ActSplash.class, launcher).setup().get();
        Dialog question = ShadowDialog.getLatestDialog();
        if (question != null && question.isShowing()) {
            question.findViewById(R.id.dialog_button).performClick();
        }
        return nextStarted(splash);
    }

    /** The stand-in's test account. */
    protected static final String EMAIL = "test@jalritix.example";
    protected static final String PASSWORD = "password123";

    /** Signs in through the sign-in screen as a user would; returns that screen. */
    protected static ActSignIn signIn(String email, String password) {
        ActSignIn screen = Robolectric.buildActivity(ActSignIn.class).setup().get();
        ((TextView) screen.findViewById(R.id.eMail)).setText(email);
        ((TextView) screen.findViewById(R.id.ePassword)).setText(password);
        screen.findViewById(R.id.ActSignIn_txt_logIn).performClick();
        waitFor(() -> Settings.login_cookie != null && Settings.login_cookie.length() > 0);
        settle();
        return screen;
    }

    /** The texts that a screen shows, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the window of an activity into target/NAME.png. */
    protected static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
