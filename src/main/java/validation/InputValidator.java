package validation;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Input checks of the sign-in and sign-up forms, the same rules the profile dialogs apply: a name
 * or a password is valid when not empty, an e-mail address when it matches EMAIL_ADDRESS.
 */
public final class InputValidator {
    private InputValidator() {
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password);
    }

    public static boolean isValidName(String name) {
        return !TextUtils.isEmpty(name);
    }
}
