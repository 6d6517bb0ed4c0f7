/*
 * Fetches search suggestions for a query with paging, returning an empty array without any request
 * when the query fails isValidQuery. Otherwise it sends paging and the query as GET parameters and
 * sets the no-cache flag unless the executor is verbose. It then unwraps
 * SearchRequestBuilder.SuggestionsResponse.
 */
package com.lanvilor.sdk.apis;

import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.SearchSuggestion;

import app.net2.FormParams;

public class SuggestionsRequestBuilder extends BaseRequestBuilder {

    public SuggestionsRequestBuilder(RequestExecutor executor) {
        super(executor);
    }

    public SearchSuggestion[] getSuggestions(String query,
                                             int offset,
                                             int limit) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        if (!isValidQuery(query)) {
            return new SearchSuggestion[0];
        }

        FormParams params = new FormParams();
        // Runs after the query check, so a bad limit or offset only throws for a valid query.
        applyPaging(params, limit, offset);
        params.put("query", query);

        return requestJsonOptional(
                "suggestions",
                RequestExecutor.Method.GET,
                params,
                !getExecutor().getSettings().isVerbose(),
                SearchRequestBuilder.SuggestionsResponse.class
        ).suggestions;
    }

}
