package app.callbacks;

import android.os.Bundle;
import android.view.Menu;

/**
 * Hooks of a contents listing that its host drives: back key, options menu, state saving, new
 * folder name and the remembered folder.
 */
public interface ContentsCallbacks {
    boolean onBackPressed();

    void updateOptionsMenu(Menu menu);

    void saveInstanceState(Bundle outState);

    void onFolderNameEntered(String name);

    void savePreferredFolder();
}
