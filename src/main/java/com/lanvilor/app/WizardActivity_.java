/*
 * Concrete wizard activity launched by WizardActivity.start. Before the parent lays out the
 * screen, it restores the content fields from saved state. setContentView then notifies the
 * view-changed listener, which binds the views, attaches the button handlers and renders the tips,
 * reading the launch extras when nothing was restored. The same fields are written back in
 * onSaveInstanceState, and each button finishes the activity with a result.
 */
package com.lanvilor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.lanvilor.views.placeholders.PlaceholdersController;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class WizardActivity_ extends WizardActivity
    implements HasViews, OnViewChangedListener {

	/**
	 * This notifier is told of view changes by each setContentView override; it drives
	 * onViewChanged.
	 */
	private final OnViewChangedNotifier callbacks = new OnViewChangedNotifier();

	public WizardActivity_() {
        new HashMap<Class, Object>();
	}

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return getDelegate().findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Installing callbacks as the current notifier makes the next registration attach this
		// activity to it. The previous notifier is restored only after super.onCreate has set the
		// content view.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(callbacks);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restoration must precede super.onCreate, because the view binding it triggers calls
        // refreshTips with these fields. These bundle keys differ from the Intent extra keys and
        // must match onSaveInstanceState.
        if (savedInstanceState != null) {
            flow = savedInstanceState.getInt("flow");
            buttonFlow = savedInstanceState.getInt("buttonFlow");
            imageId = savedInstanceState.getInt("imageThumbId");
            titleId = savedInstanceState.getInt("titleId");
            singleTipId = savedInstanceState.getInt("singleTipId");
            tipsId = savedInstanceState.getInt("tipsId");
            buttonTextId = savedInstanceState.getInt("buttonId");
        }
        // Window features must be requested before content is added. super.onCreate calls
        // setContentView, so this has to come first.
        getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // These keys must match those read in onCreate, otherwise restored fields come back as 0.
        out.putInt("flow", flow);
        out.putInt("buttonFlow", buttonFlow);
        out.putInt("imageThumbId", imageId);
        out.putInt("titleId", titleId);
        out.putInt("singleTipId", singleTipId);
        out.putInt("tipsId", tipsId);
        out.putInt("buttonId", buttonTextId);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // A view missing from the layout yields null, and its handler is then skipped.
        tipsTable = ((TableLayout) viewFinder.internalFindViewById(R.id.table_tips));
        actionButton = ((Button) viewFinder.internalFindViewById(R.id.button_wizard_action));
        closeImage = ((ImageView) viewFinder.internalFindViewById(R.id.image_close_wizard));
        thumbImage = ((ImageView) viewFinder.internalFindViewById(R.id.image_thumb_wizard));
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // buttonFlow is stored as an ordinal, so it is converted back for the
                    // analytics call. The result carries both ordinals under the launch keys for
                    // the caller to decode.
                    trackEvent(PlaceholdersController.ButtonFlow.fromInt(buttonFlow), "Description - Action button");
                    Intent intent = new Intent();
                    intent.putExtra(FLOW_KEY, flow);
                    intent.putExtra(BUTTON_FLOW_KEY, buttonFlow);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        if (closeImage != null) {
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackEvent(PlaceholdersController.ButtonFlow.fromInt(buttonFlow), "Description - Cancel");
                    // Cancelling returns no data, only RESULT_CANCELED.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        // Nothing restored from the saved state, so the launch extras are used
        if (!refreshTips()) {
            // Missing extras default to the NONE ordinals and 0 ids. A launch with ButtonFlow NONE
            // therefore makes the second refreshTips return false again, leaving an empty table.
            flow = getIntent().getIntExtra(WizardActivity.FLOW_KEY, PlaceholdersController.Flow.NONE.ordinal());
            buttonFlow = getIntent().getIntExtra(WizardActivity.BUTTON_FLOW_KEY, PlaceholdersController.ButtonFlow.NONE.ordinal());
            imageId = getIntent().getIntExtra(WizardActivity.IMAGE_THUMB_ID_KEY, 0);
            titleId = getIntent().getIntExtra(WizardActivity.TITLE_ID_KEY, 0);
            singleTipId = getIntent().getIntExtra(WizardActivity.TIP_ID_KEY, 0);
            tipsId = getIntent().getIntExtra(WizardActivity.TIPS_ID_KEY, 0);
            buttonTextId = getIntent().getIntExtra(WizardActivity.BUTTON_ID_KEY, 0);
            refreshTips();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies the listener, so views are bound whichever
        // overload is used.
        super.setContentView(layoutResID);
        callbacks.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        callbacks.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        callbacks.notifyViewChanged(this);
    }

}
