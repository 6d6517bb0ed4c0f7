/*
 * Adds view binding to FilePreviewFragment. onCreateView keeps the root view, and onViewCreated
 * fires the notifier. onViewChanged then looks up each placeholder view by id and starts opening
 * the file, and onDestroyView drops all these references. Placeholder and progress updates are
 * posted through DelayedTokenQueue with an empty token and zero delay, and run the parent
 * implementation when they execute.
 */
package app.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.app.R;

import app.threading.DelayedTokenQueue;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * Binds the placeholder views through an OnViewChangedNotifier and routes UI updates through
 * DelayedTokenQueue.
 */
public final class PreviewFragmentWithViews extends FilePreviewFragment
        implements HasViews, OnViewChangedListener {

    public PreviewFragmentWithViews() {
        new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // notifyViewChanged calls back the listener registered in onCreate, which binds the views
        // in onViewChanged and opens the file.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    protected void updatePlaceholder(final boolean showPreview, final int previewImage,
                                     final int messageResource, final int buttons,
                                     final int buttonTextRes, final boolean showProgress) {
        // Every call is posted rather than run inline. The arguments are captured as finals for
        // the runnable.
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                PreviewFragmentWithViews.super
                        .updatePlaceholder(showPreview, previewImage, messageResource, buttons,
                                buttonTextRes, showProgress);
            }
        }, 0L);
    }

    @Override
    protected void updateProgress(final boolean showProgress, final long progress,
                                  final long total) {
        // Uses the same empty token and zero delay as updatePlaceholder.
        DelayedTokenQueue.postWithToken("", new Runnable() {
            @Override
            public void run() {
                PreviewFragmentWithViews.super
                        .updateProgress(showProgress, progress, total);
            }
        }, 0L);
    }

    private View contentView;

    /**
     * Returns null before onCreateView stores the root and after onDestroyView clears it.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {

        // Each lookup returns null while contentView is unset. onFileReady runs only after all
        // eight fields have been assigned.
        placeholderView = finder.internalFindViewById(R.id.placeholder);
        thumbnailView = finder.internalFindViewById(R.id.thumbnailImageView);
        placeholderIcon = finder.internalFindViewById(R.id.placeholder_icon);
        placeholderText = finder.internalFindViewById(R.id.placeholder_text);
        progressText = finder.internalFindViewById(R.id.placeholder_progress_text);
        placeholderButton1 = finder.internalFindViewById(R.id.placeholder_btn1);
        placeholderButton2 = finder.internalFindViewById(R.id.placeholder_btn2);
        progressBar = finder.internalFindViewById(R.id.placeholder_progress_bar);
        onFileReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around super.onCreate, so the registration reaches this
        // fragment's helper. Then the previous notifier is restored.
        OnViewChangedNotifier oldViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldViewHelper);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Stored so internalFindViewById can search it during onViewChanged.
        contentView = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view keeps the fragment from holding the destroyed
        // hierarchy. The views are bound again on the next onViewCreated.
        contentView = null;

        placeholderView = null;
        thumbnailView = null;
        placeholderIcon = null;
        placeholderText = null;
        progressText = null;
        placeholderButton1 = null;
        placeholderButton2 = null;
        progressBar = null;
    }

    /**
     * A notifier for this fragment; notifyViewChanged on it reaches the listener that onCreate
     * registered.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
}
