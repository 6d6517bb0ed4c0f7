/*
 * Binds chooser rows: a String becomes the row's text and a Drawable its left icon, then every
 * bound view gets 4 dp of padding and the menu text color.
 */
package com.lanvilor.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;

public final class MenuItemViewBinder
  implements SimpleAdapter.ViewBinder
{
  public static final MenuItemViewBinder INSTANCE = new MenuItemViewBinder();

  private MenuItemViewBinder()
  {
  }

  @Override
  public final boolean setViewValue(View view, Object data, String textRepresentation)
  {
    if ((data instanceof String))
      ((TextView)view).setText((String)data);
    else if ((data instanceof Drawable))
      ((TextView)view).setCompoundDrawablesWithIntrinsicBounds((Drawable)data, null, null, null);
    int i = ViewUtils.dpToPx(4);
    view.setPadding(i, i, i, i);
    ((TextView)view).setTextColor(view.getContext().getResources().getColor(R.color.menu_text));
    // Returning false lets SimpleAdapter go on with its own default binding for the view.
    return false;
  }
}
