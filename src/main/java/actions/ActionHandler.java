/*
 * A loader callback that turns the "query", "limit" and "offset" entries of the loader bundle into
 * a background loader. The loader asks the shared Api for server suggestions and keeps only the
 * text of each one. The finished list is handed to the SearchActivity held as the dispatch task's
 * target, so that target must be a SearchActivity.
 */
package actions;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.dispatch.ActionDispatchTask;

import com.lanvilor.activities.SearchActivity;
import com.lanvilor.sdk.models.SearchSuggestion;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.Log;

import java.util.ArrayList;
import java.util.List;

import loaders.SearchLoaderCallbacks;

/**
 * Loads the server's suggestions for the typed query (GET suggestions) and adds them to the search
 * box suggestions of the search screen the dispatch task targets.
 */
public final class ActionHandler implements SearchLoaderCallbacks {
    private final ActionDispatchTask task;

    public ActionHandler(ActionDispatchTask task) {
        this.task = task;
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // A missing "limit" or "offset" key reads as 0, and a null args bundle throws
        // NullPointerException here.
        SearchActivity activity = (SearchActivity) task.target;
        return new FileNamesLoader(activity, args.getString("query"), args.getInt("limit"), args.getInt("offset"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        // loadInBackground returns an empty list rather than null, so an empty result still
        // reaches addSuggestions.
        if (data != null) {
            SearchActivity.addSuggestions((SearchActivity) task.target, (List<String>) data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }

    private static final class FileNamesLoader extends AsyncTaskLoader<Object> {
        private final String query;
        private final int limit;
        private final int offset;

        FileNamesLoader(Context context, String query, int limit, int offset) {
            super(context);
            this.query = query;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        protected void onStartLoading() {
            // There is no cached result, so every start queries the server again.
            forceLoad();
        }

        @Override
        public Object loadInBackground() {
            // The list is created before the try, so a failure partway returns the names gathered
            // so far instead of null.
            List<String> names = new ArrayList<>();
            try {
                // Offset comes before limit in this call; for example, limit 10 and offset 20
                // become getSuggestions(query, 20, 10).
                for (SearchSuggestion suggestion : Api.getInstance().getUserBuilder().getSuggestions(query, offset, limit)) {
                    names.add(suggestion.getSuggestion());
                }
            } catch (Exception e) {
                // A failed search only leaves the online suggestions out.
                Log.error("ActionHandler", e);
            }
            return names;
        }
    }
}
