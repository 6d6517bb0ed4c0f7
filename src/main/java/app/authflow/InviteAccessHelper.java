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
    public final Object invite;
    public final Object extra;

    public InviteAccessHelper(Object o, Object o1){
        invite = o;
        extra = o1;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onChanged(HashSet hashset)
    {
        // For onChanged, invite must be a CloudInvite and extra a user id String, or the casts
        // throw.
        SourceItem cloudinvite = (CloudInvite) invite;
        String s = (String) extra;
        long l = cloudinvite.localId;
        android.net.Uri uri = CloudContract.getBaseUri();
        android.net.Uri uri2 = Uri.withAppendedPath(uri, "permissions");
        // Example: localId 42 gives the base URI plus "/permissions/42".
        Uri uri3 = ContentUris.withAppendedId(uri2, l);
        hashset.add(uri3);
        // The user row is keyed by the extra string appended as a path segment.
        Uri uri4 = CloudContract.Users.getUsersUri().buildUpon().appendPath(s).build();
        hashset.add(uri4);
    }

    @Override
    public void accept(Object obj)
    {
        // For accept, invite and obj are activities and extra is the sign-in provider type.
        AuthenticatorActivity.startSignIn((AuthenticatorActivity) invite,
                (SocialSignInManager.SignInProviderType) extra, (AuthenticatorActivity) obj);
    }

    @Override
    public Object get() {
        return (InviteRequestBuilder.build((InviteRequestBuilder) invite, (InviteSource) extra));
    }
}
