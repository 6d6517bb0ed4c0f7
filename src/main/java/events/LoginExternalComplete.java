package events;

/**
 * Bus event: the sign-in screen finished its work; tells whether the account was created by this
 * sign-in.
 */
public class LoginExternalComplete {
    private final boolean newUser;

    public LoginExternalComplete(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
