/*
 * Stores the user's profile and app flags as AccountManager user data on the active account.
 * Account events are broadcast through the local broadcast manager on a background thread. Most
 * getters and setters go through getOrCreateAccount, so a read when no account is active creates a
 * default account from a resource login. Profile writes are bracketed by a skip_on_update marker,
 * which onAccountsUpdated checks before comparing info_last_updated with the last value it saw and
 * sending event.account.updated. addOrUpdateAccount removes every account whose name differs from
 * the login, and sets isRefreshing while it does so.
 */
package com.lanvilor.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.net2.Md5Utils;

import com.lanvilor.R;
import com.lanvilor.exceptions.StackException;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserUtils {

    /** Class-init marker read by view callers; carries no state. */
    public static final int DEFAULT_STATE = 0;
    /** Class-init markers read by callers; carry no state. */
    public static final int DEFAULT_MODE = 0;
    public static final int accountState = 0;

    /**
     * True only while addOrUpdateAccount is removing other accounts; isUpdating exposes it.
     */
    private static final AtomicBoolean isRefreshing = new AtomicBoolean(false);
    /**
     * The last info_last_updated value that onAccountsUpdated saw on an unmarked active account.
     * It is null when none was seen or no account is active, and it is not synchronized.
     */
    private static String lastUpdateMarker = null;

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so a missing or different value
     * means no relogin. It reads from the given account, not from getOrCreateAccount.
     */
    public static boolean isReloginRequired(Account defaultAccount) {
        final String relogin = AccountAuthenticator.getAccountManager().getUserData(defaultAccount, "relogin");

        if (!TextUtils.isEmpty(relogin)) {
            return Boolean.valueOf(relogin);
        }
        return false;
    }

    /**
     * Parsed the same way as relogin; the value is the profile's verified field written by
     * saveUserInfo.
     */
    public static boolean isVerified() {
        final String verified = getUserData("verified");
        if (!TextUtils.isEmpty(verified)) {
            return Boolean.valueOf(verified);
        }
        return false;
    }

    /**
     * The info is stale when info_last_updated is more than 24 hours away from now in either
     * direction. A value that was never saved reads as 0 and so counts as stale; a non-numeric
     * value throws NumberFormatException.
     */
    public static boolean isInfoStale() {
        return Math.abs(
                System.currentTimeMillis() - getLastInfoUpdatedTime()) > TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Local broadcasts reach only receivers in this process.
     */
    public static void registerAccountReceiver(BroadcastReceiver accountReceiver) {
        PackageUtils.getLocalBroadcastManager().registerReceiver(accountReceiver, new IntentFilter("event.account.updated"));
    }

    public static void unregisterAccountReceiver(BroadcastReceiver accountReceiver) {
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(accountReceiver);
    }

    /**
     * account_removed is written while the account still exists. From API 22 the account is
     * removed explicitly; earlier versions use removeAccount with no callback.
     */
    private static void removeAccount2(Account account) {
        Log.debug("Authenticator", "Remove account: " + account.name);
        AccountAuthenticator.getAccountManager().setUserData(account, "account_removed", Boolean.TRUE.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            AccountAuthenticator.getAccountManager().removeAccountExplicitly(account);
        } else {
            AccountAuthenticator.getAccountManager().removeAccount(account, null, null);
        }
    }

    /**
     * Keeps the stored new_user flag instead of taking one from the caller; an absent flag counts
     * as false.
     */
    public static void saveCurrentUserInfo(UserProfile user) {
        final Account currentAccount = getOrCreateAccount();

        final String isNewString = getUserData("new_user");
        final boolean isNew = !TextUtils.isEmpty(isNewString) && Boolean.valueOf(isNewString);
        saveUserInfo(currentAccount, user, isNew);
    }

    public static void saveUserInfo(Account account, UserProfile resUserInfo, boolean isNewUser) {
        final AccountManager accountManager = AccountAuthenticator.getAccountManager();

        // If skip_on_update is already "true", for example on a freshly added account, it stays on
        // afterwards. Otherwise it is set for the writes and cleared in the finally block, so
        // onAccountsUpdated ignores a half-written profile.
        final boolean isSkipOnUpdate =
                TextUtils.equals(AccountAuthenticator.getAccountManager().getUserData(account, "skip_on_update"), Boolean.TRUE.toString());
        if (!isSkipOnUpdate) {
            AccountAuthenticator.getAccountManager().setUserData(account, "skip_on_update", Boolean.TRUE.toString());
        }
        try {
            accountManager.setUserData(account, "id", resUserInfo.getId());
            accountManager.setUserData(account, "firstName", resUserInfo.getFirstName());
            accountManager.setUserData(account, "lastName", resUserInfo.getLastName());
            accountManager.setUserData(account, "email", resUserInfo.getEmail());
            accountManager.setUserData(account, "plan", resUserInfo.getPlan());
            accountManager.setUserData(account, "freeSpace", String.valueOf(resUserInfo.getFreeSpace()));
            accountManager.setUserData(account, "totalSpace", String.valueOf(resUserInfo.getTotalSpace()));
            accountManager.setUserData(account, "uploadSizeLimit", String.valueOf(resUserInfo.getUploadSizeLimit()));
            accountManager.setUserData(account, "rootFolderId", resUserInfo.getRootFolderId());
            accountManager.setUserData(account, "profileUrl", resUserInfo.getProfileUrl());
            accountManager.setUserData(account, "status", resUserInfo.getStatus());
            accountManager.setUserData(account, "verified", resUserInfo.getVerified());
            accountManager.setUserData(account, "timeZone", resUserInfo.getTimeZone());
            accountManager.setUserData(account, "created", resUserInfo.getCreated());
            // modified and info_last_updated both get the current time; info_last_updated is the
            // value that isInfoStale and onAccountsUpdated compare.
            accountManager.setUserData(account, "modified", String.valueOf(System.currentTimeMillis()));
            accountManager.setUserData(account, "lastLogin", resUserInfo.getLastLogin());
            accountManager.setUserData(account, "expiration", resUserInfo.getExpiration());
            accountManager.setUserData(account, "allow_search", resUserInfo.getAllowSearch());
            accountManager.setUserData(account, "info_last_updated", String.valueOf(System.currentTimeMillis()));
            accountManager.setUserData(account, "new_user", String.valueOf(isNewUser));
        } finally {
            if (!isSkipOnUpdate) {
                AccountAuthenticator.clearSkipOnUpdate(account);
            }
        }
    }

    private static long getLastInfoUpdatedTime() {
        final String lastTime = UserUtils.getUserData("info_last_updated");
        return !TextUtils.isEmpty(lastTime) ? Long.parseLong(lastTime) : 0;
    }


    /**
     * Receivers get extra_string set to null.
     */
    public static void sendAccountUpdatedEvent() {
        Log.debug("UserUtils", "sendAccountUpdatedEvent");

        UserUtils.sendBroadcast("event.account.updated", null);
    }

    @Deprecated
    public static void sendFileOwnerUpdatedEvent(String userId) {
        // VirusBarView matches the owner by the "id" extra.
        PackageUtils.runInBackground(() -> PackageUtils.getLocalBroadcastManager().sendBroadcast(
                new Intent("event.file.owner.updated").putExtra("id", userId)));
    }

    /**
     * The Intent is built on the background thread, and extra_string is put even when it is null.
     */
    private static void sendBroadcast(final String action, final String extraString) {
        PackageUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent(action)
                        .putExtra("extra_string", extraString));
            }
        });
    }

    public static void sendUserInfoLoadedEvent() {
        Log.debug("UserUtils", "sendAccountUpdatedEvent");

        // getId runs on the caller's thread, so the id is read before the broadcast is queued.
        UserUtils.sendBroadcast("BROADCAST_USER_INFO_LOADED", UserUtils.getId());
    }

    /**
     * Add account if it is not exist.
     */
    public static Account addOrUpdateAccount(final String login, final String password) {
        String hashedPassword = password;
        if (!TextUtils.isEmpty(hashedPassword)) {
            hashedPassword = Md5Utils.saltedMd5(password);
        }
        final Account[] accounts = AccountAuthenticator.getAccounts();
        if (accounts != null) {
            for (Account account : accounts) {
                if (!account.name.equalsIgnoreCase(login)) {
                    isRefreshing.set(true);
                    UserUtils.removeAccount2(account);
                }
            }
        }
        Account account = AccountAuthenticator.findAccountByName(login);

        if (account == null) {
            Log.verbose("Authenticator", "addAccount() - add account for name=" + login);
            if (StringUtils.isNullOrEmpty(login)) {
                // Log where the empty login comes from
                final List<StackTraceElement> stackTrace = Log.filterStackTrace(new StackException(), true);
                // Drops the top entry of the filtered trace before logging where the empty login
                // came from.
                stackTrace.remove(0);
                Log.debug("Authenticator", new Object[]{Log.formatStackTrace(stackTrace)});
            }
            // A second lookup just before the account is added.
            account = AccountAuthenticator.findAccountByName(login);
            if (account == null) {
                account = new Account(login, AccountAuthenticator.getAccountType());
                final Bundle userData = new Bundle();
                // The new account starts with skip_on_update set to true, so onAccountsUpdated
                // ignores it until the marker is cleared.
                userData.putString("skip_on_update", Boolean.TRUE.toString());
                // addAccountExplicitly returns false when the account exists or cannot be added;
                // in either case the new Account object is returned.
                if (AccountAuthenticator.getAccountManager().addAccountExplicitly(account, null, userData)) {
                    Log.debug("Authenticator", "Account was added: " + login);
                } else {
                    Log.debug("Authenticator", "Account is already exists or another errors: " + login);
                }
            } else {
                Log.debug("Authenticator", "Account exists: " + login);
            }
        } else {
            final String oldPassword = AccountAuthenticator.getAccountManager().getPassword(account);
            // For an existing account, the hashed password is stored only when it changed, and any
            // cached token from peekAuthToken2 is then invalidated.
            if (!TextUtils.equals(oldPassword, hashedPassword)) {
                AccountAuthenticator.getAccountManager().setPassword(account, hashedPassword);
            }
            final String authToken = AccountAuthenticator.peekAuthToken2(account);
            if (!TextUtils.isEmpty(authToken)) {
                AccountAuthenticator.getAccountManager().invalidateAuthToken(AccountAuthenticator.getAccountType(), authToken);
            }
        }
        // Reset on every path, including when no account was removed.
        isRefreshing.set(false);
        return account;
    }

    public static void setAllowAbusiveContent(boolean isAllowAbusiveContent) {
        final String isAccept = String.valueOf(isAllowAbusiveContent);
        setUserData2("allow_abusive_content", isAccept);
    }

    public static void setPackageData(String packageData) {
        setUserData2(PackageUtils.getPackageName(), packageData);
    }

    public static void setDisclosureRequired(boolean isRequired) {
        setUserData2("disclosure_requirement", String.valueOf(isRequired));
    }

    public static void setLocked(boolean isLocked) {
        setUserData2("lock", String.valueOf(isLocked));
    }

    public static void setLockInScreen(boolean currentView) {
        setUserData2("lock_in_screen", String.valueOf(currentView));
    }

    public static void setRelogin(boolean relogin) {
        setUserData2("relogin", String.valueOf(relogin));
    }

    public static void setUnlockAttemptCount(int unlockAttemptCount) {
        setUserData2("unlock_attempt_count", String.valueOf(unlockAttemptCount));
    }

    /**
     * AccountManager failures are logged and swallowed, so the public setters never throw from the
     * write itself.
     */
    private static void setUserData2(String key, String value) {
        Account account = getOrCreateAccount();
        try {
            AccountAuthenticator.getAccountManager().setUserData(account, key, value);
        } catch (Exception error) {
            Log.error("UserUtils", error.getMessage(), error);
        }
    }

    public static void setHash(String hash) {
        setUserData2("hash", hash);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity starts from the application context.
     * The username extra is added only when it is non-empty.
     */
    private static void startLoginActivity(boolean isReloginForActiveAccount,
                                           String username) {
        final Intent intent = new Intent(PackageUtils.getString(R.string.action_login));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isRelogin", isReloginForActiveAccount);
        if (!TextUtils.isEmpty(username)) {
            intent.putExtra("username", username);
        }
        PackageUtils.getAppContext().startActivity(intent);
    }

    public static boolean isUpdating() {
        return isRefreshing.get();
    }

    /**
     * Sends event.account.updated only when the active account's info_last_updated differs from
     * lastUpdateMarker, skipping accounts marked skip_on_update. Example: with marker "1000" and
     * stored value "2000", one event is sent and the marker becomes "2000"; a repeat call sends
     * nothing. With no active account, one event is sent if a marker existed, and the marker
     * becomes null.
     */
    public static void onAccountsUpdated(Account[] accounts) {

        boolean isAccountChanged = false;
        String updateTime = null;

        final Account account = AccountAuthenticator.getActiveAccount();
        if (account != null) {
            final String markForDelete = AccountAuthenticator.getAccountManager().getUserData(account, "skip_on_update");
            if (!TextUtils.equals(markForDelete, Boolean.TRUE.toString())) {
                updateTime = AccountAuthenticator.getAccountManager().getUserData(account, "info_last_updated");
                isAccountChanged = !TextUtils.equals(lastUpdateMarker, updateTime);
            }
        } else {
            isAccountChanged = (lastUpdateMarker != null);
        }

        if (isAccountChanged) {
            lastUpdateMarker = updateTime;
            UserUtils.sendAccountUpdatedEvent();
        }
    }

    /**
     * When a relogin is required, the current account name is passed on; otherwise no name is
     * passed.
     */
    public static void promptLogin() {
        final Account account = UserUtils.getOrCreateAccount();
        if (isReloginRequired(account)) {
            startLoginActivity(true, account.name);
        } else {
            startLoginActivity(false, null);
        }
    }

    /**
     * Holds the same lock as getOrCreateAccount. Removing the default account sends no event; any
     * other removal broadcasts event.account.updated with relogin=true. If no account is active,
     * getOrCreateAccount first creates the default one, which is then removed silently.
     */
    public static void removeAccountAndNotify() {
        synchronized (UserUtils.class) {
            final Account account = getOrCreateAccount();
            final boolean isDefaultAccount =
                    TextUtils.equals(AccountAuthenticator.getAccountManager().getUserData(account, "is_default_account"),
                            Boolean.TRUE.toString());

            removeAccount2(account);

            if (!isDefaultAccount) {
                Log.debug("UserUtils", "sendAccountRemovedEvent");
                final Bundle extraData = new Bundle();
                extraData.putBoolean("relogin", true);
                PackageUtils.runInBackground(() -> PackageUtils.getLocalBroadcastManager().sendBroadcast(
                        new Intent("event.account.updated")
                                .putExtras(extraData)));
            }
        }
    }

    public static boolean isDisclosureRequired() {
        return Boolean.parseBoolean(getUserData("disclosure_requirement"));
    }

    public static void removeAccountInBackground() {
        PackageUtils.runInBackground(UserUtils::removeAccountAndNotify);
    }

    public static String getAuthToken() {
        final Account account = getOrCreateAccount();
        // Returns the cached token of type accesstokentype, or null; peekAuthToken does not fetch
        // a new one.
        return AccountAuthenticator.getAccountManager().peekAuthToken(account, "accesstokentype");
    }

    /**
     * Double-checked under UserUtils.class so that concurrent callers create at most one default
     * account. The default password is the salted hash of the login, which addOrUpdateAccount
     * hashes again. The account is then flagged is_default_account, and its skip_on_update marker
     * is cleared so onAccountsUpdated tracks it.
     */
    public static Account getOrCreateAccount() {
        Account account = AccountAuthenticator.getActiveAccount();
        if (account == null) {
            synchronized (UserUtils.class) {
                account = AccountAuthenticator.getActiveAccount();
                if (account == null) {
                    final String defaultLogin = PackageUtils.getString(R.string.default_login);
                    final String defaultPassword = Md5Utils.saltedMd5(defaultLogin);
                    account = UserUtils.addOrUpdateAccount(defaultLogin, defaultPassword);
                    AccountAuthenticator.getAccountManager().setUserData(account, "is_default_account", Boolean.TRUE.toString());
                    AccountAuthenticator.clearSkipOnUpdate(account);
                }
            }
        }

        return account;
    }

    public static String getPackageData() {
        return getUserData(PackageUtils.getPackageName());
    }

    public static String getEmail() {
        return getUserData("email");
    }

    public static String getFirstName() {
        return getUserData("firstName");
    }

    public static long getFreeSpace() {
        final String value = getUserData("freeSpace");
        // A missing value gives 0; a non-numeric value throws NumberFormatException. getTotalSpace
        // and getUnlockAttemptCount parse the same way.
        return !TextUtils.isEmpty(value) ? Long.valueOf(value) : 0;
    }

    public static String getLastName() {
        return getUserData("lastName");
    }

    public static long getTotalSpace() {
        final String value = getUserData("totalSpace");
        return !TextUtils.isEmpty(value) ? Long.valueOf(value) : 0;
    }

    public static int getUnlockAttemptCount() {
        final String count = getUserData("unlock_attempt_count");
        return !TextUtils.isEmpty(count) ? Integer.parseInt(count) : 0;
    }

    /**
     * Every read goes through getOrCreateAccount, so reading with no active account creates the
     * default account.
     */
    private static String getUserData(String key) {
        final Account account = getOrCreateAccount();
        return AccountAuthenticator.getAccountManager().getUserData(account, key);
    }

    public static String getHash() {
        return getUserData("hash");
    }

    public static String getId() {
        return getUserData("id");
    }

    public static String getRootFolderId() {
        return getUserData("rootFolderId");
    }

    public static boolean isAllowAbusiveContent() {
        return Boolean.parseBoolean(getUserData("allow_abusive_content"));
    }

    public static boolean isAllowSearch() {
        final String allowSearch = getUserData("allow_search");
        // Only the exact string "enabled" counts; null and any other value give false.
        return "enabled".equals(allowSearch);
    }

    public static boolean isComplementicsSent() {
        // With the feature turned off, this reports the data as already sent.
        if (!PackageUtils.getAppProperties().complementicsEnabled().get()) {
            return true;
        }

        final String sent = getUserData("complementics_sent");
        if (!TextUtils.isEmpty(sent)) {
            return Boolean.valueOf(sent);
        }
        return false;
    }

    public static boolean isCrosswiseSent() {
        final String sent = getUserData("crosswise_sent");
        if (!TextUtils.isEmpty(sent)) {
            return Boolean.valueOf(sent);
        }
        return false;
    }

    public static boolean isFreePlan() {
        final String plan = getUserData("plan");
        // A missing plan counts as free, as do the two named free plans.
        return TextUtils.isEmpty(plan) || "FREE".equals(plan) || "Free Trial".equals(plan);
    }

    public static boolean isLockInScreen() {
        final String currentView = getUserData("lock_in_screen");
        if (!TextUtils.isEmpty(currentView)) {
            return Boolean.valueOf(currentView);
        }
        return false;
    }

    public static boolean isLocked() {
        final String isLocked = getUserData("lock");
        if (!TextUtils.isEmpty(isLocked)) {
            return Boolean.valueOf(isLocked);
        }
        return false;
    }

    /**
     * False while a relogin is required; otherwise true when either the peekAuthToken2 token or
     * the accesstokentype token is non-empty.
     */
    public static boolean isLoggedIn() {
        boolean result = false;

        final Account account = getOrCreateAccount();
        final boolean isReloginRequired = UserUtils.isReloginRequired(account);
        if (!isReloginRequired) {
            final AccountManager accountManager = AccountAuthenticator.getAccountManager();
            final String token1 = AccountAuthenticator.peekAuthToken2(account);
            final String token2 = accountManager.peekAuthToken(account, "accesstokentype");
            result = !(TextUtils.isEmpty(token1) && TextUtils.isEmpty(token2));
        }

        return result;
    }

    /** The folder last opened in the file list, or null. */
    public static String getCurrentFolderId() {
        return getUserData("current_folder_id");
    }

    public static String getProfileImageUrl() {
        return getUserData("profileUrl");
    }

    /**
     * Unlike the getters above, this never creates an account, and it returns null when none is
     * active.
     */
    public static String getAccountName() {
        final Account account = AccountAuthenticator.getActiveAccount();
        return account != null ? account.name : null;
    }

    /** Whether the user turned on the passcode lock: set together with the stored passcode hash. */
    public static boolean isLockEnabled() {
        return Boolean.parseBoolean(getUserData("lock_enabled")) && !TextUtils.isEmpty(getHash());
    }

    /** Whether a passcode hash is stored (set in the settings or restored at sign-in). */
    public static boolean isPasscodeEnabled() {
        return !TextUtils.isEmpty(getHash());
    }

    public static void setLockEnabled(boolean enabled) {
        setUserData2("lock_enabled", String.valueOf(enabled));
    }

    /** The passcode also locks the app again after it was in the background for a while. */
    public static boolean isAutoLockEnabled() {
        return isLockEnabled();
    }

    /** Whether the user's files may be found by others (the account's allow-search setting). */
    public static boolean isSearchFilesEnabled() {
        return isAllowSearch();
    }

    /** Marks that a logout is in progress, so account changes meanwhile are not taken as a new login. */
    public static void setLoggingOut(boolean loggingOut) {
        setUserData2("logging_out", String.valueOf(loggingOut));
    }

    /** Listens for changes of the user's profile (the account update event). */
    public static void registerProfileReceiver(BroadcastReceiver receiver) {
        registerAccountReceiver(receiver);
    }

    public static void unregisterProfileReceiver(BroadcastReceiver receiver) {
        unregisterAccountReceiver(receiver);
    }

    public static String getUserId() {
        return getId();
    }

    public static String getUserEmail() {
        return getEmail();
    }

    /** Opens the sign-in screen (see promptLogin). */
    public static void login() {
        promptLogin();
    }
}
