package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.lanvilor.app.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

/** The update prompt that the server's settings drive (update.enable, update.version, update.file.url, update.force). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class UpdatePromptTest {

    @Test
    public void settingsWithANewerVersionShowTheUpdatePromptWhichAForcedUpdateKeepsOpen() throws Exception {
        CloudApiServer server = CloudHost.install();
        server.getData().putSetting("default", "update.enable", "true");
        server.getData().putSetting("default", "update.version", "99.0");
        server.getData().putSetting("default", "update.file.url", "https://downloads.example/reader.apk");
        server.getData().putSetting("default", "update.force", "true");
        // the settings come at the start; the main screen sets itself up again with them
        CloudActivity_ main = AppStart.mainScreen();
        waitFor(() -> updatePrompt(main) != null);
        DialogFragment prompt = updatePrompt(main);
        assertFalse(prompt.isCancelable());

        prompt.requireDialog().findViewById(R.id.confirmButton).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://downloads.example/reader.apk", String.valueOf(open.getData()));
    }

    /** Lets the app's background work and the main looper's clock run on until the condition holds, or about a minute. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            CloudHost.awaitSyncs(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment updatePrompt(CloudActivity_ main) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UpdateApplicationDialog");
    }

}
