/*
 * Base for the email login screens: it shows errors in a snackbar, hides the progress dialog on
 * finish and sets up the toolbar and keyboard mode. onStart installs the toolbar as the action
 * bar. Like onConfigurationChanged, it also reapplies the soft input mode for the current
 * orientation.
 */
package com.lanvilor.activities.authenticator;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.lanvilor.activities.BaseActivity;
import app.ui.SnackbarHelper;
import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ProgressDialogUtils;
import com.lanvilor.utils.ViewUtils;

public class LoginEmailBaseActivity
  extends BaseActivity
{
  /**
   * Progress is hidden even when there is no content container, and in that case no message is
   * shown.
   */
  protected void showError(Exception exception)
  {
    ProgressDialogUtils.hideProgress(this);
    ViewGroup container = getContentContainer();
    if (container != null)
    {
      Exception error = exception;
      // A null argument falls back to the error stored in AuthInfo, which must then be non-null.
      if (exception == null) {
        error = AuthenticatorController.getInstance().getAuthInfo().getError();
      }
      String str = error.getMessage();
      String message = str;
      // Only an empty message from NotAllowedConnectionException is replaced with the connection
      // text; other empty messages are shown as they are.
      if ((TextUtils.isEmpty(str)) && (error instanceof NotAllowedConnectionException)) {
        message = PackageUtils.getString(R.string.error_message_connection);
      }
      SnackbarHelper.getSharedInstance().showMessage(container, message, 5000L);
    }
  }
  
  /**
   * Tablets keep their window's soft input mode.
   */
  void updateSoftInputMode()
  {
    if (!ViewUtils.isTablet(this))
    {
      // Portrait resizes the window for the keyboard, landscape pans it.
      int orientation = getResources().getConfiguration().orientation;
      // Orientations other than portrait and landscape leave the mode unchanged.
      if (orientation != Configuration.ORIENTATION_PORTRAIT) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
      } else {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      }
    }
  }
  
  public void finish()
  {
    // Hiding progress here covers every path that finishes the screen.
    ProgressDialogUtils.hideProgress(this);
    super.finish();
  }
  
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Reapplied on each configuration change, so rotating a phone switches between resize and pan.
    updateSoftInputMode();
  }
  
  protected void onStart()
  {
    super.onStart();
    // Runs on every start; the title is cleared and Up shows the blue back drawable.
    setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setTitle(null);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.svg_back_blue);
    }
    updateSoftInputMode();
  }
}
