/*
 * Checks that a device folder picked for upload ends up in the cloud as a subfolder of the same
 * name, holding every file with matching content. The test registers a fresh user on the server
 * from CloudHost.install, binds a real UploadService instance, signs in, and writes two text files
 * into a folder under the app's external files directory. It then feeds the picker's result
 * straight into the main screen and polls the cloud API until the folder and both files are there.
 * The final check compares each uploaded file's MD5 with that of the local file of the same name.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.upload.UploadService;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.Md5Utils;
import com.lanvilor.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import apiserver.CloudApiServer;

/** A device folder picked in SelectLocalFolderActivity_ (result 101) is uploaded as a new cloud folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class LocalFolderUploadTest {

    @Test
    public void aPickedFolderEndsInTheCloudWithItsFiles() throws Exception {
        CloudApiServer server = CloudHost.install();
        // A nanoTime suffix gives each run its own address, so a server whose data already holds
        // an earlier run's user gets no duplicate.
        String me = "shelf" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        Application app = RuntimeEnvironment.getApplication();
        // The created service's binder is registered with the application's shadow, so any
        // bindService to UploadService from the app gets this instance.
        UploadService uploads = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                uploads.onBind(new Intent()));
        CloudActivity_ main = AppStart.mainScreen();
        CloudFoldersTest.signIn(me, "secret-1");
        File shelf = new File(app.getExternalFilesDir(null), "Shelf");
        shelf.mkdirs();
        File first = new File(shelf, "one.txt");
        File second = new File(shelf, "two.txt");
        Files.write(first.toPath(), "The first book on the shelf.".getBytes("UTF-8"));
        Files.write(second.toPath(), "The second book, a little longer.".getBytes("UTF-8"));
        // The package data value is used as the folder id of My files, both in the result intent
        // and in the later subfolder lookup.
        String root = UserUtils.getPackageData();

        // What SelectLocalFolderActivity_ hands back for the folder picked to upload into My files.
        main.onActivityResult(101, Activity.RESULT_OK, new Intent()
                .putExtra("result_folder_path", shelf.getPath()).putExtra("folder_id", root));

        // One-element arrays let the polling lambda hand its findings back to the checks that
        // follow it.
        FolderInfo[] made = new FolderInfo[1];
        FileInfo[][] files = new FileInfo[1][];
        // The condition is checked repeatedly by UploadJobTest.waitFor, so each pass looks the
        // folder up again from scratch.
        UploadJobTest.waitFor(() -> {
            try {
                for (FolderInfo folder : Api.getInstance().getFoldersBuilder().getSubfolders(root, 0, 100, null)) {
                    if ("Shelf".equals(folder.getName())) {
                        made[0] = folder;
                    }
                }
                // Until the folder exists there are no files to ask for, and an empty array makes
                // the condition false.
                files[0] = made[0] == null ? new FileInfo[0]
                        : Api.getInstance().getFoldersBuilder().getFolderFiles(made[0].getId(), 0, 100, null);
                // Both files must be present and report status "normal" before their checksums are
                // compared.
                return files[0].length == 2 && "normal".equals(files[0][0].getStatus())
                        && "normal".equals(files[0][1].getStatus());
            } catch (Exception e) {
                // Checked API exceptions are rethrown unchecked, since the lambda cannot declare
                // them.
                throw new IllegalStateException(e);
            }
        });
        // Uploaded files are matched to local ones by name, so the order in which the server lists
        // them does not matter.
        for (FileInfo file : files[0]) {
            File local = new File(shelf, file.getName());
            assertEquals(Md5Utils.fileMd5(local.getPath()), file.getMd5());
        }
    }
}
