package com.tornenor.forexalarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.tornenor.forexalarm.service.AlarmReceiver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/**
 * What Android and the app's server do around the app under Robolectric: the stub server runs for
 * the whole test JVM and the remote config points at it, the manifest's FirebaseInitProvider is
 * started as a device starts it, and the main looper runs while replies come back.
 */
public final class TestHost {
    public static final AppServer server;

    static {
        try {
            server = AppServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("forexalarm.config.url", server.configUrl());
    }

    private TestHost() {
    }

    /** Starts Firebase from the manifest's provider, once per application. */
    public static void startFirebase() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tornenor.forexalarm.firebaseinitprovider");
        }
    }

    /** Opens the main screen as the launcher does, or with the given intent's extras. */
    public static MainActivity launch(Intent intent) {
        startFirebase();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Fetches the remote config as the main screen's timer does, and waits until it is applied. */
    public static void fetchConfig(MainActivity activity) {
        activity.fetchRemoteConfig();
        waitFor(() -> AlarmReceiver.apiBase.length() > 10, 10000);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
