/*
 * Signs a fresh user in through the app's screens against the CloudApiServer that CloudHost
 * installs, then checks that the push token kept in GcmRegistration is the one InstanceID gives
 * and that the server records it as subscribed for that user. waitFor moves both sides along
 * between checks: it drains pending CloudHost syncs and advances the main looper's clock, since
 * the sign-in, the token fetch and the subscribe request finish asynchronously.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.CloudApiServer;
import gcm.GcmRegistration;

/** Push: signing in through the screens registers the device's push token, which PUT user/pushSubscription/on subscribes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class PushRegistrationTest {

    @Test
    public void signingInSubscribesTheDevicesPushToken() throws Exception {
        CloudApiServer server = CloudHost.install();
        // The nanoTime suffix makes the address unlikely to match a user already in the server's
        // data.
        String me = "push" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        AppStart.mainScreen();

        CloudFoldersTest.signIn(me, "secret-1");
        // Boolean.TRUE.equals also holds up when pushSubscription returns null for a token not
        // recorded yet.
        waitFor(() -> !GcmRegistration.getToken().isEmpty()
                && Boolean.TRUE.equals(server.getData().pushSubscription(me, GcmRegistration.getToken())));
        Application app = RuntimeEnvironment.getApplication();
        // The token is read straight from InstanceID, with the package name and "GCM" scope, so
        // the app must have stored exactly that value.
        String token = InstanceID.getInstance(app).getToken(app.getPackageName(), "GCM");
        assertEquals(token, GcmRegistration.getToken());
        assertEquals(Boolean.TRUE, server.getData().pushSubscription(me, token));
    }

    /** Lets the syncs, the app's background work and the main looper's clock run until the condition holds, or about two minutes. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // After 600 failed rounds the loop just ends, and the asserts below report the condition
        // that never held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            CloudHost.awaitSyncs(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A last idle runs anything posted during the final round.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
