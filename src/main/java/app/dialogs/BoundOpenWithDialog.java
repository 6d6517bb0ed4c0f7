package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.lanvilor.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * {@link OpenWithDialog} with its arguments, saved state and views bound.
 */
public final class BoundOpenWithDialog extends OpenWithDialog implements OnViewChangedListener, HasViews {

  /**
   * Made current during onCreate so that registerListener attaches this fragment to it; onViewCreated
   * later notifies through it.
   */
  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
  /**
   * Set in onCreateView and cleared in onDestroyView; view lookups return null whenever it is null.
   */
  private View rootView;

  public BoundOpenWithDialog() {
    new HashMap<>();
  }

  /**
   * The "checkedPosition" key written here must match the one onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // we need to persist our listViews checked state
    outState.putInt("checkedPosition", this.checkedPosition);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Binding runs after inflation so that internalFindViewById sees rootView; onViewChanged then
    // fills the view fields and calls setupViews.
    viewBinder.notifyViewChanged(this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView or after onDestroyView there is no view to search, so lookups return null.
    if (rootView == null) {
      return null;
    }
    return (T) rootView.findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews viewFinder) {
    // All three views must be bound before setupViews, which uses them without null checks.
    this.listView = viewFinder.internalFindViewById(R.id.listView);
    this.alwaysButton = viewFinder.internalFindViewById(R.id.buttonAlways);
    this.justOnceButton = viewFinder.internalFindViewById(R.id.buttonJustOnce);
    setupViews();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The binder swap brackets the superclass call as well; the previous binder is restored at the
    // end.
    OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Each argument is copied only when its key is present, so a missing key keeps the field
    // default (null or false).
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey("sourceId")) {
        this.sourceId = args.getString("sourceId");
      }
      if (args.containsKey("name")) {
        this.name = args.getString("name");
      }
      if (args.containsKey("mimeType")) {
        this.mimeType = args.getString("mimeType");
      }
      if (args.containsKey("excludeCurrentApp")) {
        this.excludeCurrentApp = args.getBoolean("excludeCurrentApp");
      }
    }
    if (savedInstanceState != null) {
      // getInt returns 0, not -1, when the key is missing; on first creation savedInstanceState is
      // null and checkedPosition stays -1.
      this.checkedPosition = savedInstanceState.getInt("checkedPosition");
    }
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousViewBinder);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    rootView = inflater.inflate(R.layout.dialog_open_with, container);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Drops the root view and the bound views; they stay null until the next onViewChanged.
    super.onDestroyView();
    rootView = null;
    this.listView = null;
    this.alwaysButton = null;
    this.justOnceButton = null;
  }

  /**
   * Builds a {@link BoundOpenWithDialog} with its arguments.
   */
  public static class Builder extends FragmentBuilder<Builder, OpenWithDialog> {

    /**
     * The keys the setters below put into args are the ones onCreate reads back.
     */
    public OpenWithDialog build() {
      BoundOpenWithDialog fragment = new BoundOpenWithDialog();
      fragment.setArguments(args);
      return fragment;
    }

    public Builder setExcludeCurrentApp(boolean excludeCurrentApp) {
      this.args.putBoolean("excludeCurrentApp", excludeCurrentApp);
      return this;
    }

    public Builder setMimeType(String mimeType) {
      this.args.putString("mimeType", mimeType);
      return this;
    }

    public Builder setName(String name) {
      this.args.putString("name", name);
      return this;
    }

    public Builder setSourceId(String sourceId) {
      this.args.putString("sourceId", sourceId);
      return this;
    }
  }
}
