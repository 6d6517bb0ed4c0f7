/*
 * Drives CloudActivity_ with a VIEW intent for sourceId:/<id> that carries an auth_info JSON extra
 * while no account is signed in, then checks the sign-in state and whether the book reaches the
 * reader. Each test installs a CloudApiServer through CloudHost.install, adds one user and one
 * PDF, and starts from the main screen signed out. The field shown holds the current activity
 * controller. open destroys the previous activity before building the next, and the @After method
 * destroys the last one and logs out, so each intent runs against a single live activity.
 */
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import apiserver.CloudApiServer;

/**
 * VIEW sourceId:/<id> with the auth_info extra while signed out: the app signs in with it, then
 * opens the file; with a login and password alone it signs in with them, and a wrong or empty
 * password is refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class OpenCloudFileSignedOutTest {

    /**
     * Controller of the activity built last. It is null until a test builds one, and open and
     * closed both use it to tear that activity down.
     */
    private ActivityController<CloudActivity_> shown;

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
        // This JSON carries all of tokenType, login, password, authToken and user. The second
        // test's open sends only the first three.
        authInfo.addProperty("tokenType", "EMAIL");
        authInfo.addProperty("login", "walt@example.com");
        authInfo.addProperty("password", "walt-password");
        // The token comes from a real loginWithPassword call against the server installed above,
        // so the user must be added before this line runs.
        authInfo.addProperty("authToken", Api.getInstance().loginWithPassword("walt@example.com", "walt-password"));
        // The user is serialised with the Gson that ConvertUtils supplies, taken from the share
        // builder's current user after the login call above.
        authInfo.add("user", ConvertUtils.getGson().toJsonTree(Api.getInstance().getShareBuilder().getUser()));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/" + id)).putExtra("auth_info", authInfo.toString());
        // Resolving through the package manager checks that the manifest's filters route VIEW with
        // a sourceId: URI to CloudActivity_. setClass afterwards only pins that same class for
        // buildActivity.
        assertEquals(CloudActivity_.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        shown = Robolectric.buildActivity(CloudActivity_.class,
                view.setClass(RuntimeEnvironment.getApplication(), CloudActivity_.class)).setup();
        CloudActivity_ activity = shown.get();

        // Waiting for the book fragment before the sign-in asserts gives the intent's asynchronous
        // handling time to finish. The asserts would otherwise race it.
        DownloadJobTest.waitFor(() -> ReadBookTest.bookFragment(activity.getSupportFragmentManager()) != null);
        assertTrue(UserUtils.isLoggedIn());
        assertEquals("walt@example.com", UserUtils.getEmail());
        assertNotNull(ReadBookTest.bookFragment(activity.getSupportFragmentManager()));
        // A child count above zero means the ReaderView has at least one page view in it, not only
        // that the fragment exists.
        assertTrue(ReadBookTest.shownPages(activity).getChildCount() > 0);
    }

    @Test
    public void aLoginAndPasswordSignInAWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        CloudApiServer server = CloudHost.install();
        DownloadJobTest.bindDownloadService();
        server.getData().addUser("wren@example.com", "wren-password", "Wren", null);
        String id = server.getData().addFile("wren@example.com", "kept.pdf", DownloadJobTest.book("kept.pdf"));
        AppStart.mainScreen();
        assertFalse(UserUtils.isLoggedIn());

        // Two refused passwords, the empty one and a wrong one, each get a fresh activity.
        // ShadowToast is reset first so that the wait sees only this round's toast, not the one
        // left from the round before.
        for (String wrong : new String[] {"", "not-her-password"}) {
            ShadowToast.reset();
            open(id, "wren@example.com", wrong);
            DownloadJobTest.waitFor(() -> ShadowToast.getLatestToast() != null);
            // Both refusals expect the same server message, and the account must still be signed
            // out after each.
            assertEquals("The password is incorrect", ShadowToast.getTextOfLatestToast());
            assertFalse(UserUtils.isLoggedIn());
        }

        // The right password after two refusals must still sign in and open the file, so a refusal
        // leaves nothing behind that blocks a later attempt.
        CloudActivity_ activity = open(id, "wren@example.com", "wren-password");
        DownloadJobTest.waitFor(() -> ReadBookTest.bookFragment(activity.getSupportFragmentManager()) != null);
        assertTrue(UserUtils.isLoggedIn());
        assertEquals("wren@example.com", UserUtils.getEmail());
        assertTrue(ReadBookTest.shownPages(activity).getChildCount() > 0);
    }

    /**
     * VIEW sourceId:/<id> with the auth_info of a login and a password alone, as Android delivers it
     * to the app, which replaces the screen opened before.
     */
    private CloudActivity_ open(String id, String login, String password) {
        // Unlike the first test's JSON, this one has no authToken or user, only the three fields
        // given.
        JsonObject authInfo = new JsonObject();
        authInfo.addProperty("tokenType", "EMAIL");
        authInfo.addProperty("login", login);
        authInfo.addProperty("password", password);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("sourceId:/" + id)).putExtra("auth_info", authInfo.toString());
        // On the first call shown is null. Later calls pause, stop and destroy the previous
        // activity before the next one is built.
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        shown = Robolectric.buildActivity(CloudActivity_.class,
                view.setClass(RuntimeEnvironment.getApplication(), CloudActivity_.class)).setup();
        return shown.get();
    }

    @After
    public void closed() throws InterruptedException {
        // shown stays null when a test fails before building any activity, hence the check.
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        // Logging out after every test returns the process to the signed-out state that each test
        // asserts at its start.
        CloudHost.logOut();
    }
}
