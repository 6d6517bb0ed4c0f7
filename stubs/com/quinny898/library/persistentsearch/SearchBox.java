// Stand-in for PersistentSearch's com.quinny898.library.persistentsearch.SearchBox (no registry
// serves it), written from its callers: a bar with a text field, previous/next buttons and a list
// of suggestions. The callers' shortened names map as: l getSearchText, m getSearchables,
// y setSearchables, u setInitialResults, G updateResults, s revealFromMenuItem, C toggleSearch,
// p isSearchOpened, E closeSearch, n hideCircularly, z setHistoryIcon, A setSearchIcon,
// t setNavigationEnabled, D showNavigation, v setLogoText, B showResults, w setNavigationListener,
// x setSearchListener; l_2 NavigationListener (a onPrevious, b onNext); n_2 SearchListener
// (a onSearchOpened, b onSearchTermChanged, c onSearchClosed, d onSearch).
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import search.SearchItem;

public class SearchBox extends RelativeLayout {

    public interface NavigationListener {
        void onPrevious(SearchBox searchBox);

        void onNext(SearchBox searchBox);
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchTermChanged();

        void onSearchClosed();

        void onSearch(String query);
    }

    private final EditText searchField;
    private final TextView logo;
    private final ImageButton previous;
    private final ImageButton next;
    private final ListView results;
    private final ArrayAdapter<SearchItem> resultsAdapter;
    private final ArrayList<SearchItem> searchables = new ArrayList<>();
    private final ArrayList<SearchItem> shownResults = new ArrayList<>();
    private NavigationListener navigationListener;
    private SearchListener searchListener;
    private boolean searchOpened;
    private boolean navigationEnabled;
    private int historyIcon;
    private int searchIcon;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setId(View.generateViewId());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        logo = new TextView(context);
        logo.setOnClickListener(v -> toggleSearch());
        bar.addView(logo, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setVisibility(GONE);
        bar.addView(searchField, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        previous = new ImageButton(context);
        previous.setImageResource(android.R.drawable.arrow_up_float);
        previous.setOnClickListener(v -> {
            if (navigationListener != null) {
                navigationListener.onPrevious(this);
            }
        });
        bar.addView(previous);
        next = new ImageButton(context);
        next.setImageResource(android.R.drawable.arrow_down_float);
        next.setOnClickListener(v -> {
            if (navigationListener != null) {
                navigationListener.onNext(this);
            }
        });
        bar.addView(next);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        results = new ListView(context);
        resultsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shownResults);
        results.setAdapter(resultsAdapter);
        results.setVisibility(GONE);
        results.setOnItemClickListener((parent, view, position, id) -> {
            SearchItem item = shownResults.get(position);
            searchField.setText(item.text);
            search(item.text);
        });
        LayoutParams resultsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        resultsParams.addRule(BELOW, bar.getId());
        addView(results, resultsParams);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchOpened && searchListener != null) {
                    searchListener.onSearchTermChanged();
                }
            }
        });
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(getSearchText());
                return true;
            }
            return false;
        });
        showNavigation(false);
    }

    private void search(String query) {
        showResults(false);
        if (searchListener != null) {
            searchListener.onSearch(query);
        }
    }

    public String getSearchText() {
        return searchField.getText().toString();
    }

    public ArrayList<SearchItem> getSearchables() {
        return searchables;
    }

    public void setSearchables(ArrayList<SearchItem> items) {
        searchables.clear();
        searchables.addAll(items);
    }

    /**
     * Shows the given items as they are, without filtering by the typed text.
     */
    public void setInitialResults(ArrayList<SearchItem> items) {
        shownResults.clear();
        shownResults.addAll(items);
        resultsAdapter.notifyDataSetChanged();
        showResults(!shownResults.isEmpty());
    }

    /**
     * Shows the searchables that contain the typed text, ignoring case.
     */
    public void updateResults() {
        String text = getSearchText().toLowerCase();
        shownResults.clear();
        for (SearchItem item : searchables) {
            if (TextUtils.isEmpty(text) || item.text.toLowerCase().contains(text)) {
                shownResults.add(item);
            }
        }
        resultsAdapter.notifyDataSetChanged();
        showResults(searchOpened && !shownResults.isEmpty());
    }

    /**
     * The menu item id and the activity are ignored in this stub: the box is shown and opened at
     * once, unlike PersistentSearch, which animates a circular reveal from the menu item's
     * position.
     */
    public void revealFromMenuItem(int menuItemId, Activity activity) {
        setVisibility(VISIBLE);
        openSearch();
    }

    public void toggleSearch() {
        if (searchOpened) {
            closeSearch();
        } else {
            openSearch();
        }
    }

    public boolean isSearchOpened() {
        return searchOpened;
    }

    private void openSearch() {
        setVisibility(VISIBLE);
        searchOpened = true;
        logo.setVisibility(GONE);
        searchField.setVisibility(VISIBLE);
        searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchField, 0);
        }
        if (searchListener != null) {
            searchListener.onSearchOpened();
        }
    }

    public void closeSearch() {
        searchOpened = false;
        showResults(false);
        searchField.setVisibility(GONE);
        logo.setVisibility(VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
        if (searchListener != null) {
            searchListener.onSearchClosed();
        }
    }

    /**
     * Hides the whole box.
     */
    public void hideCircularly(Activity activity) {
        if (searchOpened) {
            closeSearch();
        }
        setVisibility(GONE);
    }

    public void setHistoryIcon(int drawableRes) {
        historyIcon = drawableRes;
    }

    public void setSearchIcon(int drawableRes) {
        searchIcon = drawableRes;
        logo.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
        if (!enabled) {
            showNavigation(false);
        }
    }

    /**
     * Shows the previous/next buttons, when navigation is enabled.
     */
    public void showNavigation(boolean visible) {
        int visibility = visible && navigationEnabled ? VISIBLE : GONE;
        previous.setVisibility(visibility);
        next.setVisibility(visibility);
    }

    public void setLogoText(String text) {
        logo.setText(text);
    }

    public void showResults(boolean visible) {
        results.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }
}
