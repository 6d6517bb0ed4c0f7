package loaders;

import androidx.loader.app.LoaderManager;

/**
 * Loader callbacks of the search screen's online suggestions (loader 2000, arguments query,
 * limit and offset).
 */
public interface SearchLoaderCallbacks extends LoaderManager.LoaderCallbacks<Object> {
}
