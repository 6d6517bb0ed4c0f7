/*
 * Builds file search requests and related-file lookups against the files endpoints. searchFiles
 * checks the query and offset, then assembles paging, extra metadata fields, the category code and
 * any type or genre filters into GET parameters. Invalid input yields an empty array without a
 * network call. The two enums map choices to wire values, and SearchCategoryFilter converts a raw
 * category string through CategorySearchEx.fromString. Each request method here sets the no-cache
 * flag whenever the executor settings are not verbose.
 */
package com.lanvilor.sdk.apis;

import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FileListResponse;
import com.lanvilor.sdk.models.FileSyncState;
import com.lanvilor.sdk.models.SearchSuggestion;

import app.net2.FormParams;

public class SearchRequestBuilder extends BaseRequestBuilder {

    public SearchRequestBuilder(RequestExecutor executor) {
        super(executor);
    }

    public enum CategorySearch {
        /**
         * USER has an empty value and is rejected by searchFiles. NONE is accepted, but its value
         * is never sent.
         */
        USER(""),
        NONE("0"),
        MUSIC("1"),
        VIDEO("2"),
        PHOTO("3"),
        ARCHIVES("4"),
        BOOKS_OFFICE("5"),
        PROGRAMS("6"),
        WEB("7"),
        MOBILE("8");

        private String mValue;

        CategorySearch(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    public static class SearchCategoryFilter {
        private CategorySearchEx category;
        private String value;

        public SearchCategoryFilter(String category, String value) {
            // Unknown category strings collapse to CategorySearchEx.NONE, which makes searchFiles
            // skip this filter.
            this.category = CategorySearchEx.fromString(category);
            this.value = value;
        }

        public CategorySearchEx getCategory() {
            return category;
        }

        public String getValue() {
            return value;
        }
    }

    public enum CategorySearchEx {
        NONE(""),
        TYPE("type"),
        GENRE("genre");

        private String mValue;

        CategorySearchEx(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Linear match on the wire value. Null, unknown values and the empty string all return
         * NONE, since equals(null) is false and NONE's value is empty.
         */
        public static CategorySearchEx fromString(String value) {
            for (CategorySearchEx e : values()) {
                if (e.getValue().equals(value)) {
                    return e;
                }
            }

            return NONE;
        }
    }


    /**
     * Parameters come as offset then limit, the reverse of applyPaging's order, so callers must
     * not swap them.
     */
    public FileInfo[] searchFiles(String query,
                                  CategorySearch category,
                                  SearchCategoryFilter[] filters,
                                  int offset,
                                  int limit) throws NotAllowedConnectionException, NotAllowedRequestExecution,
            RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        // Checked before the query, so USER throws even when the query would have been rejected.
        if (category == CategorySearch.USER) {
            throw new IllegalArgumentException("USER category cannot be used for request");
        }

        FileInfo[] result;
        boolean allowRequest = isValidQuery(query);
        // The offset must lie in 0..999. For example, offset 1000 or an empty query returns an
        // empty array and skips applyPaging, so an out-of-range limit only throws when the query
        // and offset pass.
        allowRequest = allowRequest && offset >= 0 && offset < 1000;

        if (allowRequest) {
            FormParams params = new FormParams();
            applyPaging(params, limit, offset);
            FilesRequestBuilder.putAddFields(params, new FilesRequestBuilder.AddField[]{
                    FilesRequestBuilder.AddField.EXIF,
                    FilesRequestBuilder.AddField.ID3,
                    FilesRequestBuilder.AddField.APK_INFO,
                    FilesRequestBuilder.AddField.DESCRIPTION});
            params.put("query", query);

            if (category != CategorySearch.NONE) {
                params.put("category", category.getValue());
            }

            if (filters != null && filters.length > 0) {
                for (SearchCategoryFilter filter : filters) {
                    // Each kept filter sends its category value ("type" or "genre") as the
                    // parameter name and its own value as the parameter value.
                    if (filter.getCategory() != CategorySearchEx.NONE) {
                        params.put(filter.getCategory().getValue(), filter.getValue());
                    }
                }
            }

            result = requestJsonOptional(
                    "files",
                    RequestExecutor.Method.GET,
                    params,
                    !getExecutor().getSettings().isVerbose(),
                    FileListResponse.class
            ).getFiles();
        } else {
            result = new FileInfo[0];
        }

        return result;
    }

    public FileSyncState getRelatedFiles(String fileId,
                                         int offset,
                                         int limit) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {

        FormParams params = new FormParams();
        applyPaging(params, limit, offset);

        return requestJsonOptional(
                String.format("files/%s/related", fileId),
                RequestExecutor.Method.GET,
                params,
                !getExecutor().getSettings().isVerbose(),
                FileSyncState.class
        );
    }

    public FileSyncState getAlikeFiles(String fileId,
                                       int offset,
                                       int limit,
                                       String historyHash) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {

        FormParams params = new FormParams();
        applyPaging(params, limit, offset);
        // Requests only the ID3 extra field, and passes historyHash through as given.
        FilesRequestBuilder.putAddFields(params, new FilesRequestBuilder.AddField[]{FilesRequestBuilder.AddField.ID3});
        params.put("historyHash", historyHash);

        return requestJsonOptional(
                String.format("files/%s/alike", fileId),
                RequestExecutor.Method.GET,
                params,
                !getExecutor().getSettings().isVerbose(),
                FileSyncState.class
        );
    }

    /**
     * Holder for decoding the suggestions response. SuggestionsRequestBuilder reads its
     * suggestions array, so the class must stay visible within the package.
     */
    protected static class SuggestionsResponse {
        SearchSuggestion[] suggestions;
    }

}
