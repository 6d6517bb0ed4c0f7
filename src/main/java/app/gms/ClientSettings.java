/*
 * Holds the settings for one client connection: an optional account, requested scopes, client and
 * real package names and sign-in options. All of these are fixed at construction except sessionId.
 * Builder gathers scopes into a set and calls the constructor with no options, gravity 0 and no
 * popup view. The constructor stores neither gravity nor view, and options is always the empty
 * map, so allScopes ends up as a copy of scopes.
 */
package app.gms;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import androidx.collection.ArraySet;

import com.google.android.gms.common.internal.zab;
import com.google.android.gms.signin.SignInOptions;

public final class ClientSettings{

    private final Map options;

    @Nullable
    private final Account account;

    private final Set scopes;

    private final Set allScopes;

    private final String packageName;

    private final String realClientPackageName;

    private final SignInOptions authInfo;

    private Integer sessionId;

    public ClientSettings(@Nullable Account account,
                          Set scopes,
                          Map options,
                          int gravityForPopups,
                          @Nullable View clientViewForPopups,
                          String clientPackageName,
                          String realClientPackageName,
                          @Nullable SignInOptions authInfo) {
        this.account = account;
        // unmodifiableSet is a read-only view rather than a copy. Later additions to the caller's
        // set, such as the Builder's ArraySet after more addScopes calls, still show in getScopes.
        // A null set becomes the empty set.
        this.scopes = scopes == null ? Collections.emptySet() : Collections.unmodifiableSet(scopes);
        this.options = Collections.emptyMap();
        this.packageName = clientPackageName;
        this.realClientPackageName = realClientPackageName;
        this.authInfo = authInfo;
        // allScopes is a separate HashSet copy, so it keeps the scopes present at construction
        // even if the source set changes later.
        Set allScopes = new HashSet(this.scopes);
        Iterator iterator = this.options.values().iterator();

        while (iterator.hasNext()) {
            zab scopeHolder = (zab) iterator.next();
            Objects.requireNonNull(scopeHolder);
            allScopes.addAll(null);
        }

        this.allScopes = Collections.unmodifiableSet(allScopes);
    }

    public Account getAccountOrDefault() {
        // A null account is replaced on each call by a new placeholder Account of type com.google;
        // getAccount still returns null in that case.
        return this.account != null ? this.account : new Account("<<default account>>", "com.google");
    }

    public Account getAccount() {
        return this.account;
    }

    public Set<Scope> getAllScopes() {
        return this.allScopes;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public Set<Scope> getScopes() {
        return this.scopes;
    }

    public final SignInOptions getAuthInfo() { return this.authInfo; }

    public final Integer getSessionId() {
        return this.sessionId;
    }

    public final String getRealClientPackageName() {
        return this.realClientPackageName;
    }

    /**
     * The only mutable field; it stays null until this is called.
     */
    public final void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public static final class Builder {

        private ArraySet scopes;
        @Nullable
        private Account account;
        private String packageName;
        private String realPackageName;

        /**
         * If addScopes was never called, scopes is still null here and ends up as an empty set.
         * Auth info is always SignInOptions.zaa.
         */
        public ClientSettings build() {
            return new ClientSettings(this.account,
                    this.scopes,
                    null,
                    0,
                    null,
                    this.packageName,
                    this.realPackageName,
                    SignInOptions.zaa);
        }

        /**
         * Creates the set on the first call only. Later calls add to earlier scopes rather than
         * replacing them, and duplicates collapse because it is a set.
         */
        public final Builder addScopes(Collection collection) {
            if (this.scopes == null) {
                this.scopes = new ArraySet(0);
            }

            this.scopes.addAll(collection);
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public final Builder setAccount(@Nullable Account account) {
            this.account = account;
            return this;
        }

        public final Builder setRealPackageName(String packageName) {
            this.realPackageName = packageName;
            return this;
        }
    }

}
