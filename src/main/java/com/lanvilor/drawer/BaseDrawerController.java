/*
 * Drives a navigation drawer by binding a drawer layout, a list with a fixed header and an
 * action-bar toggle. It turns list clicks and tab requests into NavigationItem values that
 * subclasses build through createNavigationItemExtension. Tab indexes are list positions, so index
 * 0 is the header row and drawer items start at 1; the adapter and the list are both kept in step
 * with that numbering. initDrawer must run before show or close, which use the layout and list
 * without null checks. An account broadcast receiver registered there refreshes the header's name,
 * email and avatar until destroy unregisters it.
 */
package com.lanvilor.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lanvilor.CloudActivity;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudItem;
import com.lanvilor.controllers.INavigationController;
import com.lanvilor.controllers.NavigationItem;
import com.lanvilor.core.AvatarLoader;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.IntentUtils;
import com.lanvilor.utils.UserUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public abstract class BaseDrawerController implements INavigationController {
  /**
   * Set only by setTabSelectedIndex; while null, getTabSelectedIndex falls back to the subclass
   * default and getSelectedNavigationTab reports NONE.
   */
  protected NavigationItem mTabSelectedItem = null;

  protected ActionBarDrawerToggle mDrawerToggle = null;

  protected DrawerLayout mDrawerLayout = null;
  protected ListView mListView = null;
  protected View mGo4shared = null;
  protected INavigationControllerClickListener mClickListener = null;

  protected View listHeaderView;
  protected RoundedImageView mImgAvatar = null;
  protected TextView mTextName = null;
  protected TextView mTextEmail = null;

  protected DrawerItemClickListener mOnItemClickListener2;
  private BroadcastReceiver mUpdateAccountReceiver = null;

  /**
   * Carries the adapter so setTabSelectedIndex can move the highlight through
   * mOnItemClickListener2 without a separate adapter field.
   */
  private abstract class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    DrawerAdapter adapter;

    public DrawerItemClickListener(DrawerAdapter adapter) {
      this.adapter = adapter;
    }
  }

  @Override
  public boolean isShow() {
    return null != mDrawerLayout && null != mListView && mDrawerLayout.isDrawerOpen(mListView);
  }

  @Override
  public void close() {
    mDrawerLayout.closeDrawer(mListView, true);
  }

  @Override
  public boolean mustHaveSearchButton(NavigationItem.Tab tab) {
    return false;
  }

  protected void initDrawer(final CloudActivity cloudActivity, int drawerLayoutId, int drawerListId, int go4sharedId, int listHeaderLayoutId, List<DrawerItem> drawerItems, INavigationControllerClickListener clickListener) {
    mDrawerLayout = (DrawerLayout) cloudActivity.findViewById(drawerLayoutId);
    mListView = (ListView) cloudActivity.findViewById(drawerListId);
    LayoutInflater inflater = cloudActivity.getLayoutInflater();
    // Inflated with no parent because addHeaderView attaches it, and the false passed there keeps
    // the header row out of item selection.
    listHeaderView = inflater.inflate(listHeaderLayoutId, null, false);
    mGo4shared = listHeaderView.findViewById(go4sharedId);
    mListView.addHeaderView(listHeaderView, null, false);
    final DrawerAdapter adapter = new DrawerAdapter(cloudActivity, drawerItems);
    mListView.setAdapter(adapter);
    // The two int arguments are the open and close description string ids, passed as zero; on
    // either event the options menu is rebuilt so it can reflect the drawer state.
    mDrawerToggle = new ActionBarDrawerToggle(
      cloudActivity,
      mDrawerLayout,
      0, 0) {
      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        cloudActivity.invalidateOptionsMenu();
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        cloudActivity.invalidateOptionsMenu();
      }
    };

    mDrawerLayout.setDrawerListener(mDrawerToggle);

    mDrawerToggle.setDrawerIndicatorEnabled(true);

    mClickListener = clickListener;

    mOnItemClickListener2 = new DrawerItemClickListener(adapter) {
      @Override
      public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // Position counts the header row, so clicking the first drawer item gives 1; the adapter
        // turns that into item index 0 and the listener receives the navigation item for position
        // 1. A click moves the highlight but leaves mTabSelectedItem unchanged.
        mDrawerLayout.closeDrawer(mListView, true);
        adapter.setSelectedPosition(position);

        if (null != mClickListener) {
          mClickListener.onNavItemClick(BaseDrawerController.this, createNavigationItemExtension(position));
        }
      }
    };
    mListView.setOnItemClickListener(mOnItemClickListener2);

    mUpdateAccountReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        updateUserInfo();
      }
    };
    UserUtils.registerAccountReceiver(mUpdateAccountReceiver);

    if (null != mGo4shared) {
      // The tap runs through PackageUtils.runInUIThread with an ActivityRunnable tied to this
      // activity; it opens a companion app by package name and closes the drawer afterwards.
      mGo4shared.setOnClickListener(view -> PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(cloudActivity) {
        @Override
        public void run(Activity activity) {
          boolean startApp = false;
          // startApp stays false if the package is missing, has no launch intent or startIntent
          // reports failure, and in each of those cases the store page for the same package opens
          // instead.
          if (IntentUtils.isAppInstalled("com.lanvilor.files")) {
            Intent intent = IntentUtils.getPackageManager2().getLaunchIntentForPackage("com.lanvilor.files");
            if (null != intent) {
              intent.addCategory(Intent.CATEGORY_LAUNCHER);
              startApp = IntentUtils.startIntent(intent);
            }
          }

          if (!startApp) {
            IntentUtils.openInMarket("com.lanvilor.files");
          }

          BaseDrawerController.this.close();
        }
      }));
    }
  }

  public void initUserViews(Activity activity, int imgAvatarId, int textNameId, int textEmailId) {
    mImgAvatar = (RoundedImageView) activity.findViewById(imgAvatarId);
    mTextName = (TextView) activity.findViewById(textNameId);
    mTextEmail = (TextView) activity.findViewById(textEmailId);
  }

  public void setImgAvatar(Bitmap value) {
    if (null != mImgAvatar && null != value) {
      mImgAvatar.setImageBitmap(value);
    }
  }

  public void setImgAvatar() {
    if (null != mImgAvatar) {
      String syncId = UserUtils.getId();
      AvatarLoader.getInstance().loadAvatar(syncId, mImgAvatar, false, R.drawable.noavatar);
    }
  }

  public void setName(String value) {
    if (null != mTextName) {
      mTextName.setText(value);
    }
  }

  public void setEmail(String value) {
    if (null != mTextEmail) {
      mTextEmail.setText(value);
    }
  }

  @Override
  public void syncState() {
    if (mDrawerToggle != null) {
      mDrawerToggle.syncState();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (mDrawerToggle != null) {
      mDrawerToggle.onConfigurationChanged(newConfig);
    }
  }

  @Override
  public void onInit(Context context, NavigationItem.Tab tab) {
    // The selection is stored before the listener is told, so code reacting to onNavItemClick
    // already sees the new tab through getSelectedNavigationTab.
    setTabSelected(tab);

    if (null != mClickListener) {
      mClickListener.onNavItemClick(this, createNavigationItemExtension(tab));
    }

    updateUserInfo();
  }

  @Override
  public boolean allowNavigationShow() {
    return true;
  }

  @Override
  public void onNeedUpdateTabContent(Context context) {
  }

  @Override
  public void setVisible(boolean value) {
  }

  @Override
  public NavigationItem.Tab getNavigationTab(int index) {
    // Both lookups leave the position-to-tab mapping to the subclass's NavigationItem, so they
    // follow whatever numbering it defines.
    NavigationItem item = createNavigationItemExtension(index);
    return item.getTab();
  }

  @Override
  public int getNavigationTabIndex(NavigationItem.Tab tab) {
    NavigationItem item = createNavigationItemExtension(tab);
    return item.getIndex();
  }

  @Override
  public void setTabSelected(NavigationItem.Tab tab) {
    setTabSelectedIndex(getNavigationTabIndex(tab));
  }

  @Override
  public void setTabSelected(NavigationItem.Tab tab, boolean animated) {
    setTabSelectedIndex(getNavigationTabIndex(tab), animated);
  }

  @Override
  public int getTabSelectedIndex() {
    if (null != mTabSelectedItem) {
      return mTabSelectedItem.getIndex();
    }
    return getDefaultNavigationTabIndex();
  }

  private void setTabSelectedIndex(int selected) {
    setTabSelectedIndex(selected, true);
  }

  /**
   * selected is a list position: the adapter subtracts one for the header while setItemChecked
   * uses it as is, so selected 1 highlights adapter item 0 and checks list row 1, the first drawer
   * item.
   */
  private void setTabSelectedIndex(int selected, boolean animated) {
    mTabSelectedItem = createNavigationItemExtension(selected);
    // Null after destroy, when only mTabSelectedItem and the list check change.
    if (null != mOnItemClickListener2) {
      mOnItemClickListener2.adapter.setSelectedPosition(selected);
    }
    if (null != mListView) {
      mListView.setItemChecked(selected, true);
    }
  }

  @Override
  public NavigationItem.Tab getSelectedNavigationTab() {
    return null != mTabSelectedItem ? mTabSelectedItem.getTab() : NavigationItem.Tab.NONE;
  }
  
  @Override
  public boolean isSharedWithMeTab(NavigationItem.Tab tab) {
    NavigationItem drawerTab = createNavigationItemExtension(tab);
    return drawerTab.isSharedWithMe();
  }

  @Override
  public CloudContract.FolderContentType getFolderContentType(String parentId, boolean shouldFillFolder) {
    // Filling a folder always asks for folders only; otherwise, under the PackageUtils reader
    // check, a shared parent id also limits content to folders, and every other case returns ALL.
    if (shouldFillFolder) {
      return CloudContract.FolderContentType.FOLDERS_ONLY;
    }

    if (PackageUtils.is4sharedReader()) {
      return CloudItem.isSharedId(parentId) ? CloudContract.FolderContentType.FOLDERS_ONLY : CloudContract.FolderContentType.ALL;
    }

    return CloudContract.FolderContentType.ALL;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns false before initDrawer and after destroy, while the toggle is null.
    return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item);
  }

  @Override
  public void animateFeed() {}

  @Override
  public void show() {
    mDrawerLayout.openDrawer(mListView, true);
  }

  @Override
  public void updateUI() {
    updateUserInfo();
  }

  /**
   * The list keeps its item-click listener, which after this only closes the drawer and moves the
   * highlight because mClickListener is null; syncState and onConfigurationChanged become no-ops.
   */
  @Override
  public void destroy() {
    mDrawerToggle = null;
    mOnItemClickListener2 = null;
    mClickListener = null;
    if (mUpdateAccountReceiver != null) {
      UserUtils.unregisterAccountReceiver(mUpdateAccountReceiver);
      mUpdateAccountReceiver = null;
    }
  }

  private void updateUserInfo() {
    // A missing first or last name is shown as empty text.
    String firstName = UserUtils.getFirstName();
    String lastName = UserUtils.getLastName();
    // Parts are joined with one space and trimmed, so first name "Ann" with a null last name gives
    // "Ann", and two nulls give an empty string.
    setName(((null != firstName ? firstName : "") + " " + (null != lastName ? lastName : "")).trim());
    setEmail(UserUtils.getEmail());
    setImgAvatar();
  }
}
