package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.lanvilor.sdk.apis.FoldersRequestBuilder;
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

/** The app's HTTP client against the cloud API stand-in: error mapping, signing, clock resync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class ApiClientTest {

    private Api api;
    private String root;

    @Before
    public void setUp() throws Exception {
        CloudApiServer server = CloudHost.install();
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
        String name = "Shelf " + System.nanoTime();
        folders.createFolder(root, name, null);
        try {
            folders.createFolder(root, name, null);
            fail();
        } catch (ItemExistsException e) {
            assertEquals(403, e.getStatusCode());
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
    public void requestsAreSignedAndTheClockIsResynced() throws Exception {
        logIn();
        RequestExecutor executor = ApiProvider.getInstance(RuntimeEnvironment.getApplication()).getExecutor();
        // A clock one hour ahead: the server refuses the timestamp, the client asks the server
        // clock (HEAD ping's Date) and signs the request again.
        executor.saveTimestampDiff(3_600_000L);
        String name = "Café & Tea+Books/2 " + System.nanoTime();
        assertEquals(name, api.getFoldersBuilder().createFolder(root, name, null).getName());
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
            executor.getAuthManager().setClientCredentials(executor.getAuthManager().getClientId(), secret);
        }
    }
}
