package app.authflow;

import invites.InviteRequestBuilder;
import referral.InviteSource;

import android.content.ContentUris;
import android.net.Uri;

import app.tasks2.TargetCallback;

import callbacks.Invoker;

import com.lanvilor.activities.authenticator.AuthenticatorActivity;
import com.lanvilor.client.CloudInvite;
import com.lanvilor.client.SourceItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.social.SocialSignInManager;

import java.util.HashSet;

/**
 * Each callback reads the two fields as different types, so an instance only works for the
 * callback its fields were built for.
 */
public final class InviteAccessHelper
        implements TargetCallback, BatchOperation.BatchCallback, Invoker.Supplier {
    public final Object target;
    public final Object argument;

    public InviteAccessHelper(Object target, Object argument){
        this.target = target;
        this.argument = argument;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onChanged(HashSet uris)
    {
        // For onChanged, target must be a CloudInvite and argument a user id String, or the casts
        // throw.
        SourceItem invite = (CloudInvite) target;
        String userId = (String) argument;
        long localId = invite.localId;
        android.net.Uri uri = CloudContract.getBaseUri();
        android.net.Uri permissionsUri = Uri.withAppendedPath(uri, "permissions");
        // Example: localId 42 gives the base URI plus "/permissions/42".
        Uri permissionUri = ContentUris.withAppendedId(permissionsUri, localId);
        uris.add(permissionUri);
        // The user row is keyed by the user id appended as a path segment.
        Uri userUri = CloudContract.Users.getUsersUri().buildUpon().appendPath(userId).build();
        uris.add(userUri);
    }

    @Override
    public void accept(Object activity)
    {
        // For accept, target and activity are activities and argument is the sign-in provider type.
        AuthenticatorActivity.startSignIn((AuthenticatorActivity) target,
                (SocialSignInManager.SignInProviderType) argument, (AuthenticatorActivity) activity);
    }

    @Override
    public Object get() {
        return (InviteRequestBuilder.build((InviteRequestBuilder) target, (InviteSource) argument));
    }
}
