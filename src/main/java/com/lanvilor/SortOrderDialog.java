/*
 * Lets the user pick a sort order from a single-choice list, for contents when arg_mode is 0 and
 * for shares for any other mode. It stores the chosen index in shared preferences and reports it
 * to the host activity, which onAttach requires to implement OnSortOrderChangedListener.
 * onCreateDialog takes the index from saved state or preferences and checks that row. onItemClick
 * saves the tapped position and dismisses. The fragment needs arguments; a missing arg_mode reads
 * as 0, the contents mode.
 */
package com.lanvilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Dialog window with contents/shares sort order options.
 */
public class SortOrderDialog extends DialogFragment
    implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

  /**
   * Interface definition for a callback to be invoked when sort order is
   * changing by the user.
   */
  public interface OnSortOrderChangedListener {
    /**
     * Called when sort order is changing by the user.
     * 
     * @param mode sort mode.
     * @param sortOrder sort order.
     */
    void onSortOrderChanged(int mode, int sortOrder);
  }

  /**
   * Bundle key that keeps the current selection across recreation.
   */
  private static final String STATE_SORT_ORDER = "state_sort_order";

  private OnSortOrderChangedListener listener;
  /**
   * Row index in the mode's string array, also the stored value: tapping the third row stores 2.
   */
  private int sortOrder;

  private void saveSortOrder() {
      final int mode = getArguments().getInt("arg_mode");

    final SharedPreferences pref = PackageUtils.getDefaultSharedPreferences();
    final SharedPreferences.Editor editor = pref.edit();
    // Mode 0 writes sort_order_contents; any other value, such as 1, writes sort_order_shares.
    final String attrName = mode == 0 ?
        "sort_order_contents" :
        "sort_order_shares";
    editor.putInt(attrName, sortOrder);
    // apply persists the value without blocking the UI thread; the listener gets the values
    // directly, not from preferences.
    editor.apply();

    // Notify listener about changes
    if (listener != null) {
      listener.onSortOrderChanged(mode, sortOrder);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Keeps the current selection across configuration changes.
    outState.putInt(STATE_SORT_ORDER, sortOrder);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Positive saves the current order, negative does nothing here, and any other value dismisses
    // without saving.
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // Save sort order
        saveSortOrder();
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        break;
      default:
        dismiss();
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position indexes the array loaded in onCreateDialog, so it is stored as-is.
    sortOrder = position;
    saveSortOrder();
    dismiss();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // A host that does not implement the listener fails at attach time, with a message naming the
    // activity.
    try {
      listener = (OnSortOrderChangedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnSortOrderChangedListener");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Activity activity = getActivity();
    final Resources res = getResources();
    final int mode = getArguments().getInt("arg_mode");

    // Saved state wins over preferences, so a restored dialog keeps its last selection.
    if (savedInstanceState != null) {
      sortOrder = savedInstanceState.getInt(STATE_SORT_ORDER);
    } else {
      final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
      // Both keys default to 0, the first row, when nothing is stored yet.
      sortOrder = mode == 0 ?
          pref.getInt("sort_order_contents", 0) :
          pref.getInt("sort_order_shares", 0);
    }

    ArrayAdapter<String> mAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice);
    mAdapter.addAll(res.getStringArray(
                mode == 0 ?
                    R.array.sort_order_contents :
                    R.array.sort_order_shares));

    LinearLayout layout = new LinearLayout(activity);
    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    layout.setOrientation(LinearLayout.VERTICAL);

    ListView sortListView = new ListView(activity);
    sortListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    sortListView.setAdapter(mAdapter);
    sortListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Checks the row for the current order so the user sees the active choice.
    sortListView.setItemChecked(sortOrder, true);
    sortListView.setOnItemClickListener(this);
    layout.addView(sortListView);

    // The title follows the same mode split as the list contents and the preference key.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setTitle(mode == 0 ?
            R.string.contents_sort_order_title :
            R.string.shares_sort_order_title)
        .setInverseBackgroundForced(true)
        .setView(layout);

    return builder.create();
  }
}
