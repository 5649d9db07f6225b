package com.teldavia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.SplashActivity;
import com.teldavia.android.utils.SharedPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the device does for the app in tests: runs the services the app starts and the main
 * looper, starts the activities it asks for, and serves the server stand-in that the app is
 * pointed at through PREF_APP_ENDPOINT.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server = StubServer.start(0);
    private final Map<String, Service> services = new HashMap<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private int startId;

    public AppHost() {
        SharedPreference.putData(app, "PREF_APP_ENDPOINT", server.baseUrl());
    }

    /**
     * Closes the activities, lets the services finish what the app asked of them until they stop
     * themselves, as on a device, then stops the server.
     */
    public void stop() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).close();
        }
        for (int i = 0; i < 600 && !services.isEmpty(); i++) {
            deliverServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        server.stop();
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the looper (its clock moving with real time) and the started services until the
     * condition holds; false after 20 s.
     */
    public boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            deliverServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    /** Stores a login as the login screen does. */
    public void logInAs(String userId, String token, String email) {
        SharedPreference.putData(app, SharedPreference.USER_ID, userId);
        SharedPreference.putData(app, SharedPreference.APPTOKEN, token);
        SharedPreference.putData(app, SharedPreference.EMAIL, email);
        SharedPreference.putData(app, SharedPreference.ISLOGIN, "TRUE");
        SharedPreference.putData(app, SharedPreference.ACCOUNT, "PLAYERLINE");
    }

    /** Starts the app as the launcher does and returns the home screen that the splash opens. */
    public HomeActivity startApp() {
        launch(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        if (!runUntil(() -> shadowOf(app).peekNextStartedActivity() != null)) {
            throw new AssertionError("the splash screen opened nothing");
        }
        return startNextActivity(HomeActivity.class);
    }

    /** Starts the next activity that the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T startNextActivity(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("the app started no " + type.getSimpleName());
        }
        return launch(type, intent).get();
    }

    public <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller;
    }

    @SuppressWarnings("unchecked")
    private void deliverServices() {
        // A service that stopped itself is destroyed; the next start creates a new one.
        services.values().removeIf(service -> {
            if (shadowOf(service).isStoppedBySelf()) {
                service.onDestroy();
                return true;
            }
            return false;
        });
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<Service>) Class.forName(name)).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }
}
