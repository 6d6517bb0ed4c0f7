/*
 * Asks the user whether to allow abusive content and applies the answer, adding the view-change
 * notifier wiring to its parent class. During onCreate this instance's notifier is made the
 * current one, and onViewCreated fires it. The fragment supplies no view of its own, so the
 * parent's AlertDialog is the only content, and internalFindViewById resolves no ids.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

public final class AbusiveDialog extends AbusiveDialogFragment implements HasViews {
    private final OnViewChangedNotifier lifecycleHelper;

    public AbusiveDialog() {
        this.lifecycleHelper = new OnViewChangedNotifier();
        new HashMap();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        this.lifecycleHelper.notifyViewChanged(this);
    }

    @Override // viewbinding.HasViews
    public <T extends View> T internalFindViewById(int id) {
        return null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        // Swap this notifier in only around super.onCreate, then restore the previous one, so it
        // does not stay installed for fragments created later.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return null;
    }
}
