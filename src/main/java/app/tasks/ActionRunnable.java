/*
 * Packs several unrelated deferred actions into one Runnable: the constructor stores an integer
 * kind and two untyped payloads, and run switches on kind, casts the payloads to what that branch
 * needs and performs one action. Branches notify a fragment strict-mode listener, settle a reader
 * view child, record which SDK classes are present, reset a password, upload a file to a share
 * folder, or finish a scheduled job. Callers must pair each kind with matching payload types.
 */
package app.tasks;

import app.share.ShareManager;
import com.facebook.appevents.InternalAppEventsLogger;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;

import com.artifex.mupdf.viewer.ReaderView;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import kotlin.jvm.internal.Intrinsics;

public final class ActionRunnable implements Runnable {
    /**
     * Chooses the branch in run; any value outside 0 to 5 reaches the default job-finishing
     * branch.
     */
    public final int kind;
    /**
     * Payloads are cast only when run executes, so a type that does not match kind fails there
     * with ClassCastException rather than at construction.
     */
    public final Object first;
    public final Object second;

    /**
     * Arguments come payloads first and kind last, the reverse of the field order.
     */
    public ActionRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override 
    public final void run() {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                FragmentStrictMode.Policy policy = (FragmentStrictMode.Policy) first;
                Violation violation = (Violation) second;
                // These checks throw if either payload is null, before the listener is reached.
                Intrinsics.checkNotNullParameter(policy, "$policy");
                Intrinsics.checkNotNullParameter(violation, "$violation");
                policy.getListener$fragment_release().onViolation(violation);
                return;
            case 1:
                ReaderView readerView = (ReaderView) first;
                View view = (View) second;
                ReaderView.settleChild(readerView, view);
                return;
            case 2:
                Context context = (Context) first;
                InternalAppEventsLogger eventLogger = (InternalAppEventsLogger) second;
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(eventLogger, "$logger");
                Bundle bundle = new Bundle();
                // Parallel to keys: entry i here is probed and, if it loads, keys[i] is set to 1
                // and bit i is set in the mask.
                String[] classNames = {"com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share", "com.facebook.places.Places", "com.facebook.messenger.Messenger", "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing", "com.facebook.gamingservices.GamingServices", "com.facebook.all.All", "com.android.billingclient.api.BillingClient", "com.android.vending.billing.IInAppBillingService"};
                String[] keys = {"core_lib_included", "login_lib_included", "share_lib_included", "places_lib_included", "messenger_lib_included", "applinks_lib_included", "marketing_lib_included", "gamingservices_lib_included", "all_lib_included", "billing_client_lib_included", "billing_service_lib_included"};
                int index = 0;
                int bitmask = 0;
                // Visits indexes 0 through 10; for example, if only the first and third classes
                // load, the mask ends as 1 | 4 = 5.
                while (true) {
                    int nextIndex = index + 1;
                    String className = classNames[index];
                    String key = keys[index];
                    try {
                        Class.forName(className);
                        bundle.putInt(key, 1);
                        bitmask = (1 << index) | bitmask;
                    } catch (ClassNotFoundException ignored) {
                    }
                    // True after index 10, the last of the eleven entries, so the result is
                    // handled once every class has been probed.
                    if (nextIndex > 10) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE);
                        // The stored mask defaults to 0, so when no class loads and nothing was
                        // saved, nothing is logged; otherwise the event is logged only when the
                        // mask differs from the saved one.
                        if (sharedPreferences.getInt("kitsBitmask", 0) == bitmask) {
                            return;
                        }
                        sharedPreferences.edit().putInt("kitsBitmask", bitmask).apply();
                        eventLogger.logEventImplicitly("fb_sdk_initialize", null, bundle);
                        return;
                    }
                    index = nextIndex;
                }
            case 3:
                // A library-internal view-animation lambda merged into this group; no project code creates kind 3.
                throw new UnsupportedOperationException("kind 3: library internal lambda");
            case 4:
                AuthenticatorController.runResetPassword((String) first, (AuthenticatorController.ResetPasswordCallback) second);
                return;
            case 5:
                final String path = (String) first;
                final Api.UploadType uploadType = (Api.UploadType) second;
                int flags = ShareManager.NO_FLAGS;
                // The first lookup passes true and retries pass false; the loop polls every 500 ms
                // with no retry limit, holding the running thread until a non-empty folder id
                // appears.
                String folderId = ContentsLogic.getInstance().getOrCreateShareFolder(true);
                while (TextUtils.isEmpty(folderId)) {
                    PackageUtils.sleep(500L);
                    folderId = ContentsLogic.getInstance().getOrCreateShareFolder(false);
                }
                if (!TextUtils.isEmpty(folderId)) {
                    ContentsLogic.getInstance().uploadFile(path, folderId, uploadType);
                }
                return;
            default:
                // Every kind not matched above lands here; the job is finished with no reschedule
                // request.
                JobService jobService = (JobInfoSchedulerService) first;
                JobParameters jobParameters = (JobParameters) second;
                jobService.jobFinished(jobParameters, false);
                return;
        }
    }
}
