package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import app.preview.FeedListFragment;
import apiserver.CloudApiServer;

/**
 * The feed, opened as the app's OPEN_FEED notification opens it, shows the account's notifications
 * from the server, and a shared folder's row, once accepted, opens the folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class NotificationFeedTest {

    @Test
    public void theFeedShowsTheNotificationsOfTheAccountAndAnAcceptedFolderRowOpensTheFolder() throws Exception {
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
        waitFor(() -> shownNotifications(main).size() == 2);
        assertEquals(FeedListFragment.class.getName(), AppStart.shownFragment(main));
        assertEquals("[Novels, Poems]", new TreeSet<>(shownNotifications(main).keySet()).toString());

        // Accept, then a tap on the row: Shared with me shows the folder, under its name.
        shownNotifications(main).get("Novels").findViewById(R.id.btn_action).performClick();
        waitFor(() -> shownNotifications(main).containsKey("Novels")
                && shownNotifications(main).get("Novels").findViewById(R.id.show_more).isShown());
        shownNotifications(main).get("Novels").findViewById(R.id.layoutTypeItem).performClick();
        waitFor(() -> FilesFragment.class.getName().equals(AppStart.shownFragment(main))
                && shownText(main.findViewById(R.id.toolbar), "Novels") != null);
        assertEquals(FilesFragment.class.getName(), AppStart.shownFragment(main));
        assertTrue(AppStart.drawn(shownText(main.findViewById(R.id.toolbar), "Novels")));
    }

    /** The notification rows that the feed shows, by their drawn titles. */
    private static Map<String, View> shownNotifications(CloudActivity_ main) {
        Map<String, View> rows = new HashMap<>();
        Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.fragment_master);
        if (!(feed instanceof FeedListFragment) || feed.getView() == null) {
            return rows;
        }
        ListView list = feed.getView().findViewById(R.id.feedView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_text);
            if (title != null && AppStart.drawn(title)) {
                rows.put(title.getText().toString(), list.getChildAt(i));
            }
        }
        return rows;
    }

    private static TextView shownText(View view, String text) {
        return ReadBookTest.find(view, TextView.class, shown -> text.contentEquals(shown.getText()) && shown.isShown());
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
