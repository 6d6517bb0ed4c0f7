/*
 * Supplies ViewPager pages for search, with the count, titles and categories taken from
 * SearchController per position. MY_FILES and FAVOURITES pages become PagedItemsFragment with only
 * the category. Every other category becomes PagedSearchFragment, and APPS pages also get an extra
 * type filter with value apk. instantiateItem and destroyItem keep a position-to-fragment map so
 * getExistingFragment and getCurrentFragment can return live pages. When that map is empty, the
 * fragment is fetched through the parent's instantiateItem instead.
 */
package app.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lanvilor.controllers.SearchController;
import com.lanvilor.fragments.ISearchFragment;
import com.lanvilor.fragments.PagedItemsFragment;
import com.lanvilor.fragments.PagedSearchFragment;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

    public SearchPagerAdapter(	final FragmentManager fm, final SearchController searchController) {
        super(fm);
        this.searchController = searchController;
    }

    @Override
    public int getCount() {
        return searchController.getPagesCount();
    }

    @Override
    public Fragment getItem(final int i) {
        // The category for position i decides both the fragment class and its arguments.
        final SearchController.SearchCategory searchCategory = searchController.getSearchPageInfo(i).getSearchCategory();
        Fragment fragment = null;
        switch (searchCategory) {
            case MY_FILES:
            case FAVOURITES:
                fragment = new PagedItemsFragment();
                final Bundle bundle = new Bundle(1);
                bundle.putSerializable("category", searchCategory);
                fragment.setArguments(bundle);
                return fragment;

            default:
                fragment = new PagedSearchFragment();
                break;
        }

        // The capacity is only a size hint, so APPS pages can still add two more keys.
        final Bundle bundle = new Bundle(2);
        bundle.putSerializable("category", searchCategory);

        switch (searchCategory) {
            case APPS:
                // APPS pages narrow the search by the TYPE extra category with value apk.
                bundle.putString("category_ex", SearchRequestBuilder.CategorySearchEx.TYPE.getValue());
                bundle.putString("category_ex_value", "apk");
                break;
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return searchController.getSearchPageInfo(position).getTitle();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The parent returns either the existing or a newly created fragment, and it is recorded
        // under its position.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * The position is dropped from the map after the parent's destroyItem has run.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    public ISearchFragment getExistingFragment(ViewPager viewPager, int position) {
        ISearchFragment fragment;
        // The fallback runs only when the map is empty, so a non-empty map that lacks this
        // position yields null. The fragment found by the fallback is not added to the map.
        if (fragments.isEmpty() && viewPager != null) {
            Log.info("SearchPagerAdapter", "Search fragments map is empty. Try to restore from state...");
            fragment = (ISearchFragment) super.instantiateItem(viewPager, position);
            Log.info("SearchPagerAdapter", "Found: " + fragment);
        } else {
            fragment = (ISearchFragment) fragments.get(position);
        }
        return fragment;
    }

    /**
     * Uses the position from viewPager.getCurrentItem(), so viewPager must not be null here.
     */
    public ISearchFragment getCurrentFragment(ViewPager viewPager) {
        int position = viewPager.getCurrentItem();
        return getExistingFragment(viewPager, position);
    }

    private final SearchController searchController;
    /**
     * Holds only the pages currently instantiated, as filled by instantiateItem and emptied by
     * destroyItem.
     */
    private final Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
}
