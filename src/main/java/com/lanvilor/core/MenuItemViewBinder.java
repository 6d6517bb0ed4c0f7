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

  /**
   * Both keys map to the same TextView: a Drawable becomes its left compound drawable, a String
   * its text. Returning false lets SimpleAdapter also apply its default text binding.
   */
  @Override
  public final boolean setViewValue(View paramView, Object paramObject, String paramString)
  {
    if ((paramObject instanceof String))
      ((TextView)paramView).setText((String)paramObject);
    else if ((paramObject instanceof Drawable))
      ((TextView)paramView).setCompoundDrawablesWithIntrinsicBounds((Drawable)paramObject, null, null, null);
    // 4 dp of padding on every side, converted to pixels for the current density.
    int i = ViewUtils.dpToPx(4);
    paramView.setPadding(i, i, i, i);
    ((TextView)paramView).setTextColor(paramView.getContext().getResources().getColor(R.color.menu_text));
    return false;
  }
}
