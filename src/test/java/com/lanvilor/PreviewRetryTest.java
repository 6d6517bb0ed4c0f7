package com.lanvilor;

import static com.lanvilor.ReadBookTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import app.preview.PreviewFragmentWithViews;

import com.lanvilor.app.R;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A preview whose download stopped offers Retry; Retry opens the file again once an account is there, so it asks for one first. */
@RunWith(RobolectricTestRunner.class)
public class PreviewRetryTest {

    @Test
    public void retryAfterAStoppedDownloadAsksForTheAccountToOpenTheFileAgain() throws Exception {
        CloudActivity_ main = AppStart.mainScreen();
        // the preview page of a cloud book, as the reader shows it while the book downloads
        PreviewFragmentWithViews preview = new PreviewFragmentWithViews();
        preview.setFilter("cloud-book-1");
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview, "retry").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        Button retry = preview.getView().findViewById(R.id.placeholder_btn2);
        assertFalse(main.getString(R.string.placeholder_button_retry).equals(retry.getText().toString()));

        // the download service's broadcast for a download that stopped
        PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent("download_status")
                .putExtra("source_id", preview.resolveSourceId())
                .putExtra("status", DownloadState.STOPPED.ordinal()));
        idleUntil(() -> main.getString(R.string.placeholder_button_retry).equals(retry.getText().toString()));
        assertTrue(retry.isShown());
        assertEquals(main.getString(R.string.placeholder_button_retry), retry.getText().toString());

        retry.performClick();
        Intent login = AppStart.nextStarted(main);
        while (login != null && !main.getString(R.string.action_login).equals(login.getAction())) {
            login = AppStart.nextStarted(main);
        }
        assertEquals(main.getString(R.string.action_login), login == null ? null : login.getAction());
    }
}
