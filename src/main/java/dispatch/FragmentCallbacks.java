package dispatch;

import android.content.Intent;
import android.view.MenuItem;

/**
 * Callbacks a settings screen takes over from its host: option items and activity results (so
 * CloudActivity hands it the results of the requests it started).
 */
public interface FragmentCallbacks extends ResultHandler {
    boolean onOptionsItemSelected(MenuItem item);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
