/*
 * Exercises the app's HTTP client against the local cloud API server: error responses mapped to
 * exceptions, paged search, escaping of query values, and request signing with the clock-offset
 * resync. setUp seeds one account when missing and opens the main screen before reading the Api
 * singleton, and logIn signs in and keeps the root folder id the folder tests work under.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.apis.UserApi;
import com.lanvilor.sdk.client.HttpRequest;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.AuthenticationException;
import com.lanvilor.sdk.exceptions.InvalidSignatureException;
import com.lanvilor.sdk.exceptions.ItemExistsException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.wrapper.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiclient.ApiProvider;
import apiserver.CloudApiServer;
import okhttp3.HttpUrl;

/** The app's HTTP client against the cloud API stand-in: error mapping, paging and queries, signing, clock resync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class ApiClientTest {

    private Api api;
    private String root;
    private CloudApiServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudHost.install();
        // Seeds only when missing, since the server's data may keep the account from an earlier
        // test.
        if (!server.getData().hasAccount("bob@example.com")) {
            server.getData().addUser("bob@example.com", "bob-password", "Bob", "Client");
        }
        AppStart.mainScreen();
        api = Api.getInstance();
    }

    private void logIn() throws Exception {
        api.loginWithPassword("bob@example.com", "bob-password");
        root = api.getShareBuilder().getUser().getRootFolderId();
    }

    @Test
    public void errorResponsesBecomeTheirExceptions() throws Exception {
        try {
            api.loginWithPassword("bob@example.com", "not-it");
            fail();
        } catch (AuthenticationException e) {
            assertEquals("The password is incorrect", e.getMessage());
        }
        logIn();
        FoldersRequestBuilder folders = api.getFoldersBuilder();
        // nanoTime keeps the name unused, so the first create cannot hit an existing folder.
        String name = "Shelf " + System.nanoTime();
        folders.createFolder(root, name, null);
        try {
            folders.createFolder(root, name, null);
            fail();
        } catch (ItemExistsException e) {
            assertEquals(403, e.getStatusCode());
            // The 403 alone is not specific; the error body's additional code 201 is what marks an
            // existing item.
            assertEquals(201, e.getSdk4Error().getAdditionalCode());
        }
        // Api.createFolder takes the next free name when the name is taken.
        assertTrue(api.createFolder(root, name).getName().startsWith(name + " "));
        try {
            api.getFilesBuilder().getFile("no-such-file");
            fail();
        } catch (ResourceNotFoundException expected) {
        }
        // Deleting what is gone already counts as done.
        api.getFilesBuilder().deleteFile("no-such-file");
    }

    @Test
    public void searchedFilesComeAPageAtATime() throws Exception {
        logIn();
        String name = "Tea & Cake " + System.nanoTime();
        for (int i = 0; i < 3; i++) {
            server.getData().addFileToFolder(root, name + " " + i + ".txt", new byte[]{1});
        }
        ApiProvider provider = ApiProvider.getInstance(RuntimeEnvironment.getApplication());
        UserApi user = provider.getUserApi();
        // Three matching files with a page size of 2: offset 0 gives 2 results and offset 2 gives
        // the remaining 1.
        assertEquals(2, user.searchFiles(name, 2, 0).length);
        assertEquals(1, user.searchFiles(name, 2, 2).length);

        // A link's own escaped query keeps its values, and a parameter's value is escaped once.
        HttpRequest request = new HttpRequest(Uri.parse("https://api.cloud.example/v1_2/content?name=Tea%20%26%20Cake"),
                RequestExecutor.Method.GET);
        request.getParams().put("size", "1 & 2");
        HttpUrl url = request.buildOkHttpRequest(provider.getExecutor().getSettings()).url();
        // queryParameter decodes once, so it returns the plain text only if the link's own value
        // kept its escapes and the added value was escaped exactly once.
        assertEquals("Tea & Cake", url.queryParameter("name"));
        assertEquals("1 & 2", url.queryParameter("size"));
        // A link's own port stays in it.
        assertEquals(8443, new HttpRequest(Uri.parse("https://upload.cloud.example:8443/v1_2/part"), RequestExecutor.Method.GET)
                .buildOkHttpRequest(provider.getExecutor().getSettings()).url().port());
    }

    @Test
    public void requestsAreSignedAndTheClockIsResynced() throws Exception {
        logIn();
        RequestExecutor executor = ApiProvider.getInstance(RuntimeEnvironment.getApplication()).getExecutor();
        // A clock one hour ahead: the server refuses the timestamp, the client asks the server
        // clock (HEAD ping's Date) and signs the request again.
        executor.saveTimestampDiff(3_600_000L);
        // The name mixes a non-ASCII letter with &, + and /, so the signature is checked over
        // characters that need escaping.
        String name = "Café & Tea+Books/2 " + System.nanoTime();
        assertEquals(name, api.getFoldersBuilder().createFolder(root, name, null).getName());
        // Long.MAX_VALUE as the default makes a missing preference fail the check; after the
        // resync the offset must be under a minute.
        long diff = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("rest_timestamp_diff", Long.MAX_VALUE);
        assertTrue(String.valueOf(diff), Math.abs(diff) < 60_000L);

        // Signed with another client secret, the same request is refused.
        String secret = executor.getAuthManager().getClientSecret();
        executor.getAuthManager().setClientCredentials(executor.getAuthManager().getClientId(), "another-secret");
        try {
            api.getFoldersBuilder().getFolder(root);
            fail();
        } catch (InvalidSignatureException expected) {
        } finally {
            // The original secret is restored in finally so that later requests are signed
            // correctly even if the check fails.
            executor.getAuthManager().setClientCredentials(executor.getAuthManager().getClientId(), secret);
        }
    }
}
