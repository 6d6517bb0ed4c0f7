/*
 * Holds one runtime permission request, tied to a request code and a callback and stored in the
 * dispatcher's shared pending set. requestPermissions narrows the permissions to those still
 * needing a dialog, then either shows the dialog or grants at once. handleResult maps the dialog's
 * results back onto that narrowed list, answers the callback and removes the request from the set.
 * Equality by request code and permission array is what lets the set spot duplicates.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.lanvilor.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

class PermissionRequest {
    protected final int requestCode;
    protected final String[] permissions;
    protected final CopyOnWriteArraySet<PermissionRequest> pendingRequests;
    /**
     * May be null, in which case no outcome is reported.
     */
    protected PermissionDispatcher.PermissionCallback callback;
    /**
     * Filled by requestPermissions and indexed by handleResult, so it must be set before a result
     * arrives.
     */
    protected String[] permissionsToRequest;

    public PermissionRequest(CopyOnWriteArraySet<PermissionRequest> pendingRequests,
                             String[] permissions, int requestCode, PermissionDispatcher.PermissionCallback callback) {
        this.pendingRequests = pendingRequests;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public PermissionRequest requestPermissions(final Activity activity) {

        List<String> permissionsToRequestList = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is asked again when it is not granted, or when the system says a
            // rationale should be shown even though it reads as granted.
            boolean permissionGranted = PermissionDispatcher.checkPermission(permission) == PackageManager.PERMISSION_GRANTED;
            boolean requestPermissionRationale = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
            }
            if (!permissionGranted || requestPermissionRationale) {
                permissionsToRequestList.add(permission);
            }
        }
        permissionsToRequest = new String[permissionsToRequestList.size()];
        for (int i = 0; i < permissionsToRequestList.size(); i++) {
            permissionsToRequest[i] = permissionsToRequestList.get(i);
        }

        // When a callback is set and nothing is left to ask, the request leaves the pending set
        // and grants with no dialog.
        if (!permissionsToRequestList.isEmpty())

        {
            Log.info("PermissionRequestObject", text.MessageBuilder.create("Check for permissions: ").append(Arrays.toString(permissionsToRequest)).toString());
            ActivityCompat.requestPermissions(activity, permissionsToRequest, requestCode);
        } else

        {
            Log.info("PermissionRequestObject", "No need to check for permissions");
            if (callback != null) {
                pendingRequests.remove(this);
                callback.onGranted();
            }
        }
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Results are matched by position, so grantResults[i] belongs to permissionsToRequest[i]. For
     * example, asking [READ_CONTACTS, ACCESS_FINE_LOCATION] and getting [GRANTED, DENIED] reports
     * onDenied([ACCESS_FINE_LOCATION]). The request leaves the pending set even when the code
     * differs or the callback is null.
     */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.requestCode == requestCode) {
            if (callback != null) {
                List<String> deniedPermissions = new ArrayList<>();
                // An empty grantResults means the dialog was interrupted, so every asked permission
                // counts as denied.
                if (grantResults.length == 0) {
                    deniedPermissions.addAll(Arrays.asList(permissionsToRequest));
                }
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(permissionsToRequest[i]);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    callback.onGranted();
                } else {
                    callback.onDenied(deniedPermissions);
                }
            }
        }
        pendingRequests.remove(this);
    }

    @Override
    public boolean equals(Object o) {
        // Uses getClass, so a StoragePermissionRequest never equals a plain PermissionRequest with
        // the same code and permissions.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PermissionRequest permissionRequest = (PermissionRequest) o;
        if (requestCode != permissionRequest.requestCode) {
            return false;
        }
        return Arrays.equals(permissions, permissionRequest.permissions);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, the permission array content and the request code,
        // so equal requests hash alike.
        int result = Arrays.hashCode(permissions);
        result = 31 * result + requestCode;
        return result;
    }
}
