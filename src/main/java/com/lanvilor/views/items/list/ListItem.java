package com.lanvilor.views.items.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanvilor.app.R;

/**
 * A list row: the item view and, below it, its action menu. The menu sits in the scale_view
 * container, whose height the presenter animates to open and close the menu.
 */
public class ListItem extends LinearLayout {

    public final ListItemView listItemView;
    public final ListItemMenuView menuView;

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_list_item_with_menu, this);
        listItemView = findViewById(R.id.listItemView);
        menuView = findViewById(R.id.listItemMenuLayout);
    }
}
