/*
 * Tests the toolbar and row menus of My Library, My files and Shared with me, signed in against
 * the local cloud server, by tapping the drawn views and checking the screens and the server. Each
 * test calls CloudHost.install before AppStart.mainScreen and signIn, and the @After method signs
 * out. overflowOf walks up from a row's drawn name to the nearest shown menu button. offered and
 * choose read and tap the toolbar and its overflow list. listed and pick work on the popup window
 * shown last, which shownList fetches and requires to be showing, so a popup must be opened just
 * before they are called.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.dialogs.UpdateDialogHost;
import app.preview.LibraryFragment;

import com.lanvilor.activities.SearchActivity_;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.app.SelectLocalFilesActivity_;
import com.lanvilor.client.CloudUser;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.share.view.ShareFileLayout;
import com.lanvilor.share.view.UsersView;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.items.ItemsView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import apiserver.CloudApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The menus of My Library and My files, signed in, from the app's start, chosen by taps on the drawn items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class CloudMenusTest {

    /**
     * Runs after every test, passing or failing, so that a signed-in account kept in the app's
     * statics does not reach the next test's sign-in.
     */
    @After
    public void loggedOut() throws InterruptedException {
        CloudHost.logOut();
    }

    @Test
    public void myLibraryOffersSortAndViewAndMyFilesCreatesAFolderAndOpensMembersSearchAndTheDevice() throws Exception {
        // Must come before AppStart.mainScreen: it starts the server and clears the process-wide
        // statics that the app would otherwise reuse from an earlier test.
        CloudApiServer server = CloudHost.install();
        // The server lives for the whole JVM and keeps earlier tests' users, so the nanoTime
        // suffix gives each run an address not yet registered.
        String me = "menus" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        String tale = server.getData().addFile(me, "tale.pdf", "Once upon a time".getBytes("UTF-8"));
        // The returned activity shows My Library, whose toolbar the first checks use.
        CloudActivity_ start = AppStart.mainScreen();
        CloudFoldersTest.signIn(me, "secret-1");

        // My Library: Sort and View, which switches the list to a grid; Sort asks for the order.
        assertEquals(Arrays.asList(start.getString(R.string.menu_title_sort_order), start.getString(R.string.menu_grid_view)),
                offered(start));
        // choose finds the item whether it is drawn in the bar or only in the overflow list.
        choose(start, start.getString(R.string.menu_grid_view));
        ItemsView library = ReadBookTest.find(start.findViewById(R.id.fragment_master), ItemsView.class);
        // A view mode that is not a list is the grid, so the tap took effect.
        assertFalse(library.getViewMode().isList());
        // After the switch the same slot offers the list view, which shows the toggle reads the
        // current mode.
        assertEquals(Arrays.asList(start.getString(R.string.menu_title_sort_order), start.getString(R.string.menu_list_view)),
                offered(start));
        choose(start, start.getString(R.string.menu_title_sort_order));
        // Sort does not leave the library: the master fragment is still LibraryFragment, and the
        // order is asked through the fragment tagged with UpdateDialogHost's class name.
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.fragment_master) instanceof LibraryFragment);
        assertNotNull(start.getSupportFragmentManager().findFragmentByTag(UpdateDialogHost.class.getName()));

        // signIn has already asserted that this value equals the root folder id, so it is used as
        // My files' folder id.
        String root = UserUtils.getPackageData();
        CloudActivity_ main = CloudFoldersTest.openMyFiles(root);
        // The list fills only after the sync and the loader's reload, so the wait is for the row's
        // menu button, not just its text.
        CloudFoldersTest.awaitShown(() -> overflowOf(main.findViewById(R.id.fragment_master), "tale.pdf") != null);
        // The file's row menu: Share link gives the app chosen in the share sheet the file's page.
        rowMenu(main, "tale.pdf");
        // listed reads the popup that rowMenu just opened; the list comparison also checks the
        // order of the entries.
        assertEquals(Arrays.asList(main.getString(R.string.menu_title_rename), main.getString(R.string.menu_title_copy_move),
                main.getString(R.string.menu_title_delete), main.getString(R.string.menu_title_share_link),
                main.getString(R.string.context_menu_download)), listed());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.SendActivity");
        // Registers a component for ACTION_SEND of any MIME type, so that the share sheet has an
        // app to send the link to.
        FileDetailsTest.installApp(messenger, Intent.ACTION_SEND, "*/*");
        pick(main.getString(R.string.menu_title_share_link));
        assertEquals("http://www.cloud.example/file/" + tale, ShareDeviceBookTest.linkFromSheet(main.getApplication(), messenger));
        String upload = main.getString(R.string.menu_title_upload);
        ItemsView files = ReadBookTest.find(main.findViewById(R.id.fragment_master), ItemsView.class);
        // The last expected title is taken from the file list's current mode, so the assertion
        // holds whichever view mode the list is in.
        assertEquals(Arrays.asList(main.getString(R.string.menu_title_search), upload, main.getString(R.string.menu_title_members),
                main.getString(R.string.menu_title_sort_order), main.getString(files.getViewMode().isList()
                        ? R.string.menu_grid_view : R.string.menu_list_view)), offered(main));

        // Upload -> From device: the device's file picker, to upload into this folder.
        forgetStarted(main);
        // Two titles: Upload is tapped in the bar or overflow, then From device in the submenu
        // list that opens.
        choose(main, upload, main.getString(R.string.menu_title_upload_from_device));
        // forgetStarted emptied the queue of earlier starts, so the first activity started for a
        // result is the one this menu started.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocalFilesActivity_.class.getName(), picker.getComponent().getClassName());
        // The picker gets the current folder's id, so files are uploaded into the folder on
        // screen.
        assertEquals(root, picker.getStringExtra("folder_id"));

        forgetStarted(main);
        choose(main, main.getString(R.string.menu_title_search));
        // Search is started without a result, so it is read from the plain started-activity queue,
        // which forgetStarted also emptied.
        assertEquals(SearchActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Upload -> New folder: the name asked for is made on the server and listed.
        choose(main, upload, main.getString(R.string.dialog_new_folder_title));
        // The dialog appears only after the looper runs, so the wait checks both that a dialog
        // exists and that it holds the name field.
        CloudFoldersTest.awaitShown(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.editName) != null);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.editName)).setText("Novels");
        // OK starts the creation; the list row and then the server folder are awaited separately
        // below.
        named.findViewById(R.id.btnOk).performClick();
        CloudFoldersTest.awaitShown(() -> overflowOf(main.findViewById(R.id.fragment_master), "Novels") != null);
        assertNotNull(overflowOf(main.findViewById(R.id.fragment_master), "Novels"));
        // The local boolean wrapper is used because it turns the lookup's checked exceptions into
        // unchecked ones, which a lambda may throw.
        ReadBookTest.idleUntil(() -> serverFolder(root, "Novels"));
        assertTrue(serverFolder(root, "Novels"));

        // Members: the folder's members screen.
        choose(main, main.getString(R.string.menu_title_members));
        // The members screen is a fragment added to the main activity; its view must exist and be
        // shown before it is inspected.
        CloudFoldersTest.awaitShown(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ShareFolderScreen && f.getView() != null && f.getView().isShown()));
        ShareFolderScreen members = (ShareFolderScreen) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareFolderScreen).findFirst().get();
        // The expected title is built from the name of the folder that the main fragment has open,
        // which here is the root.
        String title = main.getString(R.string.share_folder_title, main.getMainFragment().currentFolder.getName());
        assertNotNull(ReadBookTest.find(members.getView(), TextView.class,
                v -> title.contentEquals(v.getText()) && v.isShown()));
        // The link's Copy and Share link, and the public access row, are drawn across the screen.
        for (int label : new int[]{R.string.context_menu_copy, R.string.context_menu_share_link, R.string.type_public_label}) {
            // Each label must be drawn on screen, not just present in the view tree.
            RemainingScreensTest.assertDrawn(members.getView(), main.getString(label));
        }
        assertTrue(AppStart.drawn(members.getView().findViewById(R.id.folder_access_switch)));
        // A checked member outlives the process: the list's state is parcelled and read back.
        View invites = members.getView().findViewById(R.id.shareFolderInvites);
        // The list has a header, so its adapter is a HeaderViewListAdapter wrapping the
        // InvitesAdapter that holds the checks.
        InvitesAdapter adapter = (InvitesAdapter) ((HeaderViewListAdapter) ReadBookTest.find(invites, ListView.class)
                .getAdapter()).getWrappedAdapter();
        adapter.getCheckedItems().put(0, true);
        // The check is saved into the hierarchy state and sent through a Parcel, then cleared in
        // memory, so only a restore from that state can bring it back.
        SparseArray<Parcelable> state = AppStart.throughParcel(invites);
        adapter.getCheckedItems().clear();
        invites.restoreHierarchyState(state);
        assertTrue(adapter.getCheckedItems().get(0));
    }

    @Test
    public void aFolderRowMenuRenamesCopiesDeletesDownloadsAndShares() throws Exception {
        CloudApiServer server = CloudHost.install();
        // Bound before sign-in, for the reason given in the unfollow test below.
        DownloadJobTest.bindDownloadService();
        String me = "rows" + System.nanoTime() + "@example.com";
        String friend = "friend" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        server.getData().addUser(friend, "secret-2", "Bo", null);
        // The folder is owned by the signed-in user and shared with the friend for reading, which
        // makes the menu offer Share.
        String shelf = server.getData().addSharedFolder(me, "Shelf", friend, "read");
        String shelved = server.getData().addFileToFolder(shelf, "shelved.pdf", DownloadJobTest.book("shelved.pdf"));
        AppStart.mainScreen();
        CloudFoldersTest.signIn(me, "secret-1");
        String root = UserUtils.getPackageData();
        CloudActivity_ main = CloudFoldersTest.openMyFiles(root);
        View list = main.findViewById(R.id.fragment_master);
        CloudFoldersTest.awaitShown(() -> overflowOf(list, "Shelf") != null);

        rowMenu(main, "Shelf");
        // Compared with a file's menu, a folder's menu has Share instead of Share link, and
        // Download comes before it.
        assertEquals(Arrays.asList(main.getString(R.string.menu_title_rename), main.getString(R.string.menu_title_copy_move),
                main.getString(R.string.menu_title_delete), main.getString(R.string.context_menu_download),
                main.getString(R.string.share)), listed());

        // Download: the folder's book lands on the device.
        pick(main.getString(R.string.context_menu_download));
        // Polls until the file in the folder is on the device; the download runs off the main
        // thread.
        DownloadJobTest.waitFor(() -> DownloadJobTest.downloaded(shelved));
        assertTrue(DownloadJobTest.downloaded(shelved));

        // Share: the share sheet of the folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The previous pick closed the popup, so the row menu is opened again before each action.
        rowMenu(main, "Shelf");
        pick(main.getString(R.string.share));
        DownloadJobTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(ReadBookTest.find(sheet.getWindow().getDecorView(), ShareFileLayout.class).isShown());
        // Users loaded once the sheet is laid out show after the search cell.
        UsersView users = ReadBookTest.find(sheet.getWindow().getDecorView(), UsersView.class);
        // One user is submitted; the expected count of two is the search cell plus that user's
        // row.
        UsersView.submitUsers(users, Arrays.asList(new CloudUser(friend, "Bo", null, friend, null, null, null)), users);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) users.findViewById(R.id.share_files_users)).getChildCount());
        sheet.dismiss();

        // Copy or move: the cloud folder picker, for this folder.
        forgetStarted(main);
        rowMenu(main, "Shelf");
        pick(main.getString(R.string.menu_title_copy_move));
        // The picker is started after the menu returns, so the wait peeks without taking it from
        // the queue, and the next line takes it.
        DownloadJobTest.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelectFolderActivity.class.getName(), picker.getComponent().getClassName());
        // The picker receives the selection as a parcelled SelectedItems whose folder ids include
        // this folder's.
        assertTrue(((SelectedItems) picker.getParcelableExtra("selected_items")).getFolderSourceIds().contains(shelf));

        // Rename: the name typed is the folder's on the server and in the list.
        rowMenu(main, "Shelf");
        pick(main.getString(R.string.menu_title_rename));
        // The rename dialog is the latest dialog; its single EditText takes the new name and the
        // positive button confirms it.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ReadBookTest.find(rename.getWindow().getDecorView(), EditText.class).setText("Bookcase");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs both the renamed row in the list and the new name on the server, since
        // the two arrive at different times.
        CloudFoldersTest.awaitShown(() -> overflowOf(list, "Bookcase") != null
                && "Bookcase".equals(CloudFoldersTest.serverName(shelf)));
        assertEquals("Bookcase", CloudFoldersTest.serverName(shelf));

        // Delete: the folder goes to the trash.
        rowMenu(main, "Bookcase");
        pick(main.getString(R.string.menu_title_delete));
        // Deleting sends the folder to the trash: the row disappears and the server reports its
        // status as trashed.
        CloudFoldersTest.awaitShown(() -> overflowOf(list, "Bookcase") == null
                && "trashed".equals(CloudFoldersTest.serverStatus(shelf)));
        assertEquals("trashed", CloudFoldersTest.serverStatus(shelf));
    }

    @Test
    public void stopFollowingASharedFolderLeavesItAndTheOwnersFolderStays() throws Exception {
        CloudApiServer server = CloudHost.install();
        // The download manager, made once for the process by this test's sign-in, connects to the service as on a device.
        DownloadJobTest.bindDownloadService();
        String me = "follower" + System.nanoTime() + "@example.com";
        String owner = "owner" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        server.getData().addUser(owner, "secret-2", "Bo", null);
        // The owner shares Poems with the signed-in user for reading, so the user follows one
        // share.
        String poems = server.getData().addSharedFolder(owner, "Poems", me, "read");
        AppStart.mainScreen();
        CloudFoldersTest.signIn(me, "secret-1");
        CloudActivity_ main = CloudFoldersTest.openMyFiles(UserUtils.getPackageData());
        // Switches the main fragment to Shared with me, where the followed folder is listed.
        main.showSharedWithMe(null);
        View list = main.findViewById(R.id.fragment_master);
        CloudFoldersTest.awaitShown(() -> overflowOf(list, "Poems") != null);

        rowMenu(main, "Poems");
        pick(main.getString(R.string.menu_unsubscribe_shared_dir));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_confirm_unsubscribe), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, which confirms leaving the share.
        confirm.findViewById(android.R.id.button1).performClick();
        // Polls the server until the signed-in account follows no share.
        DownloadJobTest.waitFor(() -> followed() == 0);
        assertEquals(0, followed());

        // After the sync of Shared with me and the list's reload, the share is not listed again.
        main.showSharedWithMe(null);
        // Absence cannot be awaited, because the row is also absent before a reload, so all syncs
        // are awaited and then the clock runs a fixed 30 rounds of 100 ms, three seconds, well
        // past the loader's half-second throttle.
        CloudHost.awaitSyncs(20_000);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertNull(overflowOf(list, "Poems"));
        // The owner's folder stays, without the member.
        Api.getInstance().loginWithPassword(owner, "secret-2");
        assertEquals("normal", CloudFoldersTest.serverStatus(poems));
        // The owner's folder keeps the normal status, and its member list is now empty.
        assertEquals(0, Api.getInstance().getFoldersBuilder().listMembers(poems, 0, 100, null).length);
    }

    /** The number of shares that the signed-in account follows on the server. */
    private static int followed() {
        try {
            return Api.getInstance().getShareBuilder().getPictureApi().listShares(100, 0).length;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wraps the lookup's checked exceptions as unchecked, so it can be called inside a lambda.
     */
    private static boolean serverFolder(String parentId, String name) {
        try {
            return CloudFoldersTest.serverFolder(parentId, name) != null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the activities started so far (those of the sign-in), so that the next one is the menu's. */
    private static void forgetStarted(Activity activity) {
        // Each call removes one recorded start; the loop ends at null, which empties the queue of
        // starts for a result.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            continue;
        }
        // Plain starts are kept in a second queue, so it is emptied separately.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Opens the item menu of the drawn row that shows the name. */
    private static void rowMenu(CloudActivity_ main, String name) {
        View overflow = overflowOf(main.findViewById(R.id.fragment_master), name);
        // The name is the failure message, so a missing row names the item.
        assertNotNull(name, overflow);
        overflow.performClick();
        // Idling lets the popup be shown before listed or pick reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu button of the drawn list or grid row that shows the name, or null. */
    static View overflowOf(View list, String name) {
        // Takes the first shown TextView with the name, then climbs its parents, stopping before
        // the list itself.
        View view = ReadBookTest.find(list, TextView.class, v -> name.contentEquals(v.getText()) && v.isShown());
        for (; view != null && view != list; view = (View) view.getParent()) {
            // List and grid rows use different ids for the menu button, so both are tried at each
            // level; the first shown one nearest the name wins.
            View button = view.findViewById(R.id.popup_overflow) != null ? view.findViewById(R.id.popup_overflow)
                    : view.findViewById(R.id.overflow);
            if (button != null && button.isShown()) {
                return button;
            }
        }
        return null;
    }

    /** The titles that the toolbar menu offers: the items drawn in the bar, then those of its overflow list. */
    static List<String> offered(Activity activity) {
        // The first shown ActionMenuView is taken to be the toolbar's menu.
        ActionMenuView bar = ReadBookTest.find(activity.getWindow().getDecorView(), ActionMenuView.class, View::isShown);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only item views count as bar titles; the overflow button is read separately below.
            if (bar.getChildAt(i) instanceof ActionMenuItemView && bar.getChildAt(i).isShown()) {
                titles.add(String.valueOf(((ActionMenuItemView) bar.getChildAt(i)).getText()));
            }
        }
        // With no shown ImageView in the bar, every item fits in the bar and there is no overflow
        // list to read.
        ImageView more = ReadBookTest.find(bar, ImageView.class, View::isShown);
        if (more != null) {
            more.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            titles.addAll(listed());
            // The list is closed again, so that a later shownList does not find this popup still
            // showing.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return titles;
    }

    /** Taps the toolbar item of the first title, drawn in the bar or in its overflow list, then each further title in the list it opens. */
    static void choose(Activity activity, String... titles) {
        ActionMenuView bar = ReadBookTest.find(activity.getWindow().getDecorView(), ActionMenuView.class, View::isShown);
        // The first title is looked for among the bar's drawn items; if absent, the overflow is
        // opened and the title picked from its list.
        ActionMenuItemView item = ReadBookTest.find(bar, ActionMenuItemView.class,
                v -> titles[0].contentEquals(v.getText()) && v.isShown());
        if (item != null) {
            item.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            ReadBookTest.find(bar, ImageView.class, View::isShown).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            pick(titles[0]);
        }
        // Later titles are picked from the popup that the previous tap opened, such as a submenu.
        for (int i = 1; i < titles.length; i++) {
            pick(titles[i]);
        }
    }

    /** The titles of the popup list shown last. */
    private static List<String> listed() {
        ListView list = shownList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) { // null: the title of a submenu
                titles.add(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()));
            }
        }
        return titles;
    }

    /** Taps the entry of the title in the popup list shown last. */
    static void pick(String title) {
        ListView list = shownList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null
                    && title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                // The click is sent with the row view the adapter builds for that position, using
                // the position as its id too.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure lists the titles that were offered.
        fail(title + " is not in " + listed());
    }

    private static ListView shownList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Requiring the latest popup to be showing stops the helpers from reading a popup already
        // dismissed.
        assertTrue(popup.isShowing());
        return ReadBookTest.find(popup.getContentView(), ListView.class);
    }
}
