package com.lanvilor.views.items.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The action strip shown under an opened list row. The owner fills a menu for the row and gets
 * the chosen item back.
 */
public class ListItemMenuView extends LinearLayout {

    /** Fills and handles the menu of one row. */
    public interface MenuActionListener {
        void onCreateItemMenu(int position, Menu menu);

        boolean onItemMenuSelected(String sourceId, int position, int menuItemId);
    }

    /** The same callbacks, under the name the screens implement. */
    public interface ItemMenuCallback extends MenuActionListener {
    }

    public ListItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Rebuilds the strip for the row at position: one button per visible menu item. A click
     * reports the row's source id, its position and the item id.
     */
    public void bind(final String sourceId, final int position, final MenuActionListener callback) {
        removeAllViews();
        if (callback == null) {
            return;
        }
        MenuBuilder menu = new MenuBuilder(getContext());
        callback.onCreateItemMenu(position, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setGravity(Gravity.CENTER);
            button.setEnabled(item.isEnabled());
            if (item.getIcon() != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            }
            final int itemId = item.getItemId();
            button.setOnClickListener(v -> callback.onItemMenuSelected(sourceId, position, itemId));
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
