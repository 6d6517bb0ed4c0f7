package com.lanvilor;

import static com.lanvilor.RemainingScreensTest.assertDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.Api;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import apiserver.CloudApiServer;

/** Settings, Trash and a folder's members as a signed-in user opens them: each draws its texts under its own bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CloudHost.SyncRequests.class)
public class SignedInScreensTest {

    @After
    public void loggedOut() throws InterruptedException {
        CloudHost.logOut();
    }

    @Test
    public void trashSettingsAndFolderMembersShowTheirTextsUnderTheirOwnBar() throws Exception {
        CloudApiServer server = CloudHost.install();
        String me = "shelves" + System.nanoTime() + "@example.com";
        String friend = "reader" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", "Reader");
        server.getData().addUser(friend, "secret-2", "Bo", null);
        String old = server.getData().addFile(me, "old notes.pdf", "Old notes".getBytes("UTF-8"));
        String stories = server.getData().addSharedFolder(me, "Stories", friend, "read");
        CloudActivity_ main = SignedInPickersTest.signedIn(me, "secret-1");
        View screen = main.getWindow().getDecorView();
        View mainBar = main.findViewById(R.id.app_bar_layout);
        // moved to the trash on another device
        Api.getInstance().getFilesBuilder().trashFile(old);

        // Settings -> Trash: its row's title on the row's white, under the Trash bar alone.
        SettingsTest.openFromSettings(main, R.id.trashView);
        UploadScreensTest.await(() -> shown(screen, "old notes.pdf"));
        RemainingScreensTest.assertOnLightBackground(assertDrawn(screen, "old notes.pdf"));
        assertDrawn(screen, main.getString(R.string.trash_bin));
        assertFalse(mainBar.isShown());

        // Back in Settings: the main bar again, and the space used with its label.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mainBar.isShown());
        assertDrawn(screen, main.getString(R.string.settings_used_space));
        assertDrawn(screen, ((TextView) main.findViewById(R.id.textUsedSpaceCurrentValue)).getText());
        assertDrawn(screen, ((TextView) main.findViewById(R.id.textUsedSpaceMaxValue)).getText());

        // The folder's members, as its menu opens them: the Invite people row under the folder's bar.
        main.showDialog(stories, "Stories");
        String invite = main.getString(R.string.invite_people);
        UploadScreensTest.await(() -> shown(screen, invite));
        assertDrawn(screen, invite);
        assertDrawn(screen, main.getString(R.string.share_folder_title, "Stories"));
        assertFalse(mainBar.isShown());

        // The invite form that the row opens: the address field's hint, the permission row, which
        // offers both permissions, and Send in the bar.
        InvitePeopleActivity_ form = Robolectric.buildActivity(InvitePeopleActivity_.class,
                new InvitePeopleActivity_.IntentBuilder(main).extra("sourceId", stories).get()).setup().get();
        View fields = form.getWindow().getDecorView();
        assertDrawn(fields, form.getString(R.string.hint_email));
        assertDrawn(fields, form.getString(R.string.report_problem_form_button_send));
        assertDrawn(fields, form.getString(R.string.permission_view_label));
        form.findViewById(R.id.layoutFolderPermission).performClick();
        PopupMenu permissions = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, permissions.getMenu().size());
    }

    private static boolean shown(View root, String text) {
        return ReadBookTest.find(root, TextView.class, t -> t.isShown() && text.contentEquals(t.getText())) != null;
    }
}
