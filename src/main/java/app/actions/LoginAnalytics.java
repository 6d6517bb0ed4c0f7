/*
 * Sends login-flow events to the login tracker of GoogleAnalyticsUtils through one shared
 * instance. Each public method maps one user step to a fixed action and label pair.
 */
package app.actions;

import android.os.SystemClock;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.social.SocialSignInManager;

public class LoginAnalytics {

	private static final LoginAnalytics INSTANCE = new LoginAnalytics();
	private static final String LOGIN_FLOW = "Login flow";
	private static final String CATEGORY_LOGIN = "Account";
	private static final String ACTION_TAP_LOGIN = "Login button tap";
	private static final String ACTION_LOGIN_SUCCESS = "Login success";
	private static final String ACTION_LOGIN_FAIL_FORMAT = "Login - %s - Fail";
	private static final String ACTION_ACTIVITY_VIEW = "Activity";
	private static final String LABEL_LOGIN = "Without Ads";
	private static final String LABEL_ACTIVITY = "View";

	public static LoginAnalytics getInstance() {
		return INSTANCE;
	}

	/**
	 * Every event goes to LOGIN_FLOW_TRACKER with LOGIN_FLOW as its category; callers choose only
	 * the action and the label.
	 */
	private static void trackLoginEvent(final String action, final String label) {
		GoogleAnalyticsUtils.getInstance()
				.sendEvent(GoogleAnalyticsUtils.TrackerName.LOGIN_FLOW_TRACKER, LOGIN_FLOW, action, label);
	}

	public void trackLoginButtonTap() {
		long postTime = SystemClock.uptimeMillis();
		trackLoginEvent(ACTION_TAP_LOGIN, LABEL_LOGIN);
	}

	/**
	 * For a failure, the action slot gets "Account" and the label slot gets the formatted provider
	 * string; for example, GOOGLE gives the label "Login - Google - Fail". Other provider types
	 * send nothing.
	 */
	public void trackLoginFailure(final SocialSignInManager.SignInProviderType provider) {
		switch (provider) {
			case GOOGLE:
				trackLoginEvent(CATEGORY_LOGIN, String.format(ACTION_LOGIN_FAIL_FORMAT, "Google"));
				break;
			case FACEBOOK:
				trackLoginEvent(CATEGORY_LOGIN, String.format(ACTION_LOGIN_FAIL_FORMAT, "Facebook"));
				break;
			default:
				break;
		}
	}

	public void trackActivityView() {
		long postTime = SystemClock.uptimeMillis();
		trackLoginEvent(ACTION_ACTIVITY_VIEW, LABEL_ACTIVITY);
	}

	public void trackLoginSuccess() {
		long postTime = SystemClock.uptimeMillis();
		trackLoginEvent(ACTION_LOGIN_SUCCESS, LABEL_LOGIN);
	}
}
