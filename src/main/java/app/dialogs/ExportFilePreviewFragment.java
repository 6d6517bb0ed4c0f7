/*
 * Concrete export-preview dialog built on DownloadFileFragment with AndroidAnnotations-style view
 * injection. The builder packs arguments into a Bundle and onCreate copies them into the inherited
 * fields. onCreateView keeps the root view, and onViewCreated then triggers onViewChanged, which
 * looks up and configures the ListItemView that DownloadProgressTask later updates. onDestroyView
 * drops both view references.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import app.model.CallbackAdapter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.lanvilor.app.R;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.views.items.list.ListItemView;

import java.util.HashMap;

public final class ExportFilePreviewFragment extends DownloadFileFragment implements HasViews, OnViewChangedListener {


    /**
     * Notifier private to this fragment; onCreate makes it current only long enough to register
     * this fragment as its listener.
     */
    private final OnViewChangedNotifier fragmentInjector = new OnViewChangedNotifier();

    private View rootView;

    public ExportFilePreviewFragment() {
        new HashMap<>();
    }

    /**
     * Argument keys here must match the ones read back in onCreate, or the values are silently dropped.
     */
    public static class ExportFilePreviewFragmentBuilder extends FragmentBuilder<ExportFilePreviewFragmentBuilder, DownloadFileFragment> {


        public ExportFilePreviewFragmentBuilder setExportFilePreview(boolean val) {
            args.putBoolean("exportFilePreview", val);
            return this;
        }

        public ExportFilePreviewFragmentBuilder setMimeType(String val) {
            args.putString("mimeType", val);
            return this;
        }

        public ExportFilePreviewFragmentBuilder setName(String val) {
            args.putString("name", val);
            return this;
        }


        public ExportFilePreviewFragmentBuilder setShowDownloadProgress(boolean val) {
            args.putBoolean("showDownloadProgress", val);
            return this;
        }

        public ExportFilePreviewFragmentBuilder setSourceId(String val) {
            args.putString("sourceId", val);
            return this;
        }




        /**
         * Returns the concrete subclass typed as its base; onCreate reads the stored Bundle back.
         */
        public DownloadFileFragment build() {
            ExportFilePreviewFragment fragment = new ExportFilePreviewFragment();
            fragment.setArguments(args);
            return fragment;
        }

    }


    @Override
    public void onViewChanged(HasViews host) {
        // Runs from onViewCreated, when rootView is already set; earlier or after onDestroyView the lookup
        // yields null and the setters below throw.
        listItemView = (ListItemView) host.internalFindViewById(R.id.listItemView);
        // The cancel control follows exportFilePreview; with showDownloadProgress false the info
        // bar is hidden and the row gets "-" instead of the real source id.
        listItemView.setCancellableEnabled(exportFilePreview);
        listItemView.setTitle(name);
        listItemView.setIsFile(true);
        listItemView.setOverflowButtonVisible(false);
        listItemView.setDividerVisible(false);
        listItemView.setInfoBarVisible(showDownloadProgress);
        listItemView.setSourceId(showDownloadProgress ? sourceId : "-", null);
        // The placeholder icon is chosen from both the MIME type and the file name.
        listItemView.setThumbnailPlaceholder(MimeUtils.getIconRes(mimeType, name));

        listItemView.setProgressCallback(new CallbackAdapter(this, 4));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fragmentInjector.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: this notifier must be current while the listener registers so it lands on
        // this notifier, and the previously current one is put back only after super.onCreate.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(fragmentInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        Bundle args = getArguments();
        // Absent keys leave the fields at their defaults, null for strings and false for flags.
        if (args != null) {


            if (args.containsKey("sourceId")) {
                sourceId = args.getString("sourceId");
            }


            if (args.containsKey("name")) {
                name = args.getString("name");
            }


            if (args.containsKey("mimeType")) {
                mimeType = args.getString("mimeType");
            }


            if (args.containsKey("showDownloadProgress")) {
                showDownloadProgress = args.getBoolean("showDownloadProgress");
            }


            if (args.containsKey("exportFilePreview")) {
                exportFilePreview = args.getBoolean("exportFilePreview");
            }

        }

        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The layout comes from DownloadFileFragment.onCreateView; keeping it here is what lets
        // internalFindViewById resolve listItemView.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroyView() {


        super.onDestroyView();
        // From here listItemView stays null until onViewChanged runs again for a new view.
        rootView = null;
        listItemView = null;
    }
}
