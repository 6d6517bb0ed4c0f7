package access;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvilor.sdk.client.HttpRequest;

/**
 * The access-denied handler: a password known for the protected root is sent with the request
 * (Password-Protection header), so the request can be repeated. Passwords are kept in the
 * "folder_passwords" preferences, keyed by root id.
 */
public final class ErrorHandlers {

    private ErrorHandlers() {
    }

    public static ErrorHandler getHandler(Context context) {
        final SharedPreferences passwords = context.getSharedPreferences("folder_passwords", Context.MODE_PRIVATE);
        return new ErrorHandler() {
            @Override
            public boolean handleAccessDenied(HttpRequest request, String rootId) {
                String password = passwords.getString(rootId, null);
                if (TextUtils.isEmpty(password)) {
                    return false;
                }
                request.addPasswordHeader(password, rootId);
                return true;
            }
        };
    }
}
