/*
 * Edits a shared folder's access and permission settings and starts the flow for inviting people
 * to it. The fields sourceId and folderName and the views invites, prefs, toolbar and rootView are
 * package-visible; ShareFolderScreen assigns them, and this class only reads them. Access and
 * permission callbacks from prefs both route to updatePermissions, which first writes the values
 * to the local folder record and then writes them to the file entry, flagged for upload, asking
 * for a deferred upload once that second batch completes. While resumed, the fragment is
 * registered on the event bus, so a SyncEvent opens the verify-email dialog.
 */
package com.lanvilor;

import app.dispatch.RemoveCallback;
import app.dispatch.TaskCallback;
import app.dialogs.VerifyEmailDialog;
import app.preview.SecondaryFragment;
import app.sync2.FileDatabase;
import app.sync2.SyncStateOperations;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.app.R;
import com.lanvilor.client.SourceItem;
import com.lanvilor.core.ShareFolderInvites;
import com.lanvilor.core.ShareFolderPrefs;
import com.lanvilor.core.ShareUtils;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.ToolbarWithActionMode;
import com.squareup.otto.Subscribe;

import events.BusProvider;
import events.SyncEvent;

public class ShareFolderFragment extends SecondaryFragment
    implements ShareFolderPrefs.PrefsListener, ShareFolderInvites.InvitesListener {

  public static final int DEFAULT_VIEW_MODE = 0;

  /**
   * Identifies the folder's source; used to build the folder URI and passed to the invite screen
   * as an extra.
   */
  String sourceId;
  String folderName;

  ShareFolderInvites invites;
  ShareFolderPrefs prefs;
  ToolbarWithActionMode toolbar;
  View rootView;

  @Override
  protected int getContentLayoutId() {
    return R.layout.fragment_share_folder;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Both values are reread from prefs on every call, so a change to either access or permissions
   * rewrites both columns.
   */
  private void updatePermissions() {
    // Without a loaded folder there is no local id to address, so nothing is written.
    if (prefs.getFolder() == null) {
      return;
    }

    // update the folder's local record
    long id = prefs.getFolder().localId;
    // The folder row is found by sourceId together with the item's localId.
    Uri folderUri = CloudContract.Folders.getFolderByNumberUri(sourceId, id);
    ContentValues dbValues = new ContentValues();
    dbValues.put("access", prefs.getAccess().toString());
    dbValues.put("permissions", prefs.getPermissions().toString());

    BatchOperation op = new BatchOperation();
    op.addUpdate(folderUri, dbValues, null, null);
    // The two batches are built and executed separately; the upload request is tied only to the
    // second.
    op.execute(RemoveCallback.INSTANCE);

    // store the new settings on the item and mark it as pending upload
    SourceItem item = prefs.getFolder();
    String access = prefs.getAccess().toString();
    String permissions = prefs.getPermissions().toString();

    BatchOperation batch = new BatchOperation();

    ContentValues values = new ContentValues();
    values.put("access", access);
    values.put("permissions", permissions);
    values.put("state", CloudContract.StateValues.STATE_PUTTING.getValue());
    // The file entry is addressed by the same localId, with the URI marked through
    // withSyncAdapterFlag.
    batch.addOperation(ContentProviderOperation.newUpdate(SyncStateOperations.withSyncAdapterFlag(FileDatabase.getFileUri(null, item.localId), true)).withValues(values).build());

    // The upload of changes is asked for once the change is stored, as the members' removal does.
    batch.execute(uris -> {
      // The changed URIs go to a TaskCallback for this item before the deferred upload is
      // requested.
      new TaskCallback(item, 5).onChanged(uris);
      SyncService.uploadChangesDeferred();
    });
  }

/////////////////////////////////////////////////////////////////////////////////
// State
/////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onResume() {
    super.onResume();

    // Paired with the unregister in onPause, so bus events such as onUserNotVerifiedError arrive
    // only while resumed.
    BusProvider.getInstance().register(this);

    // An empty invite list becomes editable and non-selectable; a non-empty one becomes selectable
    // and read-only.
    boolean editable = invites.isEmpty();
    invites.setSelectable(!editable);
    invites.setEditable(editable);
  }

  @Override
  public void onPause() {
    // Unregistered before super.onPause, so no bus event is delivered during the pause.
    BusProvider.getInstance().unregister(this);

    super.onPause();
  }

/////////////////////////////////////////////////////////////////////////////////
// Actions
/////////////////////////////////////////////////////////////////////////////////

  public void onInvitePeopleClicked() {
    // Unverified users get the verify-email dialog instead of the invite screen.
    if (UserUtils.isVerified()) {
      GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Invite people");
      final FragmentActivity activity = getActivity();
      InvitePeopleActivity_.IntentBuilder builder = new InvitePeopleActivity_.IntentBuilder(activity);
      builder.extra("sourceId", sourceId);
      builder.start();
    } else {
      VerifyEmailDialog.newInstance(UserUtils.getEmail()).show(getChildFragmentManager());
    }
  }

/////////////////////////////////////////////////////////////////////////////////
// Errors
/////////////////////////////////////////////////////////////////////////////////

  @Subscribe
  public void onUserNotVerifiedError(@SuppressWarnings("UnusedParameters") SyncEvent event) {
    // Any SyncEvent posted while resumed opens the dialog; the event's contents are not read.
    VerifyEmailDialog.newInstance(UserUtils.getEmail()).show(getChildFragmentManager());
  }

/////////////////////////////////////////////////////////////////////////////////
// Callbacks
/////////////////////////////////////////////////////////////////////////////////

  public void onPermissionsChanged(ShareFolderPrefs.FolderPermissions permissions) {
    // The passed value is not used; updatePermissions rereads the current state from prefs.
    updatePermissions();
  }

  public void onAccessChanged(ShareFolderPrefs.FolderAccess access) {
    // Same path as a permission change, since both columns are always written together.
    updatePermissions();
  }

  public void showAccessDialog() {
    // Without a folder there is no link to share, so nothing opens.
    if (prefs.getFolder() == null) {
      return;
    }

    // Opens the share chooser for the folder's link, with an empty string and null in the other
    // slots.
    ShareUtils.showShareChooser(
        getActivity(),
        "",
        prefs.getFolder().getFolderLink(),
        null,
        true);
  }
}
