/*
 * Bridges the Play Services success callback to SmartLockController: the listener holds one
 * controller and passes it with each BeginSignInResult to a static forwarding method.
 */
package listeners;

import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanvilor.controllers.SmartLockController;

/**
 * Hands the result of the connecting sign-in request to its SmartLockController.
 */
public final class SmartLockSuccessListener implements OnSuccessListener<BeginSignInResult> {
    private final SmartLockController controller;

    public SmartLockSuccessListener(SmartLockController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(BeginSignInResult result) {
        // forwardConnectedResult is static, so the controller stored at construction goes in as
        // its first argument.
        SmartLockController.forwardConnectedResult(controller, result);
    }
}
