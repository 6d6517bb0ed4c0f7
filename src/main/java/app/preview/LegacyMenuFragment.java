/*
 * Fragment base that enables options-menu participation once its activity is created, while its
 * own onCreateOptionsMenu adds no items.
 */
package app.preview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

/**
 * Support Fragment that enables the options menu
 */
@Deprecated
public class LegacyMenuFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
