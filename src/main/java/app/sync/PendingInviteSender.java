package app.sync;

import com.lanvilor.client.CloudInvite;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.InviteProcessor;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.exceptions.UserNotVerifiedException;
import com.lanvilor.sdk.models.MemberInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.Log;

import events.BusProvider;
import events.SyncEvent;

import java.util.LinkedHashSet;

/**
 * Sends the folder invites that InviteProcessor keeps pending (status Created: POST members;
 * Removing: DELETE the member), then takes each folder's member list back into its invite rows, so
 * a refused invite goes. An unverified account is told through SyncEvent (ShareFolderFragment).
 */
public final class PendingInviteSender {

    private static final String TAG = "PendingInviteSender";

    private static final int MEMBERS_PAGE_SIZE = 100;

    private PendingInviteSender() {
    }

    public static void sendAll() throws ForsharedSdkException {
        FoldersRequestBuilder folders = Api.getInstance().getFoldersBuilder();
        LinkedHashSet<String> folderIds = new LinkedHashSet<>();
        for (CloudInvite invite : InviteProcessor.loadPendingInvites()) {
            // readInvite's columns: source_id, user_id, permissions and status stand in the
            // email, ownerName, folderName and folderId fields.
            String folderId = invite.getEmail();
            String userId = invite.getOwnerName();
            folderIds.add(folderId);
            try {
                if (CloudInvite.InviteStatus.fromString(invite.getFolderId()) == CloudInvite.InviteStatus.CREATED) {
                    folders.addMember(folderId, userId, FoldersRequestBuilder.PermissionType.valueOf(invite.getFolderName()));
                } else {
                    MemberInfo[] members = folders.listMembers(folderId, 0, MEMBERS_PAGE_SIZE, null);
                    for (MemberInfo member : members != null ? members : new MemberInfo[0]) {
                        // The members screen names a member by its user's id, or by its address when it has no account.
                        if (userId.equalsIgnoreCase(member.getValue())
                                || member.getUser() != null && userId.equals(member.getUser().getId())) {
                            folders.removeMember(folderId, member.getId());
                        }
                    }
                }
            } catch (UserNotVerifiedException e) {
                BusProvider.getInstance().post(new SyncEvent());
            } catch (RestStatusCodeException e) {
                Log.error(TAG, "Invite refused: " + e.getMessage(), e);
            }
        }
        for (String folderId : folderIds) {
            CloudItem folder = CloudItemRepository.getItemBySourceId(folderId, false);
            if (folder != null) {
                MemberInfo[] members = folders.listMembers(folderId, 0, MEMBERS_PAGE_SIZE, null);
                InviteProcessor.syncInvites(folder, members != null ? members : new MemberInfo[0]);
            }
        }
    }
}
