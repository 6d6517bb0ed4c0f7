package app.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.notification.message.BooleanCallback;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;

/**
 * Base for screens whose own layout sits below their own toolbar, shown in place of the host's
 * app bar; subclasses supply only the content layout.
 */
public abstract class SecondaryFragment extends LegacyMenuFragment {

    public final static int DEFAULT_INDEX = 0;

    private ToolbarWithActionMode toolbar;

    public ToolbarWithActionMode getToolbar() {
        return toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secondary, null);

        toolbar = (ToolbarWithActionMode) view.findViewById(R.id.toolbarWithActionMode);
        // The navigation icon is shown only when the tablet layout is not in use.
        toolbar.updateNavigationIcon(!ViewUtils.isTabletLayout());
        toolbar.getToolbar().setNavigationOnClickListener(v -> {
            // The fragment may already be detached when the click arrives, so the activity can be
            // null.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        ViewGroup contentFrame = (ViewGroup) view.findViewById(R.id.content_frame);
        // The content is added into content_frame, not returned as the root view.
        inflater.inflate(getContentLayoutId(), contentFrame);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Its own toolbar takes the place of the host's app bar, as the previews do.
        if (getActivity() instanceof BooleanCallback) {
            ((BooleanCallback) getActivity()).onResult(false);
        }
    }

    @Override
    public void onPause() {
        if (getActivity() instanceof BooleanCallback) {
            ((BooleanCallback) getActivity()).onResult(true);
        }
        super.onPause();
    }

    protected abstract int getContentLayoutId();
}
