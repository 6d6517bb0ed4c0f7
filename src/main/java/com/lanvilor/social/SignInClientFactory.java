/*
 * Creates the Google Identity SignInClient for GoogleSignInProvider's lazy holder, bound to the
 * application rather than an activity. It throws a NullPointerException when AppContext has no
 * application yet.
 */
package com.lanvilor.social;

import android.app.Application;

import com.google.android.gms.auth.api.identity.Identity;
import com.lanvilor.utils.AppContext;

import java.util.Objects;

import app.tasks2.ValueCallable;

public final class SignInClientFactory implements ValueCallable {

    public static final SignInClientFactory INSTANCE = new SignInClientFactory();

    private SignInClientFactory() {
    }

    @Override
    public final Object call() {
        Application app = AppContext.getApplication();
        Objects.requireNonNull(app, "null reference");
        return Identity.getSignInClient(app);
    }
}
