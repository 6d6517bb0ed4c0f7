/*
 * Collects email addresses as chips plus one folder permission, then sends folder invites for the
 * item named by sourceId. When run as InvitePeopleActivity_, that subclass fills sourceId from the
 * intent and binds the view fields during the setContentView call in onCreate. The permission
 * starts as READ and is written only in selectPermission, which the popup from the permission row
 * calls. The add menu action turns any pending typed text into a chip, filters the chips, passes
 * the remaining addresses to InviteProcessor.createInvites and closes the screen.
 */
package com.lanvilor;

import android.os.Bundle;

import androidx.annotation.NonNull;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.android.ex.chips.recipientchip.DrawableRecipientChip;
import com.lanvilor.activities.LockingActivity;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudItem;
import com.lanvilor.core.ShareFolderPrefs;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.InviteProcessor;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionDispatcher;


public class InvitePeopleActivity extends LockingActivity {

    public static final int DEFAULT_INT = 0;
    /**
     * Folder id used to look up the CloudItem when invites are sent; InvitePeopleActivity_ sets it
     * from the "sourceId" extra and leaves it null when the extra is absent.
     */
    String sourceId;

    /**
     * These four view fields are assigned in InvitePeopleActivity_.onViewChanged once content is
     * set, and are null before that.
     */
    RecipientEditTextView recipientsView;

    TextView permissionText;

    View permissionLayout;

    ToolbarWithActionMode toolbar;

    /**
     * Sent with every invite in its toString() form.
     */
    private ShareFolderPrefs.FolderPermissions permissions = ShareFolderPrefs.FolderPermissions.READ;

    // Lets the user pick between edit and view rights for the invited people
    View.OnClickListener permissionClickListener = v -> {
        // The two items carry the ids selectPermission checks, so any other id it receives returns
        // false.
        final PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(0, R.id.menuPermissionsEdit, 0, ShareFolderPrefs.FolderPermissions.WRITE.toLabel());
        popup.getMenu().add(0, R.id.menuPermissionsView, 0, ShareFolderPrefs.FolderPermissions.READ.toLabel());
        popup.setOnMenuItemClickListener(item -> selectPermission(this, item));
        popup.show();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_invite_people);
        setFinishOnTouchOutside(true);
        // The toolbar field is already bound here because setContentView above triggers view
        // binding in InvitePeopleActivity_; calling this before setContentView would dereference a
        // null field.
        setSupportActionBar(toolbar.getToolbar());
        // Contacts only feed the address suggestions, so either answer leaves the screen as is.
        PermissionDispatcher.requestContacts(new PermissionDispatcher.PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(@NonNull List<String> permissions) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invite_new_people, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(recipientsView.getWindowToken(), 0);
            finish();
            return true;
        }
        if (itemId == R.id.menu_add) {
            final RecipientEditTextView invites = recipientsView;

            // The address still being typed becomes a chip, as the keyboard's Done makes it (the
            // chips library's performValidation does nothing).
            invites.onEditorAction(invites, EditorInfo.IME_ACTION_DONE, null);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            final ArrayList<String> list = new ArrayList<>();
            final DrawableRecipientChip[] emails = invites.getRecipients();
            final String myEmail = UserUtils.getEmail();
            for (final DrawableRecipientChip chip : emails) {
                RecipientEntry rt = chip.getEntry();
                if (rt.isValid()) {
                    if (rt.getDestination().equalsIgnoreCase(myEmail)) {
                        ViewUtils.showToast(getString(R.string.cannot_share_folder_to_yourself), Toast.LENGTH_LONG);
                    } else {
                        list.add(rt.getDestination());
                    }
                }
            }

            // With no address left, no analytics event is sent and nothing is created, yet the
            // screen still finishes below.
            if (list.size() > 0) {
                GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Invite people - Send invite");
                String[] arrstr = new String[list.size()];
                list.toArray(arrstr);

                // If no item matches sourceId the invites are skipped without notice.
                CloudItem cloudItem = CloudItemRepository.getItemBySourceId(sourceId, false);
                if (cloudItem != null) {
                    InviteProcessor.createInvites(cloudItem, arrstr, permissions.toString());
                }
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, taking the activity as that. Returns false for ids outside the popup so the item is
     * left unhandled; reselecting the current permission returns true with no analytics event and
     * no label change; otherwise it logs the choice, stores it and shows its label.
     */
    public static boolean selectPermission(final InvitePeopleActivity that, final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId != R.id.menuPermissionsEdit && itemId != R.id.menuPermissionsView) {
            return false;
        }
        final ShareFolderPrefs.FolderPermissions newPermission = (itemId == R.id.menuPermissionsEdit)
                ? ShareFolderPrefs.FolderPermissions.WRITE
                : ShareFolderPrefs.FolderPermissions.READ;

        if (newPermission.equals(that.permissions)) {
            return true;
        }

        if (newPermission == ShareFolderPrefs.FolderPermissions.WRITE) {
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Collaborators - Can edit");
        } else {
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Collaborators - Can view");
        }

        that.permissions = newPermission;
        that.permissionText.setText(newPermission.toLabel());

        return true;
    }

    @Override
    public void onBackPressed() {
        // A tap that DoubleTapGuard.allowActivityTap refuses is ignored: the keyboard stays and
        // the screen stays open.
        if (!DoubleTapGuard.allowActivityTap(this)) {
            return;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(recipientsView.getWindowToken(), 0);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBackPressed so the guard and keyboard hiding apply; every other
        // key returns false without reaching super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return true;
        }
        return false;
    }


}
