package auth;

import com.lanvilor.CloudActivity;
import com.lanvilor.core.ShareAuthLink;

/**
 * Runs once the sign-in with a shared link's credentials has completed. Kind 1: CloudActivity opens
 * the link's file (uri, title as type, auth).
 */
public final class AuthSucceedCallback implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public AuthSucceedCallback(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
            default:
                CloudActivity activity = (CloudActivity) target;
                ShareAuthLink authLink = (ShareAuthLink) argument;
                activity.openUri(authLink.getUri(), authLink.getTitle(), authLink.getAuth());
                break;
        }
    }
}
