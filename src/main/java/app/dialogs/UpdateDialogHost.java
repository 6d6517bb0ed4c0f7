package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import viewbinding.ViewChangeNotifier;
import viewbinding.ViewContainer;

public final class UpdateDialogHost extends SortDialog implements ViewContainer {
    private final ViewChangeNotifier lifecycleHelper;

    public UpdateDialogHost() {
        this.lifecycleHelper = new ViewChangeNotifier();
        new HashMap();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        this.lifecycleHelper.notifyViewChanged(this);
    }

    @Override // viewbinding.ViewContainer
    public <T extends View> T internalFindViewById(int id) {
        return null;
    }

    @Override // androidx.fragment.app.Fragment
    public void t0(Bundle bundle) {
        ViewChangeNotifier previousState = ViewChangeNotifier.swapState(this.lifecycleHelper);
        super.t0(bundle);
        ViewChangeNotifier.swapState(previousState);
    }

    @Override // androidx.fragment.app.Fragment
    public void x0() {
        super.x0();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return null;
    }
}
