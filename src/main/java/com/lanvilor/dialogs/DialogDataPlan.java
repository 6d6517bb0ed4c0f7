/*
 * Shows a dialog asking whether uploads or downloads may use only Wi‑Fi or Wi‑Fi plus mobile data,
 * and reports the choice to the fragment that opened it. newInstance packs the request code,
 * current setting and load type into the arguments and returns the DialogDataPlanViewBinder
 * subclass. That subclass looks up the radio buttons and rows once the view exists, then calls
 * setupViews. onCreate reads the arguments, onCreateView picks the title from the load type, and a
 * row tap sends the result through onActivityResult and closes the dialog.
 */
package com.lanvilor.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.lanvilor.app.R;
import com.lanvilor.components.material_widgets.RadioButton;

public class DialogDataPlan extends DialogFragment {
    private LoadType loadType;
    private boolean wifiOnly;
    private int requestCode;
    RadioButton wifiOnlyButton;
    RadioButton wifiAndDataButton;
    View wifiOnlyItem;
    View wifiAndDataItem;

    /**
     * Returns the binder subclass rather than this class, because only it fills the four view
     * fields that setupViews and the click listener use. The load type travels as its ordinal, so
     * reordering LoadType changes how stored arguments decode.
     */
    public static DialogDataPlan newInstance(int requestCode, boolean wifiOnly, LoadType loadType) {
        DialogDataPlan fragment = new DialogDataPlanViewBinder();
        Bundle arguments = new Bundle();
        arguments.putInt("requestCode", requestCode);
        arguments.putBoolean("connection_type", wifiOnly);
        arguments.putInt("load_type", loadType.ordinal());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.requestCode = this.getArguments().getInt("requestCode");
            this.wifiOnly = this.getArguments().getBoolean("connection_type");
            // Decodes the ordinal written by newInstance; a missing key falls back to 0, which is
            // UPLOAD.
            this.loadType = DialogDataPlan.LoadType.values()[this.getArguments().getInt("load_type", 0)];
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_change_data_plan, container, false);
        switch(this.loadType) {
            case UPLOAD:
                this.getDialog().setTitle(this.getString(R.string.upload_connection_type) + ":");
                break;
            case DOWNLOAD:
                this.getDialog().setTitle(this.getString(R.string.download_using) + ":");
                break;
            default:
                return view;
        }

        return view;
    }

    /**
     * Needs the view fields assigned first; the binder calls it at the end of onViewChanged, and
     * exactly one of the two buttons ends up checked.
     */
    void setupViews() {
        this.wifiOnlyButton.setChecked(this.wifiOnly);
        this.wifiAndDataButton.setChecked(!this.wifiOnly);
        this.wifiOnlyItem.setOnClickListener(this.itemClickListener);
        this.wifiAndDataItem.setOnClickListener(this.itemClickListener);
    }

    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to the two rows, so a tap on anything other than the
            // Wi‑Fi-only row means Wi‑Fi plus data.
            boolean isWiFiOnly = v == DialogDataPlan.this.wifiOnlyItem;
            DialogDataPlan.this.wifiOnlyButton.setChecked(isWiFiOnly);
            DialogDataPlan.this.wifiAndDataButton.setChecked(!isWiFiOnly);
            Intent resultIntent = DialogDataPlan.this.getActivity().getIntent();
            resultIntent.putExtra("connection_type", isWiFiOnly);
            // The extra goes onto the hosting activity's own intent under the same
            // "connection_type" key used for the argument, and -1 is Activity.RESULT_OK.
            DialogDataPlan.this.getTargetFragment().onActivityResult(DialogDataPlan.this.requestCode, -1, resultIntent);
            DialogDataPlan.this.getDialog().dismiss();
        }
    };

    public static enum LoadType {
        UPLOAD,
        DOWNLOAD;

        private LoadType() {
        }
    }
}
