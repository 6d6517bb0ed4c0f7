package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.wrapper.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import app.preview.FeedListFragment;
import apiserver.CloudApiServer;

/** The feed, opened as the app's OPEN_FEED notification opens it, lists the account's notifications from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class NotificationFeedTest {

    @Test
    public void theFeedListsTheNotificationsOfTheAccount() throws Exception {
        CloudApiServer server = CloudHost.install();
        String me = "feed" + System.nanoTime() + "@example.com";
        String friend = "friend" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        server.getData().addUser(friend, "secret-2", "Bo", null);
        AppStart.mainScreen();

        // The friend shares two folders, each of which the server announces with a notification.
        Api.getInstance().loginWithPassword(friend, "secret-2");
        Api.getInstance().getShareBuilder().verifyUser();
        String root = Api.getInstance().getShareBuilder().getUser().getRootFolderId();
        for (String name : new String[]{"Poems", "Novels"}) {
            String folder = Api.getInstance().getFoldersBuilder().createFolder(root, name, null).getId();
            Api.getInstance().getFoldersBuilder().addMember(folder, me, FoldersRequestBuilder.PermissionType.read);
        }
        CloudFoldersTest.signIn(me, "secret-1");
        // The feed opens before the app's upload service is bound: it counts uploads only once bound.
        assertFalse(Api.getInstance().getUploadManager().isConnected());

        Uri openFeed = Uri.parse("download://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/feed?notification_type=5&notification_id=-1");
        CloudActivity_ main = Robolectric.buildActivity(CloudActivity_.class, new Intent(Intent.ACTION_VIEW, openFeed,
                RuntimeEnvironment.getApplication(), CloudActivity_.class)).setup().get();
        waitFor(() -> listedNotifications(main).size() == 2);
        assertEquals(FeedListFragment.class.getName(), AppStart.shownFragment(main));
        assertEquals("[Novels, Poems]", listedNotifications(main).toString());
    }

    /** The titles of the notification rows (operation type 3) that the feed's list holds. */
    private static Set<String> listedNotifications(CloudActivity_ main) {
        Set<String> titles = new TreeSet<>();
        Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.fragment_master);
        if (!(feed instanceof FeedListFragment) || feed.getView() == null) {
            return titles;
        }
        ListAdapter adapter = ((ListView) feed.getView().findViewById(R.id.feedView)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            if (row.getInt(row.getColumnIndexOrThrow("operation_type")) == 3) {
                titles.add(row.getString(row.getColumnIndexOrThrow("title")));
            }
        }
        return titles;
    }

    /** Lets the syncs, the app's background work and the main looper's clock run until the condition holds, or about two minutes. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            CloudHost.awaitSyncs(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
