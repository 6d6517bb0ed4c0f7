/*
 * Hosts a master pane and a details pane and manages their fragments by tag. "master" lives in the
 * master container; "details", plus an optional stacked "details_child", live in the details
 * container. Back, home and cursor changes remove details fragments child first. Registered
 * callbacks get onAccept when details are cleared, and onDecline when details are shown or
 * progress is dismissed. Full-screen and loading changes slide the details pane over 200 ms while
 * the master root is hidden or shown. Toolbar updates go to the base details fragment, while
 * search text and the cursor come from the master fragment.
 */
package com.lanvilor.activities;

import app.dispatch.PreviewSwipeFragment;
import app.preview.ContentsListHost;
import app.preview.FileDetailsFragment;
import app.preview.ListActionHost;
import app.preview.PreviewFragment;
import app.preview.SearchQueryListener;
import app.preview.Searchable;
import app.preview.ToolbarHost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvilor.app.R;
import com.lanvilor.controllers.AppPropsController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PreviewableSplitActivity extends LockingActivity
  implements Previewable
{
  public static final int DEFAULT_MODE = 0;
  public static final int layoutMode = 0;
  /**
   * Set in onCreate, and fetched again in showCursorWithState if still null.
   */
  protected AppPropsController appPropsController;
  /**
   * Set on a fresh create and after state restore. When set, onCursorChanged also calls executePendingTransactions() for
   * each details fragment it removes.
   */
  private boolean shouldPopBackStack = false;

  /**
   * Appended to by setCallback with no duplicate check, so a callback added twice is notified
   * twice; no shown code removes entries.
   */
  private List<Previewable.Callback2> listeners = new ArrayList<>(1);
  /**
   * Cached view lookups: each stays null, and is searched for again on the next call, until
   * findViewById finds the view.
   */
  private View rootLayout = null;
  private ViewGroup detailsLayout = null;
  /**
   * Bound to the main looper so work posted from animation callbacks runs on the UI thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Calls onAccept on every registered callback, in registration order.
   */
  private void notifyBackStackCleared()
  {
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((Previewable.Callback2)iterator.next()).onAccept();
  }

  /**
   * POP_BACK_STACK_INCLUSIVE pops the named entry and everything above it. An IllegalStateException is logged and
   * reported as nothing popped.
   */
  private boolean popBackStackByName(String name)
  {
    try
    {
      return getSupportFragmentManager().popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    catch (IllegalStateException e)
    {
      Log.error("PreviewableSplitActvty", e.getMessage(), e);
    }
    // Also reached when no entry with that name exists, since popBackStackImmediate then returns
    // false.
    return false;
  }

  /**
   * Copies the current layout params and changes only the width.
   */
  private void setDetailsWidth(int width)
  {
    // Does nothing when the layout has no details pane.
    if (getDetailsLayout() != null)
    {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getDetailsLayout().getLayoutParams());
      layoutParams.width = width;
      getDetailsLayout().setLayoutParams(layoutParams);
    }
  }

  @Override
  public String getSubtitle()
  {
    Fragment fragment = getCurrentFragment();
    // Null unless the master fragment is a ContentsListHost.
    if ((fragment instanceof ContentsListHost))
      return ((ContentsListHost)fragment).getSearchQuery();
    return null;
  }

  @Override
  public void setCallback(Previewable.Callback2 callback)
  {
    this.listeners.add(callback);
  }

  @Override
  public boolean isSearchExpanded()
  {
    // True whenever any details fragment, child or base, is attached.
    return createFragment(false) != null;
  }

  @Override
  public void showDetails(String filter)
  {
    PreviewFragment detailsFragment = new FileDetailsFragment();
    detailsFragment.setFilter(filter);
    // Added as the child, so one Back press or onCursorChanged pass removes it before the base
    // details fragment.
    showDetailsFragment(detailsFragment, true);
    // The details pane stays shown: onDismiss hides it on phones, and nothing shows it again.
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((Previewable.Callback2)iterator.next()).onDecline();
  }

  protected void restoreMasterView()
  {
    Fragment fragment;
    // Only on phones, and only when a master fragment exists; tablets keep their layout as it is.
    if (!ViewUtils.isTablet())
    {
      fragment = getCurrentFragment();
      if (fragment != null)
      {
        fragment.setUserVisibleHint(true);
        showMasterView();
      }
    }
  }

  public ViewGroup getDetailsLayout()
  {
    if (this.detailsLayout == null)
      this.detailsLayout = ((ViewGroup)findViewById(R.id.details_layout));
    return this.detailsLayout;
  }

  @Override
  public void showCursor(ContentsCursor cursor)
  {
    showCursorWithState(cursor, null);
  }

  public View getRootLayout()
  {
    if (this.rootLayout == null)
      this.rootLayout = findViewById(R.id.root_layout);
    return this.rootLayout;
  }

  protected void resetDetailsLayout()
  {
    // The details pane takes the full width and the master root is hidden, which makes
    // isPreviewable false.
    setDetailsWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    ViewUtils.setVisible(getRootLayout(), false);
    updateUI();
  }

  @Override
  public void showCursorWithState(ContentsCursor cursor, Bundle state)
  {
    if (this.appPropsController == null)
      this.appPropsController = AppPropsController.getInstance();
    // Hands the cursor and optional saved state to the app logic controller; showCursor passes
    // null state.
    this.appPropsController.getAppLogicController().openPreview(this, cursor, state);
  }

  protected boolean isShouldPopBackStack()
  {
    return this.shouldPopBackStack;
  }

  protected void showDetailsFragment(Fragment fragment, boolean asChild)
  {
    // Does nothing while the activity is finishing or has saved its state.
    if ((!isFinishing()) && (!isStateSaved()))
    {
      // Any earlier "details_child" back-stack entry is popped with everything above it, so the
      // new child is not stacked on an old one.
      popBackStackByName("details_child");
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      if (asChild)
      {
        // With asChild the fragment is tagged "details_child", the name that
        // popBackStackByName uses. Otherwise it is tagged "details".
        transaction.add(R.id.fragment_details, fragment, "details_child");
        transaction.addToBackStack("details_child");
      }
      else
      {
        // Without asChild the base fragment is replaced and no back-stack entry is added, so Back
        // does not restore the previous one.
        transaction.replace(R.id.fragment_details, fragment, "details");
      }
      // Allows state loss because the commit can run from callbacks late in the lifecycle.
      transaction.commitAllowingStateLoss();
    }
  }

  @Override
  public void setFullscreen(boolean fullscreen)
  {
    // Acts only while the master root is visible.
    if (isPreviewable())
    {
      if ((fullscreen) && (getDetailsLayout() != null))
      {
        // Slides the details pane left by the master root's width; with fill disabled, the pane
        // snaps back when the animation ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, -getRootLayout().getWidth(), 0.0F, 0.0F);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          @Override
          public void onAnimationEnd(Animation animation)
          {
            // Posted rather than run at once, so it runs after the animation callback returns.
            PreviewableSplitActivity.this.handler.post(new SplitActivityRunnable(PreviewableSplitActivity.this));
          }

          @Override
          public void onAnimationRepeat(Animation animation)
          {
          }

          @Override
          public void onAnimationStart(Animation animation)
          {
            // Widens the pane to its left edge plus its width so it still covers the screen after
            // sliding: left 400 and width 600 give width 1000.
            PreviewableSplitActivity.this.setDetailsWidth(PreviewableSplitActivity.this.getDetailsLayout().getLeft() + PreviewableSplitActivity.this.getDetailsLayout().getWidth());
          }
        });
        translateAnimation.setDuration(200L);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setFillAfter(false);
        translateAnimation.setFillBefore(false);
        translateAnimation.setFillEnabled(false);
        getDetailsLayout().startAnimation(translateAnimation);
      }
      else
      {
        resetDetailsLayout();
      }
    }
  }

  protected void setMasterFragment(Fragment fragment)
  {
    // The master is replaced without a back-stack entry, so Back will not bring the previous
    // master back.
    showMasterFragment(fragment, false);
  }

  public void showMasterFragment(Fragment fragment, boolean addToBackStack)
  {
    if ((!isFinishing()) && (!isStateSaved()))
    {
      // Any existing "master" entry and everything above it are popped first. A back-stack entry
      // is added only when addToBackStack is set.
      popBackStackByName("master");
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.fragment_master, fragment, "master");
      if (addToBackStack)
        transaction.addToBackStack("master");
      transaction.commitAllowingStateLoss();
    }
  }

  protected void showMasterView()
  {
    View root = getRootLayout();
    if (root != null)
      ViewUtils.setVisible(root, true);
    updateUI();
  }

  @Override
  public void dismissProgress()
  {
    Iterator iterator = this.listeners.iterator();
    while (iterator.hasNext())
      ((Previewable.Callback2)iterator.next()).onDecline();
  }

  @Override
  public ContentsCursor getCursor()
  {
    ContentsCursor cursor = null;
    Fragment fragment = getCurrentFragment();
    if ((fragment instanceof ContentsListHost))
      cursor = ((ContentsListHost)fragment).getCursor();
    return cursor;
  }

  @Override
  public void onCursorChanged()
  {
    // Removes the top details fragment in each pass, child before base, until none is left.
    Fragment fragment = createFragment(false);
    if (fragment != null)
    {
      do
      {
        if (fragment instanceof Searchable)
          ((Searchable)fragment).isSearchable();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
        // Running pending transactions at once lets the next createFragment call see the fragment
        // underneath instead of the one just removed.
        if (this.shouldPopBackStack)
          getSupportFragmentManager().executePendingTransactions();
        fragment = createFragment(false);
      }
      while (fragment != null);
      // Reached only when at least one fragment was removed.
      notifyBackStackCleared();
    }
  }

  @Override
  public void clearSelection()
  {
    Fragment baseFragment = createFragment(true);
    // When there is no child, both lookups return the base fragment, which may then get both
    // clearSelection calls.
    if ((baseFragment instanceof ToolbarHost))
      ((ToolbarHost)baseFragment).clearSelection();
    Fragment topFragment = createFragment(false);
    if ((topFragment instanceof ListActionHost))
      ((ListActionHost)topFragment).clearSelection();
  }

  @Override
  public Fragment getCurrentFragment()
  {
    return getSupportFragmentManager().findFragmentByTag("master");
  }

  @Override
  public void setLoading(boolean loading)
  {
    // Acts only while the master root exists and is hidden.
    if ((getRootLayout() != null) && (!isPreviewable()))
    {
      if ((loading) && (getDetailsLayout() != null))
      {
        // Slides the details pane from the master's width back to zero while the master root
        // becomes visible.
        TranslateAnimation translateAnimation = new TranslateAnimation(-getRootLayout().getWidth(), 0.0F, 0.0F, 0.0F);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          @Override
          public void onAnimationEnd(Animation animation)
          {
            PreviewableSplitActivity.this.setDetailsWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            PreviewableSplitActivity.this.updateUI();
          }

          @Override
          public void onAnimationRepeat(Animation animation)
          {
          }

          @Override
          public void onAnimationStart(Animation animation)
          {
            // Holds the current width during the slide; onAnimationEnd sets it back to
            // MATCH_PARENT.
            PreviewableSplitActivity.this.setDetailsWidth(PreviewableSplitActivity.this.getDetailsLayout().getWidth());
            PreviewableSplitActivity.this.showMasterView();
          }
        });
        translateAnimation.setDuration(200L);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setFillAfter(false);
        translateAnimation.setFillBefore(false);
        translateAnimation.setFillEnabled(false);
        getDetailsLayout().startAnimation(translateAnimation);
      }
      else
      {
        showMasterView();
      }
    }
  }

  @Override
  public void showTitle(final String title) {
    // Runs on the UI thread because it touches fragments and views.
    PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
      @Override
      public void run(Activity activity) {
        Fragment fragment = PreviewableSplitActivity.this.createFragment(true);
        // Assumes a PreviewSwipeFragment is also a ToolbarHost; otherwise the cast throws
        // ClassCastException.
        if (fragment instanceof PreviewSwipeFragment) {
          ((ToolbarHost) fragment).selectItem(title);
        }
        Fragment masterFragment = PreviewableSplitActivity.this.getCurrentFragment();
        // ContentsListHost wins when the master fragment implements both interfaces.
        if (masterFragment instanceof ContentsListHost) {
          ((ContentsListHost) masterFragment).setSearchQuery(title);
        } else if (masterFragment instanceof SearchQueryListener) {
          ((SearchQueryListener) masterFragment).setSearchQuery(title);
        }
        PreviewableSplitActivity.this.updateUI();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentsLogic contentsLogic = ContentsLogic.getInstance();
        getCursor();
        // Forwards every result to the ContentsLogic singleton along with this activity.
        contentsLogic.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment locationsFragment = createFragment(false);
        if (locationsFragment != null) {
            // A searchable details fragment whose isSearchable returns true consumes the press and
            // is not removed.
            if ((locationsFragment instanceof Searchable) && ((Searchable) locationsFragment).isSearchable()) {
                return;
            }
            // Only the top details fragment goes per press, removed at once so the next press sees
            // the one below it.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(locationsFragment);
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            notifyBackStackCleared();
            return;
        }
        Fragment current = getCurrentFragment();
        // With no details fragment, a searchable master gets the first chance; otherwise default
        // back handling runs.
        if (current == null || !(current instanceof Searchable) || !((Searchable) current).isSearchable()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start sets the flag here; a restored start sets it in onRestoreInstanceState.
        if (savedInstanceState == null) {
            this.shouldPopBackStack = true;
        }
        this.appPropsController = AppPropsController.getInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home gets default handling when an action bar exists and the nav controller allows the
        // navigation to show.
        if (getSupportActionBar() != null && itemId == android.R.id.home && this.appPropsController.getNavController(this).allowNavigationShow()) {
            return super.onOptionsItemSelected(item);
        }
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Otherwise Home acts as Back, run on the UI thread, and the event counts as handled.
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                PreviewableSplitActivity.this.onBackPressed();
            }
        });
        return true;
    }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    this.shouldPopBackStack = true;
  }

  @Override
  protected void onResume() {
        super.onResume();
        // Runs after super.onResume, which may already have started the lock screen.
        onAfterResume();
    }

    @Override
    public Fragment createFragment(boolean baseOnly) {
        Fragment findFragmentByTag;
        // Example: with both tags attached, baseOnly true gives the "details" fragment and false
        // gives "details_child"; with only "details" attached, both give "details".
        if (baseOnly || (findFragmentByTag = getSupportFragmentManager().findFragmentByTag("details_child")) == null) {
            return getSupportFragmentManager().findFragmentByTag("details");
        }
        return findFragmentByTag;
    }

    @Override
    public void showFragment(Fragment fragment) {
        showDetailsFragment(fragment, false);
    }

    /**
     * The same as showFragment, under the name the activity's generated code uses.
     */
    public void openFragment(Fragment fragment) {
        showFragment(fragment);
    }

  @Override
  public void updateUI()
  {
    Fragment fragment = createFragment(true);
    // Only the base details fragment's toolbar is refreshed, never the child's.
    if ((fragment instanceof ToolbarHost))
      ((ToolbarHost)fragment).updateUI();
  }

  @Override
  public boolean isPreviewable()
  {
    // True only while the master root is shown.
    return (getRootLayout() != null) && (getRootLayout().getVisibility() == View.VISIBLE);
  }

  /**
   * Empty hook that subclasses can override; onResume calls it on every resume.
   */
  public void onAfterResume()
  {
  }

  /**
   * Called by a master list once its contents are loaded, so the details toolbar follows them.
   */
  public void onContentsLoaded()
  {
    updateUI();
  }

  @Override
  public boolean isReady()
  {
    // Always false here unless a subclass overrides it.
    return false;
  }
}
