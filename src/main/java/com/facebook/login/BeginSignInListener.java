package com.facebook.login;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanvilor.social.GoogleSignInProvider;

/**
 * Project callback group (not Facebook code): which constructor built the instance decides what
 * it does.
 */
public final class BeginSignInListener implements OnSuccessListener<BeginSignInResult> {
    private final GoogleSignInProvider googleProvider;
    private final FragmentActivity googleActivity;

    /**
     * Opens Google's account picker from the sign-in result.
     */
    public BeginSignInListener(GoogleSignInProvider provider, FragmentActivity activity) {
        this.googleProvider = provider;
        this.googleActivity = activity;
    }

    @Override
    public void onSuccess(BeginSignInResult result) {
        GoogleSignInProvider.forwardSignInResult(googleProvider, googleActivity, result);
    }
}
