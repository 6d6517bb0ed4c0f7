package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

/** VIEW sourceId:/<id> with the auth_info extra while signed out: the app signs in with it, then opens the file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class OpenCloudFileSignedOutTest {

    @Test
    public void theAuthInfoOfTheLinkSignsInAndTheFileOpensInTheReader() throws Exception {
        CloudApiServer server = CloudHost.install();
        DownloadJobTest.bindDownloadService();
        server.getData().addUser("walt@example.com", "walt-password", "Walt", null);
        String id = server.getData().addFile("walt@example.com", "linked.pdf", DownloadJobTest.book("linked.pdf"));
        AppStart.mainScreen();
        assertFalse(UserUtils.isLoggedIn());
        // The sign-in that the sending side made, as the auth_info extra carries it.
        JsonObject authInfo = new JsonObject();
        authInfo.addProperty("tokenType", "EMAIL");
        authInfo.addProperty("login", "walt@example.com");
        authInfo.addProperty("password", "walt-password");
        authInfo.addProperty("authToken", Api.getInstance().loginWithPassword("walt@example.com", "walt-password"));
        authInfo.add("user", ConvertUtils.getGson().toJsonTree(Api.getInstance().getShareBuilder().getUser()));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/" + id)).putExtra("auth_info", authInfo.toString());
        assertEquals(CloudActivity_.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        CloudActivity_ activity = Robolectric.buildActivity(CloudActivity_.class,
                view.setClass(RuntimeEnvironment.getApplication(), CloudActivity_.class)).setup().get();

        DownloadJobTest.waitFor(() -> ReadBookTest.bookFragment(activity.getSupportFragmentManager()) != null);
        assertTrue(UserUtils.isLoggedIn());
        assertEquals("walt@example.com", UserUtils.getEmail());
        assertNotNull(ReadBookTest.bookFragment(activity.getSupportFragmentManager()));
        assertTrue(ReadBookTest.shownPages(activity).getChildCount() > 0);
    }
}
