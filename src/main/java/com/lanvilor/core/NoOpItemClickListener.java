/*
 * Shared item-click listener, reached through its single INSTANCE, whose onItemClick takes no
 * action for any row.
 */
package com.lanvilor.core;

import android.view.View;
import android.widget.AdapterView;

public final class NoOpItemClickListener
  implements AdapterView.OnItemClickListener
{
  public static final NoOpItemClickListener INSTANCE = new NoOpItemClickListener();

  private NoOpItemClickListener()
  {
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    int i = ShareFolderInvites.ZERO_VALUE;
  }
}
