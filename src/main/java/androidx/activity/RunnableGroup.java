package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import app.share.SearchUsersFragment;

import com.lanvilor.CloudActivity;
import com.lanvilor.SelectedItems;
import com.lanvilor.activities.SearchActivity_;
import com.lanvilor.app.TutorialFragment;
import com.lanvilor.reader.djvu.BaseDjvuReaderView;

import events.BusProvider;
import events.ItemsSelectedEvent;

/**
 * The project's merged Runnable lambdas (an R8 lambda group standing in a library package): kind
 * selects the body, target is the captured object.
 */
public final class RunnableGroup implements Runnable {
    public final Object target;
    public final int kind;

    public RunnableGroup(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // Settings changed: CloudActivity sets itself up again from its intent.
            case 3:
                CloudActivity.triggerSetup((CloudActivity) target);
                return;
            case 4:
                TutorialFragment.startRipple((TutorialFragment) target);
                return;
            // Items were moved to trash: the undo offer is posted on the bus.
            case 6:
                BusProvider.getInstance().post(new ItemsSelectedEvent((SelectedItems) target));
                return;
            // Opens the search screen with its search box.
            case 7: {
                Activity activity = (Activity) target;
                activity.startActivity(new Intent(activity, SearchActivity_.class)
                        .putExtra("show_search_box", true));
                return;
            }
            case 8:
                BaseDjvuReaderView.updateChildren((BaseDjvuReaderView) target);
                return;
            case 13:
                SearchUsersFragment.focusInputIfRequested((SearchUsersFragment) target);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
