package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvilor.activities.authenticator.AuthenticatorActivity_;
import com.lanvilor.activities.authenticator.EmailEditActivity_;
import com.lanvilor.activities.authenticator.EnterPasswordEditActivity_;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.fragments.TrashFragment;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.UserUtils;

import app.dispatch.SyncCallback;
import app.ui.SnackbarHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** My files and Shared with me, signed in to the cloud API stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class CloudFoldersTest {

    @After
    public void loggedOut() throws InterruptedException {
        CloudHost.logOut();
    }

    @Test
    public void myFilesShowsTheCloudAndTakesEachChangeAndSharedWithMeTheShares() throws Exception {
        CloudApiServer server = CloudHost.install();
        String me = "folders" + System.nanoTime() + "@example.com";
        String friend = "friend" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        server.getData().addUser(friend, "secret-2", "Bo", null);
        String tale = server.getData().addFile(me, "tale.pdf", "Once upon a time".getBytes("UTF-8"));
        String stories = server.getData().addSharedFolder(me, "Stories", friend, "read");
        server.getData().addSharedFolder(friend, "Poems", me, "read");
        AppStart.mainScreen();
        signIn(me, "secret-1");
        String root = UserUtils.getPackageData();

        // My files, opened as the download notification of type OPEN_ROOT_FOLDER opens it.
        CloudActivity_ main = openMyFiles(root);
        assertEquals("com.lanvilor.FilesFragment", AppStart.shownFragment(main));
        awaitShown(() -> shown(main, "Stories") && shown(main, "tale.pdf"));
        assertTrue(shown(main, "Stories") && shown(main, "tale.pdf"));

        // A new folder, as FileListFragment.onFolderNameEntered writes it.
        ContentValues created = new ContentValues();
        created.put("name", "Novels");
        created.put("parent_id", root);
        created.put("synchronized", System.currentTimeMillis());
        BatchOperation create = new BatchOperation();
        create.insertOrUpdate(CloudContract.Folders.getSubfoldersUri(root), created, null, null);
        create.execute(SyncCallback.instance);
        awaitShown(() -> shown(main, "Novels"));
        FolderInfo novels = serverFolder(root, "Novels");
        assertNotNull(novels);

        ContentsLogic.getInstance().renameItem(stories, "Fairy tales", false, false, root, "Stories");
        awaitShown(() -> shown(main, "Fairy tales") && "Fairy tales".equals(serverName(stories)));
        assertEquals("Fairy tales", serverName(stories));

        // Copy, then Move, through the folder picker that the menu item opens: the folder's row, then the button.
        copyOrMove(main, root, tale, "Novels", R.id.select_folder_btn_copy);
        ReadBookTest.idleUntil(() -> serverFile(novels.getId(), "tale.pdf") != null);
        assertNotNull(serverFile(novels.getId(), "tale.pdf"));

        copyOrMove(main, root, tale, "Fairy tales", R.id.select_folder_btn_move);
        awaitShown(() -> !shown(main, "tale.pdf"));
        assertEquals(stories, Api.getInstance().getFilesBuilder().getFile(tale).getParentId());

        // Move to trash, Undo, then move to trash for good.
        SelectedItems trashed = new SelectedItems();
        trashed.setUri(CloudContract.FolderUris.getFolderContentsUri(root));
        trashed.addItem(novels.getId(), false);
        ContentsLogic.deleteItems(ContentsLogic.getInstance(), trashed, 1);
        awaitShown(() -> !shown(main, "Novels") && undo(main) != null);
        // Undo once the move to trash is sent: the folder is taken out of the server's trash and listed again.
        ReadBookTest.idleUntil(() -> "trashed".equals(serverStatus(novels.getId())));
        CloudHost.awaitSyncs(20_000);
        undo(main).performClick();
        awaitShown(() -> shown(main, "Novels") && "normal".equals(serverStatus(novels.getId())));
        assertTrue(shown(main, "Novels"));
        assertEquals("normal", serverStatus(novels.getId()));
        ContentsLogic.deleteItems(ContentsLogic.getInstance(), trashed, 1);
        awaitShown(() -> !shown(main, "Novels") && undo(main) != null);
        SnackbarHelper.getSharedInstance().dismiss();
        ReadBookTest.idleUntil(() -> "trashed".equals(serverStatus(novels.getId())));
        assertEquals("trashed", serverStatus(novels.getId()));

        // Settings -> Trash: restore.
        main.clearContent();
        // Trash opens in the details pane; the Reader's list draws trashed documents only, so the folder's row is taken
        // from the trash rows that it reads once they are synced.
        ReadBookTest.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("details") instanceof TrashFragment
                && inTrash(novels.getId()));
        try (ContentsCursor inTrash = trashRow(novels.getId())) {
            ContentsLogic.getInstance().handleMenuAction(main, R.id.menu_restore, inTrash, null);
        }
        ReadBookTest.idleUntil(() -> "normal".equals(serverStatus(novels.getId())));
        assertEquals("normal", serverStatus(novels.getId()));

        CloudActivity_ again = openMyFiles(root);
        awaitShown(() -> shown(again, "Novels"));
        assertTrue(shown(again, "Novels"));

        // A folder's row opens the folder.
        drawnRow(folderList(again), "Fairy tales").performClick();
        awaitShown(() -> shown(again, "tale.pdf"));
        assertTrue(shown(again, "tale.pdf") && !shown(again, "Novels"));

        // Shared with me, as the feed's message of a shared folder opens it.
        again.showSharedWithMe(null);
        awaitShown(() -> shown(again, "Poems"));
        assertEquals(1, again.getMainFragment().getArguments().getInt("arg_mode"));
        assertTrue(shown(again, "Poems") && !shown(again, "Stories"));

        // A change in My files, whose loader the screen keeps, leaves Shared with me on the screen.
        ContentValues later = new ContentValues();
        later.put("name", "Essays");
        later.put("parent_id", root);
        BatchOperation add = new BatchOperation();
        add.insertOrUpdate(CloudContract.Folders.getSubfoldersUri(root), later, null, null);
        add.execute(SyncCallback.instance);
        CloudHost.awaitSyncs(20_000);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertNotNull(serverFolder(root, "Essays"));
        assertTrue(shown(again, "Poems") && !shown(again, "Essays"));
    }

    @Test
    public void backAndTheUpArrowLeaveAFolderAndTrashRowsRestoreAndDeleteForever() throws Exception {
        CloudApiServer server = CloudHost.install();
        String me = "trash" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        String kept = server.getData().addFile(me, "kept.pdf", "Kept".getBytes("UTF-8"));
        String gone = server.getData().addFile(me, "gone.pdf", "Gone".getBytes("UTF-8"));
        Api.getInstance().loginWithPassword(me, "secret-1");
        FolderInfo shelf = Api.getInstance().getFoldersBuilder().createFolder(
                Api.getInstance().getShareBuilder().getUser().getRootFolderId(), "Shelf", null);
        server.getData().addFileToFolder(shelf.getId(), "inside.pdf", "Inside".getBytes("UTF-8"));
        Api.getInstance().getFilesBuilder().trashFile(gone);
        AppStart.mainScreen();
        signIn(me, "secret-1");
        CloudActivity_ main = openMyFiles(UserUtils.getPackageData());
        awaitShown(() -> shown(main, "Shelf"));

        // Back, then the up arrow, each leave the folder for My files.
        drawnRow(folderList(main), "Shelf").performClick();
        awaitShown(() -> shown(main, "inside.pdf"));
        main.onBackPressed();
        awaitShown(() -> shown(main, "Shelf"));
        assertTrue(shown(main, "Shelf") && !shown(main, "inside.pdf"));
        drawnRow(folderList(main), "Shelf").performClick();
        awaitShown(() -> shown(main, "inside.pdf"));
        Thread.sleep(600); // a second press within half a second is taken as a double tap
        ReadBookTest.find(main.getToolbar(), ImageButton.class).performClick();
        awaitShown(() -> shown(main, "Shelf"));
        assertTrue(shown(main, "Shelf") && !shown(main, "inside.pdf"));

        // Delete in the file's menu: the file goes to the trash.
        awaitShown(() -> CloudMenusTest.overflowOf(folderList(main), "kept.pdf") != null);
        CloudMenusTest.overflowOf(folderList(main), "kept.pdf").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CloudMenusTest.pick(main.getString(R.string.menu_title_delete));
        awaitShown(() -> !shown(main, "kept.pdf") && "trashed".equals(serverFileStatus(kept)));

        // Trash (Settings -> Trash): each row's menu button, then Restore on one and Delete forever on the other.
        main.clearContent();
        ReadBookTest.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("details") instanceof TrashFragment);
        View trash = main.getSupportFragmentManager().findFragmentByTag("details").getView();
        awaitShown(() -> CloudMenusTest.overflowOf(trash, "kept.pdf") != null && CloudMenusTest.overflowOf(trash, "gone.pdf") != null);
        CloudMenusTest.overflowOf(trash, "kept.pdf").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CloudMenusTest.pick(main.getString(R.string.menu_title_restore));
        CloudMenusTest.overflowOf(trash, "gone.pdf").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CloudMenusTest.pick(main.getString(R.string.menu_title_delete_forever));
        ReadBookTest.idleUntil(() -> "normal".equals(serverFileStatus(kept)) && serverFileStatus(gone) == null);
        assertEquals("normal", serverFileStatus(kept));
        assertNull(serverFileStatus(gone));

        // The restored file is drawn again in My files.
        CloudActivity_ again = openMyFiles(UserUtils.getPackageData());
        awaitShown(() -> shown(again, "kept.pdf"));
        assertTrue(shown(again, "kept.pdf") && !shown(again, "gone.pdf"));
    }

    /** The trash rows, moved to the item's row, or past the last one when the item has none. */
    private static ContentsCursor trashRow(String sourceId) {
        ContentsCursor rows = new ContentsCursor(RuntimeEnvironment.getApplication().getContentResolver()
                .query(CloudContract.FolderUris.getTrashUri(), null, null, null, null));
        while (rows.moveToNext() && !sourceId.equals(rows.getSourceId())) {
            continue;
        }
        return rows;
    }

    private static boolean inTrash(String sourceId) {
        try (ContentsCursor rows = trashRow(sourceId)) {
            return !rows.isAfterLast();
        }
    }

    private static String serverFileStatus(String fileId) {
        try {
            return Api.getInstance().getFilesBuilder().getFile(fileId).getStatus();
        } catch (ResourceNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The main screen started from the download notification of type OPEN_ROOT_FOLDER. */
    static CloudActivity_ openMyFiles(String root) throws InterruptedException {
        Uri myFiles = Uri.parse("download://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + root
                + "?notification_type=3&notification_id=-1");
        CloudActivity_ main = Robolectric.buildActivity(CloudActivity_.class, new Intent(Intent.ACTION_VIEW, myFiles,
                RuntimeEnvironment.getApplication(), CloudActivity_.class)).setup().get();
        ReadBookTest.idleUntil(() -> AppStart.shownFragment(main) != null);
        return main;
    }

    /**
     * Lets the main looper's clock run while waiting, up to two minutes: the list's loader reloads
     * a changed folder after its update throttle of half a second.
     */
    static void awaitShown(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the list of the main screen's folder fragment draws a row of the name. */
    private static boolean shown(CloudActivity_ main, String name) {
        return drawnRow(folderList(main), name) != null;
    }

    private static View folderList(CloudActivity_ main) {
        FileListFragment list = main.getMainFragment();
        return list == null ? null : list.getView();
    }

    /** The row of the list that a tap reaches, whose name is drawn: laid out, shown and within the window. */
    static View drawnRow(View list, String name) {
        View row = list == null ? null : ReadBookTest.find(list, TextView.class, text -> name.contentEquals(text.getText())
                && text.isShown() && text.getWidth() > 0 && text.getGlobalVisibleRect(new Rect()));
        while (row != null && !row.hasOnClickListeners()) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        return row;
    }

    /** Taps the folder's row in the folder picker and waits until the picker shows that folder. */
    static void openInPicker(SelectFolderActivity picker, String folder) throws InterruptedException {
        View list = picker.findViewById(R.id.select_folder_content_frame);
        awaitShown(() -> drawnRow(list, folder) != null);
        assertNotNull("no drawn row of " + folder, drawnRow(list, folder));
        drawnRow(list, folder).performClick();
        awaitShown(() -> folder.contentEquals(picker.getToolbar().getTitle()));
    }

    /** Copy/Move of the file from its menu: the picker's folder row and button, whose result goes back to the screen. */
    private static void copyOrMove(CloudActivity_ main, String root, String fileId, String folder, int button)
            throws InterruptedException {
        SelectedItems file = new SelectedItems();
        file.setUri(CloudContract.FolderUris.getFolderContentsUri(root));
        file.addItem(fileId, true);
        // The app takes one tap of a menu item in half a second (DoubleTapGuard); a user's next tap comes later.
        Thread.sleep(600);
        assertTrue(ContentsLogic.getInstance().handleMenuAction(main, R.id.menu_copy_move, null, file));
        Intent pick = AppStart.nextStarted(main);
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        openInPicker(picker, folder);
        assertTrue(picker.findViewById(button).isShown() && picker.findViewById(button).isEnabled());
        picker.findViewById(button).performClick();
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static Button undo(CloudActivity_ main) {
        String label = main.getString(R.string.button_undo);
        return ReadBookTest.find(main.getWindow().getDecorView(), Button.class,
                view -> label.equalsIgnoreCase(String.valueOf(view.getText())) && view.isShown());
    }

    static String serverName(String folderId) {
        try {
            return Api.getInstance().getFoldersBuilder().getFolder(folderId).getName();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String serverStatus(String folderId) {
        try {
            return Api.getInstance().getFoldersBuilder().getFolder(folderId).getStatus();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static FolderInfo serverFolder(String parentId, String name) throws Exception {
        for (FolderInfo folder : Api.getInstance().getFoldersBuilder().getSubfolders(parentId, 0, 100, null)) {
            if (name.equals(folder.getName())) {
                return folder;
            }
        }
        return null;
    }

    private static FileInfo serverFile(String parentId, String name) {
        try {
            for (FileInfo file : Api.getInstance().getFoldersBuilder().getFolderFiles(parentId, 0, 100, null)) {
                if (name.equals(file.getName())) {
                    return file;
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the e-mail form, as the user does, and waits for the sync that follows. */
    static void signIn(String email, String password) throws InterruptedException {
        Intent login = new Intent(RuntimeEnvironment.getApplication().getString(R.string.action_login))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        AuthenticatorActivity_ chooser = Robolectric.buildActivity(AuthenticatorActivity_.class, login).setup().get();
        chooser.findViewById(R.id.btnLoginEmail).performClick();
        EmailEditActivity_ form = Robolectric.buildActivity(EmailEditActivity_.class,
                AppStart.nextStarted(chooser)).setup().get();
        ((EditText) form.findViewById(R.id.emailTextView)).setText(email);
        form.findViewById(R.id.continueButton).performClick();
        EnterPasswordEditActivity_ passwordForm = Robolectric.buildActivity(EnterPasswordEditActivity_.class,
                AppStart.nextStarted(form)).setup().get();
        ((EditText) passwordForm.findViewById(R.id.passwordTextView)).setText(password);
        passwordForm.findViewById(R.id.continueButton).performClick();
        ReadBookTest.idleUntil(() -> UserUtils.isLoggedIn() && UserUtils.getPackageData() != null);
        CloudHost.awaitSyncs(20_000);
        assertTrue(UserUtils.isLoggedIn());
        assertNotNull(UserUtils.getPackageData());
        assertEquals(UserUtils.getRootFolderId(), UserUtils.getPackageData());
    }
}
