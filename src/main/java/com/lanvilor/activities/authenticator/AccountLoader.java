/*
 * Logs in with a login and password on a background thread and returns the token and user profile
 * to the loader's consumer. The constructor reads the credentials and an event label from a
 * Bundle. onStartLoading forces a load each time the loader starts. loadInBackground calls the Api
 * singleton twice, reports an account event, and returns a LoginResult; if the SDK throws, it
 * shows a toast and returns null.
 */
package com.lanvilor.activities.authenticator;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.content.AsyncTaskLoader;

import analytics.AnalyticsKeys;
import com.lanvilor.app.R;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.ViewUtils;

@Deprecated
public class AccountLoader extends AsyncTaskLoader<Object> {

  private String login;
  private String password;
  private String loginEvent;

  public class LoginResult {
    UserProfile account;
    String token;
  }

  /**
   * Each key is read with getString, so a missing key leaves its field null; args itself must be
   * non-null.
   */
  public AccountLoader(final Context context, final Bundle args) {
    super(context);
    login = args.getString("KEY_LOGIN");
    password = args.getString("KEY_PASSWORD");
    loginEvent = args.getString("KEY_LOGIN_EVENT");
  }

  @Override
  protected void onStartLoading() {
    // No result is cached, so every start sends a new login request.
    forceLoad();
  }

  @Override
  public Object loadInBackground() {
    try {
      LoginResult result = new LoginResult();
      result.token = Api.getInstance().loginWithPassword(login, password);
      // The profile is fetched only after loginWithPassword has returned a token.
      result.account = Api.getInstance().getShareBuilder().getUser();
      int flag = AnalyticsKeys.defaultFlag;

      // Отсылаем данные в статистику.
      GoogleAnalyticsUtils.getInstance().
          trackAccountEvent(getContext().getClass().getName(), "Account", loginEvent);
      return result;

    } catch (RestIOException | NotAllowedConnectionException e) {
      ViewUtils.showToast(R.string.error_message_connection);
    } catch (RestJsonSyntaxException e) {
      ViewUtils.showToast(R.string.sync_error_json_syntax);
    } catch (ForsharedSdkException e) {
      ViewUtils.showToastText(e.getMessage(), Toast.LENGTH_LONG);
    }
    // Reached only after one of the caught exceptions, once its toast is shown; callers must treat
    // null as a failed login.
    return null;
  }
}
